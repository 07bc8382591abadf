// Stand-in for Minecraft's ServerLevel: one of the server's three dimensions, with its saved data, placed blocks and entities.
package net.minecraft.server.level;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.network.protocol.game.ClientboundSoundEntityPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.scores.Scoreboard;
import org.jetbrains.annotations.Nullable;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage;
    private final Path blocksFile;
    private long gameTime;
    /**
     * The spawn stays at 0, 64, 0 with angle 0 because nothing here sets it. Vanilla keeps it in
     * the level data and can change it.
     */
    private BlockPos spawnPos = new BlockPos(0, 64, 0);
    private float spawnAngle;
    private long soundSeed;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) { // stand-in: the vanilla ctor takes storage, level data, chunk generator, ...
        super(dimension, false);
        this.server = server;
        String folder = dimension.equals(NETHER) ? "DIM-1" : dimension.equals(END) ? "DIM1" : dimension.equals(OVERWORLD) ? ""
                : "dimensions/" + dimension.location().getNamespace() + "/" + dimension.location().getPath();
        this.dataStorage = new DimensionDataStorage(server.getWorldPath(LevelResource.ROOT)
                .resolve(folder).resolve("data").normalize(), server.registryAccess());
        this.blocksFile = server.getWorldPath(LevelResource.ROOT).resolve(folder).resolve("blocks.dat").normalize();
        if (Files.exists(blocksFile)) {
            try {
                ListTag list = NbtIo.readCompressed(blocksFile, NbtAccounter.unlimitedHeap()).getList("Blocks", Tag.TAG_COMPOUND);
                for (int i = 0; i < list.size(); i++) {
                    CompoundTag block = list.getCompound(i);
                    BlockPos pos = BlockPos.of(block.getLong("Pos"));
                    setBlock(pos, NbtUtils.readBlockState(block), Block.UPDATE_NONE);
                    BlockEntity be = getBlockEntity(pos);
                    if (be != null) {
                        be.loadWithComponents(block.getCompound("BlockEntity"), registryAccess());
                    }
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        Path levelDat = server.getWorldPath(LevelResource.LEVEL_DATA_FILE);
        if (dimension.equals(OVERWORLD) && Files.exists(levelDat)) {
            try {
                gameTime = NbtIo.readCompressed(levelDat, NbtAccounter.unlimitedHeap()).getCompound("Data").getLong("Time");
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    /** stand-in: writes the clock to level.dat (Data.Time), where vanilla's level data keeps it. */
    public void saveLevelData() {
        CompoundTag data = new CompoundTag();
        data.putLong("Time", gameTime);
        CompoundTag root = new CompoundTag();
        root.put("Data", data);
        try {
            NbtIo.writeCompressed(root, server.getWorldPath(LevelResource.LEVEL_DATA_FILE));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** stand-in: writes each placed block (Pos, Name, Properties) with its block entity's own save to blocks.dat,
     *  where vanilla writes region files. */
    public void saveBlocks() {
        ListTag list = new ListTag();
        blocks.forEach((pos, state) -> {
            CompoundTag block = NbtUtils.writeBlockState(state);
            block.putLong("Pos", pos.asLong());
            BlockEntity be = getBlockEntity(pos);
            if (be != null) {
                block.put("BlockEntity", be.saveWithoutMetadata(registryAccess()));
            }
            list.add(block);
        });
        CompoundTag root = new CompoundTag();
        root.put("Blocks", list);
        try {
            NbtIo.writeCompressed(root, blocksFile);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public MinecraftServer getServer() { return server; }

    /** One clock for the whole server: the overworld's. */
    @Override
    public long getGameTime() { return dimension().equals(OVERWORLD) ? gameTime : server.overworld().getGameTime(); }

    @Override
    public RegistryAccess registryAccess() { return server.registryAccess(); }

    @Override
    public Scoreboard getScoreboard() { return server.getScoreboard(); }

    public DimensionDataStorage getDataStorage() { return dataStorage; }

    public BlockPos getSharedSpawnPos() { return spawnPos; }

    public float getSharedSpawnAngle() { return spawnAngle; }

    /** The server's logged-in players currently in this level. */
    @Override
    public List<ServerPlayer> players() {
        List<ServerPlayer> here = new ArrayList<>();
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            if (player.serverLevel() == this) {
                here.add(player);
            }
        }
        return here;
    }

    public List<ServerPlayer> getPlayers(Predicate<? super ServerPlayer> filter) {
        List<ServerPlayer> found = new ArrayList<>();
        for (ServerPlayer player : players()) {
            if (filter.test(player)) {
                found.add(player);
            }
        }
        return found;
    }

    @Nullable
    public Entity getEntity(UUID uuid) {
        for (Entity entity : allEntities()) {
            if (entity.getUUID().equals(uuid)) {
                return entity;
            }
        }
        return null;
    }

    public boolean addFreshEntity(Entity entity) {
        if (entity instanceof Player || getEntity(entity.getUUID()) != null) {
            return false;
        }
        entities.add(entity);
        return true;
    }

    public Iterable<Entity> getAllEntities() { return allEntities(); }

    /** One level tick: the clock (overworld), ticking block entities, then non-player entities. */
    public void tick(BooleanSupplier hasTimeLeft) {
        // Vanilla's level tick also runs weather, time of day, chunks, scheduled block ticks and
        // more, but only these three steps run here.
        if (dimension().equals(OVERWORLD)) {
            gameTime++;
        }
        tickBlockEntities();
        for (Entity entity : List.copyOf(entities)) {
            if (!entity.isRemoved()) {
                entity.tick();
            }
        }
        entities.removeIf(Entity::isRemoved);
    }

    /** Sends the sound to every player of this level within its range (16 blocks, more for volume above 1). */
    @Override
    public void playSound(@Nullable Player except, Entity source, SoundEvent sound, SoundSource category, float volume, float pitch) {
        // A sound event's own fixed range is ignored here. Vanilla uses that range, when the event
        // has one, in place of this volume-based range.
        double range = volume > 1.0F ? 16.0 * volume : 16.0;
        var holder = BuiltInRegistries.SOUND_EVENT.wrapAsHolder(sound);
        // The seed counts up from zero here, while vanilla draws a random seed for each sound.
        long seed = soundSeed++;
        for (ServerPlayer player : players()) {
            if (player != except && player.connection != null
                    && player.position().distanceToSqr(source.position()) < range * range) {
                player.connection.send(new ClientboundSoundEntityPacket(holder, category, source, volume, pitch, seed));
            }
        }
    }

    @Override
    public String toString() { return "ServerLevel[" + dimension().location() + "]"; }
}
