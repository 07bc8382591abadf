// Stand-in for FTB Library's ConfigValue: one field of a config group, with its setter.
package dev.ftb.mods.ftblibrary.config;

import java.util.function.Consumer;

public abstract class ConfigValue<T> {
    public ConfigGroup group;
    public String id = "";
    public T defaultValue;
    private T value;
    private Consumer<T> setter = v -> {};
    private String nameKey = "";

    public ConfigValue<T> init(ConfigGroup group, String id, T value, Consumer<T> setter, T defaultValue) {
        this.group = group;
        this.id = id;
        this.value = value;
        this.setter = setter;
        this.defaultValue = defaultValue;
        return this;
    }

    public String getId() { return id; }

    public T getValue() { return value; }

    public void setValue(T value) { this.value = value; }

    public void applyValue() { setter.accept(value); }

    public ConfigValue<T> setNameKey(String key) { nameKey = key; return this; }

    public String getNameKey() { return nameKey.isEmpty() ? group.getNameKey() + "." + id : nameKey; }

    // stand-in: parse typed text (FTB's ConfigFromString#parse); the callback gets a valid value.
    public abstract boolean parse(Consumer<T> callback, String string);

    public String getStringFromValue(T v) { return String.valueOf(v); }
}
