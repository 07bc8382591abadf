// Stand-in for Create's SimpleBuilder: registers a plain object (e.g. a display source) under the mod's id.
package com.simibubi.create.foundation.data;

import com.tterrag.registrate.AbstractRegistrate;
import com.tterrag.registrate.builders.AbstractBuilder;
import com.tterrag.registrate.util.entry.RegistryEntry;

import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;

public class SimpleBuilder<R, T extends R, P> extends AbstractBuilder<R, T, P, SimpleBuilder<R, T, P>> {
    private final Supplier<T> factory;

    public SimpleBuilder(AbstractRegistrate<?> owner, P parent, String name, ResourceKey<Registry<R>> registryKey, Supplier<T> factory) {
        super(owner, parent, name, registryKey, null);
        this.factory = factory;
    }

    @Override
    protected T createEntry() {
        return factory.get();
    }

    @Override
    protected RegistryEntry<R, T> createEntryWrapper(ResourceKey<R> key, T value) {
        return new RegistryEntry<>(key, value);
    }
}
