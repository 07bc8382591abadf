package com.vallaren.ulicraftmod.contest;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;

/**
 * One run on the sheet - {@link Contest#run}.
 *
 * <p>Besides the roster it carries the manual scores and the leavers; the scores ride into the
 * {@link com.vallaren.ulicraftmod.uligames.MatchEndEvent#scoring scoring snapshot} at award time.</p>
 */
public class Run {

    public enum State { COUNTDOWN, LIVE, ENDED }

    public State state;
    /** The tick the countdown finishes and the run goes live. */
    public long goLiveTick;
    /** The clock; -1 until the run goes LIVE. */
    public long startTick = -1;
    /** When the run was ended; -1 until then. */
    public long endTick = -1;

    /** Who is in and who to report at the end - insertion-ordered. */
    public final LinkedHashMap<UUID, String> roster = new LinkedHashMap<>();
    /** The manual score reports. */
    public final Map<UUID, Long> scores = new HashMap<>();
    /** Players who walked out of the running. A leaver cannot rejoin; a kick clears the entry instead. */
    public final Set<UUID> left = new LinkedHashSet<>();

    public Run(State state, long goLiveTick) {
        this.state = state;
        this.goLiveTick = goLiveTick;
    }

    /** {@code ended - started}; 0 while the run has not been through both ends. */
    public long durationTicks() {
        return startTick >= 0 && endTick >= 0 ? endTick - startTick : 0;
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        // Stored by name, so reordering State is harmless. Renaming a constant makes saved runs
        // load as LIVE.
        tag.putString("State", state.name());
        tag.putLong("GoLiveTick", goLiveTick);
        tag.putLong("StartTick", startTick);
        tag.putLong("EndTick", endTick);
        ListTag rosterList = new ListTag();
        // Scores and leaves are written inside roster entries, so one for a UUID no longer on the
        // roster is not saved.
        roster.forEach((uuid, name) -> {
            CompoundTag entry = new CompoundTag();
            entry.putUUID("Uuid", uuid);
            entry.putString("Name", name);
            // -1 would be a legitimate score here, so mark presence instead of the value
            Long score = scores.get(uuid);
            if (score != null) entry.putLong("Score", score);
            if (left.contains(uuid)) entry.putBoolean("Left", true);
            rosterList.add(entry);
        });
        tag.put("Roster", rosterList);
        return tag;
    }

    public static Run load(CompoundTag tag) {
        State state;
        try {
            state = State.valueOf(tag.getString("State"));
        } catch (IllegalArgumentException e) {
            state = State.LIVE; // an unknown or missing state - resume rather than lose the run
        }
        // A missing GoLiveTick reads as 0, so a COUNTDOWN run loaded without it goes live on the
        // first tick.
        Run run = new Run(state, tag.getLong("GoLiveTick"));
        run.startTick = tag.contains("StartTick") ? tag.getLong("StartTick") : -1;
        run.endTick = tag.contains("EndTick") ? tag.getLong("EndTick") : -1; // missing decodes as -1
        ListTag rosterList = tag.getList("Roster", Tag.TAG_COMPOUND);
        for (int i = 0; i < rosterList.size(); i++) {
            CompoundTag entry = rosterList.getCompound(i);
            UUID uuid = entry.getUUID("Uuid");
            // A repeated UUID keeps its first position and takes the later name.
            run.roster.put(uuid, entry.getString("Name"));
            if (entry.contains("Score")) run.scores.put(uuid, entry.getLong("Score"));
            // A missing Left flag reads as false.
            if (entry.getBoolean("Left")) run.left.add(uuid);
        }
        return run;
    }
}
