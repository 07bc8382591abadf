// Stand-in for FTB Essentials' KitManager: the defined kits by name, in memory.
package dev.ftb.mods.ftbessentials.kit;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;

public class KitManager {
    private static final KitManager INSTANCE = new KitManager();

    private final Map<String, Kit> kits = new TreeMap<>();

    public static KitManager getInstance() { return INSTANCE; }

    public Collection<Kit> allKits() { return Collections.unmodifiableCollection(kits.values()); }

    public Optional<Kit> get(String name) { return Optional.ofNullable(kits.get(name)); }

    public void addKit(Kit kit, boolean overwrite) {
        if (!overwrite && kits.containsKey(kit.getKitName()))
            throw new IllegalArgumentException("Kit '" + kit.getKitName() + "' already exists");
        kits.put(kit.getKitName(), kit);
    }

    public void deleteKit(String name) {
        if (kits.remove(name) == null) throw new IllegalArgumentException("Unknown kit '" + name + "'");
    }
}
