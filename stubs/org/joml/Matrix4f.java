// Stand-in for JOML's Matrix4f: a 4x4 float matrix (column-major) with the transforms PoseStack applies.
package org.joml;

public class Matrix4f {
    private final float[] m = new float[16];

    public Matrix4f() {
        m[0] = m[5] = m[10] = m[15] = 1f;
    }

    public Matrix4f(Matrix4f other) {
        System.arraycopy(other.m, 0, m, 0, 16);
    }

    public Matrix4f translate(float x, float y, float z) {
        for (int r = 0; r < 4; r++) {
            m[12 + r] += m[r] * x + m[4 + r] * y + m[8 + r] * z;
        }
        return this;
    }

    public Matrix4f scale(float x, float y, float z) {
        for (int r = 0; r < 4; r++) {
            m[r] *= x;
            m[4 + r] *= y;
            m[8 + r] *= z;
        }
        return this;
    }

    public Matrix4f rotate(Quaternionf q) {
        float xx = q.x * q.x, yy = q.y * q.y, zz = q.z * q.z;
        float xy = q.x * q.y, xz = q.x * q.z, yz = q.y * q.z, wx = q.w * q.x, wy = q.w * q.y, wz = q.w * q.z;
        float[] rot = {
                1 - 2 * (yy + zz), 2 * (xy + wz), 2 * (xz - wy),
                2 * (xy - wz), 1 - 2 * (xx + zz), 2 * (yz + wx),
                2 * (xz + wy), 2 * (yz - wx), 1 - 2 * (xx + yy)};
        float[] res = m.clone();
        for (int c = 0; c < 3; c++) {
            for (int r = 0; r < 4; r++) {
                res[c * 4 + r] = m[r] * rot[c * 3] + m[4 + r] * rot[c * 3 + 1] + m[8 + r] * rot[c * 3 + 2];
            }
        }
        System.arraycopy(res, 0, m, 0, 16);
        return this;
    }
}
