/*
 * Holds one authored arena marker as either a point with yaw or a box, with an optional team, and
 * converts it to and from a CompoundTag. The two factories set exactly one of point and box. pos,
 * within, describe and save all branch on whether box is set, and load picks the box form only
 * when the Type string is "box".
 */
package com.vallaren.ulicraftmod.pvparena;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * One authored marker: a point (with the author's yaw) or a cuboid box,
 * optionally tagged with a {@link Team} (null = neutral/FFA). Serialises as
 * one compound in the arena's marker list.
 */
public final class Marker {
    private static final String TYPE_POINT = "point";
    private static final String TYPE_BOX = "box";

    /**
     * Invariant: exactly one of point and box is non-null, because only the factories call the
     * private constructor.
     */
    private final @Nullable Vec3 point;
    private final float yaw;
    private final @Nullable AABB box;
    private final @Nullable Team team;

    private Marker(@Nullable Vec3 point, float yaw, @Nullable AABB box, @Nullable Team team) {
        this.point = point;
        this.yaw = yaw;
        this.box = box;
        this.team = team;
    }

    public static Marker point(Vec3 pos, float yaw, @Nullable Team team) {
        return new Marker(pos, yaw, null, team);
    }

    public static Marker box(AABB box, @Nullable Team team) {
        // Boxes carry yaw 0, which save never writes.
        return new Marker(null, 0, box, team);
    }

    public boolean isBox() {
        return box != null;
    }

    /** The marker's position — its placement point, else the box centre. */
    public Vec3 pos() {
        // For a box spanning 0..4, 0..2, 0..6 this returns (2, 1, 3).
        return point != null ? point : box.getCenter();
    }

    public float yaw() {
        return yaw;
    }

    public @Nullable AABB box() {
        return box;
    }

    public @Nullable Team team() {
        return team;
    }

    /** Whether the marker sits entirely inside {@code region}. */
    public boolean within(AABB region) {
        if (box != null) {
            // Edges are inclusive, so in a region spanning 0..10 a box spanning 8..10 counts as
            // inside.
            return region.minX <= box.minX && box.maxX <= region.maxX
                    && region.minY <= box.minY && box.maxY <= region.maxY
                    && region.minZ <= box.minZ && box.maxZ <= region.maxZ;
        }
        // AABB.contains includes the min faces and excludes the max faces, so a point exactly on a
        // region's max face is outside.
        return region.contains(point);
    }

    public String describe() {
        String suffix = team == null ? "" : " [" + team.getSerializedName() + "]";
        if (box != null) {
            // The int casts truncate toward zero. A box from 1.5 to 4.5 on X prints min 1 and size
            // 3.
            return "box " + (int) box.minX + " " + (int) box.minY + " " + (int) box.minZ
                    + " " + (int) box.getXsize() + "x" + (int) box.getYsize()
                    + "x" + (int) box.getZsize() + suffix;
        }
        // A point at (10.9, 64.2, -3.7) with yaw 90.5 prints as point 10 64 -3 (yaw 90).
        return "point " + (int) point.x + " " + (int) point.y + " " + (int) point.z
                + " (yaw " + (int) yaw + ")" + suffix;
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        if (box != null) {
            tag.putString("Type", TYPE_BOX);
            tag.putDouble("MinX", box.minX);
            tag.putDouble("MinY", box.minY);
            tag.putDouble("MinZ", box.minZ);
            tag.putDouble("MaxX", box.maxX);
            tag.putDouble("MaxY", box.maxY);
            tag.putDouble("MaxZ", box.maxZ);
        } else {
            tag.putString("Type", TYPE_POINT);
            tag.putDouble("X", point.x);
            tag.putDouble("Y", point.y);
            tag.putDouble("Z", point.z);
            tag.putFloat("Yaw", yaw);
        }
        // Neutral markers write no Team key, so load sees none and restores a null team.
        if (team != null) tag.putString("Team", team.getSerializedName());
        return tag;
    }

    public static Marker load(CompoundTag tag) {
        @Nullable Team team = tag.contains("Team") ? Team.byName(tag.getString("Team")) : null;
        // Any Type other than "box", including a missing one, loads as a point. Coordinates that
        // are absent read as 0.
        if (TYPE_BOX.equals(tag.getString("Type"))) {
            return box(new AABB(
                    tag.getDouble("MinX"), tag.getDouble("MinY"), tag.getDouble("MinZ"),
                    tag.getDouble("MaxX"), tag.getDouble("MaxY"), tag.getDouble("MaxZ")), team);
        }
        return point(new Vec3(tag.getDouble("X"), tag.getDouble("Y"), tag.getDouble("Z")),
                tag.getFloat("Yaw"), team);
    }
}
