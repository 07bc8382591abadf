/*
 * Checks the contest part of the export built by UligamesExport.snapshot, reading it back from the
 * parsed contest/meta.json. Each test creates a contest in the level's own ContestData, sets its
 * fields directly, snapshots the export, and finds its row by scope with the row helper. The run
 * tests check that an ended run carries its roster in order with scores only for those who scored,
 * and that an idle contest exports a JSON null run. A third test records a score, deletes the
 * contest and checks that the score board is still there. Each test clears its scope in a finally
 * block so the level's saved data keeps nothing behind.
 */
package com.vallaren.ulicraftmod.contest.gametest;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.vallaren.ulicraftmod.contest.Contest;
import com.vallaren.ulicraftmod.contest.ContestData;
import com.vallaren.ulicraftmod.contest.Run;
import com.vallaren.ulicraftmod.uligames.Board;
import com.vallaren.ulicraftmod.uligames.Dir;
import com.vallaren.ulicraftmod.uligames.ScoreData;
import com.vallaren.ulicraftmod.uligames.Scores;
import com.vallaren.ulicraftmod.uligames.UligamesExport;

import java.util.Map;
import java.util.UUID;

import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * The contest export: the definition and the run land in {@code contest/meta.json},
 * and a deleted contest keeps its board.
 */
@GameTestHolder("ulicraftmod")
@PrefixGameTestTemplate(false)
public class ContestExportTests {

    /**
     * The key in the snapshot map under which the contest metadata file is stored.
     */
    private static final String META_KEY = "contest/meta.json";

    /** The definition and the run are both in the export, with the run's roster and scores. */
    @GameTest(template = "empty", batch = "contest")
    public static void metaCarriesTheDefinitionAndTheLiveRun(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        String scope = "test_export";
        UUID scored = UUID.randomUUID();

        try {
            Contest contest = ContestData.get(level).create(scope, "Exported");
            contest.metric = "blocks";
            contest.dir = Dir.MIN;
            contest.durationTicks = 1200;

            // The run is set straight on the contest held by the level's data, so the snapshot
            // below sees it without any save step in between.
            contest.run = new Run(Run.State.ENDED, 0L);
            contest.run.startTick = 0L;
            contest.run.endTick = 900L;
            // Alice goes in first and alone gets a score; the checks below rely on the export
            // listing roster rows in this same order.
            contest.run.roster.put(scored, "Alice");
            contest.run.roster.put(UUID.randomUUID(), "Bob");
            contest.run.scores.put(scored, 12L);

            JsonObject row = row(level, scope);
            helper.assertTrue(row != null, "the contest must appear in contest/meta.json");
            helper.assertValueEqual(row.get("metric").getAsString(), "blocks", "metric");
            // Enum values are written in lower case: Dir.MIN becomes "min", and the ENDED state
            // becomes "ended" just below.
            helper.assertValueEqual(row.get("dir").getAsString(), "min", "direction");
            helper.assertValueEqual(row.get("duration_ticks").getAsInt(), 1200, "duration");

            JsonObject run = row.getAsJsonObject("run");
            helper.assertTrue(run != null, "a run awaiting its verdict must be exported");
            helper.assertValueEqual(run.get("state").getAsString(), "ended", "state");

            JsonArray roster = run.getAsJsonArray("roster");
            helper.assertValueEqual(roster.size(), 2, "roster size");

            JsonObject scoredRow = roster.get(0).getAsJsonObject();
            helper.assertValueEqual(scoredRow.get("score").getAsLong(), 12L, "a set score");

            // An unscored participant is absent from the map, so the export has nothing
            // to show: absence survives the trip instead of collapsing into zero.
            JsonObject unscoredRow = roster.get(1).getAsJsonObject();
            helper.assertFalse(unscoredRow.has("score"),
                    "an unscored participant must not be exported as having scored zero");
        } finally {
            // The contest lives in the level's real saved data, so the scope is deleted whether or
            // not an assertion fails.
            ContestData.get(level).delete(scope);
        }
        helper.succeed();
    }

    /** An idle contest exports {@code run: null}, not a run that never started. */
    @GameTest(template = "empty", batch = "contest")
    public static void anIdleContestExportsANullRun(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        String scope = "test_export_idle";

        try {
            ContestData.get(level).create(scope, "Idle");
            JsonObject row = row(level, scope);

            helper.assertTrue(row != null, "an idle contest still gets a row");
            // isJsonNull requires the key to be present: a row with no run key at all would make
            // get return null and fail with an exception instead.
            helper.assertTrue(row.get("run").isJsonNull(),
                    "no run must export as null rather than as an empty run object");
        } finally {
            ContestData.get(level).delete(scope);
        }
        helper.succeed();
    }

    /** Deleting a contest must not delete its board. */
    @GameTest(template = "empty", batch = "contest")
    public static void deletingAContestKeepsItsBoard(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        String scope = "test_delete_board";
        UUID player = UUID.randomUUID();

        try {
            ContestData.get(level).create(scope, "Doomed");

            ScoreData scores = ScoreData.get(level);
            // The score goes straight onto the contest board for this scope, with no run involved,
            // so the board exists before the delete.
            Scores.record(scores, "contest", scope, "points", Dir.MAX, player, "Ghost", 50L, 0L);

            // delete returns true only when the scope existed, which it must after the create
            // above.
            helper.assertTrue(ContestData.get(level).delete(scope), "delete");

            Board board = ScoreData.get(level).board("contest", scope);
            helper.assertTrue(board != null, "deleting the contest must not take its board with it");
            helper.assertValueEqual(board.alltime.size(), 1, "the standings survive the delete");
        } finally {
            ScoreData data = ScoreData.get(level);
            if (data.records.containsKey("contest")) {
                // Board cleanup is done by hand because the contest delete, as this test shows,
                // leaves the board in place; setDirty marks the data as changed so the removal is
                // saved.
                data.records.get("contest").remove(scope);
            }
            data.career.remove(player);
            data.setDirty();
        }
        helper.succeed();
    }

    /** Find one scope's entry in {@code meta.json}. */
    private static JsonObject row(ServerLevel level, String scope) {
        // The snapshot maps each export file path to its text; this builds the whole export but
        // only the metadata file is read.
        Map<String, String> files = UligamesExport.snapshot(level.getServer(), ScoreData.get(level));
        String meta = files.get(META_KEY);
        // Returns null both when the metadata file is missing and when no row matches, so callers
        // cannot tell the two apart; the tests only check for non-null.
        if (meta == null) return null;

        JsonArray scopes = JsonParser.parseString(meta).getAsJsonObject().getAsJsonArray("scopes");
        for (int i = 0; i < scopes.size(); i++) {
            JsonObject row = scopes.get(i).getAsJsonObject();
            // Scopes are matched by exact string, and the first match is returned.
            if (row.get("scope").getAsString().equals(scope)) return row;
        }
        return null;
    }
}
