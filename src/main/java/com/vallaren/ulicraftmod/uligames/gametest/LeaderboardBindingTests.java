package com.vallaren.ulicraftmod.uligames.gametest;

import com.vallaren.ulicraftmod.block.UligamesLeaderboardBlockEntity;
import com.vallaren.ulicraftmod.parkour.TimeUtil;
import com.vallaren.ulicraftmod.uligames.Career;
import com.vallaren.ulicraftmod.uligames.Dir;
import com.vallaren.ulicraftmod.uligames.Entry;
import com.vallaren.ulicraftmod.uligames.ScoreData;
import com.vallaren.ulicraftmod.uligames.Scores;

import java.util.List;
import java.util.UUID;

import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * A leaderboard block reads its board by naming a game, a scope and a metric.
 * Each resolution is pinned against the Scores query it must be *exactly*
 * equal to.
 */
@GameTestHolder("ulicraftmod")
@PrefixGameTestTemplate(false)
public class LeaderboardBindingTests {

    /** A scope of the "lowest time wins" kind. */
    private static final String GAME = "parkour";
    /**
     * A parkour scope whose time is ranked lowest first.
     */
    private static final String SCOPE = "tower";

    /** A named record: scope + metric resolves to the Scores record board. */
    @GameTest(template = "empty", batch = UligamesTests.BATCH)
    public static void namedScopeResolvesToTheRecordBoard(GameTestHelper helper) {
        ScoreData data = new ScoreData();
        UUID quick = UUID.randomUUID();
        UUID slow = UUID.randomUUID();
        // Dir.MIN means 3000 beats 5000, so Quick must rank above Slow.
        Scores.record(data, GAME, SCOPE, "time_ticks", Dir.MIN, quick, "Quick", 3000, 100);
        Scores.record(data, GAME, SCOPE, "time_ticks", Dir.MIN, slow, "Slow", 5000, 110);

        List<Entry> bound = UligamesLeaderboardBlockEntity.standings(data, GAME, SCOPE, "time_ticks", 5);

        // List equality checks order and every field of every entry, not just who is present.
        helper.assertValueEqual(bound, Scores.ranked(data, GAME, SCOPE, "time_ticks", 5),
                "a scope board must be exactly what Scores.ranked answers");
        helper.assertValueEqual(bound.get(0).uuid(), quick,
                "fastest is first");

        // And time_ticks rows render through TimeUtil, not as raw ticks.
        helper.assertValueEqual(UligamesLeaderboardBlockEntity.format("time_ticks", 3000), TimeUtil.format(3000),
                "a time_ticks row");

        helper.succeed();
    }

    /** {@code <game>:*} resolves to the game's namespaced career counter. */
    @GameTest(template = "empty", batch = UligamesTests.BATCH)
    public static void wildcardScopeResolvesToTheGamesCareerCounter(GameTestHelper helper) {
        ScoreData data = new ScoreData();
        UUID many = UUID.randomUUID();
        UUID few = UUID.randomUUID();
        // The counter name a pvparena "wins" board must look up. The block is expected to build
        // the same string.
        String counter = Career.namespaced("pvparena", "wins");
        UligamesTests.seed(data, many, "Many", counter, 9);
        UligamesTests.seed(data, few, "Few", counter, 2);

        helper.assertValueEqual(UligamesLeaderboardBlockEntity.counter("pvparena", "wins"), counter,
                "a game's counter is namespaced by it");

        // A "*" scope points the block at the career counter rather than at a scope record.
        List<Entry> bound = UligamesLeaderboardBlockEntity.standings(data, "pvparena", "*", "wins", 5);

        helper.assertValueEqual(bound, Scores.rankedCareer(data, counter, 5),
                "a career board must be exactly what Scores.rankedCareer answers");
        helper.assertValueEqual(bound.get(0).uuid(), many, "most wins is first");
        // A counter value prints as a bare number, with no time formatting.
        helper.assertValueEqual(UligamesLeaderboardBlockEntity.format("wins", 9), "9", "a counter row");

        helper.succeed();
    }

    /** {@code *:*} is a shared counter, no namespace. */
    @GameTest(template = "empty", batch = UligamesTests.BATCH)
    public static void wildcardGameResolvesToASharedCounter(GameTestHelper helper) {
        ScoreData data = new ScoreData();
        UUID rich = UUID.randomUUID();
        UligamesTests.seed(data, rich, "Rich", "points", 250);

        // A "*" game leaves the metric name untouched.
        helper.assertValueEqual(UligamesLeaderboardBlockEntity.counter("*", "points"), "points",
                "a shared counter carries no namespace");

        List<Entry> bound = UligamesLeaderboardBlockEntity.standings(data, "*", "*", "points", 5);
        helper.assertValueEqual(bound, Scores.rankedCareer(data, "points", 5),
                "a shared board must be exactly what Scores.rankedCareer answers");
        // Long, not int: the entry value is a long, and Integer 250 would not equal Long 250.
        helper.assertValueEqual(bound.get(0).value(), 250L, "the points it was seeded with");

        helper.succeed();
    }

    /** A board bound to a metric the scope does not keep answers an empty board. */
    @GameTest(template = "empty", batch = UligamesTests.BATCH)
    public static void wrongMetricRendersNothing(GameTestHelper helper) {
        ScoreData data = new ScoreData();
        Scores.record(data, GAME, SCOPE, "time_ticks", Dir.MIN, UUID.randomUUID(), "Quick", 3000, 100);

        // Only time_ticks was recorded for this scope, so asking for wins has nothing to rank.
        helper.assertTrue(UligamesLeaderboardBlockEntity.standings(data, GAME, SCOPE, "wins", 5).isEmpty(),
                "a board bound to a metric the scope does not keep must answer empty");
        // And the metric it does keep still resolves — the empty is specific, not broken.
        helper.assertFalse(UligamesLeaderboardBlockEntity.standings(data, GAME, SCOPE, "time_ticks", 5).isEmpty(),
                "the metric it does keep still resolves");

        helper.succeed();
    }
}
