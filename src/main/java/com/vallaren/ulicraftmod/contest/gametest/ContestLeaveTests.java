package com.vallaren.ulicraftmod.contest.gametest;

import com.vallaren.ulicraftmod.contest.ContestData;
import com.vallaren.ulicraftmod.contest.Contests;
import com.vallaren.ulicraftmod.contest.Run;
import com.vallaren.ulicraftmod.pvparena.gametest.PvpArenaTests;

import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * Leaving a run keeps its roster intact rather than deleting the row.
 *
 * And leaving is final for that run: a walkout who comes back through the join
 * command is refused, not re-entered, and leaving twice is refused too. A winner
 * who left cannot be awarded.
 */
@GameTestHolder("ulicraftmod")
@PrefixGameTestTemplate(false)
public class ContestLeaveTests {

    /**
     * Leaving removes nothing from the roster, marks the walkout, and is a one-way
     * door for that run.
     */
    @GameTest(template = "empty", batch = "contest")
    public static void leavingIsFinalForTheRunItLeft(GameTestHelper helper) {
        var level = helper.getLevel();
        String id = "test_walkout";
        try {
            var data = ContestData.get(level);
            var contest = data.create(id, "Walkout");
            // The run is put straight into LIVE rather than going through start, so no countdown
            // is involved and joins are open.
            contest.run = new Run(Run.State.LIVE, 0);
            contest.run.startTick = 0;

            // join and leave take a player rather than a uuid, so this part runs inside
            // withPlayer.
            PvpArenaTests.withPlayer(helper, player -> {
                helper.assertValueEqual(Contests.join(player, id), Contests.Refusal.OK, "join");
                helper.assertValueEqual(Contests.leave(player, id), Contests.Refusal.OK, "leave");

                // The run is read back through ContestData rather than through the local contest
                // reference.
                var run = ContestData.get(level).contest(id).run;
                helper.assertTrue(run.roster.containsKey(player.getUUID()),
                        "leaving must keep the roster row: it is the record of who entered");
                helper.assertTrue(run.left.contains(player.getUUID()),
                        "the walkout must be marked");

                // The player-visible half: coming back and leaving again are both refused.
                helper.assertValueEqual(Contests.join(player, id), Contests.Refusal.ALREADY_LEFT,
                        "rejoining the run you left must be refused, and say that leaving was final");
                // A second leave is refused, which is why the left mark is checked only once
                // above.
                helper.assertValueEqual(Contests.leave(player, id), Contests.Refusal.ALREADY_LEFT,
                        "leaving twice must be refused rather than silently re-marked");
            });
        } finally {
            // Deleting in finally keeps a failed assertion from leaving this contest in the
            // level's data for later tests. succeed() sits after the try, so a failing test never
            // reaches it.
            ContestData.get(level).delete(id);
        }
        helper.succeed();
    }

    /**
     * The second thing leaving means for a score.
     *
     * award() refuses a winner who left, enqueues nothing, and leaves the run
     * standing. Scoring the walkout is still allowed.
     */
    @GameTest(template = "empty", batch = "contest")
    public static void awardRefusesAWinnerWhoLeft(GameTestHelper helper) {
        var level = helper.getLevel();
        String id = "test_forfeit";
        // Random uuids stand in for players here, because award and score name people by their
        // roster name.
        java.util.UUID quitter = java.util.UUID.randomUUID();
        java.util.UUID stayer = java.util.UUID.randomUUID();
        try {
            var data = ContestData.get(level);
            var contest = data.create(id, "Forfeit");
            // The run is already ENDED, so the only reason left for award to refuse is the
            // walkout.
            contest.run = new Run(Run.State.ENDED, 0);
            contest.run.startTick = 0;
            contest.run.endTick = 20;
            contest.run.roster.put(quitter, "Quitter");
            contest.run.roster.put(stayer, "Stayer");
            // The walkout is marked directly on the run, not through leave().
            contest.run.left.add(quitter);

            // The queue count is read before the award, so the comparison still holds if other
            // tests have queued events.
            int before = com.vallaren.ulicraftmod.uligames.GameEvents.queued();
            helper.assertValueEqual(Contests.award(level, id, java.util.List.of("Quitter")),
                    Contests.Refusal.WINNER_LEFT,
                    "awarding somebody who walked out must be refused");
            helper.assertValueEqual(com.vallaren.ulicraftmod.uligames.GameEvents.queued(), before,
                    "a refused award must enqueue nothing at all");
            helper.assertTrue(data.contest(id).run != null,
                    "a refused award must leave the run standing so it can be awarded properly");

            // The walkout's score can still be recorded.
            helper.assertValueEqual(Contests.score(level, id, "Quitter", 12),
                    Contests.Refusal.OK,
                    "scoring a walkout must still be allowed - the record is what they had");
        } finally {
            ContestData.get(level).delete(id);
        }
        helper.succeed();
    }

    /**
     * A walkout is not participating.
     *
     * isParticipating and participationsOf must agree: a walkout comes out of
     * both, while the roster row stays.
     */
    @GameTest(template = "empty", batch = "contest")
    public static void aWalkoutIsNotParticipating(GameTestHelper helper) {
        var level = helper.getLevel();
        String id = "test_bailed";
        java.util.UUID player = java.util.UUID.randomUUID();
        try {
            var data = ContestData.get(level);
            var contest = data.create(id, "Bailed");
            contest.run = new Run(Run.State.LIVE, 0);
            contest.run.startTick = 0;
            contest.run.roster.put(player, "Builder");

            helper.assertTrue(Contests.isParticipating(level.getServer(), player),
                    "a live participant is busy as far as invites are concerned");

            // Marking the walkout by hand leaves the roster row in place. The check that follows
            // therefore rests on the left set alone.
            contest.run.left.add(player);

            helper.assertFalse(Contests.isParticipating(level.getServer(), player),
                    "somebody who left is in nothing, even though their roster row survives");
            helper.assertTrue(Contests.participationsOf(level.getServer(), player).isEmpty(),
                    "the list and the predicate must agree: they are one definition");

            // The roster row survives the walkout.
            helper.assertTrue(ContestData.get(level).contest(id).run.roster.containsKey(player),
                    "and the roster still holds them, because leaving is not deleting");
        } finally {
            ContestData.get(level).delete(id);
        }
        helper.succeed();
    }

    /**
     * Leaving a run you never entered, or one that has ended, is refused, and
     * neither refusal marks anyone.
     */
    @GameTest(template = "empty", batch = "contest")
    public static void leavingAnEndedRunAndLeavingOneYouAreNotInAreBothRefused(GameTestHelper helper) {
        var level = helper.getLevel();
        String id = "test_toolate";
        try {
            var data = ContestData.get(level);
            var contest = data.create(id, "Too Late");
            contest.run = new Run(Run.State.LIVE, 0);
            contest.run.startTick = 0;

            PvpArenaTests.withPlayer(helper, player -> {
                // Never entered: there is no row to mark.
                helper.assertValueEqual(Contests.leave(player, id), Contests.Refusal.NOT_A_PARTICIPANT,
                        "you cannot walk out of a contest you never entered");

                // The join result is not asserted. It only puts the player on the roster so the
                // ENDED check below applies.
                Contests.join(player, id);
                // The state is switched by hand, so the player is still on the roster and
                // NOT_RUNNING can only come from the state.
                ContestData.get(level).contest(id).run.state = Run.State.ENDED;

                helper.assertValueEqual(Contests.leave(player, id), Contests.Refusal.NOT_RUNNING,
                        "an ended run has nothing left to abandon");
                helper.assertTrue(ContestData.get(level).contest(id).run.left.isEmpty(),
                        "a refused leave must mark nobody");
            });
        } finally {
            ContestData.get(level).delete(id);
        }
        helper.succeed();
    }
}
