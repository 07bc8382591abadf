package com.vallaren.ulicraftmod.parkour;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.phys.AABB;

import org.jetbrains.annotations.Nullable;

/** Overlap and problem checks over parkour courses. */
public class CourseValidator {

    private CourseValidator() {}

    /**
     * Names the first of the course's boxes that {@code box} overlaps — {@code start},
     * {@code finish}, {@code checkpoint N}, {@code reset N} or {@code bail N} — else {@code null}.
     *
     * @param replacing the kind of box being set; boxes of that kind are skipped, except checkpoints
     */
    @Nullable
    public static String conflict(Course course, CourseSelection.Target replacing, AABB box) {
        // Kinds are checked in the order start, finish, checkpoint, reset, bail, and the first
        // overlap found is the one named. A new start is not checked against the old start it
        // replaces; the same goes for finish, resets and bails.
        if (replacing != CourseSelection.Target.START && course.start != null && course.start.intersects(box)) {
            return "start";
        }
        if (replacing != CourseSelection.Target.FINISH && course.finish != null && course.finish.intersects(box)) {
            return "finish";
        }
        // Checkpoints are always checked, also when the new box is a checkpoint itself.
        String checkpoint = firstHit(course.checkpoints, box, "checkpoint");
        if (checkpoint != null) {
            return checkpoint;
        }
        if (replacing != CourseSelection.Target.RESET) {
            String reset = firstHit(course.resets, box, "reset");
            if (reset != null) {
                return reset;
            }
        }
        if (replacing != CourseSelection.Target.BAIL) {
            return firstHit(course.bails, box, "bail");
        }
        return null;
    }

    /**
     * Start, finish and checkpoint boxes of the other courses in the same dimension that the
     * candidate overlaps.
     */
    public static List<String> crossCourseOverlaps(CourseData data, Course course, AABB box) {
        List<String> hits = new ArrayList<>();
        for (Course other : data.courses.values()) {
            // Skips the course itself by identity rather than by name. Boxes in another dimension
            // cannot meet in the world, so those courses are skipped too.
            if (other == course || !other.dimension.equals(course.dimension)) {
                continue;
            }
            // Only start, finish and checkpoints count across courses. Resets and bails of other
            // courses are never checked here.
            if (other.start != null && other.start.intersects(box)) {
                hits.add("start of " + other.name);
            }
            if (other.finish != null && other.finish.intersects(box)) {
                hits.add("finish of " + other.name);
            }
            // At most one checkpoint per other course is reported, the lowest-numbered one it
            // overlaps.
            String checkpoint = firstHit(other.checkpoints, box, "checkpoint");
            if (checkpoint != null) {
                hits.add(checkpoint + " of " + other.name);
            }
        }
        return hits;
    }

    /**
     * Everything wrong with a course, named: whether it is runnable, overlaps between its own boxes
     * and overlaps with other courses.
     */
    public static List<String> problems(CourseData data, Course course) {
        List<String> found = new ArrayList<>();
        // Checking goes on after this, so a course that is not runnable still gets its overlaps
        // listed.
        if (!course.isRunnable()) {
            found.add("not runnable: needs a distinct start and finish");
        }

        // Every box is checked against the others; selfIndex is its position in its own list.
        if (course.start != null) {
            checkAgainstRest(found, course, CourseSelection.Target.START, course.start, -1, "start");
        }
        if (course.finish != null) {
            checkAgainstRest(found, course, CourseSelection.Target.FINISH, course.finish, -1, "finish");
        }
        for (int i = 0; i < course.checkpoints.size(); i++) {
            checkAgainstRest(found, course, CourseSelection.Target.CHECKPOINT, course.checkpoints.get(i), i,
                    "checkpoint " + (i + 1));
        }
        for (int i = 0; i < course.resets.size(); i++) {
            checkAgainstRest(found, course, CourseSelection.Target.RESET, course.resets.get(i), i,
                    "reset " + (i + 1));
        }
        for (int i = 0; i < course.bails.size(); i++) {
            checkAgainstRest(found, course, CourseSelection.Target.BAIL, course.bails.get(i), i,
                    "bail " + (i + 1));
        }

        // Start, finish and checkpoints against the other courses.
        crossCourse(found, data, course, course.start, "start");
        crossCourse(found, data, course, course.finish, "finish");
        for (int i = 0; i < course.checkpoints.size(); i++) {
            crossCourse(found, data, course, course.checkpoints.get(i), "checkpoint " + (i + 1));
        }
        return found;
    }

    private static void crossCourse(List<String> found, CourseData data, Course course, @Nullable AABB box,
                                    String label) {
        if (box == null) {
            return;
        }
        for (String hit : crossCourseOverlaps(data, course, box)) {
            // Each hit already names the other course, as in "start of" followed by that course's
            // name.
            found.add(label + " overlaps " + hit + " (another course)");
        }
    }

    /**
     * {@code selfIndex} is the box's own index in its list, or -1 for start and finish. A checkpoint
     * is only compared with later checkpoints, so each overlapping pair is reported once. Resets are
     * not compared with resets, nor bails with bails.
     */
    private static void checkAgainstRest(List<String> found, Course course, CourseSelection.Target target,
                                         AABB box, int selfIndex, String label) {
        if (target != CourseSelection.Target.START && course.start != null && course.start.intersects(box)) {
            found.add(label + " overlaps start");
        }
        if (target != CourseSelection.Target.FINISH && course.finish != null && course.finish.intersects(box)) {
            found.add(label + " overlaps finish");
        }
        for (int i = 0; i < course.checkpoints.size(); i++) {
            // A checkpoint is never compared with itself.
            if (target == CourseSelection.Target.CHECKPOINT && i == selfIndex) {
                continue;
            }
            // Earlier checkpoints already compared themselves with this one on their own pass.
            // With three checkpoints, 1 checks 2 and 3, 2 checks 3, and 3 checks none.
            if (target == CourseSelection.Target.CHECKPOINT && i < selfIndex) {
                continue;
            }
            if (course.checkpoints.get(i).intersects(box)) {
                found.add(label + " overlaps checkpoint " + (i + 1));
            }
        }
        if (target != CourseSelection.Target.RESET) {
            for (int i = 0; i < course.resets.size(); i++) {
                if (course.resets.get(i).intersects(box)) {
                    found.add(label + " overlaps reset " + (i + 1));
                }
            }
        }
        if (target != CourseSelection.Target.BAIL) {
            for (int i = 0; i < course.bails.size(); i++) {
                if (course.bails.get(i).intersects(box)) {
                    found.add(label + " overlaps bail " + (i + 1));
                }
            }
        }
    }

    @Nullable
    private static String firstHit(List<AABB> boxes, AABB box, String label) {
        for (int i = 0; i < boxes.size(); i++) {
            if (boxes.get(i).intersects(box)) {
                // Numbers are 1-based, the same as the indices used by removeBox and boxAt.
                return label + " " + (i + 1);
            }
        }
        return null;
    }
}
