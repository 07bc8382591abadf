package com.vallaren.ulicraftmod.uligames;

import net.minecraft.util.StringRepresentable;

import org.jetbrains.annotations.Nullable;

/**
 * Which way a leaderboard sorts: lowest value first (time, moves) or highest first (score, kills).
 */
public enum Dir implements StringRepresentable {
    /** Lowest value ranks first: times, moves, deaths. */
    MIN("min"),
    /** Highest value ranks first: score, kills, points. */
    MAX("max");

    private final String name;

    Dir(String name) {
        this.name = name;
    }

    @Override
    public String getSerializedName() {
        return name;
    }

    /** Whether {@code candidate} should rank above {@code incumbent} in this direction. */
    public boolean isBetter(long candidate, long incumbent) {
        // Equal values are never better, so on a tie the incumbent keeps its rank.
        return this == MIN ? candidate < incumbent : candidate > incumbent;
    }

    /** The direction named by {@code name}, ignoring case, or null if it names none of them. */
    public static @Nullable Dir byName(String name) {
        // A null name matches nothing and returns null.
        for (Dir dir : values()) if (dir.name.equalsIgnoreCase(name)) return dir;
        return null;
    }
}
