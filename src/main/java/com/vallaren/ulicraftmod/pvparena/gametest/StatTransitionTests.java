package com.vallaren.ulicraftmod.pvparena.gametest;

import com.vallaren.ulicraftmod.pvparena.Arena;
import com.vallaren.ulicraftmod.pvparena.Match;
import com.vallaren.ulicraftmod.pvparena.MatchManager;
import com.vallaren.ulicraftmod.pvparena.Team;
import com.vallaren.ulicraftmod.pvparena.mode.ArenaMode;
import com.vallaren.ulicraftmod.pvparena.mode.DeathMode;
import com.vallaren.ulicraftmod.pvparena.mode.ModeBehaviour;
import com.vallaren.ulicraftmod.pvparena.mode.ModeType;
import com.vallaren.ulicraftmod.uligames.Career;
import com.vallaren.ulicraftmod.uligames.Entry;
import com.vallaren.ulicraftmod.uligames.GameEvent;
import com.vallaren.ulicraftmod.uligames.GameEvents;
import com.vallaren.ulicraftmod.uligames.KillEvent;
import com.vallaren.ulicraftmod.uligames.ScoreData;
import com.vallaren.ulicraftmod.uligames.Scores;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.world.BossEvent;
import net.minecraft.world.level.GameType;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/// The way matches move the stats of everyone involved.
///
/// This proves stats are **written** in the right direction, for the right players. A win credited
/// to the loser, or handed to someone who never played, is the kind of bug that puts the wrong name
/// on the leaderboard.
@GameTestHolder("ulicraftmod")
@PrefixGameTestTemplate(false)
public class StatTransitionTests {

    // ==========================================
    // 1. Who is credited with the win.
    // ==========================================

    /// Both sides played, only the winner is paid a win. The loser gets only a match played,
    /// which every player of a match gains regardless of the outcome.
    @GameTest(template = "empty", batch = "pvparena")
    public static void duelWinnerGainsAWinAndTheLoserOnlyAPlayed(GameTestHelper helper) {
        Fixture match = new Fixture(helper, ModeType.DUEL, DeathMode.ELIMINATE);
        try {
            UUID winner = match.join(3, 1);
            UUID loser = match.join(1, 3);

            match.resolve(ModeBehaviour.Result.of(winner));

            helper.assertValueEqual(match.counter(winner, "wins"), 1L, "duel winner wins");
            helper.assertValueEqual(match.counter(winner, "played"), 1L, "duel winner played");
            helper.assertValueEqual(match.shared(winner, "wins_total"), 1L,
                    "a win must also move the cross-game total");

            helper.assertValueEqual(match.counter(loser, "wins"), 0L, "duel loser wins");
            helper.assertValueEqual(match.counter(loser, "played"), 1L,
                    "the loser played the match, which is the counter that replaced losses");
            helper.assertValueEqual(match.shared(loser, "wins_total"), 0L,
                    "losing must not move the cross-game win total");
        } finally {
            match.clean();
        }
        helper.succeed();
    }

    @GameTest(template = "empty", batch = "pvparena")
    public static void aDrawIsNobodysWin(GameTestHelper helper) {
        Fixture match = new Fixture(helper, ModeType.DUEL, DeathMode.ELIMINATE);
        try {
            UUID a = match.join(1, 1);
            UUID b = match.join(1, 1);

            match.resolve(ModeBehaviour.Result.DRAW);

            for (UUID duellist : List.of(a, b)) {
                helper.assertValueEqual(match.counter(duellist, "wins"), 0L,
                        "a draw must hand out no win");
                helper.assertValueEqual(match.counter(duellist, "played"), 1L,
                        "a draw is still a match played");
                helper.assertValueEqual(match.shared(duellist, "games_played"), 1L,
                        "a draw still counts towards cross-game participation");
            }
        } finally {
            match.clean();
        }
        helper.succeed();
    }

    /// The kill streak is about kills only. No match outcome may touch it.
    @GameTest(template = "empty", batch = "pvparena")
    public static void aMatchOutcomeNeverTouchesAKillStreak(GameTestHelper helper) {
        Fixture match = new Fixture(helper, ModeType.DUEL, DeathMode.ELIMINATE);
        try {
            UUID winner = match.join(2, 0);
            UUID loser = match.join(0, 2);
            // The seeds differ from each player's join tallies, so a reset to zero or a bump by
            // one shows up as a wrong value.
            match.seed(winner, "killstreak", 4);
            match.seed(loser, "killstreak", 6);

            match.resolve(ModeBehaviour.Result.DRAW);
            helper.assertValueEqual(match.counter(winner, "killstreak"), 4L,
                    "a draw must leave the kill streak alone");

            // A resolved match records nothing more, so the decided outcome is a fresh match.
            Fixture decided = new Fixture(helper, ModeType.DUEL, DeathMode.ELIMINATE);
            decided.join(winner, 2, 0);
            decided.join(loser, 0, 2);
            decided.resolve(ModeBehaviour.Result.of(winner));
            // This reads through the first fixture on purpose. Careers live in the level's
            // ScoreData rather than in a Fixture, so either fixture sees the same numbers. The
            // second fixture needs no clean of its own, because it holds the same two players that
            // match.clean() forgets.
            helper.assertValueEqual(match.counter(winner, "killstreak"), 4L,
                    "winning must not inflate a kill streak");
            helper.assertValueEqual(match.counter(loser, "killstreak"), 6L,
                    "losing must not break a kill streak");
        } finally {
            match.clean();
        }
        helper.succeed();
    }

    // ==========================================
    // 2. The duel winning streak.
    // ==========================================

    // Each round is a fresh match with the same two players and no clean in between, since a
    // clean would zero the winning streak before the next round.

    /// The whole point of the counter: a number you climb by beating people in a row,
    /// with the weight on "in a row". It is not lifetime wins at all.
    @GameTest(template = "empty", batch = "pvparena")
    public static void aDuelWinClimbsTheStreakAndALossResetsIt(GameTestHelper helper) {
        UUID champion = UUID.randomUUID();
        UUID challenger = UUID.randomUUID();
        // The players span several matches, so none of the fixtures owns them. The finally block
        // forgets both players directly instead of calling clean().
        try {
            // Three straight wins. The streak reaches three and the best follows it, while the
            // beaten challenger's hold stays at zero.
            for (int round = 1; round <= 3; round++) {
                // This is a fresh match each round, because resolving a match a second time
                // records nothing.
                Fixture match = new Fixture(helper, ModeType.DUEL, DeathMode.ELIMINATE);
                match.join(champion, 1, 0);
                match.join(challenger, 0, 1);
                match.resolve(ModeBehaviour.Result.of(champion));

                helper.assertValueEqual(match.counter(champion, "win_streak"), (long) round,
                        "win streak after " + round + " duel wins");
                helper.assertValueEqual(match.counter(champion, "best_win_streak"), (long) round,
                        "best win streak after " + round + " duel wins");
                helper.assertValueEqual(match.counter(challenger, "win_streak"), 0L,
                        "the beaten player is held at zero");
            }

            // The upset. One loss returns the champion to the start and does not touch the
            // best, which is the number that says how far the player got before it broke.
            Fixture upset = new Fixture(helper, ModeType.DUEL, DeathMode.ELIMINATE);
            upset.join(champion, 0, 1);
            upset.join(challenger, 1, 0);
            upset.resolve(ModeBehaviour.Result.of(challenger));

            helper.assertValueEqual(upset.counter(champion, "win_streak"), 0L,
                    "a duel loss must reset the win streak");
            helper.assertValueEqual(upset.counter(champion, "best_win_streak"), 3L,
                    "a duel loss must not touch the best win streak");
            helper.assertValueEqual(upset.counter(challenger, "win_streak"), 1L,
                    "the winner of the upset starts their own hold");
        } finally {
            forget(helper, champion, challenger);
        }
        helper.succeed();
    }

    @GameTest(template = "empty", batch = "pvparena")
    public static void aDrawLeavesTheWinStreakAlone(GameTestHelper helper) {
        Fixture match = new Fixture(helper, ModeType.DUEL, DeathMode.ELIMINATE);
        try {
            UUID a = match.join(1, 1);
            UUID b = match.join(1, 1);
            // Both the streak and the best start at 5. A draw counted as a win would show 6, and a
            // draw counted as a loss would show 0.
            match.seed(a, "win_streak", 5);
            match.seed(a, "best_win_streak", 5);

            match.resolve(ModeBehaviour.Result.DRAW);

            helper.assertValueEqual(match.counter(a, "win_streak"), 5L, "a draw must not break a hold");
            helper.assertValueEqual(match.counter(a, "best_win_streak"), 5L,
                    "a draw must not extend the best either");
            helper.assertValueEqual(match.counter(b, "win_streak"), 0L, "a draw must not earn a hold");
        } finally {
            match.clean();
        }
        helper.succeed();
    }

    @GameTest(template = "empty", batch = "pvparena")
    public static void aNonDuelWinNeverTouchesTheWinStreak(GameTestHelper helper) {
        Fixture match = new Fixture(helper, ModeType.FFA, DeathMode.RESPAWN);
        try {
            UUID winner = match.join(9, 2);
            UUID second = match.join(5, 4);
            // This stands in for a hold earned in duels before this free-for-all started.
            match.seed(second, "win_streak", 3);

            match.resolve(ModeBehaviour.Result.of(winner));

            helper.assertValueEqual(match.counter(winner, "win_streak"), 0L,
                    "an ffa win must not start a hold");
            helper.assertValueEqual(match.counter(winner, "best_win_streak"), 0L,
                    "an ffa win must not move the best hold");
            helper.assertValueEqual(match.counter(second, "win_streak"), 3L,
                    "not winning an ffa must not break a hold earned in the duel pit");
        } finally {
            match.clean();
        }
        helper.succeed();
    }

    // ==========================================
    // 3. The kill streak and non-duel outcomes.
    // ==========================================

    /// The kill streak counts the kills in a life: it climbs one by one, the best is kept,
    /// and the only thing that zeroes it is dying.
    @GameTest(template = "empty", batch = "pvparena")
    public static void aStreakClimbsOnKillsAndOnlyDyingBreaksIt(GameTestHelper helper) {
        Fixture match = new Fixture(helper, ModeType.FFA, DeathMode.RESPAWN);
        try {
            // Both players start at zero, so every streak value comes only from the kill events
            // below.
            UUID hunter = match.join(0, 0);
            UUID prey = match.join(0, 0);

            for (int kill = 1; kill <= 3; kill++) {
                match.kill(hunter, prey);

                helper.assertValueEqual(match.counter(hunter, "killstreak"), (long) kill,
                        "streak after " + kill + " kills");
                helper.assertValueEqual(match.counter(hunter, "best_killstreak"), (long) kill,
                        "best streak after " + kill + " kills");
            }

            helper.assertValueEqual(match.counter(prey, "deaths"), 3L, "the victim's deaths");
            helper.assertValueEqual(match.counter(prey, "killstreak"), 0L,
                    "dying holds the victim's streak at zero");

            // The hunter dying is what breaks the hunter's streak.
            match.kill(prey, hunter);
            helper.assertValueEqual(match.counter(hunter, "killstreak"), 0L,
                    "dying is the only thing that resets a streak");
            helper.assertValueEqual(match.counter(hunter, "best_killstreak"), 3L,
                    "dying must not touch the best streak");
        } finally {
            match.clean();
        }
        helper.succeed();
    }

    @GameTest(template = "empty", batch = "pvparena")
    public static void ffaNonWinnersTakeNoLoss(GameTestHelper helper) {
        Fixture match = new Fixture(helper, ModeType.FFA, DeathMode.RESPAWN);
        try {
            UUID winner = match.join(9, 2);
            UUID second = match.join(5, 4);
            UUID third = match.join(0, 7);

            match.resolve(ModeBehaviour.Result.of(winner));

            helper.assertValueEqual(match.counter(winner, "wins"), 1L, "ffa winner wins");
            for (UUID other : List.of(second, third)) {
                helper.assertValueEqual(match.counter(other, "wins"), 0L,
                        "a non-winner must gain no win");
                helper.assertValueEqual(match.counter(other, "played"), 1L,
                        "a non-winner in ffa banks a match played, not a loss");
            }
        } finally {
            match.clean();
        }
        helper.succeed();
    }

    /// Every member of the winning team carries the win, not only the one who scored last.
    @GameTest(template = "empty", batch = "pvparena")
    public static void everyWinningTeamMemberGainsAWin(GameTestHelper helper) {
        Fixture match = new Fixture(helper, ModeType.TEAM_DEATHMATCH, DeathMode.RESPAWN);
        try {
            UUID redOne = match.join(4, 1, Team.RED);
            UUID redTwo = match.join(0, 3, Team.RED);
            UUID blueOne = match.join(2, 2, Team.BLUE);
            UUID blueTwo = match.join(1, 3, Team.BLUE);

            // The result is built from the whole red set. This includes redTwo, who has no kills,
            // to prove the win is not tied to scoring.
            match.resolve(new ModeBehaviour.Result(Set.of(redOne, redTwo)));

            for (UUID member : List.of(redOne, redTwo)) {
                helper.assertValueEqual(match.counter(member, "wins"), 1L,
                        "every member of the winning team gets a win");
            }
            for (UUID member : List.of(blueOne, blueTwo)) {
                helper.assertValueEqual(match.counter(member, "wins"), 0L, "losing team wins");
                helper.assertValueEqual(match.counter(member, "played"), 1L,
                        "a losing team member banks a match played, not a loss");
            }
            // redTwo joined with zero kills, so this checks that a winner who never scored still
            // banks the match played.
            helper.assertValueEqual(match.counter(redTwo, "played"), 1L, "quiet winner played");
        } finally {
            match.clean();
        }
        helper.succeed();
    }

    // ==========================================
    // 4. A match is recorded only once.
    // ==========================================

    /// A second resolve of the same match must record nothing.
    @GameTest(template = "empty", batch = "pvparena")
    public static void resolvingTwiceRecordsOnce(GameTestHelper helper) {
        Fixture match = new Fixture(helper, ModeType.DUEL, DeathMode.ELIMINATE);
        try {
            UUID winner = match.join(2, 0);
            UUID loser = match.join(0, 2);

            match.resolve(ModeBehaviour.Result.of(winner));
            // The second resolve names the opposite winner. A replay would show up as a win for
            // the loser, not only as a doubled count.
            match.resolve(ModeBehaviour.Result.of(loser));

            helper.assertValueEqual(match.counter(winner, "wins"), 1L, "wins after resolving twice");
            helper.assertValueEqual(match.counter(winner, "played"), 1L, "played after resolving twice");
            helper.assertValueEqual(match.counter(loser, "wins"), 0L,
                    "the second resolve must not hand the loser a win");
        } finally {
            match.clean();
        }
        helper.succeed();
    }

    // ==========================================
    // 5. Who tops each board.
    // ==========================================

    /// The win ranks and the kill ranks read different numbers and order different players.
    /// A ranking sorted by the wrong counter shows the top killer as a champion.
    @GameTest(template = "empty", batch = "pvparena")
    public static void rankingOrdersByCounterAndDropsZeroes(GameTestHelper helper) {
        ScoreData data = ScoreData.get(helper.getLevel());
        UUID many = UUID.randomUUID();
        UUID few = UUID.randomUUID();
        UUID none = UUID.randomUUID();
        try {
            // Many leads on wins and Few leads on kills. A ranking that reads the wrong counter
            // therefore flips the order.
            seed(data, many, "Many", "wins", 9);
            seed(data, many, "Many", "kills", 1);
            seed(data, few, "Few", "wins", 2);
            seed(data, few, "Few", "kills", 40);
            // This player has a career entry but only a deaths counter, so the standings must
            // leave it out rather than rank it at zero.
            seed(data, none, "None", "deaths", 12);

            // The limit of 64 is only a ceiling. Only the relative order of the seeded players is
            // checked, so other careers in the level cannot shift the result.
            List<UUID> byWins = ids(Scores.rankedCareer(data, counterId("wins"), 64));
            List<UUID> byKills = ids(Scores.rankedCareer(data, counterId("kills"), 64));

            // The two orders differ, which shows each ranking reads its own counter.
            helper.assertTrue(byWins.indexOf(many) < byWins.indexOf(few), "wins order");
            helper.assertTrue(byKills.indexOf(few) < byKills.indexOf(many), "kills order");

            helper.assertFalse(byWins.contains(none),
                    "a player with no wins must not appear in the wins standings");
            helper.assertFalse(byKills.contains(none),
                    "a player with no kills must not appear in the kills standings");
        } finally {
            forget(helper, many, few, none);
        }
        helper.succeed();
    }

    // ==========================================
    // Shared scaffolding
    // ==========================================

    /// A real [Match] that players join, resolved against the level's [ScoreData] and driven
    /// through the same resolve and kill-event code that runs in production.
    private static final class Fixture {
        private final GameTestHelper helper;
        private final MinecraftServer server;
        private final Match match;
        private final List<UUID> members = new ArrayList<>();

        Fixture(GameTestHelper helper, ModeType type, DeathMode deathMode) {
            this.helper = helper;
            this.server = helper.getLevel().getServer();
            // Between tests only the mode type and the death mode vary. All the other settings are
            // the same for every fixture.
            ArenaMode mode = new ArenaMode(
                    type, 6000, 0, 2, 8, deathMode, 60, true, 0, 40, 0,
                    true, GameType.ADVENTURE, true
            );
            this.match = new Match(
                    new Arena("stats_fixture"), mode, server,
                    new ServerBossEvent(Component.literal("stats_fixture"), BossEvent.BossBarColor.YELLOW, BossEvent.BossBarOverlay.PROGRESS),
                    0L
            );
        }

        UUID join(int kills, int deaths) {
            return join(UUID.randomUUID(), kills, deaths);
        }

        UUID join(int kills, int deaths, Team team) {
            UUID uuid = join(UUID.randomUUID(), kills, deaths);
            // The team is assigned after add, on the participant the match already holds for this
            // UUID.
            match.participant(uuid).team = team;
            return uuid;
        }

        UUID join(UUID uuid, int kills, int deaths) {
            Match.Participant participant = match.add(uuid);
            // The in-match tallies are written straight onto the participant and no kill event is
            // posted. Joining therefore never moves a kill streak.
            participant.kills = kills;
            participant.deaths = deaths;
            // This records the player for clean(). When a test joins the same UUID into several
            // fixtures, only the fixture that is cleaned needs to know about it.
            members.add(uuid);
            return uuid;
        }

        /// Ends the match and drains the events it posted.
        void resolve(ModeBehaviour.Result result) {
            MatchManager.resolve(match, server, result);
            // The assertions run straight after this call, so queued events must already be
            // processed. Otherwise the counters they move would still read as before.
            GameEvents.drain();
        }

        /// A kill between two participants, delivered as a kill event and drained at once.
        void kill(UUID killer, UUID victim) {
            // The game id "pvparena" and this match's arena name route the event to this arena.
            // The actors carry empty names because only their UUIDs matter here.
            GameEvents.enqueue(new KillEvent(
                    helper.getLevel(), "pvparena", match.arena.name,
                    new GameEvent.Actor(killer, ""), new GameEvent.Actor(victim, ""), false
            ));
            GameEvents.drain();
        }

        void seed(UUID uuid, String id, long value) {
            // No display name is passed here. Only the counters matter for these checks.
            StatTransitionTests.seed(ScoreData.get(helper.getLevel()), uuid, null, id, value);
        }

        long counter(UUID uuid, String id) {
            // This is namespaced under "pvparena", the same way seed writes it, so a seeded value
            // and a recorded value land on one key.
            return career(uuid).counter(StatTransitionTests.counterId(id));
        }

        long shared(UUID uuid, String id) {
            // This reads the id as given, without the namespace. The cross-game totals are stored
            // under these bare ids.
            return career(uuid).counter(id);
        }

        private Career career(UUID uuid) {
            Career career = ScoreData.get(helper.getLevel()).career(uuid);
            // This fails the test with a message instead of a null dereference when a participant
            // never got a career.
            helper.assertTrue(career != null, "no career entry was created for a participant");
            return career;
        }

        void clean() {
            // Duplicate UUIDs in members are harmless, because forget only removes entries.
            StatTransitionTests.forget(helper, members.toArray(new UUID[0]));
        }
    }

    private static String counterId(String id) {
        return Career.namespaced("pvparena", id);
    }

    private static List<UUID> ids(List<Entry> entries) {
        return entries.stream().map(Entry::uuid).toList();
    }

    private static void seed(ScoreData data, UUID uuid, String name, String id, long value) {
        // This writes the counter directly, bypassing any match, to set up state before a resolve
        // or to feed the rankings.
        data.careerForWrite(uuid, name).counters.put(counterId(id), value);
        // Marking the data dirty treats the seeded counter like any other write to the saved data.
        data.setDirty();
    }

    private static void forget(GameTestHelper helper, UUID... uuids) {
        ScoreData data = ScoreData.get(helper.getLevel());
        // This drops the whole career of each player. Counters from one test then cannot leak into
        // another that runs on the same level.
        for (UUID uuid : uuids) data.career.remove(uuid);
        data.setDirty();
    }
}
