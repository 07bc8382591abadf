// Stand-in for Minecraft's RegistryAccess: all registries of a server by key, built-in and data-pack ones.
package net.minecraft.core;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

public interface RegistryAccess extends HolderLookup.Provider {
    <E> Optional<Registry<E>> registry(ResourceKey<? extends Registry<? extends E>> registryKey);

    default <E> Registry<E> registryOrThrow(ResourceKey<? extends Registry<? extends E>> registryKey) {
        return this.<E>registry(registryKey).orElseThrow(() -> new IllegalStateException("Missing registry: " + registryKey));
    }

    @Override default <T> Optional<HolderLookup.RegistryLookup<T>> lookup(ResourceKey<? extends Registry<? extends T>> registryKey) {
        return this.<T>registry(registryKey).map(Registry::asLookup);
    }

    interface Frozen extends RegistryAccess {
    }

    /**
     * stand-in: the server's registry access. Holds the data-pack registries added at load (arena modes,
     * dimension groups, enchantments...) and answers every other key from BuiltInRegistries.REGISTRY.
     */
    class Writable implements Frozen {
        private final Map<ResourceKey<?>, Registry<?>> added = new LinkedHashMap<>();

        // stand-in: adds (or replaces) a data-pack registry under its own key().
        public <T> Registry<T> add(Registry<T> registry) {
            added.put(registry.key(), registry);
            return registry;
        }

        @Override @SuppressWarnings({"unchecked", "rawtypes"})
        public <E> Optional<Registry<E>> registry(ResourceKey<? extends Registry<? extends E>> registryKey) {
            Registry<?> registry = added.get(registryKey);
            if (registry == null) registry = (Registry<?>) ((Registry) BuiltInRegistries.REGISTRY).get((ResourceKey) registryKey);
            return Optional.ofNullable((Registry<E>) registry);
        }
    }
}
