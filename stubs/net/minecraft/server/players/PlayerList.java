// Stand-in for Minecraft's PlayerList: the logged-in players, operators, login/logout/respawn, and broadcast chat.
package net.minecraft.server.players;

import com.mojang.authlib.GameProfile;
import com.mojang.logging.LogUtils;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.CommonListenerCookie;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.level.portal.DimensionTransition;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerRespawnPositionEvent;
import org.jetbrains.annotations.Nullable;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();
    private final Map<UUID, ServerPlayer> playersByUUID = new HashMap<>();
    private final Set<UUID> ops = new HashSet<>();
    private final Map<UUID, PlayerAdvancements> advancements = new HashMap<>();
    /** Every player object made this run, by lower-case name: a relog gets the same object back. */
    private final Map<String, ServerPlayer> known = new HashMap<>();
    private final Set<UUID> placedBefore = new HashSet<>();

    public PlayerList(MinecraftServer server) { // stand-in: the vanilla ctor takes registries, player data storage and a player limit
        this.server = server;
    }

    public MinecraftServer getServer() { return server; }

    /** stand-in: the (offline-mode) player for a name, made on first use and kept for the run; UUID as offline servers derive it. */
    public ServerPlayer playerFor(String name) {
        return known.computeIfAbsent(name.toLowerCase(java.util.Locale.ROOT), k -> {
            UUID uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
            return new ServerPlayer(server, server.overworld(), new GameProfile(uuid, name), ClientInformation.createDefault());
        });
    }

    public void placeNewPlayer(Connection connection, ServerPlayer player, CommonListenerCookie cookie) {
        // Spawn placement and loading of saved data happen only the first time a UUID joins this
        // run; vanilla loads the saved player data on every login.
        if (placedBefore.add(player.getUUID())) {
            ServerLevel overworld = server.overworld();
            BlockPos spawn = overworld.getSharedSpawnPos();
            player.setServerLevel(overworld);
            player.moveTo(spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5, overworld.getSharedSpawnAngle(), 0.0F);
            load(player);
        }
        new ServerGamePacketListenerImpl(server, connection, player, cookie);
        broadcastSystemMessage(Component.translatableWithFallback("multiplayer.player.joined", "%s joined the game",
                player.getDisplayName()).withStyle(ChatFormatting.YELLOW), false);
        players.add(player);
        playersByUUID.put(player.getUUID(), player);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    public void remove(ServerPlayer player) {
        if (!players.contains(player)) {
            return;
        }
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        save(player);
        players.remove(player);
        playersByUUID.remove(player.getUUID());
        // Vanilla broadcasts the left message from the network handler on disconnect, not inside
        // PlayerList.remove.
        broadcastSystemMessage(Component.translatableWithFallback("multiplayer.player.left", "%s left the game",
                player.getDisplayName()).withStyle(ChatFormatting.YELLOW), false);
    }

    /** As vanilla's PlayerDataStorage: <world>/playerdata/<uuid>.dat keeps a player's level, place and inventory across restarts. */
    private Path dataFile(ServerPlayer player) {
        return server.getWorldPath(LevelResource.PLAYER_DATA_DIR).resolve(player.getUUID() + ".dat");
    }

    private void save(ServerPlayer player) {
        // Only dimension, position, yaw and inventory are written; vanilla saves the player's full
        // entity data, so health, effects, pitch and the rest are not stored here.
        CompoundTag tag = new CompoundTag();
        tag.putString("Dimension", player.level().dimension().location().toString());
        tag.putDouble("X", player.getX());
        tag.putDouble("Y", player.getY());
        tag.putDouble("Z", player.getZ());
        tag.putFloat("Yaw", player.getYRot());
        NonNullList<ItemStack> items = NonNullList.withSize(player.getInventory().getContainerSize(), ItemStack.EMPTY);
        for (int i = 0; i < items.size(); i++) items.set(i, player.getInventory().getItem(i));
        ContainerHelper.saveAllItems(tag, items, server.registryAccess());
        try {
            Files.createDirectories(dataFile(player).getParent());
            NbtIo.writeCompressed(tag, dataFile(player));
        } catch (IOException e) {
            LogUtils.getLogger().error("Failed to save player data for {}", player.getScoreboardName(), e);
        }
    }

    private void load(ServerPlayer player) {
        if (!Files.exists(dataFile(player))) return;
        try {
            CompoundTag tag = NbtIo.readCompressed(dataFile(player), NbtAccounter.unlimitedHeap());
            ServerLevel level = server.getLevel(ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse(tag.getString("Dimension"))));
            if (level != null) {
                player.setServerLevel(level);
                player.moveTo(tag.getDouble("X"), tag.getDouble("Y"), tag.getDouble("Z"), tag.getFloat("Yaw"), 0.0F);
            }
            NonNullList<ItemStack> items = NonNullList.withSize(player.getInventory().getContainerSize(), ItemStack.EMPTY);
            ContainerHelper.loadAllItems(tag, items, server.registryAccess());
            for (int i = 0; i < items.size(); i++) player.getInventory().setItem(i, items.get(i));
        } catch (IOException e) {
            LogUtils.getLogger().error("Failed to load player data for {}", player.getScoreboardName(), e);
        }
    }

    public void saveAll() {
        players.forEach(this::save);
    }

    public void removeAll() {
        for (ServerPlayer player : List.copyOf(players)) {
            remove(player);
        }
    }

    /** Brings the same player object back to life at its respawn point (the event may move it elsewhere). */
    public ServerPlayer respawn(ServerPlayer player, boolean keepInventory, Entity.RemovalReason reason) {
        // reason is ignored here, while vanilla uses it to remove the old player from its level;
        // the bed position is also used without checking that a bed or anchor is still there.
        ServerLevel original = server.getLevel(player.getRespawnDimension());
        if (original == null) {
            original = server.overworld();
        }
        BlockPos bed = player.getRespawnPosition();
        DimensionTransition transition = bed != null
                ? new DimensionTransition(original, Vec3.atBottomCenterOf(bed), Vec3.ZERO, player.getRespawnAngle(), 0.0F,
                        DimensionTransition.DO_NOTHING)
                : new DimensionTransition(server.overworld(), Vec3.atBottomCenterOf(server.overworld().getSharedSpawnPos()),
                        Vec3.ZERO, server.overworld().getSharedSpawnAngle(), 0.0F, DimensionTransition.DO_NOTHING);
        transition = NeoForge.EVENT_BUS.post(new PlayerRespawnPositionEvent(player, transition, original, keepInventory))
                .getDimensionTransition();

        player.setServerLevel(transition.newLevel());
        player.moveTo(transition.pos().x, transition.pos().y, transition.pos().z, transition.yRot(), transition.xRot());
        player.setDeltaMovement(transition.speed());
        player.fallDistance = 0.0F;
        player.setHealth(player.getMaxHealth());
        player.getFoodData().setFoodLevel(20);
        player.getFoodData().setSaturation(5.0F);
        player.removeAllEffects();
        player.clearFire();
        player.unsetRemoved();
        transition.postDimensionTransition().onTransition(player);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(player, keepInventory));
        return player;
    }

    public List<ServerPlayer> getPlayers() { return players; }

    @Nullable
    public ServerPlayer getPlayer(UUID uuid) { return playersByUUID.get(uuid); }

    @Nullable
    public ServerPlayer getPlayerByName(String name) {
        for (ServerPlayer player : players) {
            if (player.getGameProfile().getName().equalsIgnoreCase(name)) {
                return player;
            }
        }
        return null;
    }

    /**
     * Operators are an in-memory set of UUIDs with no permission levels, unlike vanilla's ops
     * list, which is saved to a file.
     */
    public void op(GameProfile profile) { ops.add(profile.getId()); }

    public void deop(GameProfile profile) { ops.remove(profile.getId()); }

    public boolean isOp(GameProfile profile) { return ops.contains(profile.getId()); }

    /** Shown to every player, and written to the server console as vanilla logs it. */
    public void broadcastSystemMessage(Component message, boolean overlay) {
        server.sendSystemMessage(message);
        for (ServerPlayer player : List.copyOf(players)) {
            player.sendSystemMessage(message, overlay);
        }
    }

    public PlayerAdvancements getPlayerAdvancements(ServerPlayer player) {
        return advancements.computeIfAbsent(player.getUUID(), uuid -> new PlayerAdvancements(this, server.getAdvancements(), player));
    }
}
