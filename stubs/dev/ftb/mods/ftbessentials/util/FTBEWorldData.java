// Stand-in for FTB Essentials' FTBEWorldData: the running world's warps (in memory).
package dev.ftb.mods.ftbessentials.util;

public class FTBEWorldData {
    public static FTBEWorldData instance;

    private final WarpManager warpManager = new WarpManager();

    public WarpManager warpManager() { return warpManager; }
}
