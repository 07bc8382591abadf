/*
 * Names the four ways a board's rows can be arranged, each with a lowercase serialized name.
 * Lookup by name ignores case and returns null for unknown names, so callers must supply their own
 * default.
 */
package com.vallaren.ulicraftmod.uligames;

import net.minecraft.util.StringRepresentable;

import org.jetbrains.annotations.Nullable;

/**
 * How a board's rows sit together.
 */
public enum BoardLayout implements StringRepresentable {
    LIST("list"),
    HALL("hall"),
    MATRIX("matrix"),
    STATUS("status");

    private final String name;

    BoardLayout(final String name) {
        this.name = name;
    }

    @Override
    public String getSerializedName() {
        return this.name;
    }

    @Nullable
    public static BoardLayout byName(final String name) {
        for (final BoardLayout layout : values())
            if (layout.name.equalsIgnoreCase(name))
                return layout;
        return null;
    }
}
