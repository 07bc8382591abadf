// Stand-in for JOML's Quaternionf: a rotation quaternion (x, y, z, w).
package org.joml;

public class Quaternionf {
    public float x, y, z, w = 1f;

    public Quaternionf rotationX(float angle) {
        return set((float) Math.sin(angle / 2), 0f, 0f, (float) Math.cos(angle / 2));
    }

    public Quaternionf rotationY(float angle) {
        return set(0f, (float) Math.sin(angle / 2), 0f, (float) Math.cos(angle / 2));
    }

    public Quaternionf rotationZ(float angle) {
        return set(0f, 0f, (float) Math.sin(angle / 2), (float) Math.cos(angle / 2));
    }

    private Quaternionf set(float x, float y, float z, float w) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.w = w;
        return this;
    }
}
