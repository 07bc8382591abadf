// Stand-in for catnip's ConfigBase: a config section whose values define themselves on a ModConfigSpec.Builder.
package net.createmod.catnip.config;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.function.Supplier;

import net.neoforged.neoforge.common.ModConfigSpec;

public abstract class ConfigBase {
    public ModConfigSpec specification;

    protected int depth;
    protected List<CValue<?, ?>> allValues;
    protected List<ConfigBase> children;

    public abstract String getName();

    public void registerAll(final ModConfigSpec.Builder builder) {
        if (allValues != null) {
            for (CValue<?, ?> value : allValues) {
                value.register(builder);
            }
        }
    }

    public void onLoad() {
        if (children != null) {
            children.forEach(ConfigBase::onLoad);
        }
    }

    public void onReload() {
        if (children != null) {
            children.forEach(ConfigBase::onReload);
        }
    }

    @FunctionalInterface
    protected interface IValueProvider<V, T extends ModConfigSpec.ConfigValue<V>> extends Function<ModConfigSpec.Builder, T> {
    }

    protected ConfigInt i(int current, int min, int max, String name, String... comment) {
        return new ConfigInt(name, current, min, max, comment);
    }

    protected ConfigInt i(int current, int min, String name, String... comment) {
        return i(current, min, Integer.MAX_VALUE, name, comment);
    }

    /** A child section: pushed as a group named after the child, its values defined inside. */
    protected <T extends ConfigBase> T nested(int depth, Supplier<T> constructor, String... comment) {
        T config = constructor.get();
        new ConfigGroup(config.getName(), depth, comment);
        new CValue<Boolean, ModConfigSpec.BooleanValue>(config.getName(), builder -> {
            config.depth = depth;
            config.registerAll(builder);
            if (config.depth > depth) {
                builder.pop(config.depth - depth);
            }
            return null;
        });
        if (children == null) {
            children = new ArrayList<>();
        }
        children.add(config);
        return config;
    }

    public class CValue<V, T extends ModConfigSpec.ConfigValue<V>> {
        protected ModConfigSpec.ConfigValue<V> value;
        protected String name;
        private final IValueProvider<V, T> provider;

        public CValue(String name, IValueProvider<V, T> provider, String... comment) {
            this.name = name;
            this.provider = builder -> {
                addComments(builder, comment);
                return provider.apply(builder);
            };
            if (allValues == null) {
                allValues = new ArrayList<>();
            }
            allValues.add(this);
        }

        public void addComments(ModConfigSpec.Builder builder, String... comment) {
            String[] lines = new String[comment.length + 1];
            lines[0] = ".";
            System.arraycopy(comment, 0, lines, 1, comment.length);
            builder.comment(lines);
        }

        public void register(ModConfigSpec.Builder builder) {
            value = provider.apply(builder);
        }

        public V get() {
            return value.get();
        }

        public void set(V value) {
            this.value.set(value);
        }

        public String getName() {
            return name;
        }
    }

    public class ConfigInt extends CValue<Integer, ModConfigSpec.IntValue> {
        public ConfigInt(String name, int current, int min, int max, String... comment) {
            super(name, builder -> builder.defineInRange(name, current, min, max), comment);
        }
    }

    /** Pushes a named section; the depth bookkeeping pops back out of deeper sections first. */
    public class ConfigGroup extends CValue<Boolean, ModConfigSpec.BooleanValue> {
        private final int groupDepth;
        private final String[] comment;

        public ConfigGroup(String name, int depth, String... comment) {
            super(name, builder -> null, comment);
            this.groupDepth = depth;
            this.comment = comment;
        }

        @Override
        public void register(ModConfigSpec.Builder builder) {
            if (depth > groupDepth) {
                builder.pop(depth - groupDepth);
            }
            depth = groupDepth;
            addComments(builder, comment);
            builder.push(getName());
            depth++;
        }
    }
}
