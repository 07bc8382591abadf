package com.vallaren.ulicraftmod.contest.gametest;

import com.vallaren.ulicraftmod.contest.Contest;
import com.vallaren.ulicraftmod.contest.ContestData;
import com.vallaren.ulicraftmod.contest.Contests;
import com.vallaren.ulicraftmod.contest.Run;
import com.vallaren.ulicraftmod.uligames.Board;
import com.vallaren.ulicraftmod.uligames.Career;
import com.vallaren.ulicraftmod.uligames.Dir;
import com.vallaren.ulicraftmod.uligames.Entry;
import com.vallaren.ulicraftmod.uligames.GameEvent;
import com.vallaren.ulicraftmod.uligames.GameEvents;
import com.vallaren.ulicraftmod.uligames.RunFinishEvent;
import com.vallaren.ulicraftmod.uligames.ScoreData;
import com.vallaren.ulicraftmod.uligames.Scores;

import java.util.List;
import java.util.UUID;

import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * Closing out a contest: the judges' winners are written into the board and the
 * career counters, every participant gets their games-played, an unscored contest
 * conjures no empty board, and a refused award leaves the run standing.
 */
@GameTestHolder("ulicraftmod")
@PrefixGameTestTemplate(false)
public class ContestAwardTests {

    /** A player who never joined the run cannot be named its winner. */
    @GameTest(template = "empty", batch = "contest")
    public static void awardRefusesAWinnerWhoNeverPlayed(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        String scope = "test_outsider";

        try {
            // The contest goes into the level's live saved data, so the finally block must delete
            // it even when an assertion throws. Otherwise the scope is still there the next time
            // the batch runs.
            Contest contest = ContestData.get(level).create(scope, "Outsider");
            // The run is put straight into ENDED with a hand-set tick window. That skips the start
            // and stop path, so award sees a run that is already awaiting its verdict.
            contest.run = new Run(Run.State.ENDED, 0L);
            contest.run.startTick = 0L;
            contest.run.endTick = 20L;
            // Winners are named by display name, matched against the roster's names. "Mallory"
            // appears nowhere on this roster.
            contest.run.roster.put(UUID.randomUUID(), "Alice");

            // The queue length is taken before the call, so the check is relative and events left
            // queued by other tests do not break it.
            int before = GameEvents.queued();
            helper.assertValueEqual(Contests.award(level, scope, List.of("Mallory")),
                    Contests.Refusal.NOT_A_PARTICIPANT, "an outsider must be refused");

            // A refused award enqueues nothing at all.
            helper.assertValueEqual(GameEvents.queued(), before, "a refused award must enqueue nothing at all");

            // And the run must still be standing afterwards, so the judges can award it
            // properly rather than finding the contest already closed out.
            helper.assertTrue(ContestData.get(level).contest(scope).run != null,
                    "a refused award must leave the run standing so it can be awarded properly");
        } finally {
            ContestData.get(level).delete(scope);
        }
        helper.succeed();
    }

    /** The board takes the scores, the winner takes the win, everyone on the roster takes the game. */
    @GameTest(template = "empty", batch = "contest")
    public static void awardWritesTheBoardAndTheCounters(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        String scope = "test_judged";
        UUID alice = UUID.randomUUID();
        UUID bob = UUID.randomUUID();

        try {
            Contest contest = ContestData.get(level).create(scope, "Judged");
            // With metric "blocks" and MAX, the board read below uses this metric and ranks Bob's
            // 90 above Alice's 40.
            contest.metric = "blocks";
            contest.dir = Dir.MAX;
            contest.run = new Run(Run.State.ENDED, 0L);
            contest.run.startTick = 0L;
            contest.run.endTick = 600L;
            contest.run.roster.put(alice, "Alice");
            contest.run.roster.put(bob, "Bob");

            helper.assertValueEqual(Contests.score(level, scope, "Alice", 40L), Contests.Refusal.OK,
                    "scoring an ended run must be allowed");
            // Bob's result is not checked; the Alice call above already proves scoring an ended
            // run is allowed.
            Contests.score(level, scope, "Bob", 90L);   // Bob built more...
            helper.assertValueEqual(Contests.award(level, scope, List.of("Alice")),  // ...but the judges pick Alice
                    Contests.Refusal.OK, "award");

            // The board and the counters are read only after drain. Award's writes arrive through
            // queued events, as the refused-award test implies.
            GameEvents.drain();

            ScoreData scores = ScoreData.get(level);
            // The limit of 16 is well above the two entries, so neither can be cut off.
            List<Entry> standings = Scores.ranked(scores, "contest", scope, "blocks", 16);
            helper.assertValueEqual(standings.size(), 2, "both scores must reach the board");
            helper.assertValueEqual(standings.get(0).uuid(), bob,
                    "a MAX board ranks the bigger number first, whoever the judges picked");

            Career aliceCareer = scores.career(alice);
            Career bobCareer = scores.career(bob);

            // Both counters must rise: the one namespaced under "contest" and the shared
            // "wins_total".
            helper.assertValueEqual(aliceCareer.counter(Career.namespaced("contest", "wins")), 1L, "the winner's wins");
            helper.assertValueEqual(aliceCareer.counter("wins_total"), 1L, "shared wins");

            helper.assertValueEqual(bobCareer.counter(Career.namespaced("contest", "wins")), 0L,
                    "scoring highest is not winning: the judges name the winner");
            helper.assertValueEqual(bobCareer.counter(Career.namespaced("contest", "played")), 1L,
                    "everybody on the roster played");

            // Awarding is what closes the run out: back to idle, with everything it
            // needs already on the board.
            helper.assertTrue(ContestData.get(level).contest(scope).run == null,
                    "an awarded contest returns to idle so it can be run again");
        } finally {
            // forget clears the contest, its "contest" board and both careers, so repeated runs
            // start clean.
            forget(level, scope, alice, bob);
        }
        helper.succeed();
    }

    /** An empty winner list is a draw: legitimate, and still paying out participation. */
    @GameTest(template = "empty", batch = "contest")
    public static void anEmptyWinnerListIsADrawThatStillCreditsParticipation(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        String scope = "test_draw";
        UUID player = UUID.randomUUID();

        try {
            Contest contest = ContestData.get(level).create(scope, "Drawn");
            contest.run = new Run(Run.State.ENDED, 0L);
            contest.run.startTick = 0L;
            contest.run.endTick = 20L;
            contest.run.roster.put(player, "Solo");

            // An unscored run, and nobody declared a winner. This is what a tie looks like.
            helper.assertValueEqual(Contests.award(level, scope, List.of()),
                    Contests.Refusal.OK, "a draw is a legitimate way to close a contest out");

            // As above, the career counters are only filled in once the queued events are drained.
            GameEvents.drain();

            Career career = ScoreData.get(level).career(player);
            helper.assertValueEqual(career.counter("games_played"), 1L, "games played");
            helper.assertValueEqual(career.counter("wins_total"), 0L, "a draw hands nobody a win");
        } finally {
            forget(level, scope, player);
        }
        helper.succeed();
    }

    /** Nobody scored anything, so there is no board to conjure into existence. */
    @GameTest(template = "empty", batch = "contest")
    public static void anUnscoredContestConjuresNoBoard(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        String scope = "test_unscored";
        UUID player = UUID.randomUUID();

        try {
            Contest contest = ContestData.get(level).create(scope, "Unscored");
            contest.run = new Run(Run.State.ENDED, 0L);
            contest.run.startTick = 0L;
            contest.run.endTick = 20L;
            contest.run.roster.put(player, "Nobody");

            // The return value is ignored; only the absence of a board matters here.
            Contests.award(level, scope, List.of("Nobody"));
            GameEvents.drain();

            // A board that was never written reads back as null, not as an empty board.
            helper.assertTrue(ScoreData.get(level).board("contest", scope) == null,
                    "a contest nobody scored must not leave an empty board behind");
        } finally {
            forget(level, scope, player);
        }
        helper.succeed();
    }

    /**
     * A parkour finish goes through the same {@link Scores#apply} path: a lap must still
     * write this scope's time board and still fill in the first-time flag, the rank and
     * the personal best.
     */
    @GameTest(template = "empty", batch = "contest")
    public static void runFinishStillWritesTimeTicksThroughTheSharedPath(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        String scope = "test_course";
        UUID runner = UUID.randomUUID();

        try {
            // No contest is involved. Scores.apply is called directly, and the result fields are
            // read right after it with no drain.
            RunFinishEvent first = new RunFinishEvent(level, "parkour", scope,
                    new GameEvent.Actor(runner, "Runner"), 5_000L);
            Scores.apply(first);

            helper.assertTrue(first.firstTime, "a first finish must still be reported as one");
            helper.assertTrue(first.pb, "a first finish is a personal best");
            helper.assertValueEqual(first.rank, 1, "rank must still be filled in");

            // 3_000 is below 5_000, so on a MIN board it counts as a personal best, and
            // previousBest carries the earlier 5_000.
            RunFinishEvent faster = new RunFinishEvent(level, "parkour", scope,
                    new GameEvent.Actor(runner, "Runner"), 3_000L);
            Scores.apply(faster);

            helper.assertTrue(faster.pb, "a faster lap is an improvement");
            helper.assertValueEqual(faster.previousBest, 5_000L, "previous best");

            Board board = ScoreData.get(level).board("parkour", scope);
            // The metric and direction come from the parkour finish path; nothing in this test
            // passes them in.
            helper.assertValueEqual(board.metricId, "time_ticks", "metric");
            helper.assertValueEqual(board.dir, Dir.MIN, "a time trial is still lower-is-better");
        } finally {
            // The cleanup is done by hand because forget only clears the "contest" game's records.
            ScoreData data = ScoreData.get(level);
            if (data.records.containsKey("parkour")) {
                data.records.get("parkour").remove(scope);
            }
            data.career.remove(runner);
            data.setDirty();
        }
        helper.succeed();
    }

    /**
     * Clears everything these tests write, then marks the data dirty so the removals are saved
     * too. The containsKey guard covers runs that never wrote a contest board, such as the
     * unscored test.
     */
    private static void forget(ServerLevel level, String scope, UUID... players) {
        ContestData.get(level).delete(scope);
        ScoreData data = ScoreData.get(level);
        if (data.records.containsKey("contest")) {
            data.records.get("contest").remove(scope);
        }
        for (UUID player : players) {
            data.career.remove(player);
        }
        data.setDirty();
    }
}
