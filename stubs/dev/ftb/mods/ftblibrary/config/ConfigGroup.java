// Stand-in for FTB Library's ConfigGroup: the ordered fields of a form and its save callback.
package dev.ftb.mods.ftblibrary.config;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import net.minecraft.network.chat.Component;

public class ConfigGroup {
    public final String id;
    private final ConfigCallback savedCallback;
    private final List<ConfigValue<?>> values = new ArrayList<>();

    public ConfigGroup(String id, ConfigCallback savedCallback) {
        this.id = id;
        this.savedCallback = savedCallback;
    }

    public String getId() { return id; }

    /**
     * Here groups have no parents, so the name key is just the id; FTB Library's groups can be
     * nested and then build on the parent group's key.
     */
    public String getNameKey() { return id; }

    public Component getName() { return Component.translatable(getNameKey()); }

    public List<ConfigValue<?>> getValues() { return values; }

    public <T, CV extends ConfigValue<T>> CV add(String id, CV type, T value, Consumer<T> callback, T defaultValue) {
        for (ConfigValue<?> v : values)
            if (v.id.equals(id)) throw new IllegalStateException("Config value '" + id + "' already in " + this.id);
        type.init(this, id, value, callback, defaultValue);
        values.add(type);
        return type;
    }

    public StringConfig addString(String id, String value, Consumer<String> callback, String def) {
        return add(id, new StringConfig(null), value, callback, def);
    }

    public IntConfig addInt(String id, int value, Consumer<Integer> callback, int def, int min, int max) {
        return add(id, new IntConfig(min, max), value, callback, def);
    }

    public LongConfig addLong(String id, long value, Consumer<Long> callback, long def, long min, long max) {
        return add(id, new LongConfig(min, max), value, callback, def);
    }

    public BooleanConfig addBool(String id, boolean value, Consumer<Boolean> callback, boolean def) {
        return add(id, new BooleanConfig(), value, callback, def);
    }

    public <E> EnumConfig<E> addEnum(String id, E value, Consumer<E> callback, NameMap<E> nameMap) {
        return add(id, new EnumConfig<>(nameMap), value, callback, nameMap.defaultValue);
    }

    public void save(boolean accepted) {
        if (accepted) values.forEach(ConfigValue::applyValue);
        if (savedCallback != null) savedCallback.save(accepted);
    }
}
