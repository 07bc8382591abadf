// Stand-in for Minecraft's StatType: a family of statistics keyed by a registry value.
package net.minecraft.stats;

import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.core.Registry;

public class StatType<T> {
    private final Registry<T> registry;
    private final String name;
    private final Map<T, Stat<T>> map = new IdentityHashMap<>();

    public StatType(Registry<T> registry, String name) { // stand-in: vanilla takes a display Component
        this.registry = registry;
        this.name = name;
    }

    public Registry<T> getRegistry() { return registry; }

    public String getName() { return name; }

    public boolean contains(T value) { return map.containsKey(value); }

    public Stat<T> get(T value) { return map.computeIfAbsent(value, v -> new Stat<>(this, v)); }
}
