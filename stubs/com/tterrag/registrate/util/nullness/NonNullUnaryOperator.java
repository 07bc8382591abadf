// Stand-in for Registrate's NonNullUnaryOperator: a non-null function from a type to itself.
package com.tterrag.registrate.util.nullness;

@FunctionalInterface
public interface NonNullUnaryOperator<T> extends NonNullFunction<T, T> {
}
