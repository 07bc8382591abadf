package com.vallaren.ulicraftmod.pvparena;

import net.minecraft.util.StringRepresentable;

import org.jetbrains.annotations.Nullable;

/**
 * The two sides of a team mode.
 */
public enum Team implements StringRepresentable {
    RED("red"),
    BLUE("blue");

    private final String name;

    Team(String name) {
        this.name = name;
    }

    @Override
    public String getSerializedName() {
        return name;
    }

    /** The team with that serialized name, or {@code null} for an unknown one. */
    public static @Nullable Team byName(String name) {
        for (Team team : values()) {
            if (team.name.equals(name)) return team;
        }
        return null;
    }
}
