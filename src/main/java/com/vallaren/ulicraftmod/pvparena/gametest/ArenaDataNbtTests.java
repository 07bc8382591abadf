/*
 * Builds ArenaData in memory, saves it to a CompoundTag and loads it back through roundTrip, then
 * asserts each field reads back equal: arena region, lobby, mode id, allowed kits and markers; a
 * kit's item stacks with their components; kit preferences and stashed restore tags. Other tests
 * load empty or hand-built tags to pin the defaults for missing sections. One checks that a mode
 * id with no registry entry survives loading and is reported by problems rather than thrown on.
 * Each test takes its registry lookup from the test level, because save and load both need it.
 */
package com.vallaren.ulicraftmod.pvparena.gametest;

import com.vallaren.ulicraftmod.ModConstants;
import com.vallaren.ulicraftmod.pvparena.Arena;
import com.vallaren.ulicraftmod.pvparena.ArenaData;
import com.vallaren.ulicraftmod.pvparena.InventorySnapshot;
import com.vallaren.ulicraftmod.pvparena.Kit;
import com.vallaren.ulicraftmod.pvparena.Marker;
import com.vallaren.ulicraftmod.pvparena.Team;

import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * The saved data in {@link ArenaData} must read back exactly as it was
 * written.
 */
@GameTestHolder("ulicraftmod")
@PrefixGameTestTemplate(false)
public class ArenaDataNbtTests {

    @GameTest(template = "empty", batch = "pvparena")
    public static void arenaSurvivesTheRoundTrip(GameTestHelper helper) {
        // The same registry lookup is handed to both save and load inside roundTrip.
        HolderLookup.Provider registries = helper.getLevel().registryAccess();
        ArenaData data = new ArenaData();
        // A fresh ArenaData holds no arenas, so a null here cannot come from a name clash. The
        // edge-case tests show createArena answers a clash with null.
        Arena arena = data.createArena("round_trip");
        helper.assertTrue(arena != null, "createArena returned null for a fresh name");

        // The region is set before any marker, since addMarker refuses markers on an arena with no
        // region. setRegion returns null when it accepts.
        helper.assertTrue(arena.setRegion(Level.OVERWORLD, new AABB(0, 0, 0, 32, 16, 32)) == null,
                "setRegion refused a region with no markers to strand");
        // The lobby is placed in the Nether while the region is in the Overworld, so the round
        // trip must keep each dimension on its own field rather than sharing one.
        arena.lobby = new Arena.Lobby(Level.NETHER, new Vec3(1.5, 65, -2.5), 90f);
        arena.mode = ModConstants.asResource("duel_classic");
        arena.allowedKits.add("archer");

        // Two spawn points go under one key, tagged RED then BLUE. The later asserts on get(0) and
        // get(1) rely on the load keeping insertion order within a key.
        helper.assertTrue(arena.addMarker(Level.OVERWORLD, "spawn",
                Marker.point(new Vec3(4.5, 1, 4.5), 45f, Team.RED)) == null, "spawn marker refused");
        helper.assertTrue(arena.addMarker(Level.OVERWORLD, "spawn",
                Marker.point(new Vec3(27.5, 1, 27.5), -135f, Team.BLUE)) == null, "spawn marker refused");
        // The hill is a box with a null team, so the load must restore both the box shape and the
        // absence of a team tag.
        helper.assertTrue(arena.addMarker(Level.OVERWORLD, "hill",
                Marker.box(new AABB(12, 1, 12, 20, 5, 20), null)) == null, "hill marker refused");

        // Saves to NBT, loads a new ArenaData, and looks the arena up by the same name it was
        // created under.
        Arena loaded = roundTrip(helper, data, registries).arena("round_trip");
        helper.assertTrue(loaded != null, "the arena did not survive the round trip");
        helper.assertValueEqual(loaded.dimension, Level.OVERWORLD, "dimension");
        helper.assertValueEqual(loaded.region, new AABB(0, 0, 0, 32, 16, 32), "region");
        // The loaded lobby is compared with equals against the original instance, so its
        // dimension, position and the yaw of 90 must all match.
        helper.assertValueEqual(loaded.lobby, arena.lobby, "lobby");
        helper.assertValueEqual(loaded.mode, ModConstants.asResource("duel_classic"), "mode id");
        helper.assertValueEqual(loaded.allowedKits, List.of("archer"), "allowed kits");
        // enabled was never set on the source arena, so this checks that the default, true, is
        // written and read back.
        helper.assertTrue(loaded.enabled, "enabled");

        List<Marker> spawns = loaded.markers("spawn");
        helper.assertValueEqual(spawns.size(), 2, "spawn marker count");
        helper.assertValueEqual(spawns.get(0).pos(), new Vec3(4.5, 1, 4.5), "first spawn position");
        helper.assertValueEqual(spawns.get(0).yaw(), 45f, "first spawn yaw");
        helper.assertValueEqual(spawns.get(0).team(), Team.RED, "first spawn team");
        helper.assertValueEqual(spawns.get(1).team(), Team.BLUE, "second spawn team");

        List<Marker> hills = loaded.markers("hill");
        helper.assertValueEqual(hills.size(), 1, "hill marker count");
        helper.assertTrue(hills.get(0).isBox(), "the hill marker must still be a box");
        helper.assertValueEqual(hills.get(0).box(), new AABB(12, 1, 12, 20, 5, 20), "hill box");
        helper.assertTrue(hills.get(0).team() == null, "the hill marker must still be untagged");

        helper.succeed();
    }

    @GameTest(template = "empty", batch = "pvparena")
    public static void kitSurvivesTheRoundTripWithComponents(GameTestHelper helper) {
        HolderLookup.Provider registries = helper.getLevel().registryAccess();
        ArenaData data = new ArenaData();

        // The list is sized to TOTAL_SLOTS and filled with EMPTY so unset slots compare as empty.
        // Writing slot 39 for the helmet requires TOTAL_SLOTS to be at least 40, or set would
        // throw.
        NonNullList<ItemStack> slots = NonNullList.withSize(InventorySnapshot.TOTAL_SLOTS, ItemStack.EMPTY);
        // The decorated sword from the PvpArenaTests helpers is the stack that carries components
        // through the save.
        slots.set(0, PvpArenaTests.decoratedSword(helper.getLevel()));
        slots.set(1, new ItemStack(Items.ARROW, 64));
        slots.set(39, new ItemStack(Items.NETHERITE_HELMET));
        data.putKit(new Kit("archer", slots));

        // Only the kit's name is used to find it again; a null means the kit section did not load.
        Kit loaded = roundTrip(helper, data, registries).kit("archer");
        helper.assertTrue(loaded != null, "the kit did not survive the round trip");

        // Rather than comparing Kit fields, the test applies the loaded kit to a player and
        // snapshots the inventory. The comparison therefore covers what a player actually
        // receives, slot by slot.
        PvpArenaTests.withPlayer(helper, player -> {
            loaded.apply(player);
            PvpArenaTests.assertSameInventory(helper, slots, PvpArenaTests.snapshotOf(player),
                    "kit issued after a round trip");
        });
        helper.succeed();
    }

    @GameTest(template = "empty", batch = "pvparena")
    public static void preferencesAndPendingRestoresSurviveTheRoundTrip(GameTestHelper helper) {
        HolderLookup.Provider registries = helper.getLevel().registryAccess();
        ArenaData data = new ArenaData();
        // One id gets a preference but no stash and the other a stash but no preference, so each
        // cross-lookup below checks a miss.
        UUID player = UUID.randomUUID();
        data.setPreferredKit(player, "archer");

        UUID stashed = UUID.randomUUID();
        CompoundTag snapshot = new CompoundTag();
        // A single float is enough to show the stored tag comes back with its contents intact.
        snapshot.putFloat("Health", 11f);
        data.putPendingRestore(stashed, snapshot);

        ArenaData loaded = roundTrip(helper, data, registries);
        helper.assertValueEqual(loaded.preferredKit(player), "archer", "the kit preference did not survive the round trip");
        // A missing preference reads as an empty string, not as null.
        helper.assertValueEqual(loaded.preferredKit(stashed), "", "a player who never picked a kit must not gain one");
        CompoundTag restored = loaded.pendingRestore(stashed);
        helper.assertTrue(restored != null, "the pending restore did not survive the round trip");
        helper.assertValueEqual(restored.getFloat("Health"), 11f, "stashed health");
        helper.assertTrue(loaded.pendingRestore(player) == null, "a player with no stash must not gain one");
        helper.succeed();
    }

    @GameTest(template = "empty", batch = "pvparena")
    public static void missingTagsMeanDefaults(GameTestHelper helper) {
        HolderLookup.Provider registries = helper.getLevel().registryAccess();
        // A fresh world has none of these sections; loading must not throw and
        // must read as an empty registry, not as an error.
        ArenaData empty = ArenaData.load(new CompoundTag(), registries);
        helper.assertTrue(empty.arenas.isEmpty(), "arenas");
        helper.assertTrue(empty.kits.isEmpty(), "kits");
        helper.assertTrue(empty.preferredKits.isEmpty(), "preferred kits");

        // An arena tag with none of its fields must load with defaults.
        Arena bare = Arena.load(new CompoundTag());
        helper.assertTrue(bare.dimension == null, "a missing Dimension must read as none");
        helper.assertTrue(bare.region == null, "a missing Region must read as none");
        helper.assertTrue(bare.lobby == null, "a missing Lobby must read as none");
        helper.assertTrue(bare.mode == null, "a missing Mode must read as none");
        helper.assertTrue(bare.allowedKits.isEmpty(), "a missing AllowedKits must read as empty");
        helper.assertTrue(bare.markers().isEmpty(), "a missing Markers must read as empty");
        // enabled defaults to true even with no Enabled key, matching the created arena in the
        // first test.
        helper.assertTrue(bare.enabled, "a missing Enabled must read as enabled");

        // A Lobby tag with no Dimension is not a lobby - do not invent one.
        Arena withBrokenLobby = Arena.load(arenaTagWithEmptyLobby());
        helper.assertTrue(withBrokenLobby.lobby == null, "a Lobby tag with no Dimension must read as no lobby");

        // A marker with no Type reads as a point, not as an error.
        CompoundTag rawPoint = new CompoundTag();
        // Only X, Y and Z are written; the Type and Team keys are absent.
        rawPoint.putDouble("X", 1);
        rawPoint.putDouble("Y", 2);
        rawPoint.putDouble("Z", 3);
        Marker point = Marker.load(rawPoint);
        helper.assertFalse(point.isBox(), "a marker with no Type must load as a point");
        helper.assertTrue(point.team() == null, "a marker with no Team must load untagged");
        helper.assertValueEqual(point.pos(), new Vec3(1, 2, 3), "point position");
        helper.succeed();
    }

    /** An arena tag whose Lobby tag is empty, so it has no Dimension. */
    private static CompoundTag arenaTagWithEmptyLobby() {
        // Name is set but Lobby is an empty tag, so the lobby has no Dimension key to read.
        CompoundTag arena = new CompoundTag();
        arena.putString("Name", "broken_lobby");
        arena.put("Lobby", new CompoundTag());
        return arena;
    }

    @GameTest(template = "empty", batch = "pvparena")
    public static void anUnknownModeIdStillLoads(GameTestHelper helper) {
        HolderLookup.Provider registries = helper.getLevel().registryAccess();
        ArenaData data = new ArenaData();
        Arena arena = data.createArena("stale_mode");
        // A mode id with no datapack entry on this server.
        arena.mode = ResourceLocation.fromNamespaceAndPath("ulicraftmod", "deleted_by_the_admin");

        Arena loaded = roundTrip(helper, data, registries).arena("stale_mode");
        helper.assertTrue(loaded != null, "the arena did not survive the round trip");
        // The raw id comes back unchanged even though no registry entry matches it.
        helper.assertValueEqual(loaded.mode, arena.mode, "mode id");
        // resolveMode yields an empty result for the unknown id. The following check passes an
        // empty kit set and only looks for the unknown mode entry among whatever else problems
        // reports.
        helper.assertTrue(loaded.resolveMode(helper.getLevel().registryAccess()).isEmpty(),
                "a mode id with no datapack entry must resolve to nothing, not throw");
        helper.assertTrue(loaded.problems(helper.getLevel().registryAccess(), Set.of()).stream()
                        .anyMatch(problem -> problem.contains("unknown mode")),
                "arena info must report `unknown mode`");
        helper.succeed();
    }

    /** Saves the data to NBT and loads it back. */
    private static ArenaData roundTrip(GameTestHelper helper, ArenaData data, HolderLookup.Provider registries) {
        // The tag returned by save is passed straight to load. Both calls use the same registry
        // lookup, and the result is a new ArenaData independent of the one saved.
        return ArenaData.load(data.save(new CompoundTag(), registries), registries);
    }
}
