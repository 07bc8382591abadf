package com.vallaren.ulicraftmod.uligames;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;

import org.jetbrains.annotations.Nullable;

/**
 * One leaderboard: a metric, and the entries against it.
 *
 * <p>Two halves: best ever and best this season. A new season wipes the second half and
 * touches nothing else.</p>
 */
public class Board {
    public static final String TIME_TICKS = "time_ticks";
    public final String metricId;
    public final Dir dir;

    public Board(final String metricId, final Dir dir) {
        this.metricId = metricId;
        this.dir = dir;
    }

    /**
     * Each list holds at most one entry per player UUID, because replaceIfBetter replaces in place
     * before it appends.
     */
    public final List<Entry> alltime = new ArrayList<>();
    public final List<Entry> season = new ArrayList<>();

    /**
     * What a player can find out from having submitted a score, including the previous best.
     */
    public record Submission(boolean improved, long previousBest, boolean firstTime, boolean seasonImproved) {
    }

    /**
     * Keep {@code value} for the player <em>only if it beats what is already there</em>, in
     * both halves.
     */
    public Submission submit(final UUID uuid, final String name, final long value, final long tick) {
        // Read before submitting, because replaceIfBetter overwrites the entry and the old value
        // would be lost.
        final Entry before = find(alltime, uuid);
        final boolean improved = replaceIfBetter(alltime, uuid, name, value, tick);
        // The halves are judged separately, so after a wipe a score can improve the season without
        // beating the all-time best.
        final boolean seasonImproved = replaceIfBetter(season, uuid, name, value, tick);
        // A first score has no previous best; -1 stands for none.
        return new Submission(improved, before != null ? before.value() : -1, before == null, seasonImproved);
    }

    /**
     * Only the season half is cleared; all-time entries stay.
     */
    public void wipeSeason() {
        this.season.clear();
    }

    private boolean replaceIfBetter(final List<Entry> list, final UUID uuid, final String name,
                                    final long value, final long tick) {
        for (int i = 0; i < list.size(); i++) {
            if (!list.get(i).uuid().equals(uuid))
                continue;
            // A score that is not better leaves the stored name and tick unchanged as well.
            if (!dir.isBetter(value, list.get(i).value()))
                return false;
            list.set(i, new Entry(uuid, name, value, tick));
            return true;
        }
        // A player's first score always counts as an improvement; lists stay in arrival order,
        // unsorted.
        list.add(new Entry(uuid, name, value, tick));
        return true;
    }

    @Nullable
    private static Entry find(final List<Entry> list, final UUID uuid) {
        for (final Entry entry : list)
            if (entry.uuid().equals(uuid))
                return entry;
        return null;
    }

    public CompoundTag save() {
        final CompoundTag tag = new CompoundTag();
        tag.putString("Metric", metricId);
        tag.putString("Dir", dir.getSerializedName());
        tag.put("AllTime", saveList(alltime));
        tag.put("Season", saveList(season));
        return tag;
    }

    public static Board load(final CompoundTag tag) {
        final Dir dir = Dir.byName(tag.getString("Dir"));
        // An unknown or missing direction loads as MAX.
        final Board board = new Board(tag.getString("Metric"), dir != null ? dir : Dir.MAX);
        loadInto(tag.getList("AllTime", Tag.TAG_COMPOUND), board.alltime);
        loadInto(tag.getList("Season", Tag.TAG_COMPOUND), board.season);
        return board;
    }

    private static ListTag saveList(final List<Entry> list) {
        final ListTag tag = new ListTag();
        for (final Entry entry : list)
            tag.add(entry.save());
        return tag;
    }

    private static void loadInto(final ListTag tag, final List<Entry> list) {
        for (int i = 0; i < tag.size(); i++)
            list.add(Entry.load(tag.getCompound(i)));
    }
}
