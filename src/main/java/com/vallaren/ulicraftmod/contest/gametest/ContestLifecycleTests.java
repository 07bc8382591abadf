package com.vallaren.ulicraftmod.contest.gametest;

import com.vallaren.ulicraftmod.contest.Contest;
import com.vallaren.ulicraftmod.contest.ContestData;
import com.vallaren.ulicraftmod.contest.Contests;
import com.vallaren.ulicraftmod.contest.Run;

import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * The run lifecycle, and the decisions a joining player actually meets.
 *
 * start/end are refused off-state rather than silently doing nothing.
 */
@GameTestHolder("ulicraftmod")
@PrefixGameTestTemplate(false)
public class ContestLifecycleTests {

    /**
     * Starting over an ENDED run must be refused, and the refusal has to say why.
     *
     * An ENDED run is still waiting for its award, and the refused start must
     * leave it untouched.
     */
    @GameTest(template = "empty", batch = "contest")
    public static void startIsRefusedOverAnUnawardedRun(GameTestHelper helper) {
        var level = helper.getLevel();
        String id = "test_awaiting";
        try {
            var data = ContestData.get(level);
            var contest = data.create(id, "Awaiting");
            contest.run = new Run(Run.State.ENDED, 0);
            contest.run.startTick = 0;
            // endTick is set to a known value so the assertion below can tell whether start
            // touched the run.
            contest.run.endTick = 10;

            helper.assertValueEqual(Contests.start(level, id), Contests.Refusal.AWAITING_AWARD,
                    "starting over an ended run must be refused, and say why");
            // This is 10L, not 10. endTick is compared as a boxed long, and a boxed Integer would
            // never equal it.
            helper.assertValueEqual(ContestData.get(level).contest(id).run.endTick, 10L,
                    "the refused start must not have touched the frozen run");
        } finally {
            ContestData.get(level).delete(id);
        }
        helper.succeed();
    }

    /**
     * A zero countdown still has to GO somewhere, and that somewhere is LIVE,
     * with the start tick recorded.
     */
    @GameTest(template = "empty", batch = "contest")
    public static void noCountdownGoesStraightToLive(GameTestHelper helper) {
        var level = helper.getLevel();
        String id = "test_instant";
        try {
            // No countdown is set, so this relies on a new contest starting with a countdown of
            // zero. A nonzero default would send start into COUNTDOWN.
            ContestData.get(level).create(id, "Instant");
            helper.assertValueEqual(Contests.start(level, id), Contests.Refusal.OK, "start");

            var run = ContestData.get(level).contest(id).run;
            helper.assertValueEqual(run.state, Run.State.LIVE, "state");
            // The check is only >= 0 because the level's game time at start is not fixed.
            helper.assertTrue(run.startTick >= 0, "a live run must know when it went live");
        } finally {
            ContestData.get(level).delete(id);
        }
        helper.succeed();
    }

    /**
     * With a countdown, start enters COUNTDOWN: no start tick yet, and a go-live
     * target in the future.
     */
    @GameTest(template = "empty", batch = "contest")
    public static void aCountdownStartsInItsFillWindow(GameTestHelper helper) {
        var level = helper.getLevel();
        String id = "test_countdown";
        try {
            var data = ContestData.get(level);
            var contest = data.create(id, "Counted");
            // 100 ticks is 5 seconds at 20 ticks per second.
            contest.countdownTicks = 100;

            helper.assertValueEqual(Contests.start(level, id), Contests.Refusal.OK, "start");

            var run = data.contest(id).run;
            helper.assertValueEqual(run.state, Run.State.COUNTDOWN, "state");
            // -1 is the marker for a run that has not gone live.
            helper.assertValueEqual(run.startTick, -1L,
                    "a run that has not gone live yet has no start tick");
            helper.assertTrue(run.goLiveTick > level.getGameTime(),
                    "the go-live target must be in the future");
        } finally {
            // The run is still in COUNTDOWN here, so it is ended before the contest is deleted.
            Contests.end(level, id);
            ContestData.get(level).delete(id);
        }
        helper.succeed();
    }

    /**
     * joinDuringLive still has to decide whether anyone joins ON GO.
     *
     * The countdown accepts joins whatever the flag says; once LIVE, the flag
     * decides, and an ENDED run accepts none.
     */
    @GameTest(template = "empty", batch = "contest")
    public static void joinDuringLiveDecidesWhetherJoinsCloseOnGo(GameTestHelper helper) {
        // These contests are built without ContestData, so they need no level and no cleanup.
        var open = new Contest("open", "Open");
        open.joinDuringLive = true;
        var closed = new Contest("closed", "Closed");
        closed.joinDuringLive = false;

        for (Contest contest : java.util.List.of(open, closed)) {
            // Each run starts in COUNTDOWN and is left LIVE at the end of the loop, ready for the
            // flag checks below.
            contest.run = new Run(Run.State.COUNTDOWN, 0);
            helper.assertTrue(contest.acceptsJoins(),
                    "the countdown is the fill window: joins are open there whatever the flag says");
            contest.run.state = Run.State.LIVE;
        }

        helper.assertTrue(open.acceptsJoins(), "joinDuringLive=true keeps joins open when live");
        helper.assertFalse(closed.acceptsJoins(), "joinDuringLive=false closes them on go");

        // Only the open contest needs this check, since it is the one that accepted joins while
        // live.
        open.run.state = Run.State.ENDED;
        helper.assertFalse(open.acceptsJoins(), "an ended run never accepts a join");
        helper.succeed();
    }

    /**
     * maxPlayers caps the roster, and 0 means uncapped rather than "zero seats."
     */
    @GameTest(template = "empty", batch = "contest")
    public static void maxPlayersCapsTheRosterAndZeroMeansUncapped(GameTestHelper helper) {
        var contest = new Contest("capped", "Capped");
        // enter writes into run.roster, so the contest needs a run before anyone is entered.
        contest.run = new Run(Run.State.LIVE, 0);
        contest.maxPlayers = 2;
        helper.assertFalse(contest.isFull(), "an empty capped contest is not full");
        ContestTests.enter(contest, "One");
        ContestTests.enter(contest, "Two");
        helper.assertTrue(contest.isFull(), "two of two is full");

        // The same two-player roster stays in place. Only the cap changes.
        contest.maxPlayers = 0;
        helper.assertFalse(contest.isFull(), "0 means uncapped, not a cap of zero");
        helper.succeed();
    }

    /**
     * A contest nobody can join must not be advertised as joinable.
     *
     * With no countdown and no live joins it is unjoinable; a fill window alone
     * makes it joinable.
     */
    @GameTest(template = "empty", batch = "contest")
    public static void aContestNobodyCanJoinIsNotAdvertisedAsJoinable(GameTestHelper helper) {
        // No run is set, because joinability is read from the contest's settings alone.
        var contest = new Contest("sealed", "Sealed");
        contest.countdownTicks = 0;
        contest.joinDuringLive = false;
        helper.assertFalse(contest.isJoinable(),
                "no window and no live joins means unjoinable");

        contest.countdownTicks = 100;
        helper.assertTrue(contest.isJoinable(),
                "a fill window alone makes it joinable");
        helper.succeed();
    }

    /**
     * end freezes the run, and a second end is refused rather than re-stamped.
     */
    @GameTest(template = "empty", batch = "contest")
    public static void endFreezesTheRunAndRefusesASecondTime(GameTestHelper helper) {
        var level = helper.getLevel();
        String id = "test_end";
        try {
            ContestData.get(level).create(id, "Ending");
            // The start result is not asserted. With no countdown set, the run goes straight to
            // LIVE.
            Contests.start(level, id);

            helper.assertValueEqual(Contests.end(level, id), Contests.Refusal.OK, "first end");

            var run = ContestData.get(level).contest(id).run;
            helper.assertValueEqual(run.state, Run.State.ENDED, "state");
            // The check is only >= 0 because the exact end tick depends on the level's game time.
            helper.assertTrue(run.endTick >= 0, "an ended run must know when it ended");

            helper.assertValueEqual(Contests.end(level, id), Contests.Refusal.NOT_RUNNING,
                    "ending an already-ended run must be refused, not silently re-stamped");
        } finally {
            ContestData.get(level).delete(id);
        }
        helper.succeed();
    }

    /**
     * Ending IN the countdown must yield no duration, not a negative one.
     *
     * A COUNTDOWN run has startTick == -1, so the duration must not be computed
     * from it.
     */
    @GameTest(template = "empty", batch = "contest")
    public static void endingDuringTheCountdownYieldsNoDuration(GameTestHelper helper) {
        var level = helper.getLevel();
        String id = "test_aborted";
        try {
            var data = ContestData.get(level);
            var contest = data.create(id, "Aborted");
            // The countdown is 200 ticks, and end follows start at once, so the run ends while
            // still in COUNTDOWN with startTick at -1.
            contest.countdownTicks = 200;
            Contests.start(level, id);
            Contests.end(level, id);

            var run = data.contest(id).run;
            helper.assertValueEqual(run.durationTicks(), 0L,
                    "a contest that never went live lasted no time, not a negative amount");
        } finally {
            ContestData.get(level).delete(id);
        }
        helper.succeed();
    }

    /**
     * Participation is seen while the run is live and forgotten once it has ended.
     */
    @GameTest(template = "empty", batch = "contest")
    public static void participationIsSeenWhileRunningAndForgottenOnceEnded(GameTestHelper helper) {
        var level = helper.getLevel();
        String id = "test_participating";
        // isParticipating takes a uuid, so no player entity is needed.
        var player = java.util.UUID.randomUUID();
        try {
            var data = ContestData.get(level);
            var contest = data.create(id, "Participating");
            contest.run = new Run(Run.State.LIVE, 0);
            contest.run.startTick = 0;
            contest.run.roster.put(player, "Builder");

            helper.assertTrue(Contests.isParticipating(level.getServer(), player),
                    "a live participant is busy as far as invites are concerned");

            // Only the state changes here. The roster row remains, so the false result comes from
            // ENDED alone.
            contest.run.state = Run.State.ENDED;

            helper.assertFalse(Contests.isParticipating(level.getServer(), player),
                    "an ended run must not keep its roster marked as busy");
        } finally {
            ContestData.get(level).delete(id);
        }
        helper.succeed();
    }
}
