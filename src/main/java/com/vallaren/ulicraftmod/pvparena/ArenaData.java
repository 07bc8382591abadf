package com.vallaren.ulicraftmod.pvparena;

import com.vallaren.ulicraftmod.uligames.UligamesExport;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

import org.jetbrains.annotations.Nullable;

/**
 * The whole pvparena state of a world: arenas, kits, and the preferences
 * players made for them - one overworld-rooted save, so the dimension a
 * command was typed in never splits the store.
 */
public class ArenaData extends SavedData {

    public static final String FILE_ID = "ulicraftmod_pvparena";

    /**
     * No data-fix type is given, so the tag is loaded exactly as it was written.
     */
    private static final Factory<ArenaData> FACTORY =
            new Factory<>(ArenaData::new, ArenaData::load, null);

    public final Map<String, Arena> arenas = new HashMap<>();
    public final Map<String, Kit> kits = new HashMap<>();

    /** Each player's last-picked kit; players without one are absent. */
    public final Map<UUID, String> preferredKits = new HashMap<>();

    /**
     * Inventory snapshots awaiting their owner, saved with the world so
     * they survive a restart until the restore finishes and clears them.
     */
    private final Map<UUID, CompoundTag> pendingRestores = new HashMap<>();

    public static ArenaData get(ServerLevel level) {
        // This is always resolved through the overworld, so calls from any dimension share one
        // instance and one file.
        return level.getServer().overworld().getDataStorage()
                .computeIfAbsent(FACTORY, FILE_ID);
    }

    /** Every change also marks the Uligames export dirty. */
    @Override
    public void setDirty() {
        // Every mutation below goes through here, so preferences and pending restores also mark
        // the export dirty.
        super.setDirty();
        UligamesExport.markDirty();
    }

    // -- Arenas --------------------------------------------------------

    @Nullable
    public Arena arena(String name) {
        return arenas.get(name);
    }

    /**
     * Registers a new arena; null when the name is taken - a duplicate
     * is a mistake to report, never to overwrite.
     */
    @Nullable
    public Arena createArena(String name) {
        if (arenas.containsKey(name)) {
            return null;
        }
        Arena arena = new Arena(name);
        arenas.put(name, arena);
        setDirty();
        return arena;
    }

    /** Forgets an arena; false when it was not known. */
    public boolean removeArena(String name) {
        // Only a real removal marks the data dirty.
        boolean existed = arenas.remove(name) != null;
        if (existed) {
            setDirty();
        }
        return existed;
    }

    /** Everything still missing before the arena may be played, checked against the current kits. */
    public List<String> arenaProblems(Arena arena, RegistryAccess registries) {
        // Passes the live kit names, so a deleted kit is noticed immediately.
        return arena.problems(registries, kits.keySet());
    }

    /** Whether the arena is ready, checked against the current kits. */
    public boolean isArenaReady(Arena arena, RegistryAccess registries) {
        return arena.isReady(registries, kits.keySet());
    }

    // -- Kits ----------------------------------------------------------

    @Nullable
    public Kit kit(String name) {
        return kits.get(name);
    }

    public void putKit(Kit kit) {
        // A kit with an existing name replaces the old one.
        kits.put(kit.name, kit);
        setDirty();
    }

    /**
     * Deletes a kit by name. Arenas that allowed it keep the name in
     * their list; it is simply no longer usable there.
     */
    public boolean deleteKit(String name) {
        boolean removed = kits.remove(name) != null;
        if (removed) {
            setDirty();
        }
        return removed;
    }

    // -- Preferences ---------------------------------------------------

    /** The player's last-picked kit, or empty (kitless preference). */
    public String preferredKit(UUID uuid) {
        // "" is the only form the kitless preference takes. setPreferredKit removes the entry
        // rather than storing "".
        return preferredKits.getOrDefault(uuid, "");
    }

    public void setPreferredKit(UUID uuid, String kitName) {
        if (kitName.isEmpty()) {
            preferredKits.remove(uuid);
        } else {
            preferredKits.put(uuid, kitName);
        }
        // Marks dirty even when nothing was stored or removed.
        setDirty();
    }

    // -- Pending restores ------------------------------------------------

    /** The snapshot waiting for this player, if any. */
    @Nullable
    public CompoundTag pendingRestore(UUID uuid) {
        return pendingRestores.get(uuid);
    }

    /** Stashes an inventory snapshot for the player. */
    public void putPendingRestore(UUID uuid, CompoundTag snapshot) {
        // A newer snapshot for the same player replaces the earlier one.
        pendingRestores.put(uuid, snapshot);
        setDirty();
    }

    /** The restore finished - the saved copy is no longer needed. */
    public void clearPendingRestore(UUID uuid) {
        // Clearing a player with no snapshot leaves the data clean.
        if (pendingRestores.remove(uuid) != null) {
            setDirty();
        }
    }

    // -- Persistence ---------------------------------------------------

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag arenaTags = new ListTag();
        // HashMap order, so the order of entries in the save carries no meaning.
        for (Arena arena : arenas.values()) {
            arenaTags.add(arena.save());
        }
        tag.put("Arenas", arenaTags);

        ListTag kitTags = new ListTag();
        for (Kit kit : kits.values()) {
            kitTags.add(kit.save(registries));
        }
        tag.put("Kits", kitTags);

        ListTag prefTags = new ListTag();
        preferredKits.forEach((uuid, kitName) -> {
            CompoundTag entry = new CompoundTag();
            entry.putUUID("Uuid", uuid);
            entry.putString("Kit", kitName);
            prefTags.add(entry);
        });
        tag.put("PreferredKits", prefTags);

        ListTag restoreTags = new ListTag();
        pendingRestores.forEach((uuid, snapshot) -> {
            CompoundTag entry = new CompoundTag();
            entry.putUUID("Uuid", uuid);
            entry.put("Snapshot", snapshot);
            restoreTags.add(entry);
        });
        tag.put("PendingRestores", restoreTags);
        return tag;
    }

    public static ArenaData load(CompoundTag tag, HolderLookup.Provider registries) {
        ArenaData data = new ArenaData();
        ListTag arenaTags = tag.getList("Arenas", Tag.TAG_COMPOUND);
        for (int i = 0; i < arenaTags.size(); i++) {
            Arena arena = Arena.load(arenaTags.getCompound(i));
            // If two saved arenas share a name, the later one replaces the earlier.
            data.arenas.put(arena.name, arena);
        }
        ListTag kitTags = tag.getList("Kits", Tag.TAG_COMPOUND);
        for (int i = 0; i < kitTags.size(); i++) {
            Kit kit = Kit.load(kitTags.getCompound(i), registries);
            data.kits.put(kit.name, kit);
        }
        ListTag prefTags = tag.getList("PreferredKits", Tag.TAG_COMPOUND);
        for (int i = 0; i < prefTags.size(); i++) {
            CompoundTag entry = prefTags.getCompound(i);
            data.preferredKits.put(entry.getUUID("Uuid"), entry.getString("Kit"));
        }
        ListTag restoreTags = tag.getList("PendingRestores", Tag.TAG_COMPOUND);
        for (int i = 0; i < restoreTags.size(); i++) {
            CompoundTag entry = restoreTags.getCompound(i);
            // Each snapshot is restored exactly as saved, to be cleared once the restore finishes.
            data.pendingRestores.put(entry.getUUID("Uuid"), entry.getCompound("Snapshot"));
        }
        return data;
    }
}
