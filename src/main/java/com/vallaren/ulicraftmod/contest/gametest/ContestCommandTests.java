/*
 * Game tests that run the contest commands through the server's dispatcher as a level-4 console,
 * checking both the integer each command returns (1 when accepted, 0 when refused) and the Contest
 * stored in ContestData. One test ticks the real server to carry a run from countdown to deadline.
 * Each test uses its own contest id and deletes it in a finally block, so a failed assertion
 * leaves no contest behind for the rest of the batch.
 */
package com.vallaren.ulicraftmod.contest.gametest;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.vallaren.ulicraftmod.contest.Contest;
import com.vallaren.ulicraftmod.contest.ContestData;
import com.vallaren.ulicraftmod.contest.Contests;
import com.vallaren.ulicraftmod.contest.Run;
import com.vallaren.ulicraftmod.pvparena.gametest.PvpArenaTests;
import com.vallaren.ulicraftmod.uligames.Dir;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.network.chat.Component;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * The {@code /contest} commands as an operator types them, and the server tick that carries a run
 * from its countdown to its deadline.
 */
@GameTestHolder("ulicraftmod")
@PrefixGameTestTemplate(false)
public class ContestCommandTests {

    /** create, set and delete, each refusing what it checks for. */
    @GameTest(template = "empty", batch = "contest")
    public static void createSetAndDeleteRefuseWhatTheyCheck(GameTestHelper helper) {
        String id = "test_cmd_define";
        try {
            // A first create returns 1; reusing the same id returns 0 rather than replacing the
            // contest.
            helper.assertValueEqual(run(helper, "contest create " + id + " Cmd Cup", null), 1, "create");
            helper.assertValueEqual(run(helper, "contest create " + id + " Again", null), 0, "a second create is refused");
            // These three sets are not checked on their return value; their effect is read from
            // the stored contest below.
            run(helper, "contest set " + id + " duration 30", null);
            run(helper, "contest set " + id + " countdown 5", null);
            run(helper, "contest set " + id + " joinduringlive false", null);
            // A refused set still parses, so run returns 0 here instead of failing the test.
            helper.assertValueEqual(run(helper, "contest set " + id + " dir sideways", null), 0, "a bad dir is refused");
            helper.assertValueEqual(run(helper, "contest set " + id + " maxplayers -1", null), 0, "a negative cap is refused");
            Contest contest = ContestData.get(helper.getLevel()).contest(id);
            // Seconds are stored as ticks at 20 per second: 30 becomes 600, and the countdown of 5
            // becomes 100.
            helper.assertValueEqual(contest.durationTicks, 600, "duration is stored in ticks");
            helper.assertValueEqual(contest.countdownTicks, 100, "countdown is stored in ticks");
            helper.assertFalse(contest.joinDuringLive, "joinduringlive");
            helper.assertValueEqual(contest.dir, Dir.MAX, "a refused set changes nothing");
            helper.assertValueEqual(run(helper, "contest delete " + id, null), 1, "delete");
            helper.assertTrue(ContestData.get(helper.getLevel()).contest(id) == null, "deleted");
            helper.assertValueEqual(run(helper, "contest delete " + id, null), 0, "deleting it twice is refused");
        } finally {
            // Runs even when an assertion throws; after a successful delete above, this second
            // delete changes nothing and its result is ignored.
            ContestData.get(helper.getLevel()).delete(id);
        }
        helper.succeed();
    }

    /** list and info say what each contest is and how its run stands. */
    @GameTest(template = "empty", batch = "contest")
    public static void listAndInfoDescribeTheContests(GameTestHelper helper) {
        String id = "test_cmd_info";
        try {
            Contest contest = ContestData.get(helper.getLevel()).create(id, "Info Cup");
            // A cap of 4 is set directly on the object, and info reports it as "max 4".
            contest.maxPlayers = 4;
            // A second contest, seeded LIVE with one entrant, gives list both an idle and a live
            // contest to describe.
            ContestTests.enter(ContestTests.seeded(ContestData.get(helper.getLevel()), id + "_live", Run.State.LIVE), "Zed");
            List<String> said = new ArrayList<>();
            // said receives each message as plain text; list puts every contest on its first line,
            // so both states are searched there.
            run(helper, "contest list", said);
            helper.assertTrue(said.getFirst().contains(id + " (idle)") && said.getFirst().contains(id + "_live (live, 1 in)"),
                    "list shows each contest's state: " + said);
            said.clear();
            run(helper, "contest info " + id + "_live", said);
            // For the live contest, info sends three lines and the roster with its count comes
            // last.
            helper.assertTrue(said.size() == 3 && said.get(2).equals("Roster (1): Zed"), "info shows the roster: " + said);
            said.clear();
            run(helper, "contest info " + id, said);
            // The idle contest gets only two lines: name with state, then settings including the
            // cap of 4 set above and "-" for the countdown.
            helper.assertValueEqual(said, List.of("Info Cup - idle", "points max | max 4 | countdown - | join live: true"), "info");
        } finally {
            // Both ids are deleted, the seeded live one included.
            ContestData.get(helper.getLevel()).delete(id);
            ContestData.get(helper.getLevel()).delete(id + "_live");
        }
        helper.succeed();
    }

    /** The server tick takes the run live when the countdown runs out and ends it at its deadline. */
    @GameTest(template = "empty", batch = "contest")
    public static void theTickGoesLiveAfterTheCountdownAndEndsAtTheDeadline(GameTestHelper helper) {
        // The real server is used so that tickServer runs the same tick handlers a running game
        // does.
        var server = helper.getLevel().getServer();
        String id = "test_cmd_clock";
        try {
            Contest contest = ContestData.get(server).create(id, "Clock");
            // Short times keep the test fast: live after exactly 20 server ticks, ended 40 ticks
            // later.
            contest.countdownTicks = 20;
            contest.durationTicks = 40;
            helper.assertValueEqual(run(helper, "contest start " + id, null), 1, "start");
            // 19 ticks is one short of the 20-tick countdown, so the run must still be counting
            // down; the supplier reports time left, so each call is one whole server tick.
            for (int i = 0; i < 19; i++) server.tickServer(() -> true);
            helper.assertValueEqual(contest.run.state, Run.State.COUNTDOWN, "still counting down");
            // The 20th tick is the one that turns the run LIVE.
            server.tickServer(() -> true);
            helper.assertValueEqual(contest.run.state, Run.State.LIVE, "live when the countdown runs out");
            // Exactly the 40-tick duration more brings the run to ENDED, and durationTicks then
            // reports 40.
            for (int i = 0; i < 40; i++) server.tickServer(() -> true);
            helper.assertValueEqual(contest.run.state, Run.State.ENDED, "ended at the deadline");
            helper.assertValueEqual(contest.run.durationTicks(), 40L, "it ran its duration");
        } finally {
            ContestData.get(server).delete(id);
        }
        helper.succeed();
    }

    /** A kick drops the player's row and score; unlike a leave, it does not bar them from the run. */
    @GameTest(template = "empty", batch = "contest")
    public static void aKickDropsTheRowAndScoreButNotTheWayBackIn(GameTestHelper helper) {
        String id = "test_cmd_kick";
        try {
            // Seeded LIVE, so the join below is tried against a running contest.
            Contest contest = ContestTests.seeded(ContestData.get(helper.getLevel()), id, Run.State.LIVE);
            // withPlayer supplies a real ServerPlayer whose profile name the score and kick
            // commands take as their argument.
            PvpArenaTests.withPlayer(helper, player -> {
                Contests.join(player, id);
                String name = player.getGameProfile().getName();
                // The player is given a score first, so the kick can be seen to remove it along
                // with the roster row.
                run(helper, "contest score " + id + " " + name + " 5", null);
                helper.assertValueEqual(run(helper, "contest kick " + id + " " + name, null), 1, "kick");
                helper.assertFalse(contest.run.roster.containsKey(player.getUUID()), "off the roster");
                helper.assertTrue(contest.run.scores.isEmpty(), "the score goes with the row");
                // With the player off the roster, the same kick returns 0.
                helper.assertValueEqual(run(helper, "contest kick " + id + " " + name, null), 0, "a second kick is refused");
                helper.assertValueEqual(Contests.join(player, id), Contests.Refusal.OK, "a kicked player may join again");
            });
        } finally {
            ContestData.get(helper.getLevel()).delete(id);
        }
        helper.succeed();
    }

    /** Runs a console command; what it says goes into {@code said} when given. */
    private static int run(GameTestHelper helper, String command, List<String> said) {
        var server = helper.getLevel().getServer();
        // Collects what a command says through sendSystemMessage; with said null the text is
        // dropped, and both success and failure messages are accepted.
        CommandSource out = new CommandSource() {
            @Override public void sendSystemMessage(Component message) { if (said != null) said.add(message.getString()); }
            @Override public boolean acceptsSuccess() { return true; }
            @Override public boolean acceptsFailure() { return true; }
            @Override public boolean shouldInformAdmins() { return false; }
        };
        // Level 4 passes every permission check, and with no entity attached the commands see a
        // console source.
        var source = new CommandSourceStack(out, Vec3.ZERO, Vec2.ZERO, helper.getLevel(), 4, "Server",
                Component.literal("Server"), server, null);
        try {
            // execute returns the command's own integer result, which the tests compare with 1 or
            // 0.
            return server.getCommands().getDispatcher().execute(command, source);
        } catch (CommandSyntaxException e) {
            // A command that fails to parse fails the test with its text and the parser's message;
            // the return after it only keeps the method compiling.
            helper.fail(command + ": " + e.getMessage());
            return 0;
        }
    }
}
