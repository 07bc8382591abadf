// Stand-in for FTB Library's IntConfig: a whole-number field within bounds.
package dev.ftb.mods.ftblibrary.config;

import java.util.function.Consumer;

public class IntConfig extends ConfigValue<Integer> {
    public final int min, max;

    public IntConfig(int min, int max) {
        this.min = min;
        this.max = max;
    }

    @Override
    public boolean parse(Consumer<Integer> callback, String string) {
        try {
            int v = Integer.parseInt(string.trim());
            if (v < min || v > max) return false;
            if (callback != null) callback.accept(v);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
