// Stand-in for FTB Library's BooleanConfig: a checkbox field (true/false, yes/no).
package dev.ftb.mods.ftblibrary.config;

import java.util.function.Consumer;

public class BooleanConfig extends ConfigValue<Boolean> {
    @Override
    public boolean parse(Consumer<Boolean> callback, String string) {
        Boolean v = switch (string.trim().toLowerCase()) {
            case "true", "yes" -> true;
            case "false", "no" -> false;
            default -> null;
        };
        if (v == null) return false;
        if (callback != null) callback.accept(v);
        return true;
    }
}
