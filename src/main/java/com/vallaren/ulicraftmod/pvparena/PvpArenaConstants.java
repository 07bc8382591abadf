package com.vallaren.ulicraftmod.pvparena;

import com.vallaren.ulicraftmod.uligames.Career;

import java.util.List;

import org.jetbrains.annotations.Nullable;

/** Shared constants of the PvP arena subsystem. */
public final class PvpArenaConstants {
    /** Number of leaderboard entries shown. */
    public static final int LEADERBOARD_TOP_N = 10;
    /**
     * 100 ticks is five seconds at the normal 20 ticks per second.
     */
    public static final int BOARD_POLL_TICKS = 100;
    public static final String FILE_ID = "ulicraftmod_pvparena";
    public static final String GAME = "pvparena";
    public static final List<String> METRICS = List.of("wins", "kills");

    /**
     * Resolves a career-board metric to its namespaced career counter.
     * Null for a metric the subsystem doesn't track.
     */
    public static @Nullable String counterFor(String metric) {
        // Only "wins" and "kills" map to a counter; any other metric, including differently cased
        // ones, gives null.
        return METRICS.contains(metric) ? Career.namespaced(GAME, metric) : null;
    }

    private PvpArenaConstants() {
    }
}
