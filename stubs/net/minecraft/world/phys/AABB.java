// Stand-in for Minecraft's AABB: an axis-aligned box; contains is half-open, intersects strict, clip finds the entry point.
package net.minecraft.world.phys;

import java.util.Optional;
import net.minecraft.core.BlockPos;

public class AABB {
    private static final double EPSILON = 1.0E-7;

    public final double minX;
    public final double minY;
    public final double minZ;
    public final double maxX;
    public final double maxY;
    public final double maxZ;

    public AABB(double x1, double y1, double z1, double x2, double y2, double z2) {
        this.minX = Math.min(x1, x2);
        this.minY = Math.min(y1, y2);
        this.minZ = Math.min(z1, z2);
        this.maxX = Math.max(x1, x2);
        this.maxY = Math.max(y1, y2);
        this.maxZ = Math.max(z1, z2);
    }

    public AABB(BlockPos pos) { this(pos.getX(), pos.getY(), pos.getZ(), pos.getX() + 1, pos.getY() + 1, pos.getZ() + 1); }
    public AABB(Vec3 a, Vec3 b) { this(a.x, a.y, a.z, b.x, b.y, b.z); }

    public static AABB encapsulatingFullBlocks(BlockPos a, BlockPos b) {
        return new AABB(Math.min(a.getX(), b.getX()), Math.min(a.getY(), b.getY()), Math.min(a.getZ(), b.getZ()),
                Math.max(a.getX(), b.getX()) + 1, Math.max(a.getY(), b.getY()) + 1, Math.max(a.getZ(), b.getZ()) + 1);
    }

    public AABB inflate(double x, double y, double z) { return new AABB(minX - x, minY - y, minZ - z, maxX + x, maxY + y, maxZ + z); }
    public AABB inflate(double amount) { return inflate(amount, amount, amount); }
    public AABB move(double x, double y, double z) { return new AABB(minX + x, minY + y, minZ + z, maxX + x, maxY + y, maxZ + z); }
    public AABB move(Vec3 v) { return move(v.x, v.y, v.z); }
    public boolean intersects(AABB o) { return intersects(o.minX, o.minY, o.minZ, o.maxX, o.maxY, o.maxZ); }

    public boolean intersects(double x1, double y1, double z1, double x2, double y2, double z2) {
        return minX < x2 && maxX > x1 && minY < y2 && maxY > y1 && minZ < z2 && maxZ > z1;
    }

    public boolean contains(Vec3 v) { return contains(v.x, v.y, v.z); }
    public boolean contains(double x, double y, double z) { return x >= minX && x < maxX && y >= minY && y < maxY && z >= minZ && z < maxZ; }
    public double getXsize() { return maxX - minX; }
    public double getYsize() { return maxY - minY; }
    public double getZsize() { return maxZ - minZ; }
    public Vec3 getCenter() { return new Vec3((minX + maxX) / 2, (minY + maxY) / 2, (minZ + maxZ) / 2); }

    /** Where the segment from -> to enters this box (0 < t < 1, through a face it points into); a start inside is no entry. */
    public Optional<Vec3> clip(Vec3 from, Vec3 to) {
        double dx = to.x - from.x, dy = to.y - from.y, dz = to.z - from.z;
        double[] t = {1.0};
        boolean hit = false;
        if (Math.abs(dx) > EPSILON) hit |= face(t, dx > 0 ? minX : maxX, from.x, dx, from.y, dy, minY, maxY, from.z, dz, minZ, maxZ);
        if (Math.abs(dy) > EPSILON) hit |= face(t, dy > 0 ? minY : maxY, from.y, dy, from.z, dz, minZ, maxZ, from.x, dx, minX, maxX);
        if (Math.abs(dz) > EPSILON) hit |= face(t, dz > 0 ? minZ : maxZ, from.z, dz, from.x, dx, minX, maxX, from.y, dy, minY, maxY);
        return hit ? Optional.of(from.add(t[0] * dx, t[0] * dy, t[0] * dz)) : Optional.empty();
    }

    private static boolean face(double[] t, double plane, double a, double da, double b, double db, double minB, double maxB,
                                double c, double dc, double minC, double maxC) {
        double time = (plane - a) / da, pb = b + time * db, pc = c + time * dc;
        if (!(0.0 < time && time < t[0] && minB - EPSILON < pb && pb < maxB + EPSILON && minC - EPSILON < pc && pc < maxC + EPSILON)) return false;
        t[0] = time;
        return true;
    }

    @Override
    public boolean equals(Object o) {
        // Uses == here, so 0.0 equals -0.0 and NaN never equals NaN; Minecraft compares each bound
        // with Double.compare, which gives the opposite in both cases.
        return this == o || o instanceof AABB b && b.minX == minX && b.minY == minY && b.minZ == minZ && b.maxX == maxX && b.maxY == maxY && b.maxZ == maxZ;
    }

    @Override public int hashCode() { return java.util.Arrays.hashCode(new double[]{minX, minY, minZ, maxX, maxY, maxZ}); }
    @Override public String toString() { return "AABB[" + minX + ", " + minY + ", " + minZ + "] -> [" + maxX + ", " + maxY + ", " + maxZ + "]"; }
}
