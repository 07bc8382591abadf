// Stand-in for FML's mod loading context: handed to the mod's config registration.
package net.neoforged.fml;

public class ModLoadingContext {
    /**
     * One shared instance here; NeoForge keeps one per thread.
     */
    private static final ModLoadingContext INSTANCE = new ModLoadingContext();

    public static ModLoadingContext get() { return INSTANCE; }
}
