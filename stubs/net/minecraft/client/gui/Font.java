// Stand-in for Minecraft's Font: every string drawn is shown by the acting client as a `text:` line.
package net.minecraft.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import org.joml.Matrix4f;

public class Font {
    // stand-in: vanilla builds a Font from its glyph sets.
    public Font() {
    }

    /** Advance of a monospaced 6-pixel glyph per character (vanilla's default width for most ASCII). */
    public int width(String text) {
        return text.length() * 6;
    }

    public int drawInBatch(String text, float x, float y, int color, boolean dropShadow, Matrix4f pose,
                           MultiBufferSource bufferSource, DisplayMode displayMode, int backgroundColor, int packedLight) {
        Minecraft.getInstance().show("text: " + text);
        return (int) x + width(text);
    }

    public enum DisplayMode {
        NORMAL,
        SEE_THROUGH,
        POLYGON_OFFSET
    }
}
