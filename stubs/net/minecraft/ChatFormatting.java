// Stand-in for Minecraft's ChatFormatting: the legacy colours and text formats.
package net.minecraft;

import java.util.Locale;

import net.minecraft.util.StringRepresentable;

import org.jetbrains.annotations.Nullable;

public enum ChatFormatting implements StringRepresentable {
    BLACK('0', 0, 0x000000), DARK_BLUE('1', 1, 0x0000AA), DARK_GREEN('2', 2, 0x00AA00), DARK_AQUA('3', 3, 0x00AAAA),
    DARK_RED('4', 4, 0xAA0000), DARK_PURPLE('5', 5, 0xAA00AA), GOLD('6', 6, 0xFFAA00), GRAY('7', 7, 0xAAAAAA),
    DARK_GRAY('8', 8, 0x555555), BLUE('9', 9, 0x5555FF), GREEN('a', 10, 0x55FF55), AQUA('b', 11, 0x55FFFF),
    RED('c', 12, 0xFF5555), LIGHT_PURPLE('d', 13, 0xFF55FF), YELLOW('e', 14, 0xFFFF55), WHITE('f', 15, 0xFFFFFF),
    OBFUSCATED('k'), BOLD('l'), STRIKETHROUGH('m'), UNDERLINE('n'), ITALIC('o'),
    RESET('r', -1, null);

    private final char code;
    private final int id;
    private final boolean isFormat;
    @Nullable private final Integer color;
    private final String lowerName;

    ChatFormatting(char code, int id, @Nullable Integer color) {
        this.code = code;
        this.id = id;
        this.isFormat = false;
        this.color = color;
        this.lowerName = name().toLowerCase(Locale.ROOT);
    }

    ChatFormatting(char code) {
        this.code = code;
        this.id = -1;
        this.isFormat = true;
        this.color = null;
        this.lowerName = name().toLowerCase(Locale.ROOT);
    }

    public int getId() { return id; }
    public boolean isFormat() { return isFormat; }
    public boolean isColor() { return !isFormat && this != RESET; }
    @Nullable public Integer getColor() { return color; }
    public String getName() { return lowerName; }
    @Override public String getSerializedName() { return lowerName; }
    @Override public String toString() { return "\u00a7" + code; }

    /**
     * Only the exact lowercase enum name matches, so "dark_blue" works but "darkblue" gives null;
     * vanilla strips non-letters before comparing and accepts both.
     */
    @Nullable
    public static ChatFormatting getByName(@Nullable String name) {
        if (name == null) return null;
        for (ChatFormatting f : values()) if (f.lowerName.equals(name.toLowerCase(Locale.ROOT))) return f;
        return null;
    }
}
