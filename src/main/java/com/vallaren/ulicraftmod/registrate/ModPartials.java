package com.vallaren.ulicraftmod.registrate;

/**
 * Partial models of the mod's blocks; it declares none yet.
 */
public class ModPartials {

    public static void init() {
    }
}
