// Stand-in for Registrate's RegistryEntry: a registered object with its registry key.
package com.tterrag.registrate.util.entry;

import com.tterrag.registrate.util.nullness.NonNullSupplier;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class RegistryEntry<R, T extends R> implements NonNullSupplier<T> {
    private final ResourceKey<R> key;
    private final T value;

    // stand-in: Registrate wraps a DeferredHolder; registration here is eager, so the value is kept directly.
    public RegistryEntry(ResourceKey<R> key, T value) {
        this.key = key;
        this.value = value;
    }

    @Override
    public T get() {
        return value;
    }

    public ResourceKey<R> getKey() {
        return key;
    }

    public ResourceLocation getId() {
        return key.location();
    }
}
