/*
 * Checks that contest saved data comes back intact after a save and load, using the shared helpers
 * in ContestTests to seed runs, enter players and round-trip a fresh ContestData. The tests cover
 * the contest definition, an ended run with its ticks, roster and partial scores, the walkout
 * mark, and roster order. The last test skips the round-trip and feeds Contest.load and Run.load
 * hand-built tags that lack fields, to pin down the defaults older saves fall back to. Each test
 * builds its own ContestData, so none of them touches the level's saved state.
 */
package com.vallaren.ulicraftmod.contest.gametest;

import com.vallaren.ulicraftmod.contest.Contest;
import com.vallaren.ulicraftmod.contest.ContestData;
import com.vallaren.ulicraftmod.contest.Run;
import com.vallaren.ulicraftmod.uligames.Dir;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * The contest saved data survives a round-trip through NBT: the definition, the
 * live run, the roster and its order.
 */
@GameTestHolder("ulicraftmod")
@PrefixGameTestTemplate(false)
public class ContestDataNbtTests {

    /** Every field of the definition survives a save. */
    @GameTest(template = "empty", batch = "contest")
    public static void everyDefinitionFieldRoundTrips(GameTestHelper helper) {
        // A standalone ContestData is enough here: the level only supplies its registry access to
        // the round-trip, so nothing needs cleaning up afterwards.
        ContestData data = new ContestData();
        Contest before = data.create("buildoff", "Build Off");
        before.durationTicks = 6000;
        before.metric = "blocks";
        // Every field is set away from what the missing-tag test expects as its default (MIN
        // against MAX, false against true), so a field that is never written would fail its check
        // here.
        before.dir = Dir.MIN;
        before.maxPlayers = 8;
        before.countdownTicks = 200;
        before.joinDuringLive = false;

        // The restored copy is a separate object, so every check below reads what the load
        // produced, not the instance written above.
        ContestData restored = ContestTests.roundTrip(data, helper.getLevel().registryAccess());
        Contest after = restored.contest("buildoff");

        helper.assertTrue(after != null, "the contest itself must survive a save");
        helper.assertValueEqual(after.displayName, "Build Off", "display name");
        helper.assertValueEqual(after.durationTicks, 6000, "duration");
        helper.assertValueEqual(after.metric, "blocks", "metric");
        helper.assertValueEqual(after.dir, Dir.MIN, "direction");
        helper.assertValueEqual(after.maxPlayers, 8, "max players");
        helper.assertValueEqual(after.countdownTicks, 200, "countdown");
        helper.assertFalse(after.joinDuringLive, "joinDuringLive must survive as false");
        helper.succeed();
    }

    /**
     * A run that ended and was never awarded must come back awaiting its verdict.
     */
    @GameTest(template = "empty", batch = "contest")
    public static void aFrozenRunSurvivesARestartWithItsRosterAndScores(GameTestHelper helper) {
        ContestData data = new ContestData();
        // The checks below expect the seeded ended run to start at tick 100 and end at tick 400.
        Contest contest = ContestTests.seeded(data, "derby", Run.State.ENDED);
        UUID scored = ContestTests.enter(contest, "Alice");
        UUID unscored = ContestTests.enter(contest, "Bob");
        // Only Alice gets a score; Bob stays out of the scores map entirely, which is the case the
        // absence check at the end of this test guards.
        contest.run.scores.put(scored, 87L);

        Run after = ContestTests.roundTrip(data, helper.getLevel().registryAccess()).contest("derby").run;

        helper.assertTrue(after != null, "an ended run must not be dropped on save");
        helper.assertValueEqual(after.state, Run.State.ENDED, "state");
        helper.assertValueEqual(after.startTick, 100L, "start tick");
        helper.assertValueEqual(after.endTick, 400L, "end tick");
        // 400 - 100 = 300: the duration is the gap between the two restored ticks, so it holds
        // only if both ticks came back.
        helper.assertValueEqual(after.durationTicks(), 300L, "duration");
        helper.assertValueEqual(after.roster.size(), 2, "roster size");
        helper.assertValueEqual(after.scores.get(scored), 87L, "a set score");
        helper.assertFalse(after.scores.containsKey(unscored),
                "an unscored participant must stay absent rather than round-trip as zero");
        helper.succeed();
    }

    /**
     * A walkout survives a restart: the mark lives on the roster row, and the score
     * made before leaving stays with it.
     */
    @GameTest(template = "empty", batch = "contest")
    public static void aWalkoutSurvivesARestartWithItsRosterRowAndScore(GameTestHelper helper) {
        ContestData data = new ContestData();
        Contest contest = ContestTests.seeded(data, "bailout", Run.State.ENDED);
        UUID quitter = ContestTests.enter(contest, "Quitter");
        UUID stayer = ContestTests.enter(contest, "Stayer");
        contest.run.scores.put(quitter, 12L);
        // The quitter stays on the roster and keeps the score of 12; leaving only adds them to the
        // left set.
        contest.run.left.add(quitter);

        Run after = ContestTests.roundTrip(data, helper.getLevel().registryAccess()).contest("bailout").run;

        helper.assertValueEqual(after.roster.size(), 2, "leaving keeps the row, so the roster must still hold both");
        helper.assertTrue(after.left.contains(quitter), "the walkout mark must survive the save");
        helper.assertValueEqual(after.scores.get(quitter), 12L, "and so must what they had scored before they bailed");

        // The mark must stay on the quitter alone.
        helper.assertFalse(after.left.contains(stayer), "the mark rides on the roster row, so it must not smear onto anybody else");
        helper.succeed();
    }

    /** The roster comes back in join order. */
    @GameTest(template = "empty", batch = "contest")
    public static void rosterKeepsJoinOrder(GameTestHelper helper) {
        ContestData data = new ContestData();
        Contest contest = ContestTests.seeded(data, "hunt", Run.State.LIVE);
        List<String> expected = List.of("First", "Second", "Third", "Fourth");
        // Names are entered in list order, so the list doubles as the expected join order.
        expected.forEach(name -> ContestTests.enter(contest, name));

        ContestData restored = ContestTests.roundTrip(data, helper.getLevel().registryAccess());
        // Roster values are read in iteration order, so the equality check below fails if the load
        // rebuilds the roster in any other order.
        List<String> actual = new ArrayList<>(restored.contest("hunt").run.roster.values());

        helper.assertValueEqual(actual, expected, "roster order");
        helper.succeed();
    }

    /**
     * A tag saved without a field reads back as that field's default.
     */
    @GameTest(template = "empty", batch = "contest")
    public static void aMissingTagReadsAsTheDefault(GameTestHelper helper) {
        CompoundTag bare = new CompoundTag();
        // Only the Id is present; every other field must fall back to its default on load.
        bare.putString("Id", "old");

        Contest contest = Contest.load(bare);

        helper.assertValueEqual(contest.metric, "points", "metric default");
        helper.assertValueEqual(contest.dir, Dir.MAX, "direction default");
        helper.assertValueEqual(contest.durationTicks, 0, "untimed by default");
        // A missing flag has to read as true, otherwise every contest saved before the flag
        // existed would refuse joins during a live run.
        helper.assertTrue(contest.joinDuringLive, "joinDuringLive must default to true, or every old contest silently closes");
        helper.assertTrue(contest.run == null, "no Run tag means idle, not a run with nobody in it");

        // And the same tolerance one level down: a run saved before Left existed.
        CompoundTag bareRun = new CompoundTag();
        ListTag roster = new ListTag();
        CompoundTag row = new CompoundTag();
        row.putUUID("Uuid", UUID.randomUUID());
        row.putString("Name", "Ancient");
        roster.add(row);
        // The run tag holds a single roster row and no Left list, the shape of a run saved before
        // walkouts were tracked.
        bareRun.put("Roster", roster);

        helper.assertTrue(Run.load(bareRun).left.isEmpty(),
                "a roster row saved before Left existed must read as somebody who is still in it");
        helper.succeed();
    }
}
