// Stand-in for Minecraft's MinecraftServer: the dedicated server with three levels sharing one clock, ticked on demand.
package net.minecraft.server;

import com.mojang.authlib.GameProfile;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;
import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import org.jetbrains.annotations.Nullable;

public class MinecraftServer implements CommandSource {
    @Nullable
    private static MinecraftServer current;

    private final Path worldDir;
    private final RegistryAccess.Writable registryAccess;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList;
    private final ServerScoreboard scoreboard;
    private final ServerAdvancementManager advancements;
    @Nullable
    private Commands commands;
    private int tickCount;
    private boolean running = true;

    public MinecraftServer(Path worldDir) { // stand-in: vanilla builds the server from a WorldStem, storage, proxy, ...
        current = this;
        this.worldDir = worldDir;
        this.registryAccess = createRegistryAccess();
        this.advancements = new ServerAdvancementManager(registryAccess);
        this.scoreboard = new ServerScoreboard(this);
        this.playerList = new PlayerList(this);
        // Always exactly these three levels, whereas Minecraft creates one level per entry of the
        // level-stem registry, data-pack dimensions included.
        for (ResourceKey<Level> key : List.of(Level.OVERWORLD, Level.NETHER, Level.END)) {
            levels.put(key, new ServerLevel(this, key));
        }
    }

    private static RegistryAccess.Writable createRegistryAccess() {
        RegistryAccess.Writable access = new RegistryAccess.Writable();
        access.add(Enchantments.registry());
        return access;
    }

    /** stand-in: the server most recently made in this process (null before the first). */
    @Nullable
    public static MinecraftServer current() { return current; }

    // ---- levels ----

    public ServerLevel overworld() { return levels.get(Level.OVERWORLD); }

    @Nullable
    public ServerLevel getLevel(ResourceKey<Level> key) { return levels.get(key); }

    public Iterable<ServerLevel> getAllLevels() { return levels.values(); }

    public Set<ResourceKey<Level>> levelKeys() { return levels.keySet(); }

    public Path getWorldPath(LevelResource resource) { return worldDir.resolve(resource.getId()).normalize(); }

    /** The data-pack registries (added by the loader, plus the vanilla enchantments) over the built-in ones. */
    public RegistryAccess.Writable registryAccess() { return registryAccess; }

    // ---- players, commands, scoreboard ----

    public PlayerList getPlayerList() { return playerList; }

    public ServerScoreboard getScoreboard() { return scoreboard; }

    public ServerAdvancementManager getAdvancements() { return advancements; }

    public Commands getCommands() {
        if (commands == null) {
            commands = new Commands(Commands.CommandSelection.DEDICATED, Commands.createValidationContext(registryAccess));
        }
        return commands;
    }

    public CommandSourceStack createCommandSourceStack() {
        ServerLevel overworld = overworld();
        return new CommandSourceStack(this, Vec3.atLowerCornerOf(overworld.getSharedSpawnPos()), Vec2.ZERO, overworld, 4,
                "Server", Component.literal("Server"), this, null);
    }

    /**
     * Gives 4 to any operator, where Minecraft returns the level stored in that operator's entry.
     */
    public int getProfilePermissions(GameProfile profile) { return playerList.isOp(profile) ? 4 : 0; }

    public boolean isDedicatedServer() { return true; }

    /** The console: prints each message as plain text. */
    @Override
    public void sendSystemMessage(Component message) { System.out.println(message.getString()); }

    @Override
    public boolean acceptsSuccess() { return true; }

    @Override
    public boolean acceptsFailure() { return true; }

    @Override
    public boolean shouldInformAdmins() { return true; }

    // ---- ticking, saving, stopping ----

    public int getTickCount() { return tickCount; }

    public boolean isRunning() { return running; }

    /** One server tick: ServerTickEvent.Pre, each level (clock, block entity tickers, entities), each player, ServerTickEvent.Post. */
    public void tickServer(BooleanSupplier hasTimeLeft) {
        ++tickCount;
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Pre(hasTimeLeft, this));
        for (ServerLevel level : levels.values()) {
            level.tick(hasTimeLeft);
        }
        for (ServerPlayer player : List.copyOf(playerList.getPlayers())) {
            NeoForge.EVENT_BUS.post(new PlayerTickEvent.Pre(player));
            player.tick();
            NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(player));
        }
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(hasTimeLeft, this));
    }

    /** Writes the online players' data, every dirty SavedData and the placed blocks of every level, and the clock. */
    public boolean saveEverything(boolean suppressLogs, boolean flush, boolean forced) {
        playerList.saveAll();
        for (ServerLevel level : levels.values()) {
            level.getDataStorage().save();
            level.saveBlocks();
        }
        overworld().saveLevelData();
        return true;
    }

    /** Stops at once: ServerStoppingEvent, players logged out, everything saved, ServerStoppedEvent. */
    public void halt(boolean waitForServer) {
        // Shuts down at once on the caller's thread and ignores waitForServer. Minecraft's halt
        // only clears the running flag, optionally joining the server thread, and the shutdown
        // itself runs on the server thread.
        if (!running) {
            return;
        }
        running = false;
        NeoForge.EVENT_BUS.post(new ServerStoppingEvent(this));
        playerList.removeAll();
        saveEverything(false, true, true);
        NeoForge.EVENT_BUS.post(new ServerStoppedEvent(this));
    }
}
