/*
 * Game tests for season rollover. Each test builds its own ScoreData, seeds runs on one parkour
 * course through the local record and seed helpers, optionally binds rewards to ranks with
 * setPayout, then calls Seasons.end and checks what it leaves behind. The checks cover the
 * returned Rollover, the pending reward lists, career counters, archives and the season number.
 * Order matters: a seeded run lands on both the all-time and seasonal lists, so a wipeSeason
 * between seeding and re-recording is what makes the two lists differ. The last test instead reads
 * the payout table back through UligamesTests.roundTrip.
 */
package com.vallaren.ulicraftmod.uligames.gametest;

import com.vallaren.ulicraftmod.uligames.Career;
import com.vallaren.ulicraftmod.uligames.Dir;
import com.vallaren.ulicraftmod.uligames.Entry;
import com.vallaren.ulicraftmod.uligames.GameEvents;
import com.vallaren.ulicraftmod.uligames.Reward;
import com.vallaren.ulicraftmod.uligames.ScoreData;
import com.vallaren.ulicraftmod.uligames.Scores;
import com.vallaren.ulicraftmod.uligames.SeasonArchive;
import com.vallaren.ulicraftmod.uligames.Seasons;

import java.util.List;
import java.util.UUID;

import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * A rollover writes four things no single-game test would catch: who was paid, what the
 * all-time board still says, that every career counter survived, and that the seasonal board is
 * empty.
 */
@GameTestHolder("ulicraftmod")
@PrefixGameTestTemplate(false)
public class SeasonRolloverTests {

    /**
     * Every board in this class uses this game and the scope below, because the record helper
     * fixes both.
     */
    private static final String GAME = "parkour";
    private static final String SCOPE = "uligames_season_test_course";

    /** Payouts follow the seasonal ranking, never the all-time record. */
    @GameTest(template = "empty", batch = UligamesTests.BATCH)
    public static void thePayoutFollowsTheSeasonalRankingNotTheAllTimeOne(GameTestHelper helper) {
        // A fresh ScoreData rather than ScoreData.get(level), so each test starts from its own
        // data and needs no cleanup afterwards.
        ScoreData data = new ScoreData();

        //A record set before the season, by the veteran.
        UUID veteran = seed(data, "Veteran", 2000, 100);

        //The season is wiped; this season the newcomer posts the quickest time and the veteran
        //a slower one.
        UUID newcomer = seed(data, "Newcomer", 5000, 200);
        // The wipe comes after both seeds. The all-time list keeps veteran 2000 and newcomer 5000,
        // and the two re-runs below become the only seasonal rows: newcomer 5000 ranks above
        // veteran 9000, though the veteran holds the all-time record.
        data.board(GAME, SCOPE).wipeSeason();
        record(data, newcomer, "Newcomer", 5000, 300);
        record(data, veteran, "Veteran", 9000, 400);

        // The number is the reward's point value. The career test below shows points going from
        // 500 to 600 when a 100-point crate pays.
        data.rewards.put("crate", new Reward("crate", 100, List.of(new ItemStack(Items.DIAMOND))));
        data.rewards.put("token", new Reward("token", 10, List.of(new ItemStack(Items.EMERALD))));
        // Ranks are 1-based here: rank 1 gets the crate and rank 2 the token.
        data.setPayout(GAME, SCOPE, 1, "crate");
        data.setPayout(GAME, SCOPE, 2, "token");

        // The Rollover result carries whether a season ended, its number, how many ranks were paid
        // and the standings the payout was based on.
        Seasons.Rollover rollover = Seasons.end(data, helper.getLevel(), GAME, SCOPE);
        helper.assertTrue(rollover.happened(), "a board with rows must roll over");
        helper.assertValueEqual(rollover.season(), 1, "the first rollover ends season 1");
        // Two seasonal rows and two bound ranks, so both ranks find a row and paid is 2.
        helper.assertValueEqual(rollover.paid(), 2, "both ranks were paid");
        helper.assertValueEqual(rollover.standings().get(0).uuid(), newcomer,
            "the seasonal leader must be the one who was quickest this season");

        //The rank-1 reward went to the rank-1 finisher of this season, and to them alone.
        helper.assertValueEqual(data.pending.get(newcomer).size(), 1,
            "the seasonal winner is owed the rank 1 reward");
        // ItemStack.matches compares item and count, so this tells the diamond crate apart from
        // the emerald token.
        helper.assertTrue(ItemStack.matches(data.pending.get(newcomer).get(0), new ItemStack(Items.DIAMOND)),
            "and it is the rank 1 reward, not the rank 2 one");
        // The all-time record holder placed second this season, so exactly one entry is owed, the
        // emerald.
        helper.assertValueEqual(data.pending.get(veteran).size(), 1,
            "the record holder is owed the rank 2 reward, not the rank 1 one");
        helper.assertTrue(ItemStack.matches(data.pending.get(veteran).get(0), new ItemStack(Items.EMERALD)),
            "the record holder got second place's prize");

        helper.succeed();
    }

    /** The all-time record and every career counter survive — only the seasonal board clears. */
    @GameTest(template = "empty", batch = UligamesTests.BATCH)
    public static void theAllTimeBoardAndEveryCareerCounterSurvive(GameTestHelper helper) {
        // No wipe in this test, so the seasonal list matches the all-time one: veteran first at
        // 2000, newcomer second at 5000.
        ScoreData data = new ScoreData();

        //A veteran with career counters; none of them may be reset when a season ends.
        UUID veteran = seed(data, "Veteran", 2000, 100);
        UUID newcomer = seed(data, "Newcomer", 5000, 200);
        // Counters are seeded directly, not earned by runs, so their exact values can be checked
        // after the rollover.
        UligamesTests.seed(data, veteran, "Veteran", Career.namespaced(GAME, "finishes"), 40);
        UligamesTests.seed(data, veteran, "Veteran", "games_played", 40);
        UligamesTests.seed(data, veteran, "Veteran", "points", 500);

        data.rewards.put("crate", new Reward("crate", 100, List.of(new ItemStack(Items.DIAMOND))));
        data.setPayout(GAME, SCOPE, 1, "crate");
        // Only rank 1 is bound, so the veteran as seasonal leader gets the crate and the newcomer
        // nothing.
        Seasons.end(data, helper.getLevel(), GAME, SCOPE);

        List<Entry> alltime = Scores.ranked(data, GAME, SCOPE, null, 64);
        helper.assertValueEqual(alltime.size(), 2, "the all-time board must keep every row");
        helper.assertValueEqual(alltime.get(0).uuid(), veteran, "the record still stands");
        helper.assertValueEqual(alltime.get(0).value(), 2000L, "and it is still the same time");

        Career career = data.career(veteran);
        helper.assertValueEqual(career.counter(Career.namespaced(GAME, "finishes")), 40L,
            "a career counter must not be reset by a season ending");
        helper.assertValueEqual(career.counter("games_played"), 40L, "games_played");
        // Worked example: 500 seeded points plus the crate's 100 gives 600.
        helper.assertValueEqual(career.counter("points"), 600L,
            "points are added to by a payout, never reset by the rollover");
        // The newcomer placed second, a rank with no payout, so their points stay at 0.
        helper.assertValueEqual(data.career(newcomer).counter("points"), 0L,
            "a player no rank paid gains nothing");

        helper.succeed();
    }

    /** One board, one archive, and the next season number for the one after. */
    @GameTest(template = "empty", batch = UligamesTests.BATCH)
    public static void theSeasonIsWipedAndItsStandingsArchived(GameTestHelper helper) {
        ScoreData data = new ScoreData();
        UUID veteran = seed(data, "Veteran", 2000, 100);
        UUID newcomer = seed(data, "Newcomer", 5000, 200);

        // The queue count is a static figure not tied to this ScoreData, so the check compares a
        // before and after rather than an exact number.
        int queuedBefore = GameEvents.queued();
        Seasons.end(data, helper.getLevel(), GAME, SCOPE);
        helper.assertTrue(GameEvents.queued() > queuedBefore, "the rollover must enqueue a SeasonEndEvent");

        //The seasonal board is empty after the rollover.
        helper.assertTrue(Scores.rankedSeason(data, GAME, SCOPE, null, 64).isEmpty(),
            "the seasonal list must be empty after a rollover");

        // Archives are kept per game and scope, one per ended season.
        List<SeasonArchive> archives = data.archives(GAME, SCOPE);
        helper.assertValueEqual(archives.size(), 1, "archive count");
        SeasonArchive archive = archives.get(0);
        helper.assertValueEqual(archive.season(), 1, "archived season number");
        helper.assertValueEqual(archive.metricId(), "time_ticks", "archived metric");
        helper.assertValueEqual(archive.standings().size(), 2, "archived row count");
        // The archived order is the seasonal ranking at the moment of the end, the lower time
        // first: veteran 2000, then newcomer 5000.
        helper.assertValueEqual(archive.standings().get(0).uuid(), veteran, "archived winner");
        helper.assertValueEqual(archive.standings().get(1).uuid(), newcomer, "archived runner-up");
        // Only checks that a time was written, not any particular value.
        helper.assertTrue(archive.endedAt() > 0, "an archive is dated for whoever reads it later");

        //And the next one is season 2.
        helper.assertValueEqual(Seasons.currentSeason(data, GAME, SCOPE), 2,
            "the next season is season 2");

        helper.succeed();
    }

    /** A season over a discipline with no prizes still ends — the wipe is not conditional on paying. */
    @GameTest(template = "empty", batch = UligamesTests.BATCH)
    public static void aRolloverWithNoPayoutTableStillWipesAndArchives(GameTestHelper helper) {
        // No rewards and no setPayout in this first half, so the season ends with nothing to pay.
        ScoreData data = new ScoreData();
        UUID runner = seed(data, "Runner", 3000, 100);

        Seasons.Rollover rollover = Seasons.end(data, helper.getLevel(), GAME, SCOPE);
        helper.assertTrue(rollover.happened(), "an unpaid season still ends");
        helper.assertValueEqual(rollover.paid(), 0, "nothing was bound, so nothing was paid");
        // getOrDefault, because a player who was never paid may have no key in pending at all.
        helper.assertTrue(data.pending.getOrDefault(runner, List.of()).isEmpty(), "and nobody is owed anything");
        helper.assertValueEqual(data.archives(GAME, SCOPE).size(), 1, "it was still archived");
        helper.assertTrue(Scores.rankedSeason(data, GAME, SCOPE, null, 64).isEmpty(), "and still wiped");

        //No row at rank 5 of a one-runner board. Filling it from the end would have paid last
        //place a fifth-place prize.
        data.rewards.put("crate", new Reward("crate", 0, List.of(new ItemStack(Items.DIAMOND))));
        // Rank 5 is bound on a board with a single row, so no row matches it.
        data.setPayout(GAME, SCOPE, 5, "crate");
        // The first end wiped the season, so the run is recorded again. Without it the second end
        // would find an empty board and pay 0 for a different reason.
        record(data, runner, "Runner", 3000, 400);
        // This second end closes season 2.
        helper.assertValueEqual(Seasons.end(data, helper.getLevel(), GAME, SCOPE).paid(), 0,
            "a prize for fifth place on a board of one pays nobody");
        helper.assertTrue(data.pending.getOrDefault(runner, List.of()).isEmpty(),
            "and must not fall through to whoever is last");

        helper.succeed();
    }

    /**
     * A season ends exactly once: a second rollover must neither pay the table again nor archive
     * an empty board on top of the real one.
     */
    @GameTest(template = "empty", batch = UligamesTests.BATCH)
    public static void aSecondRolloverPaysNothingAndArchivesNothing(GameTestHelper helper) {
        ScoreData data = new ScoreData();
        UUID runner = seed(data, "Runner", 3000, 100);
        data.rewards.put("crate", new Reward("crate", 100, List.of(new ItemStack(Items.DIAMOND))));
        data.setPayout(GAME, SCOPE, 1, "crate");

        // One row and rank 1 bound, so one payout.
        helper.assertValueEqual(Seasons.end(data, helper.getLevel(), GAME, SCOPE).paid(), 1,
            "the first rollover pays");

        // The first end already emptied the seasonal board, so this call finds nothing to roll
        // over.
        Seasons.Rollover again = Seasons.end(data, helper.getLevel(), GAME, SCOPE);
        helper.assertFalse(again.happened(), "a second rollover must be a no-op, not a season");
        helper.assertValueEqual(again.paid(), 0, "and must not pay the table a second time");
        // The first payout created the runner's pending entry, so get is not null here.
        helper.assertValueEqual(data.pending.get(runner).size(), 1, "the winner must be owed one crate, not two");
        // The runner had no seeded points, so 100 is exactly one crate.
        helper.assertValueEqual(data.career(runner).counter("points"), 100L,
            "and paid its points once");
        helper.assertValueEqual(data.archives(GAME, SCOPE).size(), 1, "an empty season must not be archived");
        // The first end moved the season from 1 to 2, and the no-op must leave it there.
        helper.assertValueEqual(Seasons.currentSeason(data, GAME, SCOPE), 2,
            "so the season number must not have moved either");

        // A scope that was never scored has no board, but the result still reports season 1, the
        // current season of a board that never rolled.
        Seasons.Rollover unknown = Seasons.end(data, helper.getLevel(), GAME, "no_such_course");
        helper.assertFalse(unknown.happened(), "an unscored scope must roll over to nothing");
        helper.assertValueEqual(unknown.season(), 1, "and still report the season it would be");

        helper.succeed();
    }

    /** The table is data on the world, like the board it pays for — a restart must not erase it. */
    @GameTest(template = "empty", batch = UligamesTests.BATCH)
    public static void thePayoutTableSurvivesARestart(GameTestHelper helper) {
        ScoreData data = new ScoreData();
        // setPayout takes reward ids without the rewards being defined in this data, as neither id
        // is put into rewards here.
        data.setPayout(GAME, SCOPE, 1, "crate");
        data.setPayout(GAME, SCOPE, 3, "token");

        // From here on only the copy read back through UligamesTests.roundTrip is checked, using
        // the level's registry access.
        ScoreData restarted = UligamesTests.roundTrip(data, helper.getLevel().registryAccess());
        helper.assertValueEqual(restarted.payouts(GAME, SCOPE).size(), 2, "payout row count");
        // payouts is keyed by rank, so get(1) and get(3) are ranks 1 and 3, not list positions.
        helper.assertValueEqual(restarted.payouts(GAME, SCOPE).get(1), "crate", "rank 1");
        helper.assertValueEqual(restarted.payouts(GAME, SCOPE).get(3), "token", "rank 3");
        helper.assertTrue(restarted.payouts(GAME, "other_course").isEmpty(),
            "a scope with no table must read as empty rather than null");

        // clearPayout reports whether a binding existed, so a second clear of the same rank
        // returns false.
        helper.assertTrue(restarted.clearPayout(GAME, SCOPE, 3), "clearing a set rank reports true");
        helper.assertFalse(restarted.clearPayout(GAME, SCOPE, 3), "clearing it twice reports false rather than throwing");
        helper.assertValueEqual(restarted.payouts(GAME, SCOPE).size(), 1, "clearing one rank must leave the others");

        helper.succeed();
    }

    /**
     * Each call draws a new random UUID, so two seeds never share a row; the UUID is returned for
     * the asserts.
     */
    private static UUID seed(ScoreData data, String name, long ticks, long tick) {
        UUID uuid = UUID.randomUUID();
        record(data, uuid, name, ticks, tick);
        return uuid;
    }

    /**
     * The metric is time_ticks with Dir.MIN, so a lower tick count ranks higher. The last argument
     * is the game tick when the run was set, which breaks ties between equal times.
     */
    private static void record(ScoreData data, UUID uuid, String name, long ticks, long tick) {
        Scores.record(data, GAME, SCOPE, "time_ticks", Dir.MIN, uuid, name, ticks, tick);
    }
}
