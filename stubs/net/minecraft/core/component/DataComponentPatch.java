// Stand-in for Minecraft's DataComponentPatch: component changes against an item's defaults ("!id" = removed).
package net.minecraft.core.component;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.RecordBuilder;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

public final class DataComponentPatch {
    public static final DataComponentPatch EMPTY = new DataComponentPatch(Map.of());
    /** A map from component id (or "!id" for a removed default) to the value in that component's codec. */
    public static final Codec<DataComponentPatch> CODEC = new Codec<>() {
        @Override
        public <T> DataResult<Pair<DataComponentPatch, T>> decode(DynamicOps<T> ops, T input) {
            return ops.getMapValues(input).flatMap(entries -> {
                Map<PatchKey, Object> out = new LinkedHashMap<>();
                List<String> errors = new ArrayList<>();
                entries.forEach(entry -> {
                    DataResult<PatchKey> key = PatchKey.CODEC.parse(ops, entry.getFirst());
                    key.ifError(e -> errors.add(e.message()));
                    if (key.isError()) return;
                    DataResult<Object> value = key.getOrThrow().valueCodec().parse(ops, entry.getSecond());
                    value.ifError(e -> errors.add(e.message()));
                    if (value.isSuccess()) out.put(key.getOrThrow(), value.getOrThrow());
                });
                Pair<DataComponentPatch, T> result = Pair.of(fromMap(out), ops.empty());
                return errors.isEmpty() ? DataResult.success(result)
                        : DataResult.error(() -> "Failed to decode components: " + String.join("; ", errors), result);
            });
        }

        @Override
        public <T> DataResult<T> encode(DataComponentPatch input, DynamicOps<T> ops, T prefix) {
            RecordBuilder<T> builder = ops.mapBuilder();
            toMap(input).forEach((key, value) ->
                    builder.add(PatchKey.CODEC.encodeStart(ops, key), key.valueCodec().encodeStart(ops, value)));
            return builder.build(prefix);
        }
    };

    private final Map<DataComponentType<?>, Optional<?>> map;

    DataComponentPatch(Map<DataComponentType<?>, Optional<?>> map) {
        this.map = Collections.unmodifiableMap(new LinkedHashMap<>(map));
    }

    public @Nullable Optional<?> get(DataComponentType<?> type) { return map.get(type); }

    public Set<Map.Entry<DataComponentType<?>, Optional<?>>> entrySet() { return map.entrySet(); }

    public int size() { return map.size(); }

    public boolean isEmpty() { return map.isEmpty(); }

    private static DataComponentPatch fromMap(Map<PatchKey, Object> entries) {
        Map<DataComponentType<?>, Optional<?>> map = new LinkedHashMap<>();
        entries.forEach((key, value) -> map.put(key.type(), key.removed() ? Optional.empty() : Optional.of(value)));
        return new DataComponentPatch(map);
    }

    private static Map<PatchKey, Object> toMap(DataComponentPatch patch) {
        Map<PatchKey, Object> entries = new LinkedHashMap<>();
        patch.map.forEach((type, value) -> {
            if (!type.isTransient()) entries.put(new PatchKey(type, value.isEmpty()), value.isEmpty() ? Boolean.TRUE : value.get());
        });
        return entries;
    }

    @Override
    public boolean equals(Object o) { return o instanceof DataComponentPatch p && map.equals(p.map); }

    @Override
    public int hashCode() { return map.hashCode(); }

    @Override
    public String toString() { return map.toString(); }

    record PatchKey(DataComponentType<?> type, boolean removed) {
        static final Codec<PatchKey> CODEC = Codec.STRING.flatXmap(PatchKey::decode, PatchKey::encode);

        private static DataResult<PatchKey> decode(String name) {
            boolean removed = name.startsWith("!");
            ResourceLocation id = ResourceLocation.tryParse(removed ? name.substring(1) : name);
            DataComponentType<?> type = id == null ? null : BuiltInRegistries.DATA_COMPONENT_TYPE.get(id);
            if (type == null) return DataResult.error(() -> "No component with type: '" + name + "'");
            if (type.isTransient()) return DataResult.error(() -> "'" + name + "' is not a persistent component");
            return DataResult.success(new PatchKey(type, removed));
        }

        private static DataResult<String> encode(PatchKey key) {
            ResourceLocation id = BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(key.type);
            if (id == null) return DataResult.error(() -> "Unregistered component: " + key.type);
            return DataResult.success(key.removed ? "!" + id : id.toString());
        }

        /**
         * A removed entry is written here as the boolean true under its "!id" key and read back
         * with the boolean codec; Minecraft uses an empty unit codec for removed entries, so it
         * writes them as an empty map.
         */
        @SuppressWarnings({"unchecked", "rawtypes"})
        Codec<Object> valueCodec() { return removed ? (Codec) Codec.BOOL : (Codec) type.codecOrThrow(); }
    }
}
