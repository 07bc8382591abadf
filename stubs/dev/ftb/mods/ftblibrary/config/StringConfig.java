// Stand-in for FTB Library's StringConfig: a text field, optionally checked by a pattern.
package dev.ftb.mods.ftblibrary.config;

import java.util.function.Consumer;
import java.util.regex.Pattern;

public class StringConfig extends ConfigValue<String> {
    public final Pattern pattern;

    public StringConfig(Pattern pattern) { this.pattern = pattern; }

    @Override
    public boolean parse(Consumer<String> callback, String string) {
        if (pattern != null && !pattern.matcher(string).matches()) return false;
        if (callback != null) callback.accept(string);
        return true;
    }
}
