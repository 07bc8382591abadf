package com.vallaren.ulicraftmod.contest.gametest;

import com.vallaren.ulicraftmod.contest.Contest;
import com.vallaren.ulicraftmod.contest.ContestData;
import com.vallaren.ulicraftmod.contest.Run;

import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;

/**
 * Shared helpers for the contest game tests.
 */
public final class ContestTests {
    public static final String BATCH = "contest";

    private ContestTests() {}

    /** Save and reload within one manager: the codecs, without a server restart. */
    public static ContestData roundTrip(ContestData data, HolderLookup.Provider registries) {
        // save writes into a fresh tag, so load reads back only what save produced.
        return ContestData.load(data.save(new CompoundTag(), registries), registries);
    }

    /** Seed a data set with one contest in the given state and return the contest. */
    public static Contest seeded(ContestData data, String id, Run.State state) {
        var contest = data.create(id, id + " display");
        contest.run = new Run(state, 0);
        // A COUNTDOWN run has not gone live yet, so it keeps no start tick.
        if (state != Run.State.COUNTDOWN) {
            // With 100 here and 400 below, an ENDED seed spans 300 ticks.
            contest.run.startTick = 100;
        }
        if (state == Run.State.ENDED) {
            contest.run.endTick = 400;
        }
        // contest.run was assigned directly rather than through ContestData, so the data is marked
        // dirty by hand.
        data.setDirty();
        return contest;
    }

    /** Put a new random player on the run's roster and return their uuid. */
    public static UUID enter(Contest contest, String name) {
        var uuid = UUID.randomUUID();
        contest.run.roster.put(uuid, name);
        return uuid;
    }
}
