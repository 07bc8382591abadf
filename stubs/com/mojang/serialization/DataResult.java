// Stand-in for DataFixerUpper's DataResult: a success value or an error message with an optional partial value.
package com.mojang.serialization;

import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.function.UnaryOperator;

/**
 * This stub carries no Lifecycle. DFU's DataResult records one on both branches and offers
 * lifecycle(), setLifecycle and stability checks, none of which exist here.
 */
public sealed interface DataResult<R> permits DataResult.Success, DataResult.Error {
    static <R> DataResult<R> success(R result) { return new Success<>(result); }
    static <R> DataResult<R> error(Supplier<String> message) { return new Error<>(message, Optional.empty()); }
    static <R> DataResult<R> error(Supplier<String> message, R partial) { return new Error<>(message, Optional.of(partial)); }

    Optional<R> result();
    Optional<Error<R>> error();
    <T> DataResult<T> map(Function<? super R, ? extends T> function);
    <T> DataResult<T> flatMap(Function<? super R, ? extends DataResult<T>> function);
    DataResult<R> mapError(UnaryOperator<String> function);

    default boolean isSuccess() { return this instanceof Success; }
    default boolean isError() { return this instanceof Error; }
    default DataResult<R> ifSuccess(Consumer<? super R> consumer) { result().ifPresent(consumer); return this; }
    default DataResult<R> ifError(Consumer<? super Error<R>> consumer) { error().ifPresent(consumer); return this; }

    default Optional<R> resultOrPartial(Consumer<String> onError) {
        if (this instanceof Error<R> e) {
            onError.accept(e.message());
            return e.partialValue();
        }
        return result();
    }

    default R getOrThrow() { return getOrThrow(IllegalStateException::new); }

    default <E extends Throwable> R getOrThrow(Function<String, E> exceptionSupplier) throws E {
        if (this instanceof Success<R> s) return s.value();
        throw exceptionSupplier.apply(((Error<R>) this).message());
    }

    record Success<R>(R value) implements DataResult<R> {
        @Override public Optional<R> result() { return Optional.of(value); }
        @Override public Optional<Error<R>> error() { return Optional.empty(); }
        @Override public <T> DataResult<T> map(Function<? super R, ? extends T> function) { return new Success<>(function.apply(value)); }
        @Override public <T> DataResult<T> flatMap(Function<? super R, ? extends DataResult<T>> function) { return function.apply(value); }
        @Override public DataResult<R> mapError(UnaryOperator<String> function) { return this; }
        @Override public String toString() { return "DataResult.Success[" + value + "]"; }
    }

    record Error<R>(Supplier<String> messageSupplier, Optional<R> partialValue) implements DataResult<R> {
        public String message() { return messageSupplier.get(); }
        @Override public Optional<R> result() { return Optional.empty(); }
        @Override public Optional<Error<R>> error() { return Optional.of(this); }
        @Override public <T> DataResult<T> map(Function<? super R, ? extends T> function) { return new Error<>(messageSupplier, partialValue.map(function)); }
        @Override public <T> DataResult<T> flatMap(Function<? super R, ? extends DataResult<T>> function) {
            if (partialValue.isEmpty()) return new Error<>(messageSupplier, Optional.empty());
            DataResult<T> next = function.apply(partialValue.get());
            if (next instanceof Error<T> e) return new Error<>(() -> message() + "; " + e.message(), e.partialValue());
            return new Error<>(messageSupplier, next.result());
        }
        @Override public DataResult<R> mapError(UnaryOperator<String> function) { return new Error<>(() -> function.apply(message()), partialValue); }
        @Override public String toString() { return "DataResult.Error['" + message() + "']"; }
    }
}
