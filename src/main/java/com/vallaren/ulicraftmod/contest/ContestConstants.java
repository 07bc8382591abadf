package com.vallaren.ulicraftmod.contest;

/** Static configuration for the {@code contest} game type. */
public final class ContestConstants {
    public static final String GAME = "contest";

    public static final String DEFAULT_METRIC = "points";

    /**
     * Holds constants only and cannot be instantiated.
     */
    private ContestConstants() {}
}
