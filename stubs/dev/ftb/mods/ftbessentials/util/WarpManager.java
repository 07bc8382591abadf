// Stand-in for FTB Essentials' warp manager: named warp destinations, in memory.
package dev.ftb.mods.ftbessentials.util;

import java.util.Collections;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;

public class WarpManager {
    private final Map<String, TeleportPos> destinations = new TreeMap<>();

    public Set<String> getNames() { return Collections.unmodifiableSet(destinations.keySet()); }

    public void addDestination(String name, TeleportPos pos) { destinations.put(name, pos); }

    public boolean deleteDestination(String name) { return destinations.remove(name) != null; }

    public Optional<TeleportPos> getDestination(String name) { return Optional.ofNullable(destinations.get(name)); }
}
