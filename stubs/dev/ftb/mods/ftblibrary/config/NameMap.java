// Stand-in for FTB Library's NameMap: the ordered choices of an enum field, with their ids.
package dev.ftb.mods.ftblibrary.config;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public final class NameMap<E> implements Iterable<E> {
    public final E defaultValue;
    public final List<E> values;

    private NameMap(E defaultValue, List<E> values) {
        this.defaultValue = defaultValue;
        this.values = List.copyOf(values);
    }

    public static <T> Builder<T> of(T defaultValue, List<T> values) { return new Builder<>(defaultValue, values); }

    public String getName(E value) {
        return value instanceof Enum<?> e ? e.name().toLowerCase(Locale.ROOT) : String.valueOf(value);
    }

    public E get(String name) {
        for (E v : values) if (getName(v).equals(name)) return v;
        return defaultValue;
    }

    public int size() { return values.size(); }

    @Override
    public Iterator<E> iterator() { return values.iterator(); }

    public static class Builder<T> {
        private final T defaultValue;
        private final List<T> values;

        private Builder(T defaultValue, List<T> values) {
            this.defaultValue = defaultValue;
            this.values = values;
        }

        public NameMap<T> create() { return new NameMap<>(defaultValue, values); }
    }
}
