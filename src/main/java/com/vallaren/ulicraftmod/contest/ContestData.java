/*
 * Holds every contest definition in one saved-data object kept in the overworld's storage, so all
 * dimensions share it. Contests are keyed by id in insertion order. `save` writes them as a list
 * in that order, and `load` rebuilds the map from each saved contest's own id. Changes are
 * recorded through `setDirty`, which also flags the export.
 */
package com.vallaren.ulicraftmod.contest;

import com.vallaren.ulicraftmod.uligames.UligamesExport;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

import org.jetbrains.annotations.Nullable;

public class ContestData extends SavedData {
    public static final String FILE_ID = "ulicraftmod_contests";
    /**
     * New data comes from the constructor and saved data from `load`. The third argument is null.
     */
    private static final Factory<ContestData> FACTORY =
            new Factory<>(ContestData::new, ContestData::load, null);

    /**
     * Public and mutable, so code that changes a contest in place must call `setDirty` itself, as
     * the `set` command does.
     */
    public final Map<String, Contest> contests = new LinkedHashMap<>();

    public static ContestData get(ServerLevel level) {
        return get(level.getServer());
    }

    public static ContestData get(MinecraftServer server) {
        // Creates the data on first access and returns that same instance on later calls.
        return server.overworld().getDataStorage().computeIfAbsent(FACTORY, FILE_ID);
    }

    @Nullable
    public Contest contest(String id) {
        return contests.get(id);
    }

    @Nullable
    public Contest create(String id, String displayName) {
        // A duplicate id returns null without replacing the existing contest.
        if (contests.containsKey(id)) {
            return null;
        }
        Contest contest = new Contest(id, displayName);
        contests.put(id, contest);
        setDirty();
        return contest;
    }

    /** Removes the definition; its board is kept. */
    public boolean delete(String id) {
        // An unknown id returns false and does not mark anything dirty.
        if (contests.remove(id) == null) {
            return false;
        }
        setDirty();
        return true;
    }

    @Override
    public void setDirty() {
        super.setDirty();
        // Flags the export on every change, together with the normal save flag.
        UligamesExport.markDirty();
    }

    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        for (Contest contest : contests.values()) {
            list.add(contest.save());
        }
        tag.put("Contests", list);
        return tag;
    }

    public static ContestData load(CompoundTag tag, HolderLookup.Provider registries) {
        ContestData data = new ContestData();
        // A missing or empty list yields an empty map.
        ListTag list = tag.getList("Contests", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            Contest contest = Contest.load(list.getCompound(i));
            // If two saved entries share an id, the later one replaces the earlier.
            data.contests.put(contest.id, contest);
        }
        return data;
    }
}
