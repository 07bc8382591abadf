package com.vallaren.ulicraftmod.uligames.gametest;

import com.vallaren.ulicraftmod.uligames.Board;
import com.vallaren.ulicraftmod.uligames.Career;
import com.vallaren.ulicraftmod.uligames.Dir;
import com.vallaren.ulicraftmod.uligames.Entry;
import com.vallaren.ulicraftmod.uligames.GameEvent;
import com.vallaren.ulicraftmod.uligames.RunFinishEvent;
import com.vallaren.ulicraftmod.uligames.ScoreData;
import com.vallaren.ulicraftmod.uligames.Scores;

import java.util.List;
import java.util.UUID;

import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * The score board is an ordering rule with no Minecraft in it, so it is tested on a bare
 * {@link ScoreData} rather than in a world: a leaderboard that shows somebody's worse time, or
 * puts a newcomer above the all-time record, is not a cosmetic bug.
 */
@GameTestHolder("ulicraftmod")
@PrefixGameTestTemplate(false)
public class ScoreRankingTests {

    /** The game and course the runs in this class are recorded on. */
    private static final String GAME = "parkour", SCOPE = "tower";

    /**
     * Three runs, a re-run by somebody already on the board, and a faster run that should
     * improve. The re-run has to be slower than the record — a faster one is a perfectly
     * ordinary improvement and tells you nothing.
     */
    @GameTest(template = "empty", batch = UligamesTests.BATCH)
    public static void minBoardKeepsTheFastestAndRanksAscending(GameTestHelper helper) {
        // A bare ScoreData is not attached to any level, so nothing recorded here outlives the
        // test and no cleanup is needed.
        ScoreData data = new ScoreData();
        UUID quick = UUID.randomUUID(), middling = UUID.randomUUID(), slow = UUID.randomUUID();

        // The last argument is the tick the run was set on; the value before it is the time. Lower
        // ticks mean earlier runs.
        record(data, quick, "Quick", 3000, 100);
        record(data, middling, "Middling", 4000, 110);
        record(data, slow, "Slow", 5000, 120);

        //The whole point of keeping a record rather than the latest time.
        Board.Submission worse = record(data, quick, "Quick", 9999, 200);
        // The run is worse than the record (9999 against 3000), so improved stays false and
        // previousBest still reports 3000.
        helper.assertFalse(worse.improved(), "a slower run must not count as an improvement");
        helper.assertValueEqual(worse.previousBest(), 3000L, "previous best");
        helper.assertFalse(worse.firstTime(), "a second run is not a first finish");

        List<Entry> standings = Scores.ranked(data, GAME, SCOPE, "time_ticks", 64);
        // Three players give three rows. Quick's second run updates Quick's row rather than adding
        // a fourth.
        helper.assertValueEqual(standings.size(), 3, "row count — a re-run must not add a row");
        helper.assertValueEqual(standings.get(0).uuid(), quick, "fastest is first");
        helper.assertValueEqual(standings.get(0).value(), 3000L,
            "the slower run must not have overwritten the faster one");
        helper.assertValueEqual(standings.get(1).uuid(), middling, "second");
        helper.assertValueEqual(standings.get(2).uuid(), slow, "third");

        // 1000 beats the 3000 record, so the player ranked last must jump straight to first.
        Board.Submission better = record(data, slow, "Slow", 1000, 300);
        helper.assertTrue(better.improved(), "a faster run must improve");
        helper.assertValueEqual(better.previousBest(), 5000L, "previous best after an improvement");
        // A null metric still ranks this board, the same as naming time_ticks explicitly.
        helper.assertValueEqual(Scores.ranked(data, GAME, SCOPE, null, 64).get(0).uuid(), slow,
            "the improved run must take first");

        helper.succeed();
    }

    /** The direction is the whole difference between a catch count and a parkour time, and it is one flag. */
    @GameTest(template = "empty", batch = UligamesTests.BATCH)
    public static void maxBoardKeepsTheLargestAndRanksDescending(GameTestHelper helper) {
        ScoreData data = new ScoreData();
        UUID big = UUID.randomUUID(), small = UUID.randomUUID();

        // Dir.MAX keeps the larger value, so 40 against 5 puts Big first. This is the reverse of
        // the time board.
        Scores.record(data, "derby", "lake", "fish_caught", Dir.MAX, big, "Big", 40, 100);
        Scores.record(data, "derby", "lake", "fish_caught", Dir.MAX, small, "Small", 5, 110);

        //A smaller catch must never overwrite a larger one.
        Board.Submission worse = Scores.record(data, "derby", "lake", "fish_caught", Dir.MAX,
            big, "Big", 1, 200);
        // A catch of 1 against a best of 40 must leave the row untouched.
        helper.assertFalse(worse.improved(), "a smaller catch must not count as an improvement");

        List<Entry> standings = Scores.ranked(data, "derby", "lake", "fish_caught", 64);
        helper.assertValueEqual(standings.get(0).uuid(), big, "largest is first");
        helper.assertValueEqual(standings.get(0).value(), 40L,
            "the smaller value must not have overwritten the larger one");
        helper.assertValueEqual(standings.get(1).uuid(), small, "second");

        helper.succeed();
    }

    /**
     * Two people at the same time, which happens, and has to rank the same way twice for the
     * board not to reorder itself by looking at it. A comparator that is not total does that.
     */
    @GameTest(template = "empty", batch = UligamesTests.BATCH)
    public static void tiesBreakOnWhoGotThereFirstThenOnTheName(GameTestHelper helper) {
        ScoreData data = new ScoreData();
        UUID early = UUID.randomUUID(), late = UUID.randomUUID();

        //Equal times, the one set first ranks above.
        record(data, late, "Zeta", 4000, 900);
        // This run is recorded second but was set at tick 100, against tick 900. It ranks first
        // only if the tick decides, not insertion order.
        record(data, early, "Alpha", 4000, 100);

        List<Entry> standings = Scores.ranked(data, "parkour", "tower", null, 64);
        helper.assertValueEqual(standings.get(0).uuid(), early,
            "the same time set earlier must rank first");
        helper.assertValueEqual(standings.get(1).uuid(), late, "the later of two equal times");

        //Same tick as well. The name has to break it, or one view of the board would disagree
        //with the next.
        ScoreData sameTick = new ScoreData();
        UUID zeta = UUID.randomUUID(), alpha = UUID.randomUUID();
        record(sameTick, zeta, "Zeta", 4000, 500);
        // Zeta is inserted first with the same value and the same tick. Alpha coming out on top
        // can only come from comparing names.
        record(sameTick, alpha, "Alpha", 4000, 500);
        helper.assertValueEqual(Scores.ranked(sameTick, "parkour", "tower", null, 64).get(0).uuid(),
            alpha, "an exact tie falls back to the name");

        // Two rankings in a row with no writes between them must come out identical. An ordering
        // that is not total could return them in a different order.
        List<Entry> first = Scores.ranked(sameTick, "parkour", "tower", null, 64);
        List<Entry> second = Scores.ranked(sameTick, "parkour", "tower", null, 64);
        helper.assertValueEqual(first, second, "two calls with nothing in between must agree");

        helper.succeed();
    }

    /**
     * The point of a seasonal board, pinned up: after a wipe, a run slower than the all-time
     * record still lands on the seasonal list, while the all-time list stays as it was.
     */
    @GameTest(template = "empty", batch = UligamesTests.BATCH)
    public static void theSeasonalListDivergesFromAllTimeAfterAWipe(GameTestHelper helper) {
        ScoreData data = new ScoreData();
        UUID veteran = UUID.randomUUID(), newcomer = UUID.randomUUID();

        //One run lands on both lists.
        record(data, veteran, "Veteran", 2000, 100);
        // One submit writes both the all-time list and the seasonal list.
        helper.assertValueEqual(Scores.rankedSeason(data, GAME, SCOPE, null, 64).size(), 1,
            "a submit must land on both lists");

        // The wipe is on this one game and scope board and clears only its seasonal list.
        data.board(GAME, SCOPE).wipeSeason();
        helper.assertTrue(Scores.rankedSeason(data, GAME, SCOPE, null, 64).isEmpty(),
            "the wipe must empty the seasonal list");
        helper.assertValueEqual(Scores.ranked(data, GAME, SCOPE, null, 64).size(), 1,
            "the wipe must leave the all-time list alone");

        //The newcomer's first run is slower than the record, but it is the season's first
        //finish, so it lands.
        Board.Submission newcomerFirst = record(data, newcomer, "Newcomer", 9000, 500);
        // 9000 is far slower than the all-time 2000, but the seasonal list is empty, so it is
        // accepted.
        helper.assertTrue(newcomerFirst.seasonImproved(), "the new season must accept a slower run");
        // firstTime follows the all-time list, and the newcomer has no row there.
        helper.assertTrue(newcomerFirst.firstTime(), "a player with no all-time row is a first finish");

        //And the veteran, re-running this season, beats the seasonal record without beating the
        //all-time one. Only one of the two flags fires.
        Board.Submission veteranAgain = record(data, veteran, "Veteran", 8000, 600);
        // 8000 against the all-time 2000 gives no improvement. The seasonal list has no veteran
        // row, so the same run lands there.
        helper.assertFalse(veteranAgain.improved(),
            "a run slower than the record must not touch the all-time list");
        helper.assertTrue(veteranAgain.seasonImproved(),
            "the same run is the veteran's first of the season and must land on it");

        List<Entry> alltime = Scores.ranked(data, GAME, SCOPE, null, 64);
        List<Entry> season = Scores.rankedSeason(data, GAME, SCOPE, null, 64);
        helper.assertValueEqual(alltime.get(0).value(), 2000L, "the all-time record still stands");
        helper.assertValueEqual(alltime.size(), 2, "both players are on the all-time board");
        // On the seasonal list 8000 beats the newcomer's 9000, so the veteran leads this season.
        helper.assertValueEqual(season.get(0).uuid(), veteran, "seasonal leader");
        helper.assertValueEqual(season.get(0).value(), 8000L, "the seasonal leader's seasonal time");
        helper.assertValueEqual(season.get(1).uuid(), newcomer, "seasonal runner-up");

        helper.succeed();
    }

    /**
     * Covers the cut-off applied by the limit and the empty results for an unknown scope or
     * metric.
     */
    @GameTest(template = "empty", batch = UligamesTests.BATCH)
    public static void limitAndMetricGuardWhatIsReturned(GameTestHelper helper) {
        ScoreData data = new ScoreData();
        // Nine runners with distinct times from 1000 to 1008, so a limit of 5 has rows to drop.
        for (int i = 0; i < 9; i++) record(data, UUID.randomUUID(), "Runner" + i, 1000 + i, 100 + i);

        //Asked for five, gets five.
        List<Entry> top = Scores.ranked(data, GAME, SCOPE, null, 5);
        helper.assertValueEqual(top.size(), 5, "limit");

        //A scope nobody has raced is an empty board, not an exception — and so is a metric the
        //board does not keep.
        helper.assertTrue(Scores.ranked(data, GAME, "no_such_course", null, 5).isEmpty(),
            "an unscored scope must rank as nothing, not throw");
        // The board keeps time_ticks. Asking it for wins gives an empty list, not an exception.
        helper.assertTrue(Scores.ranked(data, GAME, SCOPE, "wins", 5).isEmpty(),
            "a metric the board does not keep must rank as nothing");

        helper.succeed();
    }

    /**
     * Career standings rank by one counter, leave out players who have none of it, and break a
     * tie on points.
     */
    @GameTest(template = "empty", batch = UligamesTests.BATCH)
    public static void careerRankingOrdersByCounterAndDropsZeroes(GameTestHelper helper) {
        ScoreData data = new ScoreData();
        UUID many = UUID.randomUUID(), few = UUID.randomUUID(), none = UUID.randomUUID();

        UligamesTests.seed(data, many, "Many", "wins_total", 9);
        UligamesTests.seed(data, few, "Few", "wins_total", 2);
        //Plays games but never wins one — on the games_played board, not the wins board.
        UligamesTests.seed(data, none, "None", "games_played", 30);

        List<Entry> byWins = Scores.rankedCareer(data, "wins_total", 64);
        // Only two players have wins_total. The player seeded on games_played alone is left out.
        helper.assertValueEqual(byWins.size(), 2, "row count");
        helper.assertValueEqual(byWins.get(0).uuid(), many, "most wins is first");
        helper.assertValueEqual(byWins.get(0).value(), 9L, "the row carries the counter's value");
        helper.assertValueEqual(byWins.get(0).name(), "Many", "the row carries the name snapshot");
        helper.assertFalse(byWins.stream().anyMatch(e -> e.uuid().equals(none)),
            "a player with no wins must not appear in the wins standings");

        // Both players now hold 9 wins. The points seeded next are what should settle their order.
        UligamesTests.seed(data, few, "Few", "wins_total", 9);
        UligamesTests.seed(data, few, "Few", "points", 500);
        UligamesTests.seed(data, many, "Many", "points", 10);
        helper.assertValueEqual(Scores.rankedCareer(data, "wins_total", 64).get(0).uuid(), few,
            "a tie on wins breaks on points");

        helper.succeed();
    }

    /**
     * {@link Scores#apply} writes rank, pb, previousBest, firstTime and the career counters.
     * Run it three times and check the outcome fields describe each run, not carry over blindly
     * from the one before.
     */
    @GameTest(template = "empty", batch = UligamesTests.BATCH)
    public static void applyFillsTheOutcomeFieldsAndTheCounters(GameTestHelper helper) {
        // Unlike the other tests, this ScoreData comes from the level, so its rows are removed in
        // the finally block.
        ScoreData data = ScoreData.get(helper.getLevel());
        // A scope of its own keeps these rows off the tower board that other tests write.
        String scope = "apply_fixture";
        UUID runner = UUID.randomUUID(), rival = UUID.randomUUID();

        try {
            RunFinishEvent first = run(helper, scope, runner, "Runner", 4000);
            Scores.apply(first);
            helper.assertTrue(first.pb, "a first finish is a personal best");
            helper.assertTrue(first.firstTime, "a first finish must report firstTime");
            // -1 is what previousBest reports when there was no earlier run.
            helper.assertValueEqual(first.previousBest, -1L, "no previous best on a first finish");
            helper.assertValueEqual(first.rank, 1, "the only row on the board is first");

            //A second runner takes first place.
            RunFinishEvent quicker = run(helper, scope, rival, "Rival", 3000);
            Scores.apply(quicker);
            helper.assertValueEqual(quicker.rank, 1, "a quicker rival takes first");

            //The first runner runs again, slower — nothing improves, and the rival keeps first.
            RunFinishEvent slower = run(helper, scope, runner, "Runner", 8000);
            Scores.apply(slower);
            helper.assertFalse(slower.pb, "a slower run is not a personal best");
            helper.assertFalse(slower.firstTime, "a second finish is not a first");
            helper.assertValueEqual(slower.previousBest, 4000L, "the previous best still stands");
            // The rank is filled in even when nothing improved. Runner's 4000 best sits behind
            // Rival's 3000.
            helper.assertValueEqual(slower.rank, 2, "rank after a run that improved nothing");

            //Career counters: every run counts, improvement or not.
            Career career = data.career(runner);
            helper.assertTrue(career != null, "apply must create the career entry");
            // Runner finished twice (4000 and 8000). The slower run still counts.
            helper.assertValueEqual(career.counter(Career.namespaced(GAME, "finishes")), 2L,
                "every finish counts, improvement or not");
            helper.assertValueEqual(career.counter("games_played"), 2L, "games_played");
            helper.assertValueEqual(career.name, "Runner", "the name snapshot");
        } finally {
            // Runs even when an assertion throws, so a failed run leaves no rows in the level's
            // data.
            UligamesTests.forget(data, GAME, scope, runner, rival);
        }
        helper.succeed();
    }

    /**
     * Every call writes the parkour/tower time_ticks board with lower-is-better ordering.
     */
    private static Board.Submission record(ScoreData data, UUID uuid, String name, long value, long tick) {
        return Scores.record(data, "parkour", "tower", "time_ticks", Dir.MIN, uuid, name, value, tick);
    }

    /**
     * The event is built against the live level, which is why apply writes to ScoreData.get of
     * that level.
     */
    private static RunFinishEvent run(GameTestHelper helper, String scope, UUID uuid, String name, long ticks) {
        return new RunFinishEvent(helper.getLevel(), GAME, scope, new GameEvent.Actor(uuid, name), ticks);
    }
}
