package com.vallaren.ulicraftmod.parkour;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * One parkour course: a start box, a finish box and any number of checkpoint, reset and bail
 * boxes, all in one dimension. Stored in {@link CourseData} keyed by name.
 */
public class Course {

    public final String name;
    public ResourceKey<Level> dimension = Level.OVERWORLD;

    @Nullable public AABB start;
    @Nullable public AABB finish;

    public final List<AABB> checkpoints = new ArrayList<>();
    public final List<AABB> resets = new ArrayList<>();
    public final List<AABB> bails = new ArrayList<>();

    public Course(String name) {
        this.name = name;
    }

    /** A run needs a start and a finish, and they must not be the same box. */
    public boolean isRunnable() {
        // AABB equality compares coordinates, so two identical boxes fail this check while two
        // boxes that merely overlap still pass.
        return start != null && finish != null && !start.equals(finish);
    }

    /**
     * Start and finish are replaced. The other kinds are appended, so a new box's 1-based index is
     * the list size after the add.
     */
    public void setBox(CourseSelection.Target target, AABB box) {
        switch (target) {
            case START -> start = box;
            case FINISH -> finish = box;
            case CHECKPOINT -> checkpoints.add(box);
            case RESET -> resets.add(box);
            case BAIL -> bails.add(box);
        }
    }

    /**
     * Removes the box a target points at. Start and finish are single boxes addressed as index 1;
     * lists are addressed 1-based.
     */
    public boolean removeBox(CourseSelection.Target target, int index) {
        // Start and finish have no list, so they fall through to the single-box branch below.
        List<AABB> list = list(target);
        if (list != null) {
            if (index < 1 || index > list.size()) {
                return false;
            }
            // Later boxes shift down by one. Removing checkpoint 2 of 3 makes the old checkpoint 3
            // the new checkpoint 2.
            list.remove(index - 1);
            return true;
        }
        if (index != 1) {
            return false;
        }
        if (target == CourseSelection.Target.START && start != null) {
            start = null;
            return true;
        }
        if (target == CourseSelection.Target.FINISH && finish != null) {
            finish = null;
            return true;
        }
        return false;
    }

    /** A box of the course: which kind, which 1-based index, and the box itself. */
    public record BoxRef(CourseSelection.Target target, int index, AABB box) {
    }

    /**
     * The smallest box that contains {@code point}, or {@code null} if it is in none. On equal
     * volumes the first one found wins.
     */
    @Nullable
    public BoxRef boxAt(Vec3 point) {
        BoxRef best = null;
        // Targets are visited in declaration order, and smaller keeps the earlier box on a tie. So
        // on equal volume start wins over finish, finish over checkpoints, and so on.
        for (CourseSelection.Target target : CourseSelection.Target.values()) {
            List<AABB> boxes = list(target);
            if (boxes == null) {
                AABB single = target == CourseSelection.Target.START ? start : finish;
                if (single != null && single.contains(point)) {
                    best = smaller(best, new BoxRef(target, 1, single));
                }
                continue;
            }
            for (int i = 0; i < boxes.size(); i++) {
                if (boxes.get(i).contains(point)) {
                    best = smaller(best, new BoxRef(target, i + 1, boxes.get(i)));
                }
            }
        }
        return best;
    }

    private static BoxRef smaller(@Nullable BoxRef best, BoxRef candidate) {
        // Strict less-than keeps the box already held when volumes are equal. Example: a 2x2x2
        // checkpoint (volume 8) inside a 4x4x4 start (volume 64) is returned instead of the start.
        return best == null || volume(candidate.box()) < volume(best.box()) ? candidate : best;
    }

    private static double volume(AABB box) {
        // Example: x 0..2, y 0..3, z 0..1 gives 2 * 3 * 1 = 6.
        return box.getXsize() * box.getYsize() * box.getZsize();
    }

    /** The box list for a target, or {@code null} for start and finish, which are single boxes. */
    @Nullable
    public List<AABB> list(CourseSelection.Target target) {
        return switch (target) {
            case CHECKPOINT -> checkpoints;
            case RESET -> resets;
            case BAIL -> bails;
            case START, FINISH -> null;
        };
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putString("Name", name);
        tag.putString("Dimension", dimension.location().toString());
        // Start and finish are left out when unset, and load tells the two cases apart with
        // contains.
        if (start != null) {
            tag.put("Start", saveBox(start));
        }
        if (finish != null) {
            tag.put("Finish", saveBox(finish));
        }
        // Lists are always written, even when empty.
        tag.put("Checkpoints", saveBoxes(checkpoints));
        tag.put("Resets", saveBoxes(resets));
        tag.put("Bails", saveBoxes(bails));
        return tag;
    }

    private static ListTag saveBoxes(List<AABB> boxes) {
        ListTag list = new ListTag();
        for (AABB box : boxes) {
            list.add(saveBox(box));
        }
        return list;
    }

    private static void loadBoxes(CompoundTag tag, String key, List<AABB> into) {
        ListTag list = tag.getList(key, Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            into.add(loadBox(list.getCompound(i)));
        }
    }

    public static Course load(CompoundTag tag) {
        Course course = new Course(tag.getString("Name"));
        // A missing or unparsable dimension leaves the overworld default in place.
        if (tag.contains("Dimension")) {
            ResourceLocation dimension = ResourceLocation.tryParse(tag.getString("Dimension"));
            if (dimension != null) {
                course.dimension = ResourceKey.create(Registries.DIMENSION, dimension);
            }
        }
        if (tag.contains("Start")) {
            course.start = loadBox(tag.getCompound("Start"));
        }
        if (tag.contains("Finish")) {
            course.finish = loadBox(tag.getCompound("Finish"));
        }
        loadBoxes(tag, "Checkpoints", course.checkpoints);
        loadBoxes(tag, "Resets", course.resets);
        loadBoxes(tag, "Bails", course.bails);
        return course;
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

    /**
     * The AABB constructor orders each min/max pair, so swapped corners still load as a valid box.
     */
    private static AABB loadBox(CompoundTag tag) {
        return new AABB(tag.getDouble("MinX"), tag.getDouble("MinY"), tag.getDouble("MinZ"),
                tag.getDouble("MaxX"), tag.getDouble("MaxY"), tag.getDouble("MaxZ"));
    }
}
