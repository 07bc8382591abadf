/*
 * Shared constants for the mod: its id, its display name, and a helper that builds resource
 * locations in the mod id's namespace.
 */
package com.vallaren.ulicraftmod;

import net.minecraft.resources.ResourceLocation;

/**
 * Constantes compartidas del mod.
 */
public class ModConstants {

    public static final String MODID = "ulicraftmod";

    public static final String DISPLAY_NAME = "Ulicraft Mod";

    /**
     * For example, the path "board" becomes ulicraftmod:board.
     */
    public static ResourceLocation asResource(String path) {
        return ResourceLocation.fromNamespaceAndPath(MODID, path);
    }
}
