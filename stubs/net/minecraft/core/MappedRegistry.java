// Stand-in for Minecraft's MappedRegistry: an in-memory registry that accepts entries at any time (never frozen).
package net.minecraft.core;

import com.mojang.serialization.Lifecycle;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import org.jetbrains.annotations.Nullable;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class MappedRegistry<T> implements Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final List<Holder.Reference<T>> byId = new ArrayList<>();
    private final Map<ResourceLocation, Holder.Reference<T>> byLocation = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();
    private final HolderLookup.RegistryLookup<T> lookup = new HolderLookup.RegistryLookup<>() {
        @Override public ResourceKey<? extends Registry<? extends T>> key() { return key; }
        @Override public Optional<Holder.Reference<T>> get(ResourceKey<T> k) { return getHolder(k); }
        @Override public Stream<Holder.Reference<T>> listElements() { return holders(); }
    };

    /**
     * The lifecycle argument is dropped, so no registry lifecycle is tracked, unlike Minecraft's
     * registry.
     */
    public MappedRegistry(ResourceKey<? extends Registry<T>> key, Lifecycle lifecycle) { this.key = key; }

    /** Registers; a key registered again keeps its holder and id and takes the new value (never frozen here). */
    public Holder.Reference<T> register(ResourceKey<T> entryKey, T value, RegistrationInfo info) {
        // The registration info is never read, so no entry keeps a per-entry lifecycle or
        // known-pack data.
        Holder.Reference<T> holder = byLocation.get(entryKey.location());
        if (holder == null) {
            holder = new Holder.Reference<>(entryKey, value);
            byId.add(holder);
            byLocation.put(entryKey.location(), holder);
        } else {
            byValue.remove(holder.value());
            holder.bindValue(value);
        }
        byValue.put(value, holder);
        return holder;
    }

    @Override public ResourceKey<? extends Registry<T>> key() { return key; }
    @Override public int size() { return byId.size(); }
    @Override @Nullable public ResourceLocation getKey(T value) { Holder.Reference<T> h = byValue.get(value); return h == null ? null : h.key().location(); }
    @Override public Optional<ResourceKey<T>> getResourceKey(T value) { return Optional.ofNullable(byValue.get(value)).map(Holder.Reference::key); }
    @Override public int getId(@Nullable T value) { Holder.Reference<T> h = byValue.get(value); return h == null ? DEFAULT : byId.indexOf(h); }
    @Override @Nullable public T byId(int id) { return id >= 0 && id < byId.size() ? byId.get(id).value() : null; }
    @Override @Nullable public T get(@Nullable ResourceKey<T> entryKey) { return entryKey == null ? null : get(entryKey.location()); }
    @Override @Nullable public T get(@Nullable ResourceLocation name) { Holder.Reference<T> h = byLocation.get(name); return h == null ? null : h.value(); }
    @Override public Set<ResourceLocation> keySet() { return Collections.unmodifiableSet(byLocation.keySet()); }
    @Override public Set<Map.Entry<ResourceKey<T>, T>> entrySet() {
        return byId.stream().<Map.Entry<ResourceKey<T>, T>>map(h -> new AbstractMap.SimpleImmutableEntry<>(h.key(), h.value()))
                .collect(Collectors.toCollection(LinkedHashSet::new));
    }
    @Override public boolean containsKey(ResourceLocation name) { return byLocation.containsKey(name); }
    @Override public boolean containsKey(ResourceKey<T> entryKey) { return byLocation.containsKey(entryKey.location()); }
    @Override public Optional<Holder.Reference<T>> getHolder(ResourceLocation location) { return Optional.ofNullable(byLocation.get(location)); }
    @Override public Optional<Holder.Reference<T>> getHolder(ResourceKey<T> entryKey) { return getHolder(entryKey.location()); }
    @Override public Holder<T> wrapAsHolder(T value) { Holder.Reference<T> h = byValue.get(value); return h != null ? h : Holder.direct(value); }
    @Override public Stream<Holder.Reference<T>> holders() { return List.copyOf(byId).stream(); }
    @Override public Iterator<T> iterator() { return byId.stream().map(Holder.Reference::value).toList().iterator(); }
    @Override public HolderLookup.RegistryLookup<T> asLookup() { return lookup; }
    @Override public String toString() { return "Registry[" + key + "]"; }
}
