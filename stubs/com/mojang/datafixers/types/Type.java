// Stand-in for DataFixerUpper's Type: a data-fixer schema type (only named; no data fixing here).
package com.mojang.datafixers.types;

/**
 * Empty here; DataFixerUpper's Type is a full abstract class with many members.
 */
public abstract class Type<A> {
}
