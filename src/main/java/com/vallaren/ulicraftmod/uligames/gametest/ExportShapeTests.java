/*
 * GameTests for the export and the event log, run against stores built in memory. The populated
 * helper builds one ScoreData. UligamesExport.snapshot turns it into a map from relative file path
 * to JSON text, and each file is parsed back with Gson to check its fields. Two tests record a
 * fingerprint of every file in a first snapshot, change the store, snapshot again, and ask
 * UligamesExport.changed which paths no longer match. The last test builds one object of each
 * event type and checks the JSON that EventLog.line or EventLog.rewardLine returns. Each test
 * makes its own store and UUIDs, so only the two constants are shared.
 */
package com.vallaren.ulicraftmod.uligames.gametest;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.vallaren.ulicraftmod.uligames.Binding;
import com.vallaren.ulicraftmod.uligames.Board;
import com.vallaren.ulicraftmod.uligames.Career;
import com.vallaren.ulicraftmod.uligames.Dir;
import com.vallaren.ulicraftmod.uligames.Entry;
import com.vallaren.ulicraftmod.uligames.EventLog;
import com.vallaren.ulicraftmod.uligames.GameEvent;
import com.vallaren.ulicraftmod.uligames.KillEvent;
import com.vallaren.ulicraftmod.uligames.MatchEndEvent;
import com.vallaren.ulicraftmod.uligames.ObjectiveEvent;
import com.vallaren.ulicraftmod.uligames.Policy;
import com.vallaren.ulicraftmod.uligames.Reward;
import com.vallaren.ulicraftmod.uligames.RunFinishEvent;
import com.vallaren.ulicraftmod.uligames.ScoreData;
import com.vallaren.ulicraftmod.uligames.SeasonArchive;
import com.vallaren.ulicraftmod.uligames.SeasonEndEvent;
import com.vallaren.ulicraftmod.uligames.Trigger;
import com.vallaren.ulicraftmod.uligames.UligamesExport;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * Checks the shape of the aggregated export tree, that a change only marks
 * the files it touches for rewrite, and the per-event log lines.
 */
@GameTestHolder("ulicraftmod")
@PrefixGameTestTemplate(false)
public class ExportShapeTests {

    /**
     * Serves as both the game id passed to the store and the directory prefix of that game's
     * files, so "parkour/boards.json" is built as GAME + "/boards.json".
     */
    private static final String GAME = "parkour";
    /**
     * The one scope under which the board, binding, payout and archived season are all filed;
     * several assertions read it back from each of those files.
     */
    private static final String SCOPE = "uligames_export_test_course";

    /**
     * Uses the empty template in the shared batch; the level is needed only to reach the server
     * for snapshot and to construct events.
     */
    @GameTest(template = "empty", batch = UligamesTests.BATCH)
    public static void theTreeMatchesTheDocumentedShape(GameTestHelper helper) {
        // A fresh UUID each run means the player file's path changes every run, which is why every
        // lookup goes through playerKey instead of a fixed string.
        UUID runner = UUID.randomUUID();
        ScoreData data = populated(runner);

        Map<String, String> files = UligamesExport.snapshot(helper.getLevel().getServer(), data);

        helper.assertTrue(files.containsKey("rewards.json"), "rewards.json is missing");
        helper.assertTrue(files.containsKey(UligamesExport.playerKey(runner)),
                "the player file is missing — one file per player is the whole point of the layout");
        helper.assertTrue(files.containsKey(GAME + "/meta.json"), "parkour/meta.json is missing");
        helper.assertTrue(files.containsKey(GAME + "/boards.json"), "parkour/boards.json is missing");
        helper.assertTrue(files.containsKey(GAME + "/rewards.json"), "parkour/rewards.json is missing");
        helper.assertTrue(files.containsKey(GAME + "/seasons.json"), "parkour/seasons.json is missing");
        // The test expects this file even though populated records nothing for pvparena, so its
        // presence comes from the export itself.
        helper.assertTrue(files.containsKey("pvparena/boards.json"), "pvparena/boards.json is missing");

        // The reward library at the top level of the tree.
        JsonObject library = object(files.get("rewards.json"));
        // Exactly one entry is expected because populated puts a single reward into data.rewards.
        JsonArray rewards = library.getAsJsonArray("rewards");
        helper.assertValueEqual(rewards.size(), 1, "reward library size");
        JsonObject reward = rewards.get(0).getAsJsonObject();
        helper.assertValueEqual(reward.get("id").getAsString(), "gold_medal", "reward id");
        helper.assertValueEqual(reward.get("points").getAsInt(), 50, "reward points");
        // The reward was given one ItemStack of three gold ingots, so the array counts stacks:
        // size 1, not 3.
        helper.assertValueEqual(reward.getAsJsonArray("items").size(), 1, "reward item count");

        // The per-player file: identity, point total and the namespaced counters.
        JsonObject player = object(files.get(UligamesExport.playerKey(runner)));
        helper.assertValueEqual(player.get("uuid").getAsString(), runner.toString(), "player uuid");
        helper.assertValueEqual(player.get("name").getAsString(), "Runner", "player name");
        // The "points" and "wins_total" counters from populated come out as top-level fields,
        // while the namespaced parkour counter stays inside the counters object.
        helper.assertValueEqual(player.get("points").getAsLong(), 250L, "points");
        helper.assertValueEqual(player.get("wins_total").getAsLong(), 3L, "wins_total");
        helper.assertValueEqual(player.getAsJsonObject("counters")
                .get(Career.namespaced(GAME, "finishes")).getAsLong(), 12L, "parkour.finishes");

        // The board: the raw value and direction, unformatted.
        JsonObject boards = object(files.get(GAME + "/boards.json"));
        // Index 0 is safe because populated opens only one board for this game.
        JsonObject board = boards.getAsJsonArray("boards").get(0).getAsJsonObject();
        helper.assertValueEqual(board.get("scope").getAsString(), SCOPE, "board scope");
        helper.assertValueEqual(board.get("metric").getAsString(), "time_ticks", "board metric");
        // Dir.MIN is written as the lowercase string "min".
        helper.assertValueEqual(board.get("dir").getAsString(), "min", "board direction");
        JsonObject row = board.getAsJsonArray("alltime").get(0).getAsJsonObject();
        helper.assertValueEqual(row.get("player").getAsString(), "Runner", "board row name");
        // The value is the raw 4213 passed to submit, and achieved_at is the 900 passed as its
        // fourth argument.
        helper.assertValueEqual(row.get("value").getAsLong(), 4213L, "board row value");
        helper.assertValueEqual(row.get("achieved_at").getAsLong(), 900L, "board row tick");
        helper.assertFalse(row.has("formatted"),
                "the export must not format a metric's value");
        // The single submit is expected to produce one row in the season list as well as in
        // alltime.
        helper.assertValueEqual(board.getAsJsonArray("season").size(), 1, "seasonal row count");

        // The payout binding names the reward by id and carries no item data.
        JsonObject bindings = object(files.get(GAME + "/rewards.json"));
        // The binding was stored under bindingKey(GAME, SCOPE, "sub_time"); the export splits
        // scope and trigger back out, and the Binding arguments 600, "gold_medal", LIMITED, 40 and
        // 3 reappear as threshold, reward, policy, cooldown_ticks and daily_max.
        JsonObject binding = bindings.getAsJsonArray("bindings").get(0).getAsJsonObject();
        helper.assertValueEqual(binding.get("scope").getAsString(), SCOPE, "binding scope");
        helper.assertValueEqual(binding.get("trigger").getAsString(), "sub_time", "binding trigger");
        helper.assertValueEqual(binding.get("threshold").getAsLong(), 600L, "binding threshold");
        helper.assertValueEqual(binding.get("reward").getAsString(), "gold_medal", "binding reward");
        helper.assertValueEqual(binding.get("policy").getAsString(), "limited", "binding policy");
        helper.assertValueEqual(binding.get("cooldown_ticks").getAsInt(), 40, "binding cooldown");
        helper.assertValueEqual(binding.get("daily_max").getAsInt(), 3, "binding daily max");
        helper.assertFalse(binding.has("items"), "a binding must not carry the reward's contents");

        // Comes from setPayout(GAME, SCOPE, 1, "gold_medal") in populated.
        JsonObject payout = bindings.getAsJsonArray("payouts").get(0).getAsJsonObject();
        helper.assertValueEqual(payout.get("scope").getAsString(), SCOPE, "payout scope");
        helper.assertValueEqual(payout.get("rank").getAsInt(), 1, "payout rank");
        helper.assertValueEqual(payout.get("reward").getAsString(), "gold_medal", "payout reward");

        // The archived season keeps the standings it was paid on.
        JsonObject seasons = object(files.get(GAME + "/seasons.json"));
        // The archive populated wrote was built with season number 1 and the time_ticks metric.
        JsonObject archived = seasons.getAsJsonArray("seasons").get(0).getAsJsonObject();
        helper.assertValueEqual(archived.get("scope").getAsString(), SCOPE, "archived scope");
        helper.assertValueEqual(archived.get("season").getAsInt(), 1, "archived season number");
        helper.assertValueEqual(archived.get("metric").getAsString(), "time_ticks", "archived metric");
        // The archive was given one Entry, so one standing row is expected.
        helper.assertValueEqual(archived.getAsJsonArray("standings").size(), 1,
                "archived standings — a finished season keeps the rows it was paid on");

        // meta.json lists the scored scopes.
        JsonObject meta = object(files.get(GAME + "/meta.json"));
        // named scans the scope objects for a matching "scope" field, so the order of scopes in
        // meta.json does not matter.
        helper.assertTrue(named(meta.getAsJsonArray("scopes"), SCOPE),
                "the scored scope is missing from meta.json");
        helper.succeed();
    }

    /**
     * Checks that changing one player's counter marks exactly that player's file.
     */
    @GameTest(template = "empty", batch = UligamesTests.BATCH)
    public static void oneCounterBumpMarksOneFile(GameTestHelper helper) {
        UUID runner = UUID.randomUUID();
        ScoreData data = populated(runner);
        // This first snapshot serves as the state already on disk.
        Map<String, String> before = UligamesExport.snapshot(helper.getLevel().getServer(), data);
        Map<String, Long> written = new HashMap<>();
        // Every file of the first snapshot is fingerprinted, as if all of them had just been
        // written.
        before.forEach((key, content) -> written.put(key, UligamesExport.fingerprint(content)));

        // Comparing a snapshot with the fingerprints taken from that same snapshot must yield an
        // empty set.
        helper.assertTrue(UligamesExport.changed(before, written).isEmpty(),
                "an unchanged store must mark nothing — otherwise every file is rewritten a second");

        // One counter, one player. Everything else is byte-identical and must
        // stay that way.
        data.careerForWrite(runner, "Runner").counters.put("points", 260L);
        // Snapshotting again after the edit at 250 to 260 must reproduce every other file byte for
        // byte.
        Map<String, String> after = UligamesExport.snapshot(helper.getLevel().getServer(), data);
        Set<String> changed = UligamesExport.changed(after, written);

        // The size check is what proves nothing else was marked; the contains check below only
        // names which file it was.
        helper.assertValueEqual(changed.size(), 1, "files marked by one counter bump");
        helper.assertTrue(changed.contains(UligamesExport.playerKey(runner)),
                "the bumped player's file was not marked: " + changed);
        helper.succeed();
    }

    /**
     * Checks that a new score in one game marks that game's board file and the newcomer's file,
     * without touching unrelated files.
     */
    @GameTest(template = "empty", batch = UligamesTests.BATCH)
    public static void aNewPlayerMarksOnlyTheirGame(GameTestHelper helper) {
        UUID runner = UUID.randomUUID();
        UUID rival = UUID.randomUUID();
        ScoreData data = populated(runner);
        Map<String, String> before = UligamesExport.snapshot(helper.getLevel().getServer(), data);
        Map<String, Long> written = new HashMap<>();
        before.forEach((key, content) -> written.put(key, UligamesExport.fingerprint(content)));

        // 5100 is worse than the runner's 4213 under Dir.MIN, so the rival joins the board below
        // the runner and the runner's row stays first.
        data.boardForWrite(GAME, SCOPE, "time_ticks", Dir.MIN).submit(rival, "Rival", 5100L, 940L);
        // The returned Career is discarded; the call is made so the rival has a career, which the
        // test expects as a new player file.
        data.careerForWrite(rival, "Rival");

        // The rival's file has no entry in written, and the assertion at 171 expects such a path
        // to count as changed.
        Set<String> changed = UligamesExport.changed(
                UligamesExport.snapshot(helper.getLevel().getServer(), data), written);

        helper.assertTrue(changed.contains(GAME + "/boards.json"), "the board file was not marked");
        helper.assertTrue(changed.contains(UligamesExport.playerKey(rival)), "the new player's file was not marked");
        // These checks test only that the listed files are present or absent; other files in the
        // same game could still be marked without failing the test.
        helper.assertFalse(changed.contains(UligamesExport.playerKey(runner)),
                "a player nobody touched must not be rewritten");
        helper.assertFalse(changed.contains("pvparena/boards.json"),
                "another game must not be rewritten because this one was scored");
        helper.assertFalse(changed.contains("rewards.json"),
                "the reward library must not be rewritten because somebody ran a course");
        helper.succeed();
    }

    /**
     * Builds one instance of each event type and checks the key fields of the JSON line produced
     * for it.
     */
    @GameTest(template = "empty", batch = UligamesTests.BATCH)
    public static void everyEventTypeHasItsLine(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        // An Actor pairs a UUID with a display name; both appear in the log lines as "uuid" and
        // "player".
        GameEvent.Actor runner = new GameEvent.Actor(UUID.randomUUID(), "Runner");
        GameEvent.Actor rival = new GameEvent.Actor(UUID.randomUUID(), "Rival");

        RunFinishEvent run = new RunFinishEvent(level, GAME, SCOPE, runner, 4213L);
        // The result fields are set after construction; previousBest and firstTime are set but
        // never asserted.
        run.pb = true;
        run.previousBest = 4400L;
        run.rank = 1;
        run.firstTime = false;
        JsonObject runLine = EventLog.line(run);
        helper.assertValueEqual(runLine.get("type").getAsString(), "run_finish", "run type");
        helper.assertValueEqual(runLine.get("game").getAsString(), GAME, "run game");
        helper.assertValueEqual(runLine.get("scope").getAsString(), SCOPE, "run scope");
        helper.assertValueEqual(runLine.get("uuid").getAsString(), runner.uuid().toString(), "run uuid");
        helper.assertValueEqual(runLine.get("player").getAsString(), "Runner", "run player");
        helper.assertValueEqual(runLine.get("ticks").getAsLong(), 4213L, "run ticks");
        helper.assertTrue(runLine.get("pb").getAsBoolean(), "run pb");
        helper.assertValueEqual(runLine.get("rank").getAsInt(), 1, "run rank");
        // The timestamp is not passed in, so the line must supply it itself; only its being
        // positive is checked.
        helper.assertTrue(runLine.get("t").getAsLong() > 0L, "the line must carry a timestamp");

        // Arguments in order: both actors as participants, the runner alone as winner, a null and
        // a false that no assertion reads, 1200 ticks of duration, a score map and a set with one
        // UUID.
        MatchEndEvent match = new MatchEndEvent(level, "pvparena", "duel_pit", "ulicraftmod:duel",
                List.of(runner, rival), List.of(runner), null, false, 1200L,
                Map.of("red", 3), Set.of(runner.uuid()));
        JsonObject matchLine = EventLog.line(match);
        helper.assertValueEqual(matchLine.get("type").getAsString(), "match_end", "match type");
        helper.assertValueEqual(matchLine.get("mode").getAsString(), "ulicraftmod:duel", "mode");
        helper.assertValueEqual(matchLine.get("duration_ticks").getAsLong(), 1200L, "duration");
        helper.assertValueEqual(matchLine.getAsJsonArray("participants").size(), 2, "participants");
        helper.assertValueEqual(matchLine.getAsJsonArray("winners").size(), 1, "winners");
        helper.assertValueEqual(matchLine.getAsJsonObject("scores").get("red").getAsInt(), 3, "match score");
        // The set holds only the runner's UUID, so the flawless array has one element.
        helper.assertValueEqual(matchLine.getAsJsonArray("flawless").size(), 1, "flawless");

        // The final true is what the first_blood assertion reads back; the streak is set
        // afterwards as a field.
        KillEvent kill = new KillEvent(level, "pvparena", "duel_pit", runner, rival, true);
        kill.killerStreak = 4;
        JsonObject killLine = EventLog.line(kill);
        helper.assertValueEqual(killLine.get("type").getAsString(), "kill", "kill type");
        helper.assertValueEqual(killLine.get("victim").getAsString(), rival.uuid().toString(), "kill victim");
        helper.assertTrue(killLine.get("first_blood").getAsBoolean(), "first blood");
        helper.assertValueEqual(killLine.get("killer_streak").getAsInt(), 4, "killer streak");

        // An unattributed death must leave the killer null, not invent one.
        JsonObject hazard = EventLog.line(new KillEvent(level, "pvparena", "duel_pit", null, rival, false));
        helper.assertTrue(hazard.get("killer").isJsonNull(), "an unattributed kill must log null");

        // Carries the objective name, an amount of 1 and the team "red", each checked against its
        // own key.
        JsonObject objective = EventLog.line(new ObjectiveEvent(
                level, "pvparena", "flag_field", runner, "flag_capture", 1, "red"));
        helper.assertValueEqual(objective.get("type").getAsString(), "objective", "objective type");
        helper.assertValueEqual(objective.get("objective").getAsString(), "flag_capture", "objective name");
        helper.assertValueEqual(objective.get("amount").getAsInt(), 1, "objective amount");
        helper.assertValueEqual(objective.get("team").getAsString(), "red", "objective team");

        // Season 2 with one Entry, so the line is expected to report season 2 and one standing.
        JsonObject season = EventLog.line(new SeasonEndEvent(level, GAME, SCOPE, 2, "time_ticks",
                List.of(new Entry(runner.uuid(), "Runner", 4213L, 900L))));
        helper.assertValueEqual(season.get("type").getAsString(), "season_end", "season type");
        helper.assertValueEqual(season.get("season").getAsInt(), 2, "season number");
        helper.assertValueEqual(season.getAsJsonArray("standings").size(), 1, "season standings");

        // rewardLine is a static builder, not an event object: the Trigger enum SUB_TIME is
        // written as "sub_time", and points are copied from the Reward's 50.
        JsonObject payout = EventLog.rewardLine(GAME, SCOPE, Trigger.SUB_TIME, runner,
                new Reward("gold_medal", 50, List.of(new ItemStack(Items.GOLD_INGOT))), 1_700_000_000_000L);
        helper.assertValueEqual(payout.get("type").getAsString(), "reward", "payout type");
        helper.assertValueEqual(payout.get("trigger").getAsString(), "sub_time", "payout trigger");
        helper.assertValueEqual(payout.get("reward").getAsString(), "gold_medal", "payout reward");
        helper.assertValueEqual(payout.get("points").getAsInt(), 50, "payout points");
        helper.succeed();
    }

    /** Parkour scores, a reward with items, a binding, a scoped payout, and one archived season. */
    private static ScoreData populated(UUID runner) {
        // A new store on every call, so tests never see each other's changes.
        ScoreData data = new ScoreData();
        // boardForWrite is given game, scope, metric name and direction; the direction decides
        // that lower times rank higher.
        Board board = data.boardForWrite(GAME, SCOPE, "time_ticks", Dir.MIN);
        // submit takes UUID, name, value and tick, here 4213 and 900, which
        // theTreeMatchesTheDocumentedShape reads back.
        board.submit(runner, "Runner", 4213L, 900L);

        Career career = data.careerForWrite(runner, "Runner");
        // Plain keys become top-level fields of the player file, and the namespaced key lands in
        // its counters object.
        career.counters.put("points", 250L);
        career.counters.put("wins_total", 3L);
        career.counters.put(Career.namespaced(GAME, "finishes"), 12L);

        // The library is keyed by reward id, and the key repeats the id inside the Reward.
        data.rewards.put("gold_medal", new Reward("gold_medal", 50, List.of(new ItemStack(Items.GOLD_INGOT, 3))));
        // Bindings are a list per key, with the key built from game, scope and trigger name.
        data.bindings.put(ScoreData.bindingKey(GAME, SCOPE, "sub_time"),
                List.of(new Binding(600L, "gold_medal", Policy.LIMITED, 40, 3)));
        // Attaches rank 1 of this scope to the gold_medal reward by id.
        data.setPayout(GAME, SCOPE, 1, "gold_medal");

        // Season 1 is archived with the same single entry as the live board.
        data.archive(GAME, SCOPE, new SeasonArchive(1, 1_700_000_000_000L, "time_ticks",
                List.of(new Entry(runner, "Runner", 4213L, 900L))));
        return data;
    }

    /**
     * Gson's getAsJsonObject throws if the text parses to something other than a JSON object,
     * which would fail the test.
     */
    private static JsonObject object(String json) {
        return JsonParser.parseString(json).getAsJsonObject();
    }

    /**
     * Returns true on the first element whose "scope" string equals the wanted one, and false for
     * an empty array; each element must be an object with a "scope" field or Gson throws.
     */
    private static boolean named(JsonArray scopes, String scope) {
        for (int i = 0; i < scopes.size(); i++) {
            if (scope.equals(scopes.get(i).getAsJsonObject().get("scope").getAsString())) {
                return true;
            }
        }
        return false;
    }
}
