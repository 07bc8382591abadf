// Stand-in for NeoForge's deferred holder: a registry entry by key, bound when its DeferredRegister registers it.
package net.neoforged.neoforge.registries;

import java.util.Optional;
import java.util.function.Supplier;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import org.jetbrains.annotations.Nullable;

public class DeferredHolder<R, T extends R> implements Holder<R>, Supplier<T> {
    protected final ResourceKey<R> key;
    @Nullable
    private T value;

    protected DeferredHolder(ResourceKey<R> key) { this.key = key; }

    public static <R, T extends R> DeferredHolder<R, T> create(ResourceKey<? extends Registry<R>> registryKey, ResourceLocation valueName) {
        return create(ResourceKey.create(registryKey, valueName));
    }

    public static <R, T extends R> DeferredHolder<R, T> create(ResourceKey<R> key) { return new DeferredHolder<>(key); }

    /** stand-in: called by DeferredRegister when the entry is registered. */
    @SuppressWarnings("unchecked")
    void bind(R registered) { this.value = (T) registered; }

    /**
     * Throws until DeferredRegister calls bind; NeoForge's DeferredHolder instead looks its key up
     * in the registry on first access and throws only if no entry is found.
     */
    @Override
    public T value() {
        if (value == null) throw new NullPointerException("Trying to access unbound value: " + key);
        return value;
    }

    @Override
    public T get() { return value(); }

    public ResourceLocation getId() { return key.location(); }

    @Override
    public ResourceKey<R> getKey() { return key; }

    @Override
    public boolean isBound() { return value != null; }

    @Override
    public Optional<ResourceKey<R>> unwrapKey() { return Optional.of(key); }

    @Override
    public Kind kind() { return Kind.REFERENCE; }

    @Override
    public boolean equals(Object obj) { return this == obj || obj instanceof DeferredHolder<?, ?> h && key.equals(h.key); }

    @Override
    public int hashCode() { return key.hashCode(); }

    @Override
    public String toString() { return "DeferredHolder{" + key + "}"; }
}
