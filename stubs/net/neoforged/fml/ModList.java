// Stand-in for FML's mod list: which mods are present (the stand-ins' hosts, not Curios).
package net.neoforged.fml;

import java.util.LinkedHashSet;
import java.util.Set;

public class ModList {
    private static final ModList INSTANCE = new ModList();
    private final Set<String> loaded = new LinkedHashSet<>(Set.of("minecraft", "neoforge", "create", "ponder", "ftblibrary", "ftbessentials"));

    public static ModList get() { return INSTANCE; }

    public boolean isLoaded(String modId) { return loaded.contains(modId); }

    /** stand-in: the loader adds each mod it constructs. */
    public void add(String modId) { loaded.add(modId); }
}
