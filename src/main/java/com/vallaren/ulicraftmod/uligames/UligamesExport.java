package com.vallaren.ulicraftmod.uligames;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.mojang.serialization.JsonOps;
import com.vallaren.ulicraftmod.UlicraftMod;
import com.vallaren.ulicraftmod.contest.Contest;
import com.vallaren.ulicraftmod.contest.ContestData;
import com.vallaren.ulicraftmod.contest.Run;
import com.vallaren.ulicraftmod.infrastructure.config.MConfigs;
import com.vallaren.ulicraftmod.parkour.Course;
import com.vallaren.ulicraftmod.parkour.CourseData;
import com.vallaren.ulicraftmod.pvparena.Arena;
import com.vallaren.ulicraftmod.pvparena.ArenaData;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.jetbrains.annotations.Nullable;

/**
 * Projects {@link ScoreData} and every live course, arena and contest into a directory of JSON files, so
 * scoreboards can be read without the game loaded.
 *
 * <p>Every export rebuilds the full file set in memory, but a file is only written when its content changed
 * since it was last written. Nothing is ever deleted. The fingerprints are kept in memory only, so the first
 * export after a start rewrites everything.
 *
 * <pre>
 * uligames/
 *   index.json                    export version, generation time and the list of games
 *   players/&lt;uuid&gt;.json           one file per player: points, wins_total, games_played, counters
 *   rewards.json                  the library: every reward id, its points, its items
 *   &lt;game&gt;/meta.json              the game's live scopes, plus any scope that only has records
 *   &lt;game&gt;/boards.json            each scope's board: metric, direction, all-time and season entries
 *   &lt;game&gt;/rewards.json           the game's reward bindings and season payouts
 *   &lt;game&gt;/seasons.json           the archived seasons
 * </pre>
 */
@EventBusSubscriber(modid = "ulicraftmod")
public final class UligamesExport {
    /**
     * Written into index.json as "version".
     */
    public static final int VERSION = 2;
    private static final String DIR = "uligames";
    /** The index file, written after any other file changed. */
    private static final String INDEX = "index.json";
    /** Minimum ticks between two exports. */
    private static final int MIN_WRITE_INTERVAL = 20;

    /**
     * serializeNulls keeps null members such as "run": null or "dimension": null in the output
     * instead of dropping them. With HTML escaping off, characters like < and & are written as
     * they are.
     */
    private static final Gson GSON = new GsonBuilder()
            .setPrettyPrinting().disableHtmlEscaping().serializeNulls().create();

    /** The scope describer for each built-in game. */
    private static final Map<String, Meta> META = Map.of("parkour", UligamesExport::parkourScopes,
            "pvparena", UligamesExport::pvpScopes,
            "contest", UligamesExport::contestScopes);

    /**
     * Fingerprint of each file as last written, keyed by path relative to the export root.
     */
    private static final Map<String, Long> WRITTEN = new HashMap<>();

    /**
     * Static state outlives a server stop. onServerStarted resets it for the next server in the
     * same process.
     */
    private static boolean dirty = false;
    private static long lastWrite = 0;

    private UligamesExport() {
    }

    /**
     * Flag a pending export; it runs on a later tick, at most once every {@link #MIN_WRITE_INTERVAL} ticks.
     */
    public static void markDirty() {
        // Only sets a flag, so many calls between two ticks lead to one export.
        dirty = true;
    }

    @SubscribeEvent
    public static void onServerStarted(ServerStartedEvent event) {
        // Clearing WRITTEN makes the first export after a start rewrite every file, even if the
        // content on disk is the same.
        lastWrite = 0;
        dirty = false;
        WRITTEN.clear();
        // Runs whether or not anything was marked dirty.
        flush(event.getServer());
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        MinecraftServer server = event.getServer();
        long now = server.getTickCount();
        // With lastWrite at 100, a markDirty at tick 105 is exported at tick 120. The flag stays
        // set until then. lastWrite is never set here at start, so the first tick-driven export
        // waits until tick 20.
        if (!dirty || now - lastWrite < MIN_WRITE_INTERVAL) return;
        lastWrite = now;
        // Cleared before the export, so a markDirty raised while it runs schedules another one.
        dirty = false;
        flush(server);
    }

    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        // Ignores the interval so a pending change is not lost on shutdown. With nothing pending,
        // nothing is written.
        if (dirty) {
            dirty = false;
            flush(event.getServer());
        }
    }

    /** Where the export goes. The configured path if set, the world's `uligames/` if not. */
    static Path root(MinecraftServer server) {
        // With no server config loaded, or a blank path, the export goes into the world folder.
        String configured = MConfigs.server() == null ? "" : MConfigs.server().uligames.exportDir.get();
        // A relative configured path is resolved against the process working directory.
        return configured.isBlank() ? server.getWorldPath(LevelResource.ROOT).resolve(DIR) : Path.of(configured);
    }

    private static void flush(MinecraftServer server) {
        ScoreData data = ScoreData.get(server);

        Map<String, String> snapshot = snapshot(server, data);
        Path root = root(server);
        int wrote = 0;
        for (String key : changed(snapshot, WRITTEN)) {
            String json = snapshot.get(key);
            // Only successful writes are recorded. A failed file keeps its old or missing
            // fingerprint and is tried again on the next export.
            if (write(root.resolve(key), json)) {
                WRITTEN.put(key, fingerprint(json));
                wrote++;
            }
        }

        // The index is rewritten after any file changed, or when it has not been written yet.
        if (wrote == 0 && WRITTEN.containsKey(INDEX)) return;
        // generated_at changes on every call, so the index is gated by the check above rather than
        // by its fingerprint. A failed index write leaves it unrecorded, so the next export writes
        // it even with nothing else changed.
        String index = GSON.toJson(index(games(data)));
        if (write(root.resolve(INDEX), index)) WRITTEN.put(INDEX, fingerprint(index));
    }

    // -- What to write --------------------------------------------------------------------------

    /**
     * Which files to write: the ones whose fingerprint differs from the one last written. It only ever
     * returns keys to write, never keys to delete.
     */
    public static Set<String> changed(Map<String, String> snapshot, Map<String, Long> written) {
        Set<String> dirty = new LinkedHashSet<>();
        snapshot.forEach((key, json) -> {
            // A key never written has no entry here, so it always counts as changed.
            if (!Objects.equals(written.get(key), fingerprint(json))) dirty.add(key);
        });
        return dirty;
    }

    public static long fingerprint(String content) {
        // Length goes in the high 32 bits and the hash code in the low 32. The mask stops a
        // negative hash from wiping the length bits. For "ab": (2 << 32) | 3105 = 8589937697.
        // Contents with equal length and hash count as unchanged.
        return ((long) content.length() << 32) | (content.hashCode() & 0xffffffffL);
    }

    private static boolean write(Path target, String json) {
        // Written to a temp file beside the target, then moved over it.
        Path tmp = target.resolveSibling(target.getFileName() + ".tmp");
        try {
            // Creates the export root and subdirectories such as players/ or a game's folder on
            // first use.
            Files.createDirectories(target.getParent());
            Files.writeString(tmp, json);
            Files.move(tmp, target, StandardCopyOption.REPLACE_EXISTING);
            return true;
        } catch (IOException e) {
            UlicraftMod.LOGGER.error("Could not write the uligames export file {}", target, e);
            return false;
        }
    }

    // -- Snapshot -------------------------------------------------------------------------------

    /**
     * Every file the export holds except the index, keyed by path relative to the export root, serialised.
     */
    public static Map<String, String> snapshot(MinecraftServer server, ScoreData data) {
        // Insertion order is also write order: the library, then players, then each game's four
        // files.
        Map<String, String> files = new LinkedHashMap<>();
        files.put("rewards.json", GSON.toJson(library(server, data)));
        // Career: one file per player.
        data.career.forEach((uuid, career) -> files.put(playerKey(uuid), GSON.toJson(player(uuid, career))));

        for (String gameId : games(data)) {
            files.put(gameId + "/meta.json", GSON.toJson(meta(server, data, gameId)));
            files.put(gameId + "/boards.json", GSON.toJson(boards(data, gameId)));
            files.put(gameId + "/rewards.json", GSON.toJson(rules(data, gameId)));
            files.put(gameId + "/seasons.json", GSON.toJson(seasons(data, gameId)));
        }
        return files;
    }

    /** The only place the players' subdirectory name is spoken. */
    public static String playerKey(UUID uuid) {
        // Keys use '/' and are resolved against the export root.
        return "players/" + uuid + ".json";
    }

    /**
     * Games that produce files: every game with a {@link Meta}, so each gets its files even with no records,
     * plus any game that has records but no {@link Meta}.
     */
    private static Set<String> games(ScoreData data) {
        // Map.of has no defined iteration order, so the order of the built-in games in the index
        // is not fixed. Games found only in records follow them.
        Set<String> games = new LinkedHashSet<>(META.keySet());
        games.addAll(data.records.keySet());
        return games;
    }

    private static JsonObject index(Set<String> games) {
        JsonObject index = new JsonObject();
        index.addProperty("version", VERSION);
        index.addProperty("generated_at", System.currentTimeMillis());
        index.add("games", strings(games));
        return index;
    }

    // -- Library, player, meta ------------------------------------------------------------------

    /**
     * The reward library: every reward with its id, points and items.
     */
    private static JsonObject library(MinecraftServer server, ScoreData data) {
        JsonArray rewards = new JsonArray();
        data.rewards.values().forEach(reward -> {
            JsonObject json = new JsonObject();
            json.addProperty("id", reward.id());
            json.addProperty("points", reward.points());
            JsonArray items = new JsonArray();
            reward.items().forEach(stack -> items.add(item(server, stack)));
            json.add("items", items);
            rewards.add(json);
        });
        JsonObject root = new JsonObject();
        root.add("rewards", rewards);
        return root;
    }

    /**
     * Encodes a stack with Minecraft's own item codec; falls back to just its id and count if encoding fails.
     */
    private static JsonElement item(MinecraftServer server, ItemStack stack) {
        return ItemStack.CODEC
                .encodeStart(server.registryAccess().createSerializationContext(JsonOps.INSTANCE), stack)
                .result()
                .orElseGet(() -> {
                    JsonObject fallback = new JsonObject();
                    // Fallback holds only id and count. Any other item data is left out.
                    fallback.addProperty("id", BuiltInRegistries.ITEM.getKey(stack.getItem()).toString());
                    fallback.addProperty("count", stack.getCount());
                    return fallback;
                });
    }

    private static JsonObject player(UUID uuid, Career career) {
        JsonObject json = new JsonObject();
        json.addProperty("uuid", uuid.toString());
        json.addProperty("name", career.name);
        json.addProperty("points", career.counter(Career.POINTS));
        json.addProperty("wins_total", career.counter(Career.WINS_TOTAL));
        json.addProperty("games_played", career.counter(Career.GAMES_PLAYED));

        JsonObject counters = new JsonObject();
        career.counters.forEach(counters::addProperty);
        json.add("counters", counters);

        return json;
    }

    private static JsonObject meta(MinecraftServer server, ScoreData data, String gameId) {
        Meta provider = META.get(gameId);
        // A game without a describer, known only from records, gets bare scopes only.
        List<JsonObject> provided = provider == null ? List.of() : provider.scopes(server);
        Set<String> seen = new LinkedHashSet<>();
        JsonArray scopes = new JsonArray();
        provided.forEach(scope -> {
            // Every describer must set "scope", or this throws. Live scopes are all kept even if
            // names repeat; seen only stops record scopes from being listed twice.
            seen.add(scope.get("scope").getAsString());
            scopes.add(scope);
        });
        // Scopes that have records but no live domain object are appended with only their name.
        data.records.getOrDefault(gameId, Map.of()).keySet().forEach(scope -> {
            // Record scopes join live ones by exact name equality with the describer's "scope".
            if (seen.add(scope)) {
                JsonObject bare = new JsonObject();
                bare.addProperty("scope", scope);
                scopes.add(bare);
            }
        });

        JsonObject json = new JsonObject();
        json.addProperty("game", gameId);
        json.add("scopes", scopes);
        return json;
    }

    /**
     * The live scopes of each game, read from the current {@link Course}s, {@link Arena}s and
     * {@link Contest}s at export time.
     */
    private static List<JsonObject> parkourScopes(MinecraftServer server) {
        return scopes(CourseData.get(server.overworld()).courses.values(), course -> {
            JsonObject json = new JsonObject();
            json.addProperty("scope", course.name);
            json.addProperty("dimension", course.dimension.location().toString());
            json.addProperty("runnable", course.isRunnable());
            json.addProperty("checkpoints", course.checkpoints.size());
            return json;
        });
    }

    private static List<JsonObject> pvpScopes(MinecraftServer server) {
        ArenaData data = ArenaData.get(server.overworld());
        return scopes(data.arenas.values(), arena -> {
            JsonObject json = new JsonObject();
            json.addProperty("scope", arena.name);
            // Null dimension or mode is written as JSON null.
            json.addProperty("dimension", arena.dimension == null ? null : arena.dimension.location().toString());
            json.addProperty("mode", arena.mode == null ? null : arena.mode.toString());
            json.addProperty("enabled", arena.enabled);
            json.addProperty("ready", data.isArenaReady(arena, server.registryAccess()));
            json.add("kits", strings(arena.usableKits(data.kits.keySet())));
            return json;
        });
    }

    private static List<JsonObject> contestScopes(MinecraftServer server) {
        return scopes(ContestData.get(server.overworld()).contests.values(), contest -> {
            JsonObject json = new JsonObject();
            json.addProperty("scope", contest.id);
            json.addProperty("display_name", contest.label());
            json.addProperty("duration_ticks", contest.durationTicks);
            json.addProperty("metric", contest.metric);
            json.addProperty("dir", contest.dir.getSerializedName());
            json.addProperty("max_players", contest.maxPlayers);
            json.addProperty("countdown_ticks", contest.countdownTicks);
            json.addProperty("join_during_live", contest.joinDuringLive);

            // A contest with no run gets "run": null.
            json.add("run", runJson(contest));
            return json;
        });
    }

    /**
     * The contest's current run, or {@code null} when it has none.
     */
    private static @Nullable JsonObject runJson(Contest contest) {
        Run run = contest.run;
        if (run == null) return null;

        JsonObject json = new JsonObject();
        // Locale.ROOT keeps the lower-casing independent of the server's default locale.
        json.addProperty("state", run.state.name().toLowerCase(Locale.ROOT));
        json.addProperty("start_tick", run.startTick);
        json.addProperty("end_tick", run.endTick);

        JsonArray roster = new JsonArray();
        run.roster.forEach((uuid, name) -> {
            JsonObject entry = new JsonObject();
            entry.addProperty("uuid", uuid.toString());
            entry.addProperty("name", name);
            // `score` is left out while the player has no score yet.
            Long score = run.scores.get(uuid);
            if (score != null) entry.addProperty("score", score);
            // "left" appears only for players who left. Everyone else has no such key.
            if (run.left.contains(uuid)) entry.addProperty("left", true);
            roster.add(entry);
        });
        json.add("roster", roster);

        return json;
    }

    private static <T> List<JsonObject> scopes(Iterable<T> source, Function<T, JsonObject> render) {
        List<JsonObject> scopes = new ArrayList<>();
        source.forEach(item -> scopes.add(render.apply(item)));
        return scopes;
    }

    // -- Per-game files -------------------------------------------------------------------------

    private static JsonObject boards(ScoreData data, String gameId) {
        JsonArray boards = new JsonArray();
        data.records.getOrDefault(gameId, Map.of()).forEach((scope, board) -> {
            JsonObject json = new JsonObject();
            json.addProperty("scope", scope);
            json.addProperty("metric", board.metricId);
            json.addProperty("dir", board.dir.getSerializedName());
            json.add("alltime", entries(board.alltime));
            json.add("season", entries(board.season));
            boards.add(json);
        });

        JsonObject root = new JsonObject();
        root.addProperty("game", gameId);
        root.add("boards", boards);
        return root;
    }

    private static JsonArray entries(List<Entry> entries) {
        JsonArray array = new JsonArray();
        for (Entry entry : entries) {
            JsonObject json = new JsonObject();
            json.addProperty("uuid", entry.uuid().toString());
            json.addProperty("player", entry.name());
            json.addProperty("value", entry.value());
            json.addProperty("achieved_at", entry.achievedAt());
            array.add(json);
        }
        return array;
    }

    private static JsonObject rules(ScoreData data, String gameId) {
        JsonArray bindings = new JsonArray();
        // Binding keys are "game|scope|trigger".
        data.bindings.forEach((key, list) -> {
            // With limit 3, "parkour|a|pb" gives game, scope and trigger, and any further '|'
            // stays in the trigger. A key with fewer than three parts is skipped.
            String[] p = key.split("\\|", 3);
            if (p.length != 3 || !p[0].equals(gameId)) return;
            for (Binding b : list) {
                JsonObject json = new JsonObject();
                json.addProperty("scope", p[1]);
                json.addProperty("trigger", p[2]);
                json.addProperty("threshold", b.threshold());
                json.addProperty("reward", b.rewardId());
                json.addProperty("policy", b.policy().getSerializedName());
                json.addProperty("cooldown_ticks", b.cooldownTicks());
                json.addProperty("daily_max", b.dailyMax());
                bindings.add(json);
            }
        });

        JsonArray payouts = new JsonArray();
        // Payout keys are "game|scope".
        data.payouts.forEach((key, map) -> {
            // With limit 2, everything after the first '|' is the scope. "parkour|a|b" gives scope
            // "a|b". A key with no '|' is skipped.
            String[] p = key.split("\\|", 2);
            if (p.length != 2 || !p[0].equals(gameId)) return;
            map.forEach((rank, reward) -> {
                JsonObject json = new JsonObject();
                json.addProperty("scope", p[1]);
                json.addProperty("rank", rank);
                json.addProperty("reward", reward);
                payouts.add(json);
            });
        });

        JsonObject root = new JsonObject();
        root.addProperty("game", gameId);
        root.add("bindings", bindings);
        root.add("payouts", payouts);
        return root;
    }

    private static JsonObject seasons(ScoreData data, String gameId) {
        JsonArray seasons = new JsonArray();
        // Same "game|scope" keys as payouts. All scopes' archives are listed flat, each entry
        // naming its scope.
        data.archives.forEach((key, list) -> {
            String[] p = key.split("\\|", 2);
            if (p.length != 2 || !p[0].equals(gameId)) return;
            for (SeasonArchive archive : list) {
                JsonObject json = new JsonObject();
                json.addProperty("scope", p[1]);
                json.addProperty("season", archive.season());
                json.addProperty("ended_at", archive.endedAt());
                json.addProperty("metric", archive.metricId());
                json.add("standings", entries(archive.standings()));
                seasons.add(json);
            }
        });

        JsonObject root = new JsonObject();
        root.addProperty("game", gameId);
        root.add("seasons", seasons);
        return root;
    }

    private static JsonArray strings(Iterable<String> values) {
        JsonArray array = new JsonArray();
        values.forEach(v -> array.add(new JsonPrimitive(v)));
        return array;
    }

    /** Describes the live scopes of one game. */
    @FunctionalInterface
    private interface Meta {
        List<JsonObject> scopes(MinecraftServer server);
    }
}
