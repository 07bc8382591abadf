// Stand-in for FTB Library's LongConfig: a long field within bounds.
package dev.ftb.mods.ftblibrary.config;

import java.util.function.Consumer;

public class LongConfig extends ConfigValue<Long> {
    public final long min, max;

    public LongConfig(long min, long max) {
        this.min = min;
        this.max = max;
    }

    @Override
    public boolean parse(Consumer<Long> callback, String string) {
        try {
            long v = Long.parseLong(string.trim());
            if (v < min || v > max) return false;
            if (callback != null) callback.accept(v);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
