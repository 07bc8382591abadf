package com.vallaren.ulicraftmod.contest;

import com.vallaren.ulicraftmod.uligames.Dir;

import net.minecraft.nbt.CompoundTag;

import org.jetbrains.annotations.Nullable;

/**
 * A contest definition plus its current {@link Run}, if any.
 */
public class Contest {

    public final String id;
    public String displayName;
    /** Length of the contest in ticks. */
    public int durationTicks;

    // --- objective ---
    public String metric = ContestConstants.DEFAULT_METRIC;
    public Dir dir = Dir.MAX;

    // --- roster policy ---
    /** Roster cap; 0 = unbounded. */
    public int maxPlayers;
    /** Ticks of countdown before the live phase. */
    public int countdownTicks;
    /** Whether accounts may join DURING the live phase (countdown joins always allowed). */
    public boolean joinDuringLive = true;

    @Nullable
    public Run run;

    public Contest(String id, String displayName) {
        this.id = id;
        this.displayName = displayName;
    }

    /**
     * A null or empty display name falls back to the id.
     */
    public String label() {
        return displayName == null || displayName.isEmpty() ? id : displayName;
    }

    /** May someone join at THIS moment? (no run, ended, or live + closed → no) */
    public boolean acceptsJoins() {
        if (run == null) {
            return false;
        }
        // The switch covers every state: countdown always admits, live admits only when
        // joinDuringLive is set, and ended never does.
        return switch (run.state) {
            case COUNTDOWN -> true;
            case LIVE -> joinDuringLive;
            case ENDED -> false;
        };
    }

    public boolean isFull() {
        // A cap of 0 means unbounded. Without a run the contest is never full. With a cap of 4 it
        // is full once the roster reaches 4.
        return run != null && maxPlayers > 0 && run.roster.size() >= maxPlayers;
    }

    /** Can anyone join this at all? */
    public boolean isJoinable() {
        // With no countdown and live joins closed, no moment of a run ever accepts joins.
        return countdownTicks > 0 || joinDuringLive;
    }

    // --- persistence ---

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putString("Id", id);
        // A null name is stored as "". On load it reads back as "", which label() treats the same
        // way.
        tag.putString("DisplayName", displayName == null ? "" : displayName);
        tag.putInt("DurationTicks", durationTicks);
        tag.putString("Metric", metric);
        tag.putString("Dir", dir.getSerializedName());
        tag.putInt("MaxPlayers", maxPlayers);
        tag.putInt("CountdownTicks", countdownTicks);
        tag.putBoolean("JoinDuringLive", joinDuringLive);
        // The Run key is written only when a run exists. Otherwise load leaves run null.
        if (run != null) {
            tag.put("Run", run.save());
        }
        return tag;
    }

    public static Contest load(CompoundTag tag) {
        Contest contest = new Contest(tag.getString("Id"), tag.getString("DisplayName"));
        contest.durationTicks = tag.getInt("DurationTicks");
        // A missing Metric keeps DEFAULT_METRIC.
        if (tag.contains("Metric")) {
            contest.metric = tag.getString("Metric");
        }
        // A missing or unrecognised Dir name keeps the default MAX.
        Dir dir = Dir.byName(tag.getString("Dir"));
        if (dir != null) {
            contest.dir = dir;
        }
        // Missing integer keys read as 0, giving an unbounded roster and no countdown.
        contest.maxPlayers = tag.getInt("MaxPlayers");
        contest.countdownTicks = tag.getInt("CountdownTicks");
        // A missing flag loads as true, matching the field's default.
        contest.joinDuringLive = !tag.contains("JoinDuringLive") || tag.getBoolean("JoinDuringLive");
        if (tag.contains("Run")) {
            contest.run = Run.load(tag.getCompound("Run"));
        }
        return contest;
    }
}
