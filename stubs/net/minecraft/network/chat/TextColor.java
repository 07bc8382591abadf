// Stand-in for Minecraft's TextColor: an RGB text colour, named when it is a legacy one.
package net.minecraft.network.chat;

import java.util.Locale;

import net.minecraft.ChatFormatting;

import org.jetbrains.annotations.Nullable;

public final class TextColor {
    private final int value;
    @Nullable private final String name;

    private TextColor(int value, @Nullable String name) {
        this.value = value & 0xFFFFFF;
        this.name = name;
    }

    public static TextColor fromRgb(int rgb) { return new TextColor(rgb, null); }

    @Nullable
    public static TextColor fromLegacyFormat(ChatFormatting formatting) {
        // Builds a new instance on each call, whereas Minecraft returns one cached colour per
        // legacy formatting. Equality here compares only the RGB value.
        return formatting.isColor() ? new TextColor(formatting.getColor(), formatting.getName()) : null;
    }

    public int getValue() { return value; }

    public String serialize() { return name != null ? name : String.format(Locale.ROOT, "#%06X", value); }

    /** "#RRGGBB" or a legacy colour name; null if neither. */
    @Nullable
    static TextColor parse(String text) {
        if (text.startsWith("#")) {
            try {
                return fromRgb(Integer.parseInt(text.substring(1), 16));
            } catch (NumberFormatException e) {
                return null;
            }
        }
        ChatFormatting f = ChatFormatting.getByName(text);
        return f == null ? null : fromLegacyFormat(f);
    }

    @Override public boolean equals(Object o) { return o instanceof TextColor t && t.value == value; }
    @Override public int hashCode() { return Integer.hashCode(value); }
    @Override public String toString() { return serialize(); }
}
