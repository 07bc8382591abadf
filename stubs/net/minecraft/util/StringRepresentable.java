// Stand-in for Minecraft's StringRepresentable: values with a serialized name, and codecs by that name.
package net.minecraft.util;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import org.jetbrains.annotations.Nullable;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

public interface StringRepresentable {
    String getSerializedName();

    static <E extends Enum<E> & StringRepresentable> EnumCodec<E> fromEnum(Supplier<E[]> values) {
        return new EnumCodec<>(values.get());
    }

    class StringRepresentableCodec<S extends StringRepresentable> implements Codec<S> {
        private final Map<String, S> byName = new LinkedHashMap<>();

        public StringRepresentableCodec(S[] values) {
            for (S value : values) byName.put(value.getSerializedName(), value);
        }

        @Nullable public S byName(@Nullable String name) { return name == null ? null : byName.get(name); }

        /**
         * Decodes by serialized name only; vanilla's enum codecs also take the ordinal when the
         * ops are compressed.
         */
        @Override public <T> DataResult<Pair<S, T>> decode(DynamicOps<T> ops, T input) {
            return ops.getStringValue(input).flatMap(name -> {
                S value = byName.get(name);
                return value != null ? DataResult.success(Pair.of(value, ops.empty()))
                        : DataResult.error(() -> "Unknown element name: " + name + " (known: " + String.join(", ", byName.keySet()) + ")");
            });
        }

        @Override public <T> DataResult<T> encode(S input, DynamicOps<T> ops, T prefix) {
            return Codec.STRING.encode(input.getSerializedName(), ops, prefix);
        }
    }

    class EnumCodec<E extends Enum<E> & StringRepresentable> extends StringRepresentableCodec<E> {
        public EnumCodec(E[] values) { super(values); }

        public E byName(@Nullable String name, E defaultValue) {
            E value = byName(name);
            return value != null ? value : defaultValue;
        }
    }
}
