package com.vallaren.ulicraftmod.parkour;

public class TimeUtil {
    private TimeUtil() {
    }

    /**
     * @return a speedrun-style clock reading such as "01:23.456": minutes, seconds, milliseconds.
     */
    public static String format(long ticks) {
        // 1647 ticks is 82350 ms, which formats as "01:22.350". Minutes have no upper limit, so an
        // hour shows as "60:00.000".
        long ms = ticks * 50; // one tick = 50 ms at 20 TPS
        long minutes = ms / 60_000;
        long seconds = (ms % 60_000) / 1000;
        long millis = ms % 1000;
        return String.format("%02d:%02d.%03d", minutes, seconds, millis);
    }

    /** @return a signed delta such as "-00:01.230" or "+00:00.450". */
    public static String formatDelta(long deltaTicks) {
        // A zero delta formats with "+".
        return (deltaTicks < 0 ? "-" : "+") + format(Math.abs(deltaTicks));
    }
}
