// Stand-in for Minecraft's KeyMapping: a named key binding whose presses are counted until consumed.
package net.minecraft.client;

import java.util.LinkedHashMap;
import java.util.Map;

import com.mojang.blaze3d.platform.InputConstants;

import org.jetbrains.annotations.Nullable;

public class KeyMapping {
    private static final Map<String, KeyMapping> ALL = new LinkedHashMap<>();

    private final String name;
    private final InputConstants.Type type;
    private final int keyCode;
    private final String category;
    private int clickCount;

    public KeyMapping(String name, InputConstants.Type type, int keyCode, String category) {
        this.name = name;
        this.type = type;
        this.keyCode = keyCode;
        this.category = category;
        ALL.put(name, this);
    }

    public String getName() { return name; }

    public String getCategory() { return category; }

    public boolean consumeClick() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    // stand-in: presses the first mapping whose name contains the fragment ("join" -> key.ulicraftmod.join)
    @Nullable
    public static KeyMapping press(String nameFragment) {
        for (KeyMapping mapping : ALL.values()) {
            if (mapping.name.contains(nameFragment)) {
                mapping.clickCount++;
                return mapping;
            }
        }
        return null;
    }
}
