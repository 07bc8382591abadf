/*
 * Holds, per player UUID, a map from group id to a stored inventory tag, plus at most one pending
 * handoff record per player, in a single SavedData instance on the overworld. Each mutating method
 * marks the data dirty only when it changes something, and flush forces the overworld data storage
 * to write immediately. save writes two lists, Players and Pending, and load rebuilds both maps
 * from them. No player is kept with an empty group map, either after a removal or after loading.
 */
package com.vallaren.ulicraftmod.diminv;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

import org.jetbrains.annotations.Nullable;

/**
 * Per-player, per-group inventory stashes plus in-flight crash-window records.
 * Stored on the overworld's data storage as one file.
 *
 * <p>Inventories are stored as opaque {@link CompoundTag}s.
 *
 * <p>Every access path mutates via the {@code public} methods below so
 * {@link #setDirty()} is never missed (the mutable maps are otherwise private).
 */
public final class DimInvData extends SavedData {

    public static final String FILE_ID = "ulicraftmod_diminv";

    /**
     * No data-fix type is supplied (the null argument), so the stored tag is handed to load as
     * read.
     */
    private static final Factory<DimInvData> FACTORY =
            new Factory<>(DimInvData::new, DimInvData::load, null);

    /**
     * The outer key is the player UUID; the inner key is the group id string.
     */
    private final Map<UUID, Map<String, CompoundTag>> stashes = new HashMap<>();
    /**
     * At most one staged handoff per player; a later putPending replaces the earlier record.
     */
    private final Map<UUID, Pending> pending = new HashMap<>();

    /** A stash handoff staged across a potential relog; see {@link DimInvManager}. */
    public record Pending(String fromGroup, String toGroup, CompoundTag capturedFromInv, CompoundTag targetInv) {}

    public static DimInvData get(ServerLevel level) {
        // Always resolves through the overworld regardless of which level is passed, so every
        // dimension shares one instance. computeIfAbsent loads the file on first use or creates an
        // empty instance.
        return level.getServer().overworld().getDataStorage().computeIfAbsent(FACTORY, FILE_ID);
    }

    /** Flushes the data storage immediately so pending records survive a crash. */
    public static void flush(ServerLevel anyLevel) {
        // Saves the overworld's data storage right away rather than waiting for the next world
        // save.
        anyLevel.getServer().overworld().getDataStorage().save();
    }

    // -------------------------------------------------------------------------------------------
    // Stashes
    // -------------------------------------------------------------------------------------------

    /** The stored inventory for a group, or null when the player has no stash there. */
    @Nullable
    public CompoundTag stash(UUID player, String groupId) {
        Map<String, CompoundTag> byGroup = stashes.get(player);
        // Returns null both when the player has no stashes at all and when only this group is
        // missing.
        return byGroup == null ? null : byGroup.get(groupId);
    }

    /** Stores (overwriting) a group's inventory. */
    public void putStash(UUID player, String groupId, CompoundTag inventory) {
        // The given tag is stored as is and replaces any earlier stash for that group.
        stashes.computeIfAbsent(player, k -> new HashMap<>()).put(groupId, inventory);
        setDirty();
    }

    /** Drops one group's stash (no-op when absent). */
    public void removeStash(UUID player, String groupId) {
        Map<String, CompoundTag> byGroup = stashes.get(player);
        // setDirty runs only when a stash was actually removed.
        if (byGroup != null && byGroup.remove(groupId) != null) {
            // Removing an emptied inner map keeps the rule that no player maps to an empty group
            // map, which load also enforces.
            if (byGroup.isEmpty()) {
                stashes.remove(player);
            }
            setDirty();
        }
    }

    /** Group ids this player has any stored inventory for. */
    public Set<String> groupsWithStash(UUID player) {
        Map<String, CompoundTag> byGroup = stashes.get(player);
        // Returns an immutable snapshot, so callers cannot change the stored keys through it, and
        // later puts leave the returned set unchanged.
        return byGroup == null ? Set.of() : Set.copyOf(byGroup.keySet());
    }

    // -------------------------------------------------------------------------------------------
    // Pending (crash window)
    // -------------------------------------------------------------------------------------------

    @Nullable
    public Pending pending(UUID player) {
        return pending.get(player);
    }

    public void putPending(UUID player, Pending value) {
        pending.put(player, value);
        setDirty();
    }

    public void clearPending(UUID player) {
        // Only an actual removal marks the data dirty.
        if (pending.remove(player) != null) {
            setDirty();
        }
    }

    // -------------------------------------------------------------------------------------------
    // Persistence
    // -------------------------------------------------------------------------------------------

    @Override
    public CompoundTag save(CompoundTag root, HolderLookup.Provider lookupProvider) {
        // Players is a list of {Uuid, Stashes}, where Stashes maps each group id to its inventory
        // tag. For example, a player with nether and end stashes gives one entry whose Stashes
        // holds those two keys.
        ListTag players = new ListTag();
        stashes.forEach((uuid, byGroup) -> {
            CompoundTag entry = new CompoundTag();
            entry.putUUID("Uuid", uuid);
            CompoundTag groupsTag = new CompoundTag();
            byGroup.forEach(groupsTag::put);
            entry.put("Stashes", groupsTag);
            players.add(entry);
        });
        root.put("Players", players);

        ListTag pendingList = new ListTag();
        pending.forEach((uuid, record) -> {
            CompoundTag entry = new CompoundTag();
            entry.putUUID("Uuid", uuid);
            entry.putString("From", record.fromGroup());
            entry.putString("To", record.toGroup());
            entry.put("Captured", record.capturedFromInv());
            entry.put("Target", record.targetInv());
            pendingList.add(entry);
        });
        // Both lists are written even when they are empty.
        root.put("Pending", pendingList);
        return root;
    }

    public static DimInvData load(CompoundTag root, HolderLookup.Provider lookupProvider) {
        DimInvData data = new DimInvData();

        // getList returns an empty list when the key is missing or holds another element type, so
        // a file without this list loads as empty data.
        ListTag players = root.getList("Players", Tag.TAG_COMPOUND);
        for (int i = 0; i < players.size(); i++) {
            CompoundTag entry = players.getCompound(i);
            UUID uuid = entry.getUUID("Uuid");
            CompoundTag groupsTag = entry.getCompound("Stashes");
            Map<String, CompoundTag> byGroup = new HashMap<>();
            for (String groupId : groupsTag.getAllKeys()) {
                byGroup.put(groupId, groupsTag.getCompound(groupId));
            }
            // Players with no stashes are dropped, matching the rule kept by removeStash.
            if (!byGroup.isEmpty()) {
                data.stashes.put(uuid, byGroup);
            }
        }

        ListTag pendingList = root.getList("Pending", Tag.TAG_COMPOUND);
        for (int i = 0; i < pendingList.size(); i++) {
            CompoundTag entry = pendingList.getCompound(i);
            // Missing fields fall back to the tag defaults: an empty string for From and To, and
            // an empty compound for Captured and Target.
            data.pending.put(entry.getUUID("Uuid"), new Pending(
                    entry.getString("From"), entry.getString("To"),
                    entry.getCompound("Captured"), entry.getCompound("Target")));
        }
        return data;
    }
}
