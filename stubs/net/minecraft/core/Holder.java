// Stand-in for Minecraft's Holder: a registry reference (key + value) or a direct value.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import org.jetbrains.annotations.Nullable;

import java.util.Optional;

public interface Holder<T> {
    T value();

    default boolean isBound() { return true; }
    default boolean is(ResourceLocation location) { return unwrapKey().map(k -> k.location().equals(location)).orElse(false); }
    default boolean is(ResourceKey<T> key) { return unwrapKey().map(k -> k == key).orElse(false); }
    default Optional<ResourceKey<T>> unwrapKey() { return Optional.empty(); }
    default Kind kind() { return Kind.DIRECT; }
    /** NeoForge's IHolderExtension. */
    @Nullable default ResourceKey<T> getKey() { return unwrapKey().orElse(null); }

    static <T> Holder<T> direct(T value) { return new Direct<>(value); }

    enum Kind { REFERENCE, DIRECT }

    record Direct<T>(T value) implements Holder<T> {
    }

    /**
     * Unlike Minecraft's Reference, this one holds no tags, and Holder here has no is(TagKey)
     * overload.
     */
    class Reference<T> implements Holder<T> {
        private final ResourceKey<T> key;
        private T value;

        protected Reference(ResourceKey<T> key, @Nullable T value) {
            this.key = key;
            this.value = value;
        }

        public ResourceKey<T> key() { return key; }
        @Override public T value() {
            if (value == null) throw new IllegalStateException("Trying to access unbound value '" + key + "'");
            return value;
        }
        @Override public boolean isBound() { return value != null; }
        @Override public Optional<ResourceKey<T>> unwrapKey() { return Optional.of(key); }
        @Override public Kind kind() { return Kind.REFERENCE; }
        void bindValue(T value) { this.value = value; }
        @Override public String toString() { return "Reference{" + key + "=" + value + "}"; }
    }
}
