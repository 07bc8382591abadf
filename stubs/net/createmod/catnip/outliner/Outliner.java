// Stand-in for catnip's Outliner: client-side box outlines, each shown box printed as an `outline:` line.
package net.createmod.catnip.outliner;

import net.minecraft.client.Minecraft;
import net.minecraft.world.phys.AABB;

public class Outliner {
    private static final Outliner INSTANCE = new Outliner();

    private Outline.OutlineParams last;

    public static Outliner getInstance() {
        return INSTANCE;
    }

    /** A box is printed when its colour is set, or, if the chain sets none, when the next box is shown. */
    public Outline.OutlineParams showAABB(Object slot, AABB bb, int ttl) {
        if (last != null && !last.shown) {
            show(last);
        }
        last = new Outline.OutlineParams(format(bb.minX) + "," + format(bb.minY) + "," + format(bb.minZ)
                + ".." + format(bb.maxX) + "," + format(bb.maxY) + "," + format(bb.maxZ));
        return last;
    }

    static void show(Outline.OutlineParams params) {
        params.shown = true;
        Minecraft.getInstance().show("outline: " + params.box + " " + String.format("#%06X", params.colour));
    }

    private static String format(double v) {
        return v == Math.rint(v) && Math.abs(v) < 1e15 ? Long.toString((long) v) : Double.toString(v);
    }
}
