/*
 * Immutable snapshot of one finished season: its number, end time, metric and standings. Its save
 * and load use matching keys, and the constructor copies the standings.
 */
package com.vallaren.ulicraftmod.uligames;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;

/** A retired season: its number, when it ended, its metric, and the standings at that point. */
public record SeasonArchive(int season, long endedAt, String metricId, List<Entry> standings) {

    public SeasonArchive {
        // List.copyOf makes an unmodifiable copy and rejects a null list or null entries, so later
        // changes to the caller's list do not alter the archive.
        standings = List.copyOf(standings);
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putInt("Season", season);
        tag.putLong("EndedAt", endedAt);
        tag.putString("Metric", metricId);
        ListTag list = new ListTag();
        for (Entry e : standings) list.add(e.save());
        tag.put("Standings", list);
        return tag;
    }

    public static SeasonArchive load(CompoundTag tag) {
        // Standings are restored in saved order, so the archived ranking is kept without
        // re-sorting.
        ListTag list = tag.getList("Standings", Tag.TAG_COMPOUND);
        List<Entry> standings = new ArrayList<>(list.size());
        for (int i = 0; i < list.size(); i++) standings.add(Entry.load(list.getCompound(i)));
        return new SeasonArchive(tag.getInt("Season"), tag.getLong("EndedAt"),
                tag.getString("Metric"), standings);
    }
}
