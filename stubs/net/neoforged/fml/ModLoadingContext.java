// Stand-in for FML's mod loading context: the container being constructed.
package net.neoforged.fml;

public class ModLoadingContext {
    private static final ModLoadingContext INSTANCE = new ModLoadingContext();
    private ModContainer active;

    public static ModLoadingContext get() { return INSTANCE; }

    /** stand-in: set by the loader around a mod's construction. */
    public void setActiveContainer(ModContainer container) { active = container; }
}
