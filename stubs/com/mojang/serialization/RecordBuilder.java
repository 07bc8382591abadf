// Stand-in for DataFixerUpper's RecordBuilder: collects the fields of a map being encoded.
package com.mojang.serialization;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public interface RecordBuilder<T> {
    DynamicOps<T> ops();
    RecordBuilder<T> add(T key, T value);
    RecordBuilder<T> add(T key, DataResult<T> value);
    RecordBuilder<T> add(DataResult<T> key, DataResult<T> value);
    RecordBuilder<T> withErrorsFrom(DataResult<?> result);
    DataResult<T> build(T prefix);

    default RecordBuilder<T> add(String key, T value) { return add(ops().createString(key), value); }
    default RecordBuilder<T> add(String key, DataResult<T> value) { return add(ops().createString(key), value); }

    final class MapBuilder<T> implements RecordBuilder<T> {
        private final DynamicOps<T> ops;
        private final Map<T, T> entries = new LinkedHashMap<>();
        private final List<String> errors = new ArrayList<>();

        public MapBuilder(DynamicOps<T> ops) { this.ops = ops; }

        @Override public DynamicOps<T> ops() { return ops; }
        @Override public RecordBuilder<T> add(T key, T value) { entries.put(key, value); return this; }
        @Override public RecordBuilder<T> add(T key, DataResult<T> value) {
            value.ifError(e -> errors.add(e.message())).ifSuccess(v -> entries.put(key, v));
            return this;
        }
        @Override public RecordBuilder<T> add(DataResult<T> key, DataResult<T> value) {
            key.ifError(e -> errors.add(e.message())).ifSuccess(k -> add(k, value));
            return this;
        }
        @Override public RecordBuilder<T> withErrorsFrom(DataResult<?> result) {
            result.ifError(e -> errors.add(e.message()));
            return this;
        }
        /**
         * DataFixerUpper's MapBuilder resets itself after build, so each build starts empty; this
         * one keeps its entries and errors, so a second build repeats the first one's fields and
         * errors.
         */
        @Override public DataResult<T> build(T prefix) {
            if (!errors.isEmpty()) return DataResult.error(() -> String.join("; ", errors));
            return prefix.equals(ops.empty()) ? DataResult.success(ops.createMap(entries)) : ops.mergeToMap(prefix, entries);
        }
    }
}
