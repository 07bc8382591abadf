// Stand-in for Minecraft's ComponentContents: what a component holds besides style and siblings.
package net.minecraft.network.chat;

public interface ComponentContents {
    // stand-in: the text this content shows (translations resolved through Language)
    String asString();
}
