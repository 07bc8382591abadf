package com.vallaren.ulicraftmod.pvparena.gametest;

import com.vallaren.ulicraftmod.pvparena.Arena;
import com.vallaren.ulicraftmod.pvparena.Match;
import com.vallaren.ulicraftmod.pvparena.Team;
import com.vallaren.ulicraftmod.pvparena.mode.ArenaMode;
import com.vallaren.ulicraftmod.pvparena.mode.DeathMode;
import com.vallaren.ulicraftmod.pvparena.mode.ModeBehaviour;
import com.vallaren.ulicraftmod.pvparena.mode.ModeType;

import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.world.BossEvent;
import net.minecraft.world.level.GameType;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * {@link ModeBehaviour#checkEnd} is the predicate that decides when an arena round is over. Each
 * mode answers a different question:
 *
 * <ul>
 *   <li>Duel: is at most one player left standing.
 *   <li>FFA: has anyone reached {@code scoreLimit} kills, or has the {@code timeLimit} clock run out -
 *       the leader wins, with deaths then a draw breaking ties.
 *   <li>Team modes: has one side been wiped out.
 * </ul>
 */
@GameTestHolder("ulicraftmod")
@PrefixGameTestTemplate(false)
public class ModeEndConditionTests {

    /**
     * A duel ends once at most one participant is not eliminated, and that participant is the only
     * winner.
     */
    @GameTest(template = "empty", batch = PvpArenaTests.BATCH)
    public static void duelEndsOnTheLastSurvivor(GameTestHelper helper) {
        // The clock starts at the current game time, so the 3600 limit cannot run out during the
        // test and only elimination can end the round.
        Match match = match(helper, ModeType.DUEL, DeathMode.ELIMINATE, 3600, 0);
        UUID survivor = join(match);
        UUID casualty = join(match);

        // Checking before anyone is flagged shows that the end comes from the elimination and not
        // from the setup.
        helper.assertTrue(check(match).isEmpty(), "two players standing is not an end");

        // Setting the flag directly stands in for a death in ELIMINATE mode.
        match.participant(casualty).eliminated = true;

        Optional<ModeBehaviour.Result> result = check(match);
        helper.assertTrue(result.isPresent(), "one player left must end a duel");
        helper.assertValueEqual(result.get().winners(), Set.of(survivor), "the survivor wins");
        helper.succeed();
    }

    /** Both falling the same tick leaves nobody - the result must say so instead of naming one loser the winner. */
    @GameTest(template = "empty", batch = PvpArenaTests.BATCH)
    public static void simultaneousEliminationIsADraw(GameTestHelper helper) {
        Match match = match(helper, ModeType.DUEL, DeathMode.ELIMINATE, 3600, 0);
        UUID a = join(match);
        UUID b = join(match);

        // Both are flagged before any check runs, which models two players falling in the same
        // tick.
        match.participant(a).eliminated = true;
        match.participant(b).eliminated = true;

        Optional<ModeBehaviour.Result> result = check(match);
        helper.assertTrue(result.isPresent(), "nobody left must still end the duel");
        helper.assertTrue(result.get().isDraw(), "nobody left is a draw, not a win for nobody");
        helper.succeed();
    }

    @GameTest(template = "empty", batch = PvpArenaTests.BATCH)
    public static void ffaEndsAtTheScoreLimitWithTheMostKills(GameTestHelper helper) {
        // With a score limit of 10 and the clock just started, only kills can end this round.
        Match match = match(helper, ModeType.FFA, DeathMode.RESPAWN, 6000, 10);
        UUID leader = join(match);
        UUID second = join(match);

        // 9 against a limit of 10 is the boundary case: one kill short must not end the round.
        match.participant(leader).kills = 9;
        match.participant(second).kills = 4;
        helper.assertTrue(check(match).isEmpty(), "one short of the limit is not an end");

        // Exactly 10 must end the round, so reaching the limit counts and exceeding it is not
        // needed.
        match.participant(leader).kills = 10;
        Optional<ModeBehaviour.Result> result = check(match);
        helper.assertTrue(result.isPresent(), "reaching the score limit must end the round");
        helper.assertValueEqual(result.get().winners(), Set.of(leader), "most kills wins");
        helper.succeed();
    }

    /**
     * Time expiry is a different branch of FFA's end condition: level on kills, the player with
     * fewer deaths wins. Two players tied on both is a draw, and it must be reported as one.
     */
    @GameTest(template = "empty", batch = PvpArenaTests.BATCH)
    public static void ffaBreaksTiesOnDeathsThenDraws(GameTestHelper helper) {
        // A score limit of 0 does not end a round just because nobody has reached 0 kills. The
        // no-kills test below depends on this before the clock expires.
        Match match = match(helper, ModeType.FFA, DeathMode.RESPAWN, 6000, 0);
        UUID cleaner = join(match);
        UUID sloppy = join(match);

        // Both players are level at 5 kills, so only deaths (1 against 6) can separate them.
        match.participant(cleaner).kills = 5;
        match.participant(cleaner).deaths = 1;
        match.participant(sloppy).kills = 5;
        match.participant(sloppy).deaths = 6;

        expire(match);
        Optional<ModeBehaviour.Result> byDeaths = check(match);
        helper.assertTrue(byDeaths.isPresent(), "the clock must end an ffa round");
        helper.assertValueEqual(byDeaths.get().winners(), Set.of(cleaner), "level on kills is broken by fewest deaths");

        // With deaths now also equal, the same expired state has to become a draw.
        match.participant(sloppy).deaths = 1;
        // orElseThrow fails the test if the expired clock produced no result at all.
        helper.assertTrue(check(match).orElseThrow().isDraw(), "level on kills and deaths is the draw");
        helper.succeed();
    }

    /** A round whose clock runs out with nobody ever scoring must still end. */
    @GameTest(template = "empty", batch = PvpArenaTests.BATCH)
    public static void ffaWithNoKillsStillEndsAtTheClock(GameTestHelper helper) {
        Match match = match(helper, ModeType.FFA, DeathMode.RESPAWN, 6000, 0);
        join(match);
        join(match);

        // No kills and an unexpired clock must leave the round open.
        helper.assertTrue(check(match).isEmpty(), "a running clock is not an end");
        expire(match);
        helper.assertTrue(check(match).isPresent(), "an expired clock must end the round");
        helper.succeed();
    }

    /** One side fully eliminated ends a team round; every survivor of the other side is a winner. */
    @GameTest(template = "empty", batch = PvpArenaTests.BATCH)
    public static void teamWipeEndsAnEliminationRound(GameTestHelper helper) {
        // The time limit is 0 and no time has elapsed, yet the round must stay open while both
        // sides stand, so only the wipe can end it.
        Match match = match(helper, ModeType.TEAM_DEATHMATCH, DeathMode.ELIMINATE, 0, 50);
        UUID red = join(match, Team.RED);
        UUID redTwo = join(match, Team.RED);
        UUID blue = join(match, Team.BLUE);

        helper.assertTrue(check(match).isEmpty(), "both sides standing is not an end");

        // Blue has a single member, so flagging it wipes out the whole side.
        match.participant(blue).eliminated = true;

        Optional<ModeBehaviour.Result> result = check(match);
        helper.assertTrue(result.isPresent(), "one side wiped must end the round");
        helper.assertValueEqual(result.get().winners(), Set.of(red, redTwo), "every member of the surviving side wins");
        helper.succeed();
    }

    /**
     * In a {@code respawn} round, a team whose members are all flagged as down is only waiting to
     * come back, so the round must not end as a wipe.
     */
    @GameTest(template = "empty", batch = PvpArenaTests.BATCH)
    public static void aRespawningTeamIsNotAWipe(GameTestHelper helper) {
        // RESPAWN here, and ELIMINATE in the wipe test, is the only difference that decides
        // whether a fully flagged team ends the round.
        Match match = match(helper, ModeType.TEAM_DEATHMATCH, DeathMode.RESPAWN, 6000, 50);
        join(match, Team.RED);
        UUID blue = join(match, Team.BLUE);
        UUID blueTwo = join(match, Team.BLUE);

        match.participant(blue).eliminated = true;
        match.participant(blueTwo).eliminated = true;

        helper.assertTrue(check(match).isEmpty(), "a team waiting on respawns must not read as wiped out");
        helper.succeed();
    }

    /** A round with only one side in it must report no winner rather than naming that side. */
    @GameTest(template = "empty", batch = PvpArenaTests.BATCH)
    public static void aOneSidedRoundIsNotAWin(GameTestHelper helper) {
        // Only RED joins, so no side can be wiped and there is no opponent to beat.
        Match match = match(helper, ModeType.TEAM_DEATHMATCH, DeathMode.ELIMINATE, 0, 50);
        join(match, Team.RED);
        join(match, Team.RED);

        helper.assertTrue(check(match).isEmpty(), "one side alone must not win by default");
        helper.succeed();
    }

    // ---- helpers ----

    private static Optional<ModeBehaviour.Result> check(Match match) {
        // Goes through the behaviour the match holds for its mode, so each test exercises the same
        // path a live round takes.
        return match.behaviour().checkEnd(match);
    }

    /** Back-dates the start one tick past the time limit. */
    private static void expire(Match match) {
        // Because start sits timeLimit + 1 before now, more than the whole limit has elapsed.
        // Example: gameTime 1000 and limit 6000 give start -5001, so 6001 has elapsed. The start
        // may be negative.
        match.startGameTime = match.gameTime() - match.mode.timeLimit() - 1;
    }

    private static UUID join(Match match) {
        // A random UUID with no entity behind it; the end checks are driven by participant records
        // alone.
        UUID uuid = UUID.randomUUID();
        match.add(uuid);
        return uuid;
    }

    private static UUID join(Match match, Team team) {
        UUID uuid = join(match);
        // The team is set after add(), on the participant record that add() created.
        match.participant(uuid).team = team;
        return uuid;
    }

    private static Match match(
            GameTestHelper helper, ModeType type, DeathMode deathMode, int timeLimit, int scoreLimit) {
        // Only the type, time limit, score limit and death mode vary between these tests; every
        // other argument is fixed.
        ArenaMode mode = new ArenaMode(
                type, timeLimit, scoreLimit, 2, 8, deathMode, 60, true, 0, 40, 0, true, GameType.ADVENTURE, true);
        Match match = new Match(
                new Arena("end_conditions"),
                mode,
                helper.getLevel().getServer(),
                new ServerBossEvent(
                        Component.literal("end_conditions"),
                        BossEvent.BossBarColor.YELLOW,
                        BossEvent.BossBarOverlay.PROGRESS),
                helper.getLevel().getGameTime());
        // Forced LIVE with the clock starting now, so no time has elapsed when a test begins and
        // only expire() can run the clock out.
        match.state = Match.State.LIVE;
        match.startGameTime = helper.getLevel().getGameTime();
        return match;
    }
}
