// Stand-in for DataFixerUpper's Lifecycle: the stability of registry contents (kept only).
package com.mojang.serialization;

/**
 * Only stable() exists here; DataFixerUpper's Lifecycle also has experimental and deprecated
 * states.
 */
public class Lifecycle {
    private static final Lifecycle STABLE = new Lifecycle();

    public static Lifecycle stable() { return STABLE; }
}
