package com.vallaren.ulicraftmod.uligames;

import java.util.List;
import java.util.Map;

import net.minecraft.server.level.ServerLevel;

/**
 * Season boundaries. The current season is not stored; it is derived as {@code archives + 1}.
 */
public final class Seasons {
    /**
     * The result of ending a season: its number, the archived standings and how many payouts were granted.
     */
    public record Rollover(int season, List<Entry> standings, int paid) {
        public Rollover {
            // Copied like the event's standings, so the record can't change after an end and can't
            // hold null entries.
            standings = List.copyOf(standings);
        }

        /** Whether anything was archived — a season with no standings is left untouched. */
        public boolean happened() {
            // Depends only on the standings, so a season that was archived but paid nothing still
            // counts as happened.
            return !standings.isEmpty();
        }
    }

    private Seasons() {
    }

    /**
     * The number of the season currently running, derived from how many have been archived.
     */
    public static int currentSeason(ScoreData data, String game, String scope) {
        return data.archives(game, scope).size() + 1;
    }

    /**
     * Ends the current season of a board: pays out the standings, archives them, wipes the season list and
     * enqueues a {@link SeasonEndEvent}. Does nothing when the season has no standings.
     */
    public static Rollover end(ScoreData data, ServerLevel level, String game, String scope) {
        Board board = data.board(game, scope);
        // No board means no standings. The season is then reported with its number, but nothing is
        // paid, archived or wiped.
        List<Entry> standings = board == null ? List.of() : Scores.rankedSeason(data, game, scope, null, Integer.MAX_VALUE);
        // Read before archive() runs, so this is the number of the season being ended. Afterwards
        // currentSeason returns one more.
        int season = currentSeason(data, game, scope);
        if (standings.isEmpty()) {
            return new Rollover(season, List.of(), 0);
        }

        int paid = payOut(data, level, game, scope, standings);
        // Adding this archive is what moves currentSeason on. Ending a board with 2 archives
        // archives season 3, and the next is season 4.
        data.archive(game, scope, new SeasonArchive(season, System.currentTimeMillis(), board.metricId, standings));
        board.wipeSeason();
        data.setDirty();

        GameEvents.enqueue(new SeasonEndEvent(level, game, scope, season, board.metricId, standings));
        return new Rollover(season, standings, paid);
    }

    /**
     * Grants each ranked entry the reward its rank maps to in the payout table. A rank with no payout entry,
     * or whose reward is missing or empty, is skipped and not counted. Returns how many rewards were granted.
     */
    private static int payOut(ScoreData data, ServerLevel level, String game, String scope, List<Entry> standings) {
        Map<Integer, String> table = data.payouts(game, scope);
        if (table.isEmpty()) return 0;

        // One timestamp for the whole payout.
        long atMs = System.currentTimeMillis();
        int paid = 0;
        // Ranks are 1-based keys of the payout table. Ranks past the end of the standings are
        // never paid: a table for ranks 1 to 5 with 3 standings pays at most 3.
        for (int rank = 1; rank <= standings.size(); rank++) {
            String id = table.get(rank);
            if (id == null) continue;
            Reward reward = data.reward(id);
            if (reward == null || reward.isEmpty()) continue;

            Entry winner = standings.get(rank - 1);
            Rewards.grant(data, level, winner.uuid(), winner.name(), reward);
            EventLog.reward(level, game, scope, EventLog.SEASON_PAYOUT, new GameEvent.Actor(winner.uuid(), winner.name()), reward, atMs);
            paid++;
        }
        return paid;
    }
}
