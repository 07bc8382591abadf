/*
 * Turns game events into persistent writes on ScoreData and offers ranked read views over the
 * stored boards and careers. apply first records each scored value on the event's board through
 * record. It then branches on the event's concrete type to update career counters and streaks, and
 * for run finishes and kills writes results back onto the event object. bump is the shared path
 * for counter increments and creates a career on first touch. The read methods sort copies of
 * stored entries with boardOrder or careerOrder and cut them to a requested count, and rankOf uses
 * the same ordering so a reported rank matches the ranked list.
 */
package com.vallaren.ulicraftmod.uligames;

import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import org.jetbrains.annotations.Nullable;

/** Turns {@link GameEvent}s into board, streak, and career writes. Static; game-agnostic. */
public final class Scores {

    private Scores() {}

    // ---- Domain entry points ----

    /** Submit a result to a board. Also keeps the player's career name current. */
    public static Board.Submission record(ScoreData data, String game, String scope, String metricId, Dir dir,
                                          UUID player, String playerName, long value, long tick) {
        // The career is touched after the board so the name snapshot follows the latest
        // submission. A single setDirty covers both writes, since neither boardForWrite nor
        // careerForWrite marks dirty.
        Board board = data.boardForWrite(game, scope, metricId, dir);
        Board.Submission result = board.submit(player, playerName, value, tick);
        data.careerForWrite(player, playerName);
        data.setDirty();
        return result;
    }

    /** Add {@code delta} to a player's career counter; returns the new total. */
    public static long bump(ScoreData data, UUID player, @Nullable String playerName, String counter, long delta) {
        Career career = data.careerForWrite(player, playerName);
        // A negative delta lowers the total, and nothing clamps it.
        long total = career.counter(counter) + delta;
        career.counters.put(counter, total);
        data.setDirty();
        return total;
    }

    // ---- Event recording ----

    /** Record an event: boards first, then the per-type streak and career updates. */
    public static void apply(GameEvent event) {
        // The data always comes from the overworld, whichever level the event happened in.
        ScoreData data = ScoreData.get(event.level);
        // Boards are written first so the per-type logic can read the submissions.
        Map<UUID, Board.Submission> boards = recordAll(data, event);
        // Types are checked in this order; an event matching none of them still gets its board
        // entries recorded above.
        if (event instanceof RunFinishEvent run) {
            applyRunFinish(data, run, boards);
        } else if (event instanceof MatchEndEvent match) {
            applyMatchEnd(data, match);
        } else if (event instanceof KillEvent kill) {
            applyKill(data, kill);
        } else if (event instanceof ObjectiveEvent objective) {
            applyObjective(data, objective);
        }
    }

    /** Writes a board entry for every value in the event's {@link GameEvent.Scoring}. */
    private static Map<UUID, Board.Submission> recordAll(ScoreData data, GameEvent event) {
        GameEvent.Scoring scoring = event.scoring();
        // Null or empty scoring gives an immutable empty map, so the per-type handlers see no
        // submissions.
        if (scoring == null || scoring.values().isEmpty()) return Map.of();
        Map<UUID, String> names = new HashMap<>();
        // Names come from the event's actors. A scored player who is not an actor is recorded with
        // an empty name, which careerForWrite ignores, so their cached name survives.
        for (GameEvent.Actor actor : event.actors()) names.put(actor.uuid(), actor.name());
        Map<UUID, Board.Submission> results = new HashMap<>();
        scoring.values().forEach((uuid, value) -> results.put(uuid, record(data, event.game, event.scope,
                scoring.metric(), scoring.dir(), uuid, names.getOrDefault(uuid, ""), value, event.tick)));
        return results;
    }

    private static void applyRunFinish(ScoreData data, RunFinishEvent event, Map<UUID, Board.Submission> boards) {
        // There is no submission when the runner had no scored value; the personal-best fields on
        // the event then keep whatever they held before.
        Board.Submission submission = boards.get(event.actor.uuid());
        if (submission != null) {
            event.pb = submission.improved();
            event.previousBest = submission.previousBest();
            event.firstTime = submission.firstTime();
        }
        // The rank is computed after the board write, so it includes this run; it is -1 when there
        // is no board or the player is not on it.
        event.rank = rankOf(data.board(event.game, event.scope), event.actor.uuid());
        bump(data, event.actor.uuid(), event.actor.name(), Career.namespaced(event.game, Career.FINISHES), 1);
        bump(data, event.actor.uuid(), event.actor.name(), Career.GAMES_PLAYED, 1);
    }

    private static void applyMatchEnd(ScoreData data, MatchEndEvent event) {
        // Every participant gets one game played, while winners also get win counters even if they
        // are not listed as participants.
        for (GameEvent.Actor actor : event.participants) {
            bump(data, actor.uuid(), actor.name(), Career.GAMES_PLAYED, 1);
            bump(data, actor.uuid(), actor.name(), Career.namespaced(event.game, Career.PLAYED), 1);
        }
        for (GameEvent.Actor actor : event.winners) {
            bump(data, actor.uuid(), actor.name(), Career.WINS_TOTAL, 1);
            bump(data, actor.uuid(), actor.name(), Career.namespaced(event.game, Career.WINS), 1);
        }
        applyWinStreak(data, event);
    }

    /** Win streaks only apply to head-to-head matches. */
    private static void applyWinStreak(ScoreData data, MatchEndEvent event) {
        // Matches that are not head-to-head leave streak counters untouched.
        if (!event.headToHead) return;
        String streakKey = Career.namespaced(event.game, Career.WIN_STREAK);
        String bestKey = Career.namespaced(event.game, Career.BEST_WIN_STREAK);
        for (GameEvent.Actor winner : event.winners) {
            // The best streak is raised only when beaten: a winner at streak 3 with best 3 moves
            // to streak 4, which exceeds 3, so best becomes 4.
            long streak = bump(data, winner.uuid(), winner.name(), streakKey, 1);
            Career career = data.careerForWrite(winner.uuid(), winner.name());
            if (streak > career.counter(bestKey)) {
                career.counters.put(bestKey, streak);
                data.setDirty();
            }
        }
        // This check comes after winners are processed, so winners of a draw still extend their
        // streaks.
        if (event.draw) return; // a draw breaks nobody's streak
        Set<UUID> won = event.winners.stream().map(GameEvent.Actor::uuid).collect(Collectors.toSet());
        for (GameEvent.Actor participant : event.participants) {
            // Losers get the streak set to 0 rather than removed; their career is created if
            // missing.
            if (won.contains(participant.uuid())) continue;
            data.careerForWrite(participant.uuid(), participant.name()).counters.put(streakKey, 0L);
            data.setDirty();
        }
    }

    private static void applyKill(ScoreData data, KillEvent event) {
        if (event.killer != null) {
            UUID killer = event.killer.uuid();
            String name = event.killer.name();
            bump(data, killer, name, Career.namespaced(event.game, Career.KILLS), 1);
            long streak = bump(data, killer, name, Career.namespaced(event.game, Career.KILLSTREAK), 1);
            // The killer's streak is reported on the event after this kill is counted.
            event.killerStreak = (int) streak;
            Career career = data.careerForWrite(killer, name);
            String bestKey = Career.namespaced(event.game, Career.BEST_KILLSTREAK);
            if (streak > career.counter(bestKey)) {
                career.counters.put(bestKey, streak);
                data.setDirty();
            }
        }
        // The victim's death and killstreak reset happen even when there is no killer.
        bump(data, event.victim.uuid(), event.victim.name(), Career.namespaced(event.game, Career.DEATHS), 1);
        // Death resets the victim's killstreak.
        data.careerForWrite(event.victim.uuid(), event.victim.name())
                .counters.put(Career.namespaced(event.game, Career.KILLSTREAK), 0L);
        data.setDirty();
    }

    private static void applyObjective(ScoreData data, ObjectiveEvent event) {
        // A zero amount returns early, so no career is created; negative amounts still apply.
        if (event.amount == 0) return;
        bump(data, event.actor.uuid(), event.actor.name(),
                Career.namespaced(event.game, event.objective), event.amount);
    }

    // ---- Read models ----

    /** The all-time board, ranked. Returns empty if the game/scope has no board or the metric doesn't match. */
    public static List<Entry> ranked(ScoreData data, String game, String scope, @Nullable String metric, int top) {
        // A null or empty metric matches any board; otherwise it must equal the board's metricId.
        Board board = matching(data, game, scope, metric);
        return board == null ? List.of() : ordered(board.alltime, board.dir, top);
    }

    /** The current season's board, ranked. */
    public static List<Entry> rankedSeason(ScoreData data, String game, String scope,
                                           @Nullable String metric, int top) {
        Board board = matching(data, game, scope, metric);
        // Same as ranked, but over the season entries instead of the all-time ones.
        return board == null ? List.of() : ordered(board.season, board.dir, top);
    }

    /** Career leaderboard: every player with a positive value of one counter, ranked by it. */
    public static List<Entry> rankedCareer(ScoreData data, String counter, int top) {
        // Players whose counter is zero or negative are left out. Each Entry carries the counter
        // as its value and 0 in its last field.
        return data.career.entrySet().stream()
                .filter(e -> e.getValue().counter(counter) > 0)
                .sorted(careerOrder(counter))
                .limit(top)
                .map(e -> new Entry(e.getKey(), e.getValue().name, e.getValue().counter(counter), 0))
                .toList();
    }

    private static int rankOf(@Nullable Board board, UUID player) {
        if (board == null) return -1;
        // Sorts the whole board with no limit and returns a 1-based position: with three entries
        // where the player sorts second, the result is 2.
        List<Entry> all = ordered(board.alltime, board.dir, Integer.MAX_VALUE);
        for (int i = 0; i < all.size(); i++) {
            if (all.get(i).uuid().equals(player)) return i + 1;
        }
        return -1;
    }

    private static List<Entry> ordered(List<Entry> entries, Dir dir, int top) {
        // Sorting happens on a stream, so the stored list is not reordered; toList gives an
        // unmodifiable result.
        return entries.stream().sorted(boardOrder(dir)).limit(top).toList();
    }

    @Nullable
    private static Board matching(ScoreData data, String game, String scope, @Nullable String metric) {
        Board board = data.board(game, scope);
        if (board == null) return null;
        if (metric != null && !metric.isEmpty() && !metric.equals(board.metricId)) return null;
        return board;
    }

    private static Comparator<Entry> boardOrder(Dir dir) {
        Comparator<Entry> byValue = Comparator.comparingLong(Entry::value);
        // MAX reverses only the value comparison, so in both directions ties go to the smaller
        // achievedAt and then to the name. Under MAX, values 50 at 10 and 50 at 7 rank the one at
        // 7 first.
        if (dir == Dir.MAX) byValue = byValue.reversed();
        return byValue.thenComparingLong(Entry::achievedAt).thenComparing(Entry::name);
    }

    private static Comparator<Map.Entry<UUID, Career>> careerOrder(String counter) {
        Comparator<Map.Entry<UUID, Career>> byCounter =
                Comparator.comparingLong(e -> e.getValue().counter(counter));
        Comparator<Map.Entry<UUID, Career>> byPoints =
                Comparator.comparingLong(e -> e.getValue().counter(Career.POINTS));
        // Career ties are broken by higher POINTS and then by name in natural order.
        return byCounter.reversed().thenComparing(byPoints.reversed()).thenComparing(e -> e.getValue().name);
    }
}
