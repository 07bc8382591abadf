// Stand-in for Minecraft's BlockEntityRenderers: the renderer provider of each block entity type.
package net.minecraft.client.renderer.blockentity;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;

public class BlockEntityRenderers {
    private static final Map<BlockEntityType<?>, BlockEntityRendererProvider<?>> PROVIDERS = new HashMap<>();

    public static <T extends BlockEntity> void register(BlockEntityType<? extends T> type, BlockEntityRendererProvider<T> provider) {
        PROVIDERS.put(type, provider);
    }

    // stand-in: draws one frame of the block entity with its registered renderer (the Font prints each string);
    // false when its type has no renderer.
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static boolean render(BlockEntity blockEntity) {
        BlockEntityRendererProvider provider = PROVIDERS.get(blockEntity.getType());
        if (provider == null) {
            return false;
        }
        BlockEntityRenderer renderer = provider.create(new BlockEntityRendererProvider.Context(new Font()));
        renderer.render(blockEntity, 0f, new PoseStack(), new MultiBufferSource() { }, LightTexture.FULL_BRIGHT, 655360); // 655360 = OverlayTexture.NO_OVERLAY
        return true;
    }
}
