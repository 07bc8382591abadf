package com.vallaren.ulicraftmod.pvparena.gametest;

import com.vallaren.ulicraftmod.pvparena.Arena;
import com.vallaren.ulicraftmod.pvparena.Marker;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * Erasing a marker by clicking its block.
 *
 * <p>These drive {@link Arena}'s marker lookup directly: block geometry against the
 * marker shapes, without sending block interactions through the server.
 */
@GameTestHolder("ulicraftmod")
@PrefixGameTestTemplate(false)
public class ArenaMarkerEraseTests {

    /**
     * A fresh arena per test, so markers never carry over between tests. The 40x20x40 overworld
     * region contains every position these tests click.
     */
    private static Arena arena() {
        Arena arena = new Arena("erase");
        arena.setRegion(Level.OVERWORLD, new AABB(0, 0, 0, 40, 20, 40));
        return arena;
    }

    /** A point marker on top of the block at the given position. */
    private static Marker pointOn(BlockPos clicked) {
        // The point sits at the centre of the clicked block's top face. For example, floor
        // (10,5,10) gives (10.5, 6.0, 10.5), which is the bottom centre of the air block above.
        return Marker.point(Vec3.atBottomCenterOf(clicked.above()), 0f, null);
    }

    @GameTest(template = "empty", batch = "pvparena")
    public static void aPointIsMatchedByTheBlockItStandsOn(GameTestHelper helper) {
        Arena arena = arena();
        BlockPos floor = new BlockPos(10, 5, 10);
        // A null return from addMarker counts as written. Anything else means there is no spawn to
        // look up below.
        helper.assertTrue(arena.addMarker(Level.OVERWORLD, "spawn", pointOn(floor)) == null,
                "the spawn must be written before it can be erased");

        Arena.MarkerRef hit = arena.markerAt(floor);
        helper.assertTrue(hit != null, "clicking the block a spawn stands on must find it");
        helper.assertValueEqual(hit.key(), "spawn", "the key of the marker found");
        // The index is 1-based, so the only spawn is 1, not 0.
        helper.assertValueEqual(hit.index(), 1, "the 1-based index marker remove expects");

        // A click on the block above, where the point itself sits, must not be this marker.
        helper.assertTrue(arena.markerAt(floor.above()) == null,
                "the block the point occupies is air; a click there is a different block");

        // The ref from markerAt goes straight into removeMarker, so lookup and erase are tested as
        // a pair.
        helper.assertTrue(arena.removeMarker(hit.key(), hit.index()), "erasing through removeMarker");
        helper.assertTrue(arena.markers("spawn").isEmpty(), "the spawn is gone");
        helper.succeed();
    }

    @GameTest(template = "empty", batch = "pvparena")
    public static void aPointOutranksTheBoxAroundIt(GameTestHelper helper) {
        Arena arena = arena();
        BlockPos floor = new BlockPos(10, 5, 10);

        // A big hill with a spawn point inside it.
        arena.addMarker(Level.OVERWORLD, "hill", Marker.box(new AABB(5, 0, 5, 20, 15, 20), null));
        arena.addMarker(Level.OVERWORLD, "spawn", pointOn(floor));

        // The hill spans 5..20 on x and z, so floor (10,5,10) lies inside both the hill and under
        // the spawn.
        Arena.MarkerRef hit = arena.markerAt(floor);
        helper.assertTrue(hit != null, "both markers cover that block");
        helper.assertValueEqual(hit.key(), "spawn",
                "the point wins over the box containing it");

        // ...and the hill is still reachable everywhere OUTSIDE the spawn.
        helper.assertValueEqual(arena.markerAt(new BlockPos(18, 5, 18)).key(), "hill",
                "the box is still reachable everywhere the point is not");
        helper.succeed();
    }

    @GameTest(template = "empty", batch = "pvparena")
    public static void theSmallestMarkerBoxWins(GameTestHelper helper) {
        Arena arena = arena();
        arena.addMarker(Level.OVERWORLD, "hill", Marker.box(new AABB(0, 0, 0, 30, 10, 30), null));
        arena.addMarker(Level.OVERWORLD, "flag_stand", Marker.box(new AABB(10, 0, 10, 12, 3, 12), null));

        // Both boxes contain (10,0,10). The flag stand's volume is 2*3*2 = 12, against the hill's
        // 30*10*30 = 9000.
        helper.assertValueEqual(arena.markerAt(new BlockPos(10, 0, 10)).key(), "flag_stand",
                "the smaller volume wins");
        // (25,0,25) is outside the flag stand's 10..12 range, so only the hill covers it.
        helper.assertValueEqual(arena.markerAt(new BlockPos(25, 0, 25)).key(), "hill",
                "outside it, the larger one wins");
        helper.succeed();
    }

    @GameTest(template = "empty", batch = "pvparena")
    public static void theRegionIsNeverErasable(GameTestHelper helper) {
        Arena arena = arena();

        // No markers at all: there is nothing here to erase, and the region is not
        // offered as a candidate.
        helper.assertTrue(arena.markerAt(new BlockPos(20, 10, 20)) == null,
                "inside the region with no markers, there is nothing to erase");

        arena.addMarker(Level.OVERWORLD, "spawn", pointOn(new BlockPos(10, 5, 10)));
        helper.assertTrue(arena.removeMarker("spawn", 1), "erasing the arena's last marker");

        // The region is still there after the last marker is erased.
        helper.assertTrue(arena.markerAt(new BlockPos(10, 5, 10)) == null,
                "an emptied arena still has its region, and the region is not a candidate");
        // The region field is read directly, so a cleared region fails here even though markerAt
        // already returned null.
        helper.assertTrue(arena.region != null,
                "erasing markers must never clear the region");
        helper.succeed();
    }
}
