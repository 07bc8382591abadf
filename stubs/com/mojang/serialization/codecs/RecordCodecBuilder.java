// Stand-in for DataFixerUpper's RecordCodecBuilder: builds a map codec from getter-bound fields.
package com.mojang.serialization.codecs;

import com.mojang.datafixers.kinds.App;
import com.mojang.datafixers.kinds.Applicative;
import com.mojang.datafixers.kinds.K1;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.MapLike;
import com.mojang.serialization.RecordBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Stream;

public final class RecordCodecBuilder<O, F> implements App<RecordCodecBuilder.Mu<O>, F> {
    public static final class Mu<O> implements K1 {
    }

    private final Function<O, F> getter;
    private final MapCodec<F> codec;

    private RecordCodecBuilder(Function<O, F> getter, MapCodec<F> codec) {
        this.getter = getter;
        this.codec = codec;
    }

    public static <O, F> RecordCodecBuilder<O, F> unbox(App<Mu<O>, F> box) { return (RecordCodecBuilder<O, F>) box; }

    public static <O, F> RecordCodecBuilder<O, F> of(Function<O, F> getter, MapCodec<F> codec) { return new RecordCodecBuilder<>(getter, codec); }

    public static <O> Codec<O> create(Function<Instance<O>, ? extends App<Mu<O>, O>> builder) { return mapCodec(builder).codec(); }

    public static <O> MapCodec<O> mapCodec(Function<Instance<O>, ? extends App<Mu<O>, O>> builder) { return unbox(builder.apply(new Instance<>())).codec; }

    public static final class Instance<O> implements Applicative<RecordCodecBuilder.Mu<O>, Instance.Mu<O>> {
        public static final class Mu<O> implements Applicative.Mu {
        }

        /**
         * combine is this stub's own Applicative hook and takes every field builder at once;
         * DataFixerUpper's Instance joins fields through point, ap, the apN variants and map
         * instead.
         */
        @Override @SuppressWarnings("unchecked")
        public <R> App<RecordCodecBuilder.Mu<O>, R> combine(List<? extends App<RecordCodecBuilder.Mu<O>, ?>> boxes, Function<Object[], R> function) {
            List<RecordCodecBuilder<O, Object>> parts = new ArrayList<>();
            for (App<RecordCodecBuilder.Mu<O>, ?> box : boxes) parts.add((RecordCodecBuilder<O, Object>) box);
            MapCodec<R> codec = new MapCodec<>() {
                @Override public <T> DataResult<R> decode(DynamicOps<T> ops, MapLike<T> input) {
                    Object[] values = new Object[parts.size()];
                    List<String> errors = new ArrayList<>();
                    for (int i = 0; i < values.length; i++) {
                        int at = i;
                        parts.get(i).codec.decode(ops, input).ifSuccess(v -> values[at] = v).ifError(e -> errors.add(e.message()));
                    }
                    return errors.isEmpty() ? DataResult.success(function.apply(values)) : DataResult.error(() -> String.join("; ", errors));
                }
                @Override public <T> RecordBuilder<T> encode(R input, DynamicOps<T> ops, RecordBuilder<T> prefix) {
                    for (RecordCodecBuilder<O, Object> part : parts) part.codec.encode(part.getter.apply((O) input), ops, prefix);
                    return prefix;
                }
                @Override public <T> Stream<T> keys(DynamicOps<T> ops) { return parts.stream().flatMap(p -> p.codec.keys(ops)); }
            };
            return new RecordCodecBuilder<>(o -> (R) o, codec);
        }
    }
}
