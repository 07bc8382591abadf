/*
 * Game tests for parkour, driven the way the server drives it: console or player commands through
 * the dispatcher, movement by teleporting and then posting a PlayerTickEvent, damage and death
 * through the player, and wand clicks as posted interact events. Each course sits at its own x,
 * from 7000 to 7900, along z 0..2, so tests in the batch don't share boxes; course() lays one out
 * and forget() deletes it along with its score rows. Results are read from CourseData, RunManager,
 * the ranked scores in ScoreData, block entities and packets on the player's channel.
 */
package com.vallaren.ulicraftmod.parkour.gametest;

import com.vallaren.ulicraftmod.block.ParkourLeaderboardBlockEntity;
import com.vallaren.ulicraftmod.parkour.Course;
import com.vallaren.ulicraftmod.parkour.CourseData;
import com.vallaren.ulicraftmod.parkour.CourseSelection;
import com.vallaren.ulicraftmod.parkour.RunManager;
import com.vallaren.ulicraftmod.registrate.ModBlocks;
import com.vallaren.ulicraftmod.registrate.ModItems;
import com.vallaren.ulicraftmod.uligames.GameEvent;
import com.vallaren.ulicraftmod.uligames.RunFinishEvent;
import com.vallaren.ulicraftmod.uligames.ScoreData;
import com.vallaren.ulicraftmod.uligames.Scores;
import com.vallaren.ulicraftmod.uligames.gametest.UligamesTests;

import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/** The parkour jobs end to end: commands through the dispatcher, runs through the player tick, the wand through its click events. */
@GameTestHolder("ulicraftmod")
@PrefixGameTestTemplate(false)
public class ParkourTests {

    @GameTest(template = "empty", batch = "parkour")
    public static void defineRefusesOverlapsAndOtherDimensionsAndEditsBoxes(GameTestHelper helper) {
        CourseData data = CourseData.get(helper.getLevel());
        try {
            // Corners are block coordinates, so 7000 64 0 to 7002 66 2 is a 3 by 3 by 3 start.
            helper.assertValueEqual(run(helper, "parkour define pk_a start 7000 64 0 7002 66 2"), 1, "define start");
            helper.assertFalse(data.course("pk_a").isRunnable(), "a start alone is not runnable");
            // 7001..7003 overlaps the start box, so define returns 0 and writes no finish.
            helper.assertValueEqual(run(helper, "parkour define pk_a finish 7001 64 1 7003 66 3"), 0,
                    "a finish overlapping the start is refused");
            helper.assertValueEqual(run(helper, "parkour define pk_a finish 7010 64 0 7012 66 2"), 1, "define finish");
            helper.assertTrue(data.course("pk_a").isRunnable(), "start and finish make it runnable");
            // Another course may overlap it: a warning, and a problem for check.
            helper.assertValueEqual(run(helper, "parkour define pk_b checkpoint 7010 64 0 7011 65 1"), 1, "cross-course");
            // check returns more than 0 when it finds a problem; here pk_b's checkpoint lies
            // inside pk_a's finish at 7010..7012.
            helper.assertTrue(run(helper, "parkour check pk_b") > 0, "check names the cross-course overlap");
            // undo takes back the most recent box, pk_b's only checkpoint, so the remove after it
            // finds nothing.
            helper.assertValueEqual(run(helper, "parkour undo pk_b"), 1, "undo the checkpoint");
            helper.assertValueEqual(run(helper, "parkour remove pk_b checkpoint 1"), 0, "nothing left to remove");
            helper.assertValueEqual(run(helper, "parkour delete pk_b"), 1, "delete");
            helper.assertTrue(data.course("pk_b") == null, "the deleted course is gone");
            UligamesTests.withPlayer(helper, (player, channel) -> {
                // On a player's own source at default permission: select is allowed, define is
                // not.
                helper.assertValueEqual(UligamesTests.run(player.createCommandSourceStack(), "parkour select pk_a"), 1, "select");
                helper.assertValueEqual(CourseSelection.of(player).course, "pk_a", "selected course");
                // -1 is run's result when the command does not parse, which is how a branch
                // needing permission 2 looks to a player without it.
                helper.assertValueEqual(UligamesTests.run(player.createCommandSourceStack(), "parkour define pk_a bail 7020 64 0 7021 65 1"),
                        -1, "define needs permission 2");
                // In the nether with permission 2, the dimension is the only thing left to refuse,
                // and define returns 0.
                player.teleportTo(helper.getLevel().getServer().getLevel(Level.NETHER), 0, 64, 0, 0, 0);
                helper.assertValueEqual(UligamesTests.run(player.createCommandSourceStack().withPermission(2),
                        "parkour define pk_a bail 7020 64 0 7021 65 1"), 0, "another dimension is refused");
            });
            // Neither refused define left a bail box on pk_a.
            helper.assertTrue(data.course("pk_a").bails.isEmpty(), "no refused box was written");
        } finally {
            // Both courses are deleted even if an assertion failed; on success pk_b is already
            // gone.
            data.delete("pk_a");
            data.delete("pk_b");
        }
        helper.succeed();
    }

    @GameTest(template = "empty", batch = "parkour")
    public static void aRunTakesCheckpointsInOrderAndFinishesThroughThePipeline(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        UligamesTests.withPlayer(helper, (player, channel) -> {
            // Laid out at 7100: start 7100..7102, checkpoint 7110..7112, finish 7120..7122.
            course(helper, "pk_run", 7100);
            try {
                // x ending in .5 and z 1.5 put the player in the middle of a box's column at y 64.
                moveTo(player, 7101.5, 1.5);
                helper.assertTrue(RunManager.isRunning(player.getUUID()), "entering the start starts a run");
                // Reaching the finish before the checkpoint leaves the run going.
                moveTo(player, 7121.5, 1.5);
                helper.assertTrue(RunManager.isRunning(player.getUUID()), "the finish does not count before the checkpoint");
                moveTo(player, 7111.5, 1.5);
                moveTo(player, 7121.5, 1.5);
                helper.assertFalse(RunManager.isRunning(player.getUUID()), "the finish ends the run");
                // Right after the finish the board is still empty.
                helper.assertTrue(board(level, "pk_run").isEmpty(), "the time is recorded on the next server tick");
                // Posting ServerTickEvent.Post runs that tick's handlers, after which the finish
                // has been recorded.
                NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(() -> true, level.getServer()));
                helper.assertValueEqual(board(level, "pk_run").size(), 1, "the finish is on the board");
                helper.assertValueEqual(board(level, "pk_run").get(0).uuid(), player.getUUID(), "the runner");
            } finally {
                forget(helper, "pk_run", player.getUUID());
            }
        });
        helper.succeed();
    }

    @GameTest(template = "empty", batch = "parkour")
    public static void resetsAndLethalDamageReturnToTheCheckpointAndBailingDropsTheRun(GameTestHelper helper) {
        UligamesTests.withPlayer(helper, (player, channel) -> {
            course(helper, "pk_back", 7200);
            // The reset box spans x 7200..7230 at y 60..61, below the whole course; the bail box
            // sits beside the start at z 10..12.
            run(helper, "parkour define pk_back reset 7200 60 0 7230 61 2");
            run(helper, "parkour define pk_back bail 7200 64 10 7202 66 12");
            try {
                moveTo(player, 7201.5, 1.5);
                moveTo(player, 7211.5, 1.5);
                // y 60 puts the player inside the reset box while the run holds one checkpoint.
                player.teleportTo(player.serverLevel(), 7215.5, 60, 1.5, 0, 0);
                NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(player));
                // 7211.5 is both where the checkpoint was entered and the middle of its 7210..7212
                // box.
                helper.assertValueEqual(player.getX(), 7211.5, "a reset region sends back to the checkpoint");
                moveTo(player, 7216.5, 1.5);
                // genericKill with Float.MAX_VALUE is damage no health can survive, so the player
                // stays alive only if the run absorbs it.
                player.hurt(player.damageSources().genericKill(), Float.MAX_VALUE);
                helper.assertTrue(player.isAlive() && RunManager.isRunning(player.getUUID()), "lethal damage is absorbed");
                helper.assertValueEqual(player.getX(), 7211.5, "and returns to the checkpoint");
                UligamesTests.tick(helper, 1);
                // z 11.5 is inside the bail box.
                moveTo(player, 7201.5, 11.5);
                // 100 ticks at 20 per second are the five seconds; the player tick posted after
                // lets the run check the time in the bail box.
                UligamesTests.tick(helper, 100);
                NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(player));
                helper.assertFalse(RunManager.isRunning(player.getUUID()), "five seconds in a bail region drop the run");
            } finally {
                forget(helper, "pk_back", player.getUUID());
            }
        });
        helper.succeed();
    }

    /** A checkpoint removed after the run passed it sends back to the last one left, and the run still finishes. */
    @GameTest(template = "empty", batch = "parkour")
    public static void aCheckpointUndoneMidRunSendsBackToTheLastOneLeft(GameTestHelper helper) {
        UligamesTests.withPlayer(helper, (player, channel) -> {
            course(helper, "pk_undo", 7800);
            // A second checkpoint at 7815..7817, between the first checkpoint and the finish at
            // 7820..7822.
            run(helper, "parkour define pk_undo checkpoint 7815 64 0 7817 66 2");
            try {
                moveTo(player, 7801.5, 1.5);
                moveTo(player, 7811.5, 1.5);
                // The player now holds both checkpoints, the last taken at 7816.5.
                moveTo(player, 7816.5, 1.5);
                // undo takes back the most recent box, the second checkpoint, which the run has
                // already passed.
                helper.assertValueEqual(run(helper, "parkour undo pk_undo"), 1, "undo the second checkpoint");
                player.hurt(player.damageSources().genericKill(), Float.MAX_VALUE);
                helper.assertValueEqual(player.getX(), 7811.5, "lethal damage returns to the checkpoint left");
                // With the second checkpoint gone, reaching the finish after the first one is
                // enough.
                moveTo(player, 7821.5, 1.5);
                helper.assertFalse(RunManager.isRunning(player.getUUID()), "the run finishes");
            } finally {
                forget(helper, "pk_undo", player.getUUID());
            }
        });
        helper.succeed();
    }

    /** A reset region over the start: each reset before the first checkpoint keeps the grace window and the runaway count. */
    @GameTest(template = "empty", batch = "parkour")
    public static void resetsBeforeTheFirstCheckpointAreGracedAndEndAsARunaway(GameTestHelper helper) {
        UligamesTests.withPlayer(helper, (player, channel) -> {
            Course course = course(helper, "pk_loop", 7900);
            // The reset box is the start box itself, so standing in the start both starts a run
            // and counts as a reset.
            course.setBox(CourseSelection.Target.RESET, course.start);
            try {
                // 120 passes of one tick each are six seconds at 20 ticks per second, with the
                // player in the start on every tick.
                for (int i = 0; i < 120; i++) {
                    moveTo(player, 7901.5, 1.5);
                    UligamesTests.tick(helper, 1);
                }
                helper.assertFalse(RunManager.isRunning(player.getUUID()), "six resets in five seconds abort the run");
            } finally {
                forget(helper, "pk_loop", player.getUUID());
            }
        });
        helper.succeed();
    }

    @GameTest(template = "empty", batch = "parkour")
    public static void deathDimensionChangeLeaveAndTeleportEndARun(GameTestHelper helper) {
        UligamesTests.withPlayer(helper, (player, channel) -> {
            Course course = course(helper, "pk_end", 7300);
            // Permission 2 on the player's own source, used for leave and tp.
            CommandSourceStack source = player.createCommandSourceStack().withPermission(2);
            try {
                // restart steps 50 blocks out and back into the start, so each phase below begins
                // a fresh run.
                restart(player, 7301.5);
                // The death event is posted on its own; the player stays alive and in place for
                // the next phase.
                NeoForge.EVENT_BUS.post(new LivingDeathEvent(player, player.damageSources().genericKill()));
                helper.assertFalse(RunManager.isRunning(player.getUUID()), "death aborts");
                restart(player, 7301.5);
                // Same x and z in the nether, so only the dimension changes.
                player.teleportTo(player.server.getLevel(Level.NETHER), 7301.5, 64, 1.5, 0, 0);
                helper.assertFalse(RunManager.isRunning(player.getUUID()), "a dimension change aborts");
                // Back in the overworld away from the course before the next run starts.
                player.teleportTo(player.server.overworld(), 7350, 64, 50, 0, 0);
                restart(player, 7301.5);
                helper.assertValueEqual(UligamesTests.run(source, "parkour leave"), 1, "leave");
                helper.assertFalse(RunManager.isRunning(player.getUUID()), "leaving ends the run");
                // With the run already left, a second leave returns 0.
                helper.assertValueEqual(UligamesTests.run(source, "parkour leave"), 0, "no run to leave");
                // Out of the start, so the tp below actually moves the player into it.
                moveTo(player, 7350, 50);
                helper.assertValueEqual(UligamesTests.run(source, "parkour tp pk_end"), 1, "tp");
                // The player tick after the tp sees the player in the start box without starting a
                // run.
                NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(player));
                helper.assertTrue(course.start.contains(player.position()), "tp lands in the start");
                helper.assertFalse(RunManager.isRunning(player.getUUID()), "landing in the start is not a start");
            } finally {
                forget(helper, "pk_end", player.getUUID());
            }
        });
        helper.succeed();
    }

    /** A run must not outlive the last course. */
    @GameTest(template = "empty", batch = "parkour")
    public static void deletingTheLastCourseAbortsItsRun(GameTestHelper helper) {
        UligamesTests.withPlayer(helper, (player, channel) -> {
            course(helper, "pk_last", 7400);
            moveTo(player, 7401.5, 1.5);
            // A count of 1 means pk_last is the only course in CourseData.
            helper.assertValueEqual(CourseData.get(helper.getLevel()).courses.size(), 1, "courses left besides this one");
            helper.assertValueEqual(run(helper, "parkour delete pk_last"), 1, "delete");
            // The check is made on the player tick after the delete.
            NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(player));
            helper.assertFalse(RunManager.isRunning(player.getUUID()), "the run ends with its course");
        });
        helper.succeed();
    }

    @GameTest(template = "empty", batch = "parkour")
    public static void anyoneReadsTheLeaderboardAndOnlyOpsResetIt(GameTestHelper helper) {
        UligamesTests.withPlayer(helper, (player, channel) -> {
            course(helper, "pk_times", 7500);
            // A runner who is never online; the score goes straight into the scores without a run.
            UUID runner = UUID.randomUUID();
            try {
                // Records a finish of 90 for the runner on pk_times, the stat the board ranks.
                Scores.apply(new RunFinishEvent(helper.getLevel(), "parkour", "pk_times", new GameEvent.Actor(runner, "Runner"), 90));
                // For leaderboard the result is the number of rows shown, one here.
                helper.assertValueEqual(UligamesTests.run(player.createCommandSourceStack(), "parkour leaderboard pk_times"), 1, "one row");
                helper.assertValueEqual(UligamesTests.run(player.createCommandSourceStack(), "parkour resetboard pk_times"), -1,
                        "resetboard needs permission 2");
                helper.assertValueEqual(run(helper, "parkour resetboard pk_times"), 1, "resetboard");
                // After resetboard the same read returns 0 rows.
                helper.assertValueEqual(UligamesTests.run(player.createCommandSourceStack(), "parkour leaderboard pk_times"), 0, "cleared");
            } finally {
                forget(helper, "pk_times", runner);
            }
        });
        helper.succeed();
    }

    @GameTest(template = "empty", batch = "parkour")
    public static void theWandPlacesCyclesErasesAndSendsOutlines(GameTestHelper helper) {
        UligamesTests.withPlayer(helper, (player, channel) -> {
            // The wand goes in the main hand because click posts main-hand events.
            player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.PARKOUR_ADMIN.get()));
            // pk_wand does not exist yet; the clicks below create it with its start box.
            UligamesTests.run(player.createCommandSourceStack(), "parkour select pk_wand");
            try {
                click(player, 7600, 64, 0);
                // The two clicked corners take in whole blocks, so 7600..7602 becomes the AABB
                // 7600..7603 on x and z and 64..67 on y.
                click(player, 7602, 66, 2);
                Course course = CourseData.get(helper.getLevel()).course("pk_wand");
                helper.assertValueEqual(course.start, new AABB(7600, 64, 0, 7603, 67, 3), "two clicks place the start");
                // Sneaking on this click changes the selection target from START to FINISH instead
                // of placing a corner.
                player.setShiftKeyDown(true);
                click(player, 7600, 64, 0);
                player.setShiftKeyDown(false);
                helper.assertValueEqual(CourseSelection.of(player).target, CourseSelection.Target.FINISH, "sneak+use cycles");
                // A left click at 7601, 65, 1, inside the start box, erases that box.
                NeoForge.EVENT_BUS.post(new PlayerInteractEvent.LeftClickBlock(player, new BlockPos(7601, 65, 1),
                        Direction.UP, PlayerInteractEvent.LeftClickBlock.Action.START));
                helper.assertTrue(course.start == null, "a left click erases the box there");
                while (helper.getLevel().getGameTime() % 10 != 0) UligamesTests.tick(helper, 1);
                // This inventory tick falls on a game time divisible by 10 and sends an outline;
                // after one more server tick the second does not, so one payload in total.
                player.getInventory().tick();
                UligamesTests.tick(helper, 1);
                player.getInventory().tick();
                helper.assertValueEqual(UligamesTests.sent(channel, ClientboundCustomPayloadPacket.class), 1L,
                        "one outline payload per 10 ticks while held");
            } finally {
                CourseData.get(helper.getLevel()).delete("pk_wand");
            }
        });
        helper.succeed();
    }

    @GameTest(template = "empty", batch = "parkour")
    public static void aBoundLeaderboardBlockFillsItsRowsOnItsTicker(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        // The block sits at 7700, 64, 10, beside the course's boxes at z 0..2.
        BlockPos pos = new BlockPos(7700, 64, 10);
        UUID runner = UUID.randomUUID();
        course(helper, "pk_board", 7700);
        try {
            level.setBlockAndUpdate(pos, ModBlocks.PARKOUR_LEADERBOARD.getDefaultState());
            Scores.apply(new RunFinishEvent(level, "parkour", "pk_board", new GameEvent.Actor(runner, "Runner"), 90));
            // board at binds the block entity at that position to the course and returns 1.
            helper.assertValueEqual(run(helper, "parkour board at 7700 64 10 course pk_board"), 1, "bind by position");
            ParkourLeaderboardBlockEntity board = (ParkourLeaderboardBlockEntity) level.getBlockEntity(pos);
            helper.assertValueEqual(board.getCourse(), "pk_board", "bound course");
            // 101 ticks pass before the rows are read; the rows are filled only by the block
            // entity's serverTick.
            UligamesTests.tick(helper, 101);
            helper.assertValueEqual(board.getRows().size(), 1, "the ticker fills the rows");
            helper.assertTrue(board.getRows().get(0).contains("Runner"), "the runner's row");
        } finally {
            // Replacing the block with air removes it and its block entity before the course is
            // forgotten.
            level.setBlockAndUpdate(pos, Blocks.AIR.defaultBlockState());
            forget(helper, "pk_board", runner);
        }
        helper.succeed();
    }

    @GameTest(template = "empty", batch = "parkour")
    public static void aCourseSurvivesItsSaveAndLoad(GameTestHelper helper) {
        // Built in memory rather than through commands, so every box kind can be set directly and
        // a non-overworld dimension used.
        Course course = new Course("pk_saved");
        course.dimension = Level.NETHER;
        course.setBox(CourseSelection.Target.START, new AABB(0, 64, 0, 3, 67, 3));
        course.setBox(CourseSelection.Target.CHECKPOINT, new AABB(10, 64, 0, 13, 67, 3));
        course.setBox(CourseSelection.Target.RESET, new AABB(0, 60, 0, 30, 61, 3));
        course.setBox(CourseSelection.Target.BAIL, new AABB(0, 64, 10, 3, 67, 13));
        course.setBox(CourseSelection.Target.FINISH, new AABB(30, 64, 0, 33, 67, 3));
        // save then load must give back the same name, dimension and every box list.
        Course back = Course.load(course.save());
        helper.assertValueEqual(back.name, "pk_saved", "name");
        helper.assertValueEqual(back.dimension, Level.NETHER, "dimension");
        helper.assertValueEqual(back.start, course.start, "start");
        helper.assertValueEqual(back.finish, course.finish, "finish");
        helper.assertValueEqual(back.checkpoints, course.checkpoints, "checkpoints");
        helper.assertValueEqual(back.resets, course.resets, "resets");
        helper.assertValueEqual(back.bails, course.bails, "bails");
        helper.succeed();
    }

    // ── Plumbing ────────────────────────────────────────────────────────────

    /** A console command's result; -1 when it does not parse. */
    private static int run(GameTestHelper helper, String command) {
        // The server's own command source, so permission checks pass.
        return UligamesTests.run(helper.getLevel().getServer().createCommandSourceStack(), command);
    }

    /** Start x..x+2, checkpoint x+10..x+12, finish x+20..x+22, all z 0..2 at y 64. */
    private static Course course(GameTestHelper helper, String name, int x) {
        run(helper, "parkour define " + name + " start " + x + " 64 0 " + (x + 2) + " 66 2");
        run(helper, "parkour define " + name + " checkpoint " + (x + 10) + " 64 0 " + (x + 12) + " 66 2");
        run(helper, "parkour define " + name + " finish " + (x + 20) + " 64 0 " + (x + 22) + " 66 2");
        // The stored course is returned so callers can change or compare its boxes.
        return CourseData.get(helper.getLevel()).course(name);
    }

    /** A move, then the player tick the server runs after it. */
    private static void moveTo(ServerPlayer player, double x, double z) {
        // y 64 is the bottom of every box course() lays out, so x and z alone choose the box.
        player.teleportTo(player.serverLevel(), x, 64, z, 0, 0);
        // Teleporting alone starts nothing; the posted tick is what runs the region checks.
        NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(player));
    }

    /** Out of every start, then into the start at x: a fresh run. */
    private static void restart(ServerPlayer player, double x) {
        // x+50 and z 50 lie clear of every box laid out in these tests.
        moveTo(player, x + 50, 50);
        moveTo(player, x, 1.5);
    }

    private static void click(ServerPlayer player, int x, int y, int z) {
        BlockPos pos = new BlockPos(x, y, z);
        // The hit is at the block's centre on its top face, as a click on that block would be.
        NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(player, InteractionHand.MAIN_HAND, pos,
                new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false)));
    }

    private static java.util.List<com.vallaren.ulicraftmod.uligames.Entry> board(ServerLevel level, String course) {
        // The top 10 rows of the parkour time_ticks stat for this course.
        return Scores.ranked(ScoreData.get(level), "parkour", course, "time_ticks", 10);
    }

    private static void forget(GameTestHelper helper, String course, UUID... players) {
        CourseData.get(helper.getLevel()).delete(course);
        // Also drops the given players' score rows for the course, so later runs start with an
        // empty board.
        UligamesTests.forget(ScoreData.get(helper.getLevel()), "parkour", course, players);
    }
}
