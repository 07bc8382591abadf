// Stand-in for NeoForge's config specification: a tree of typed values, kept in memory with their defaults and declared ranges.
package net.neoforged.neoforge.common;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.DoubleSupplier;
import java.util.function.IntSupplier;
import java.util.function.LongSupplier;
import java.util.function.Predicate;
import java.util.function.Supplier;
import net.neoforged.fml.config.IConfigSpec;
import org.jetbrains.annotations.Nullable;

public class ModConfigSpec implements IConfigSpec {
    private final List<ConfigValue<?>> values;

    private ModConfigSpec(List<ConfigValue<?>> values) { this.values = List.copyOf(values); }

    public boolean isEmpty() { return values.isEmpty(); }

    /** stand-in: FML's load of a config file: TOML tables and {@code key = value} lines set the values they name;
     *  a missing file is written with the defaults; a file with a value corrected is written again. */
    public void load(Path file) throws IOException {
        if (!Files.exists(file)) {
            StringBuilder out = new StringBuilder();
            String table = "";
            for (ConfigValue<?> v : values) {
                String t = String.join(".", v.path.subList(0, v.path.size() - 1));
                if (!t.equals(table)) out.append("\n[").append(t).append("]\n");
                table = t;
                out.append(v.path.getLast()).append(" = ").append(v.get() instanceof String s ? '"' + s + '"' : v.get()).append('\n');
            }
            Files.createDirectories(file.getParent());
            Files.writeString(file, out.toString().stripLeading());
            return;
        }
        String table = "";
        boolean corrected = false;
        for (String line : Files.readAllLines(file)) {
            line = line.strip();
            int eq = line.indexOf('=');
            if (line.startsWith("[")) table = line.substring(1, line.indexOf(']')).strip() + ".";
            else if (eq > 0 && !line.startsWith("#"))
                for (ConfigValue<?> v : values)
                    if (String.join(".", v.path).equals(table + line.substring(0, eq).strip())) corrected |= !v.parse(line.substring(eq + 1).strip());
        }
        if (corrected) {
            Files.delete(file); // written again from the values as they now are, as a missing file is
            load(file);
        }
    }

    public static class Builder {
        private final List<String> path = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();

        /**
         * The comment is dropped here, unlike NeoForge, which keeps it and writes it into the
         * config file above the value.
         */
        public Builder comment(String comment) { return this; }

        public Builder comment(String... comment) { return comment(String.join("\n", comment)); }

        /**
         * The translation key is ignored here, unlike NeoForge, which keeps it for the config
         * screen.
         */
        public Builder translation(String translationKey) { return this; }

        public Builder push(String name) { return push(Arrays.asList(name.split("\\."))); }

        public Builder push(List<String> names) {
            path.addAll(names);
            return this;
        }

        public Builder pop() { return pop(1); }

        public Builder pop(int count) {
            if (count > path.size()) throw new IllegalArgumentException("Attempted to pop " + count + " elements when only " + path.size() + " exist");
            for (int i = 0; i < count; i++) path.removeLast();
            return this;
        }

        private List<String> pathOf(String name) {
            List<String> full = new ArrayList<>(path);
            full.addAll(Arrays.asList(name.split("\\.")));
            return full;
        }

        private <V extends ConfigValue<?>> V add(V value) {
            values.add(value);
            return value;
        }

        public <T> ConfigValue<T> define(String path, T defaultValue) { return add(new ConfigValue<>(pathOf(path), defaultValue)); }

        /**
         * The validator is ignored in this stub, so any parsed value of the right type is kept;
         * NeoForge checks values against it.
         */
        public <T> ConfigValue<T> define(String path, T defaultValue, Predicate<Object> validator) { return define(path, defaultValue); }

        public BooleanValue define(String path, boolean defaultValue) { return add(new BooleanValue(pathOf(path), defaultValue)); }

        public IntValue defineInRange(String path, int defaultValue, int min, int max) { return add(new IntValue(pathOf(path), defaultValue, min, max)); }

        public LongValue defineInRange(String path, long defaultValue, long min, long max) { return add(new LongValue(pathOf(path), defaultValue, min, max)); }

        public DoubleValue defineInRange(String path, double defaultValue, double min, double max) { return add(new DoubleValue(pathOf(path), defaultValue, min, max)); }

        public ModConfigSpec build() { return new ModConfigSpec(values); }
    }

    public static class ConfigValue<T> implements Supplier<T> {
        private final List<String> path;
        private final T defaultValue;
        /** The declared range (null: none). */
        @Nullable
        private final T min, max;
        private T value;

        ConfigValue(List<String> path, T defaultValue) { this(path, defaultValue, null, null); }

        ConfigValue(List<String> path, T defaultValue, @Nullable T min, @Nullable T max) {
            this.path = List.copyOf(path);
            this.defaultValue = defaultValue;
            this.min = min;
            this.max = max;
            this.value = defaultValue;
        }

        public List<String> getPath() { return path; }

        /**
         * Before any load this returns the default, unlike NeoForge, which throws when a value is
         * read before its config is loaded.
         */
        @Override
        public T get() { return value; }

        public void set(T value) { this.value = value; }

        /**
         * Does nothing in this stub, unlike NeoForge, which writes the config to its file.
         */
        public void save() {}

        /** False when the value read had to be corrected. */
        @SuppressWarnings({"unchecked", "rawtypes"})
        boolean parse(String raw) {
            raw = raw.startsWith("\"") ? raw.substring(1, raw.lastIndexOf('"')) : raw.split("#")[0].strip();
            try {
                Object d = defaultValue;
                value = (T) (d instanceof Integer ? Integer.valueOf(raw) : d instanceof Long ? Long.valueOf(raw)
                        : d instanceof Double ? Double.valueOf(raw) : d instanceof Boolean ? Boolean.valueOf(raw)
                        : d instanceof Enum<?> e ? Enum.valueOf((Class) e.getDeclaringClass(), raw) : d instanceof String ? raw : d);
            } catch (IllegalArgumentException e) {
                value = defaultValue; // FML corrects an unreadable value to the default
                return false;
            }
            T read = value;
            if (min != null && ((Comparable) value).compareTo(min) < 0) value = min; // NeoForge corrects a number out of range to the nearest bound
            if (max != null && ((Comparable) value).compareTo(max) > 0) value = max;
            return value.equals(read);
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> implements BooleanSupplier {
        BooleanValue(List<String> path, boolean defaultValue) { super(path, defaultValue); }

        @Override
        public boolean getAsBoolean() { return get(); }
    }

    public static class IntValue extends ConfigValue<Integer> implements IntSupplier {
        IntValue(List<String> path, int defaultValue, int min, int max) { super(path, defaultValue, min, max); }

        @Override
        public int getAsInt() { return get(); }
    }

    public static class LongValue extends ConfigValue<Long> implements LongSupplier {
        LongValue(List<String> path, long defaultValue, long min, long max) { super(path, defaultValue, min, max); }

        @Override
        public long getAsLong() { return get(); }
    }

    public static class DoubleValue extends ConfigValue<Double> implements DoubleSupplier {
        DoubleValue(List<String> path, double defaultValue, double min, double max) { super(path, defaultValue, min, max); }

        @Override
        public double getAsDouble() { return get(); }
    }

    public static class EnumValue<T extends Enum<T>> extends ConfigValue<T> {
        EnumValue(List<String> path, T defaultValue) { super(path, defaultValue); }
    }
}
