/*
 * Lists the four ways a mode can treat a player who goes down, each with a lowercase name used
 * when the value is serialized.
 */
package com.vallaren.ulicraftmod.pvparena.mode;

import com.mojang.serialization.Codec;

import net.minecraft.util.StringRepresentable;

/**
 * What happens to a player when their fate is decided.
 */
public enum DeathMode implements StringRepresentable {
    RESPAWN("respawn"),
    SPECTATE("spectate"),
    ELIMINATE("eliminate"),
    LOBBY("lobby");

    /**
     * The codec converts each constant to and from its name, so renaming a string changes what
     * stored data decodes to.
     */
    public static final Codec<DeathMode> CODEC = StringRepresentable.fromEnum(DeathMode::values);

    private final String name;

    DeathMode(String name) {
        this.name = name;
    }

    @Override
    public String getSerializedName() {
        return name;
    }
}
