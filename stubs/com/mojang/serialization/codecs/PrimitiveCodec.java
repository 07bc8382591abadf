// Stand-in for DataFixerUpper's PrimitiveCodec: a codec for one primitive of a format.
package com.mojang.serialization.codecs;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import java.util.function.BiFunction;

public interface PrimitiveCodec<A> extends Codec<A> {
    <T> DataResult<A> read(DynamicOps<T> ops, T input);
    <T> T write(DynamicOps<T> ops, A value);

    @Override default <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input) { return read(ops, input).map(r -> Pair.of(r, ops.empty())); }

    @Override default <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix) {
        // Checks the prefix itself rather than calling ops.mergeToPrimitive as DataFixerUpper
        // does, so a DynamicOps that overrides mergeToPrimitive is never consulted.
        return prefix.equals(ops.empty()) ? DataResult.success(write(ops, input)) : DataResult.error(() -> "Can't append a primitive to " + prefix);
    }

    // stand-in: builds Codec's primitive codecs from a reader and a writer.
    @SuppressWarnings("unchecked")
    static <A> PrimitiveCodec<A> of(String name, BiFunction<DynamicOps<Object>, Object, DataResult<A>> reader, BiFunction<DynamicOps<Object>, A, Object> writer) {
        return new PrimitiveCodec<>() {
            @Override public <T> DataResult<A> read(DynamicOps<T> ops, T input) { return reader.apply((DynamicOps<Object>) ops, input); }
            @Override public <T> T write(DynamicOps<T> ops, A value) { return (T) writer.apply((DynamicOps<Object>) ops, value); }
            @Override public String toString() { return name; }
        };
    }
}
