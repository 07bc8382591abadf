package com.vallaren.ulicraftmod.parkour.gametest;

import com.vallaren.ulicraftmod.parkour.Course;
import com.vallaren.ulicraftmod.parkour.CourseSelection;

import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * The wand erases boxes; these prove the rule it erases by.
 *
 * `boxAt` picks the smallest box under the click, and the first one
 * when two boxes have the same volume.
 *
 * No block is read or placed: containment is pure geometry.
 */
@GameTestHolder("ulicraftmod")
@PrefixGameTestTemplate(false)
public class CourseEraseTests {

    public static final String BATCH = "parkour";

    /** A box covering the given corner blocks - the way the wand writes them. */
    private static AABB blocks(int x0, int y0, int z0, int x1, int y1, int z1) {
        // The corners are inclusive block coordinates, so the far side gets +1.
        // blocks(0,0,0,4,4,4) spans 0..5 on each axis and covers all 125 blocks.
        return new AABB(x0, y0, z0, x1 + 1, y1 + 1, z1 + 1);
    }

    /** The centre of a clicked block, the way the wand reads the hit. */
    private static Vec3 at(int x, int y, int z) {
        // Using the block centre keeps every probe off a face. AABB containment includes the min
        // face and excludes the max face, so probes on a face could go either way.
        return new Vec3(x + 0.5, y + 0.5, z + 0.5);
    }

    @GameTest(template = "empty", batch = BATCH)
    public static void aClickOutsideEveryBoxResolvesToNothing(GameTestHelper helper) {
        Course course = new Course("miss");
        course.setBox(CourseSelection.Target.START, blocks(0, 0, 0, 4, 4, 4));

        // at(9,0,0) is x = 9.5, well past the box's maxX of 5.
        helper.assertTrue(course.boxAt(at(9, 0, 0)) == null,
                "a click with nothing under it must resolve to null, so the wand can say so");
        // The boundary is the usual way containment goes wrong.
        helper.assertTrue(course.boxAt(at(4, 4, 4)) != null,
                "the far corner block is still inside the box it was built from");
        helper.succeed();
    }

    @GameTest(template = "empty", batch = BATCH)
    public static void theSmallestContainingBoxWins(GameTestHelper helper) {
        // The big box goes in FIRST, so reading the list front to back
        // would hand back the big one.
        Course course = new Course("nested");
        course.setBox(CourseSelection.Target.RESET, blocks(0, 0, 0, 9, 9, 9));
        // Box indices are 1-based in insertion order, so this second RESET box is index 2.
        course.setBox(CourseSelection.Target.RESET, blocks(4, 4, 4, 5, 5, 5));

        // The point 4.5 lies in both boxes. Their volumes are 10×10×10 = 1000 and 2×2×2 = 8.
        Course.BoxRef inner = course.boxAt(at(4, 4, 4));
        helper.assertTrue(inner != null, "the point is inside both volumes");
        helper.assertValueEqual(inner.index(), 2, "the smaller volume wins, whatever its index");

        // Outside the small one, the big one is found again.
        Course.BoxRef outer = course.boxAt(at(0, 0, 0));
        helper.assertTrue(outer != null, "the larger volume is still reachable");
        helper.assertValueEqual(outer.index(), 1, "outside the small one, the large one wins");
        helper.succeed();
    }

    @GameTest(template = "empty", batch = BATCH)
    public static void identicalVolumesTieToTheFirstOne(GameTestHelper helper) {
        // The only case the rule cannot decide by size, so it must still
        // decide the SAME way every time: the first of them.
        Course course = new Course("twins");
        course.setBox(CourseSelection.Target.BAIL, blocks(0, 0, 0, 2, 2, 2));
        course.setBox(CourseSelection.Target.BAIL, blocks(0, 0, 0, 2, 2, 2));

        // Equal volumes of 27 cannot beat each other under a strict smaller-than test, so the
        // first one found is kept.
        Course.BoxRef hit = course.boxAt(at(1, 1, 1));
        helper.assertTrue(hit != null, "both volumes contain the point");
        helper.assertValueEqual(hit.index(), 1, "a tie must always resolve the same way");

        // One erase removes one of the pair; the other stays reachable.
        helper.assertTrue(course.removeBox(hit.target(), hit.index()), "the first erase");
        // Only one of the twins is removed; the other keeps the same volume and becomes index 1.
        helper.assertValueEqual(course.bails.size(), 1, "bails left after the first erase");
        helper.assertTrue(course.boxAt(at(1, 1, 1)) != null, "the twin is still there to erase");
        helper.succeed();
    }

    @GameTest(template = "empty", batch = BATCH)
    public static void removeBoxHandlesBothShapes(GameTestHelper helper) {
        Course course = new Course("shapes");
        course.setBox(CourseSelection.Target.START, blocks(0, 0, 0, 1, 1, 1));
        // Three checkpoints, so that erasing the middle one renumbers the last.
        course.setBox(CourseSelection.Target.CHECKPOINT, blocks(10, 0, 0, 11, 1, 1));
        course.setBox(CourseSelection.Target.CHECKPOINT, blocks(20, 0, 0, 21, 1, 1));
        course.setBox(CourseSelection.Target.CHECKPOINT, blocks(30, 0, 0, 31, 1, 1));

        // FINISH was never set, so the call must return false rather than throw.
        helper.assertFalse(course.removeBox(CourseSelection.Target.FINISH, 1),
                "erasing a box that was never set must report the miss, not throw");
        // START holds at most one box, so only index 1 can exist.
        helper.assertFalse(course.removeBox(CourseSelection.Target.START, 2),
                "a single box has no index 2");

        helper.assertTrue(course.removeBox(CourseSelection.Target.START, 1), "erasing the start");
        helper.assertTrue(course.start == null, "the start box is gone");

        // Index 2 is the checkpoint at x = 20, the middle of the three.
        helper.assertTrue(course.removeBox(CourseSelection.Target.CHECKPOINT, 2), "erasing the middle");
        helper.assertValueEqual(course.checkpoints.size(), 2, "checkpoints left");

        // The last one moves down a place.
        Course.BoxRef renumbered = course.boxAt(at(30, 0, 0));
        helper.assertTrue(renumbered != null, "the last checkpoint is still there");
        helper.assertValueEqual(renumbered.index(), 2, "checkpoint 3 became checkpoint 2");

        // After the erase only indices 1 and 2 remain.
        helper.assertFalse(course.removeBox(CourseSelection.Target.CHECKPOINT, 3),
                "the old index no longer exists");
        helper.succeed();
    }
}
