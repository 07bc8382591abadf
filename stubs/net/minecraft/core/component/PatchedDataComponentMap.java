// Stand-in for Minecraft's PatchedDataComponentMap: an item stack's components (item defaults plus a patch).
package net.minecraft.core.component;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

public final class PatchedDataComponentMap implements DataComponentMap {
    private final DataComponentMap prototype;
    private final Map<DataComponentType<?>, Optional<?>> patch;

    public PatchedDataComponentMap(DataComponentMap prototype) {
        this(prototype, new LinkedHashMap<>());
    }

    private PatchedDataComponentMap(DataComponentMap prototype, Map<DataComponentType<?>, Optional<?>> patch) {
        this.prototype = prototype;
        this.patch = patch;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> @Nullable T get(DataComponentType<? extends T> type) {
        Optional<?> patched = patch.get(type);
        return patched != null ? (T) patched.orElse(null) : prototype.get(type);
    }

    @SuppressWarnings("unchecked")
    public <T> @Nullable T set(DataComponentType<? super T> type, @Nullable T value) {
        if (value == null) return (T) remove(type);
        Object previous = get(type);
        if (Objects.equals(prototype.get(type), value)) patch.remove(type);
        else patch.put(type, Optional.of(value));
        return (T) previous;
    }

    @SuppressWarnings("unchecked")
    public <T> @Nullable T remove(DataComponentType<? extends T> type) {
        T previous = get(type);
        if (prototype.has(type)) patch.put(type, Optional.empty());
        else patch.remove(type);
        return previous;
    }

    @SuppressWarnings("unchecked")
    public void applyPatch(DataComponentPatch changes) {
        for (Map.Entry<DataComponentType<?>, Optional<?>> entry : changes.entrySet()) {
            Optional<?> value = entry.getValue();
            if (value.isPresent()) set((DataComponentType<Object>) entry.getKey(), value.get());
            else remove(entry.getKey());
        }
    }

    /**
     * At this point Minecraft's map turns copy-on-write, so later changes leave the returned patch
     * alone. This stub passes its own patch map to the constructor.
     */
    public DataComponentPatch asPatch() { return new DataComponentPatch(patch); }

    public PatchedDataComponentMap copy() { return new PatchedDataComponentMap(prototype, new LinkedHashMap<>(patch)); }

    @Override
    public Set<DataComponentType<?>> keySet() {
        Set<DataComponentType<?>> keys = new LinkedHashSet<>(prototype.keySet());
        patch.forEach((type, value) -> {
            if (value.isPresent()) keys.add(type);
            else keys.remove(type);
        });
        return keys;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof PatchedDataComponentMap other && prototype.equals(other.prototype) && patch.equals(other.patch);
    }

    @Override
    public int hashCode() { return prototype.hashCode() * 31 + patch.hashCode(); }

    @Override
    public String toString() {
        StringBuilder out = new StringBuilder("{");
        patch.forEach((type, value) -> {
            if (out.length() > 1) out.append(", ");
            out.append(value.isPresent() ? type + "=>" + value.get() : "!" + type);
        });
        return out.append('}').toString();
    }
}
