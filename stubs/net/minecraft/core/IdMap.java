// Stand-in for Minecraft's IdMap: values with numeric ids.
package net.minecraft.core;

import org.jetbrains.annotations.Nullable;

public interface IdMap<T> extends Iterable<T> {
    int DEFAULT = -1;

    int getId(T value);
    @Nullable T byId(int id);
    int size();
}
