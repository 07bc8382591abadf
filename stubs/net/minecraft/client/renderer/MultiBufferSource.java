// Stand-in for Minecraft's MultiBufferSource: where renderers draw (nothing is drawn here).
package net.minecraft.client.renderer;

public interface MultiBufferSource {
}
