// Stand-in for FTB Library's EnumConfig: a choice among the values of a NameMap.
package dev.ftb.mods.ftblibrary.config;

import java.util.function.Consumer;

public class EnumConfig<E> extends ConfigValue<E> {
    public final NameMap<E> nameMap;

    public EnumConfig(NameMap<E> nameMap) { this.nameMap = nameMap; }

    @Override
    public boolean parse(Consumer<E> callback, String string) {
        String s = string.trim();
        for (E v : nameMap.values) {
            if (nameMap.getName(v).equals(s)) {
                if (callback != null) callback.accept(v);
                return true;
            }
        }
        return false;
    }

    @Override
    public String getStringFromValue(E v) { return v == null ? "" : nameMap.getName(v); }
}
