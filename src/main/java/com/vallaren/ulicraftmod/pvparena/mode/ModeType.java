/*
 * Lists the available arena modes, pairing each serialized name with one behaviour instance built
 * when the enum loads. Every match of a mode therefore shares that single object. The codec
 * converts between names and constants, and the passthrough methods read a mode's configuration
 * without fetching its behaviour first.
 */
package com.vallaren.ulicraftmod.pvparena.mode;

import com.mojang.serialization.Codec;

import java.util.Set;

import net.minecraft.util.StringRepresentable;

/**
 * The catalogue of arena modes, each with its behaviour.
 */
public enum ModeType implements StringRepresentable {
    DUEL("duel", new DuelBehaviour()),
    FFA("ffa", new FfaBehaviour()),
    TEAM_DEATHMATCH("team_deathmatch", new TeamDeathmatchBehaviour()),
    KING_OF_THE_HILL("king_of_the_hill", new KingOfTheHillBehaviour()),
    CAPTURE_THE_FLAG("capture_the_flag", new CaptureTheFlagBehaviour()),
    PAYLOAD("payload", new PayloadBehaviour());

    /**
     * Stored data refers to modes by these names, so renaming one stops older data from decoding.
     */
    public static final Codec<ModeType> CODEC = StringRepresentable.fromEnum(ModeType::values);

    private final String name;
    private final ModeBehaviour behaviour;

    ModeType(String name, ModeBehaviour behaviour) {
        this.name = name;
        this.behaviour = behaviour;
    }

    public ModeBehaviour behaviour() {
        return behaviour;
    }

    /** Convenience passthroughs to the behaviour. */
    public Set<String> requiredMarkers() {
        return behaviour.requiredMarkers();
    }

    public Set<DeathMode> supportedDeathModes() {
        return behaviour.supportedDeathModes();
    }

    public boolean hasIntrinsicEnd() {
        return behaviour.hasIntrinsicEnd();
    }

    @Override
    public String getSerializedName() {
        return name;
    }
}
