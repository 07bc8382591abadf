package com.vallaren.ulicraftmod.pvparena;

import com.vallaren.ulicraftmod.pvparena.mode.ArenaMode;
import com.vallaren.ulicraftmod.pvparena.mode.ArenaModes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeSet;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * One arena: where it plays, what it plays with, and whether it is
 * playable at all. An arena has no game-type of its own - the mode does.
 *
 * Enabling is a separate switch: a disabled arena keeps all of its
 * settings and markers.
 */
public class Arena {

    /**
     * ArenaData keys its map by this name, so it is fixed for the arena's lifetime.
     */
    public final String name;

    /** The world the region and every marker live in. Null until the region is set. */
    @Nullable
    public ResourceKey<Level> dimension;

    /** The box the fight happens in - markers may not lie outside it. */
    @Nullable
    public AABB region;

    // -- Markers --------------------------------------------------------
    //
    // Flat, name-addressed positions. Mode types layer structure on top
    // of this; the store stays dumb. An insertion-ordered map so listings
    // read the way the author built them.

    private final Map<String, List<Marker>> markers = new LinkedHashMap<>();

    /** Where players return to. */
    @Nullable
    public Lobby lobby;

    /** Which mode runs here; resolves against the live pvparena registry. */
    @Nullable
    public ResourceLocation mode;

    /** The kit names allowed here; empty means every kit that exists. */
    public final List<String> allowedKits = new ArrayList<>();

    /** A disabled arena is remembered in full but can never be played. */
    public boolean enabled;

    /** The lobby's world, position and facing. */
    public record Lobby(ResourceKey<Level> dimension, Vec3 pos, float yaw) {

        public CompoundTag save() {
            CompoundTag tag = new CompoundTag();
            // Lobby.load depends on this key. If it is absent or unparseable, the whole lobby
            // loads as null.
            tag.putString("Dimension", dimension.location().toString());
            tag.putDouble("X", pos.x);
            tag.putDouble("Y", pos.y);
            tag.putDouble("Z", pos.z);
            tag.putFloat("Yaw", yaw);
            return tag;
        }

        @Nullable
        public static Lobby load(CompoundTag tag) {
            // A lobby without a readable dimension is dropped, and problems() then reports "no
            // lobby set".
            ResourceKey<Level> dim = readDimension(tag.getString("Dimension"));
            if (dim == null) {
                return null;
            }
            return new Lobby(dim,
                    new Vec3(tag.getDouble("X"), tag.getDouble("Y"), tag.getDouble("Z")),
                    tag.getFloat("Yaw"));
        }
    }

    /** A fresh arena starts enabled. */
    public Arena(String name) {
        this.name = name;
        this.enabled = true;
    }

    /** Every marker, by name; the views cannot be emptied by mutation. */
    public Map<String, List<Marker>> markers() {
        Map<String, List<Marker>> view = new LinkedHashMap<>();
        // The outer map is a copy, so sets added later do not appear in it. Each list is a
        // read-only view over the live list, so markers added later to an existing set do show
        // through.
        markers.forEach((name, list) -> view.put(name, Collections.unmodifiableList(list)));
        return Collections.unmodifiableMap(view);
    }

    /** One marker set in full - empty when it was never recorded. */
    public List<Marker> markers(String name) {
        // A name that was never recorded gets an empty list, not null.
        return Collections.unmodifiableList(markers.getOrDefault(name, List.of()));
    }

    /**
     * Records one more marker under the given name.
     *
     * Returns null on success, or a message when the arena has no region
     * yet, the writer is in another world than the region's, or the
     * marker lies outside the region.
     */
    @Nullable
    public String addMarker(ResourceKey<Level> there, String name, Marker marker) {
        // This check comes first, because the dimension comparison below needs a non-null
        // dimension.
        if (region == null || dimension == null) {
            return "arena `" + this.name + "` has no region yet";
        }
        if (!dimension.equals(there)) {
            return "arena `" + this.name + "` is in " + dimension.location()
                    + ", not " + there.location();
        }
        if (!marker.within(region)) {
            return "that marker lies outside the region of `" + this.name + "`";
        }
        // Nothing deduplicates here: recording the same marker twice stores two entries.
        markers.computeIfAbsent(name, n -> new ArrayList<>()).add(marker);
        return null;
    }

    /** A marker found by a click - its name, its 1-based place in that set, and the marker itself. */
    public record MarkerRef(String key, int index, Marker marker) {}

    /**
     * The marker under the clicked block, or null.
     *
     * Box markers answer by containing the block's centre, point markers
     * by standing in the block above the clicked one. When several box
     * markers match, the SMALLEST one wins; on equal volumes the first
     * one found is kept.
     */
    @Nullable
    public MarkerRef markerAt(BlockPos clicked) {
        // Box markers are tested against the clicked block's centre. Point markers are tested
        // against the block above it, so clicking the floor a point stands on selects that point.
        Vec3 centre = Vec3.atCenterOf(clicked);
        BlockPos block = clicked.above();
        MarkerRef best = null;
        for (Map.Entry<String, List<Marker>> set : markers.entrySet()) {
            List<Marker> list = set.getValue();
            for (int i = 0; i < list.size(); i++) {
                Marker marker = list.get(i);
                if (covers(marker, centre, block)
                        && (best == null || volume(marker) < volume(best.marker()))) {
                    // The position is 1-based, the same numbering removeMarker expects.
                    best = new MarkerRef(set.getKey(), i + 1, marker);
                }
            }
        }
        return best;
    }

    private static boolean covers(Marker marker, Vec3 centre, BlockPos block) {
        // BlockPos.containing floors each coordinate. For example, (3.7, 64.0, -0.2) falls in
        // block (3, 64, -1).
        return marker.isBox()
                ? marker.box().contains(centre)
                : BlockPos.containing(marker.pos()).equals(block);
    }

    private static double volume(Marker marker) {
        AABB box = marker.box();
        // A marker with no box has volume 0. A box from (0,0,0) to (2,3,4) has volume 24.
        return box == null ? 0 : box.getXsize() * box.getYsize() * box.getZsize();
    }

    /**
     * Replaces the region, refusing it if any marker falls outside.
     *
     * Every marker is checked before anything changes, so a refused
     * resize leaves the arena as it was. Markers may not follow the
     * region to another dimension either; remove them first.
     */
    @Nullable
    public String setRegion(ResourceKey<Level> there, AABB newRegion) {
        // The dimension lock applies only while markers exist. An arena without markers, or one
        // without a dimension yet, may move anywhere.
        if (!markers.isEmpty() && dimension != null && !dimension.equals(there)) {
            return "arena `" + name + "` has markers in " + dimension.location()
                    + "; remove them before moving it to " + there.location();
        }
        List<String> stranded = new ArrayList<>();
        // Every stranded marker is collected before refusing, so one message names them all.
        markers.forEach((marker, list) -> {
            for (int i = 0; i < list.size(); i++) {
                if (!list.get(i).within(newRegion)) {
                    stranded.add(marker + " #" + (i + 1));
                }
            }
        });
        if (!stranded.isEmpty()) {
            return "that region would leave these markers outside it: " + String.join(", ", stranded);
        }
        // Both fields are assigned only after every check passes, so a refusal leaves the arena
        // unchanged.
        this.dimension = there;
        this.region = newRegion;
        return null;
    }

    /** Drops one marker by 1-based position; false when no such one was set. */
    public boolean removeMarker(String name, int position) {
        List<Marker> list = markers.get(name);
        if (list == null || position < 1 || position > list.size()) {
            return false;
        }
        // Later markers in the set move down one place. Position 3 becomes position 2.
        list.remove(position - 1);
        // Emptied sets are removed, so the map never holds an empty list and save never writes
        // one.
        if (list.isEmpty()) {
            markers.remove(name);
        }
        return true;
    }

    /** Drops a whole marker set; how many markers went with it. */
    public int removeMarkers(String name) {
        List<Marker> list = markers.remove(name);
        return list == null ? 0 : list.size();
    }

    /** The chosen mode, if the id still names a registered one. */
    public Optional<ArenaMode> resolveMode(RegistryAccess registries) {
        // A null mode id resolves to empty without consulting the registry.
        return mode == null ? Optional.empty() : ArenaModes.get(registries, mode);
    }

    /**
     * The kits players in this arena may pick from, sorted.
     *
     * An empty allow-list means every kit in the library; otherwise it is
     * the allowed kits that still exist in the library, which may be empty.
     */
    public List<String> usableKits(Set<String> library) {
        if (allowedKits.isEmpty()) {
            // Sorted so listings do not depend on the order of the library set.
            return library.stream().sorted().toList();
        }
        // Allowed names that are no longer in the library are dropped here but stay in
        // allowedKits.
        return allowedKits.stream().filter(library::contains).sorted().toList();
    }

    /** Whether nothing is missing - see {@link #problems}. */
    public boolean isReady(RegistryAccess registries, Set<String> kitLibrary) {
        return problems(registries, kitLibrary).isEmpty();
    }

    /**
     * What is still missing before this arena may be played; empty when
     * it is ready.
     */
    public List<String> problems(RegistryAccess registries, Set<String> kitLibrary) {
        List<String> out = new ArrayList<>();
        if (region == null || dimension == null) {
            out.add("no region set — use /pvparena arena setregion");
        }
        if (lobby == null) {
            out.add("no lobby set — stand where players should return and use /pvparena arena setlobby");
        }
        // This stays empty when the mode is unset or unknown. The mode-specific checks below then
        // add nothing beyond the mode error itself.
        Optional<ArenaMode> resolved = Optional.empty();
        if (mode == null) {
            out.add("no mode set — use /pvparena arena setmode");
        } else {
            resolved = ArenaModes.get(registries, mode);
            if (resolved.isEmpty()) {
                out.add("unknown mode `" + mode + "`");
            }
        }
        // When the mode resolves, its required markers and its own
        // checks are added too.
        resolved.ifPresent(mode -> {
            // The TreeSet sorts and deduplicates the required names, so the report order is
            // stable.
            for (String name : new TreeSet<>(mode.type().requiredMarkers())) {
                if (markers(name).isEmpty()) {
                    out.add("missing marker `" + name + "`");
                }
            }
        });
        resolved.ifPresent(mode -> out.addAll(mode.type().behaviour().markerProblems(this)));
        // Every marker must lie inside the region.
        if (region != null) {
            markers.forEach((name, list) -> {
                for (int i = 0; i < list.size(); i++) {
                    if (!list.get(i).within(region)) {
                        out.add("marker `" + name + "` #" + (i + 1) + " lies outside the region");
                    }
                }
            });
        }
        if (usableKits(kitLibrary).isEmpty()) {
            // The message depends on why the list is empty: no kits at all, or none of the allowed
            // ones left.
            out.add(allowedKits.isEmpty()
                    ? "no kits exist — create one with /pvparena arenakit create"
                    : "none of its allowed kits still exist: " + String.join(", ", allowedKits));
        }
        return out;
    }

    /** Whether a world position is inside this arena. */
    public boolean containsPos(ResourceKey<Level> there, Vec3 pos) {
        // AABB.contains includes the min face and excludes the max face. A null region or
        // dimension means no position is inside.
        return region != null && dimension != null && dimension.equals(there) && region.contains(pos);
    }

    // -- Persistence --------------------------------------------------

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putString("Name", name);
        // Absent fields are simply not written. load reads a missing string key as "", which
        // readDimension turns into null.
        if (dimension != null) {
            tag.putString("Dimension", dimension.location().toString());
        }
        if (region != null) {
            tag.put("Region", saveBox(region));
        }
        if (lobby != null) {
            tag.put("Lobby", lobby.save());
        }
        if (mode != null) {
            tag.putString("Mode", mode.toString());
        }
        ListTag markerTags = new ListTag();
        markers.forEach((name, list) -> {
            CompoundTag entry = new CompoundTag();
            entry.putString("Key", name);
            ListTag positions = new ListTag();
            for (Marker marker : list) {
                positions.add(marker.save());
            }
            entry.put("Entries", positions);
            markerTags.add(entry);
        });
        tag.put("Markers", markerTags);
        ListTag kitTags = new ListTag();
        for (String kit : allowedKits) {
            kitTags.add(StringTag.valueOf(kit));
        }
        tag.put("AllowedKits", kitTags);
        tag.putBoolean("Enabled", enabled);
        return tag;
    }

    public static Arena load(CompoundTag tag) {
        Arena arena = new Arena(tag.getString("Name"));
        arena.dimension = readDimension(tag.getString("Dimension"));
        if (tag.contains("Region")) {
            arena.region = loadBox(tag.getCompound("Region"));
        }
        if (tag.contains("Lobby")) {
            arena.lobby = Lobby.load(tag.getCompound("Lobby"));
        }
        if (tag.contains("Mode")) {
            // An unparseable id loads as null, and problems() then reports "no mode set".
            arena.mode = ResourceLocation.tryParse(tag.getString("Mode"));
        }
        ListTag markerTags = tag.getList("Markers", Tag.TAG_COMPOUND);
        for (int i = 0; i < markerTags.size(); i++) {
            CompoundTag entry = markerTags.getCompound(i);
            ListTag saved = entry.getList("Entries", Tag.TAG_COMPOUND);
            List<Marker> list = new ArrayList<>();
            for (int j = 0; j < saved.size(); j++) {
                list.add(Marker.load(saved.getCompound(j)));
            }
            // Empty sets are skipped, which keeps the rule that every stored set has at least one
            // marker.
            if (!list.isEmpty()) {
                arena.markers.put(entry.getString("Key"), list);
            }
        }
        ListTag kitTags = tag.getList("AllowedKits", Tag.TAG_STRING);
        for (int i = 0; i < kitTags.size(); i++) {
            arena.allowedKits.add(kitTags.getString(i));
        }
        // A missing flag means the arena is enabled.
        arena.enabled = !tag.contains("Enabled") || tag.getBoolean("Enabled");
        return arena;
    }

    @Nullable
    private static ResourceKey<Level> readDimension(String raw) {
        // A missing NBT string reads back as "", so empty means "not set".
        if (raw.isEmpty()) {
            return null;
        }
        ResourceLocation id = ResourceLocation.tryParse(raw);
        // tryParse yields null for a malformed id, and that dimension then loads as unset.
        return id == null ? null : ResourceKey.create(Registries.DIMENSION, id);
    }

    private static CompoundTag saveBox(AABB box) {
        CompoundTag tag = new CompoundTag();
        tag.putDouble("MinX", box.minX);
        tag.putDouble("MinY", box.minY);
        tag.putDouble("MinZ", box.minZ);
        tag.putDouble("MaxX", box.maxX);
        tag.putDouble("MaxY", box.maxY);
        tag.putDouble("MaxZ", box.maxZ);
        return tag;
    }

    private static AABB loadBox(CompoundTag tag) {
        return new AABB(
                tag.getDouble("MinX"), tag.getDouble("MinY"), tag.getDouble("MinZ"),
                tag.getDouble("MaxX"), tag.getDouble("MaxY"), tag.getDouble("MaxZ"));
    }
}
