// Stand-in for Minecraft's ResourceKey: a registry id plus an element id, interned.
package net.minecraft.resources;

import net.minecraft.core.Registry;

import java.util.concurrent.ConcurrentHashMap;

public class ResourceKey<T> implements Comparable<ResourceKey<?>> {
    /**
     * This stub keeps every key in this map for the life of the class, keyed by the joined string,
     * unlike Minecraft, which interns keys in a weak interner so unused ones can be collected.
     */
    private static final ConcurrentHashMap<String, ResourceKey<?>> VALUES = new ConcurrentHashMap<>();
    private final ResourceLocation registryName;
    private final ResourceLocation location;

    private ResourceKey(ResourceLocation registryName, ResourceLocation location) {
        this.registryName = registryName;
        this.location = location;
    }

    public static <T> ResourceKey<T> create(ResourceKey<? extends Registry<T>> registryKey, ResourceLocation location) {
        return create(registryKey.location, location);
    }

    public static <T> ResourceKey<Registry<T>> createRegistryKey(ResourceLocation location) {
        return create(ResourceLocation.withDefaultNamespace("root"), location);
    }

    @SuppressWarnings("unchecked")
    private static <T> ResourceKey<T> create(ResourceLocation registryName, ResourceLocation location) {
        return (ResourceKey<T>) VALUES.computeIfAbsent(registryName + " / " + location, k -> new ResourceKey<>(registryName, location));
    }

    public boolean isFor(ResourceKey<? extends Registry<?>> registryKey) { return registryName.equals(registryKey.location()); }
    public ResourceLocation location() { return location; }
    public ResourceLocation registry() { return registryName; }

    /** NeoForge makes keys comparable: by registry, then by location. */
    @Override public int compareTo(ResourceKey<?> other) {
        int byRegistry = registryName.compareTo(other.registryName);
        return byRegistry != 0 ? byRegistry : location.compareTo(other.location);
    }

    @Override public String toString() { return "ResourceKey[" + registryName + " / " + location + "]"; }
}
