/*
 * Draws a ULIgames block entity's title and result rows as floating text above the block, in the
 * same layout as the other boards. The board counts as unbound when the title is an empty string,
 * not null, so the block entity must always return a non-null title. In that case, a red command
 * hint is drawn at the anchor. Otherwise, the title and rows stack upward, so the last row sits
 * one line above the anchor.
 */
package com.vallaren.ulicraftmod.block.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.vallaren.ulicraftmod.block.UligamesLeaderboardBlockEntity;

import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;

/**
 * World-space board for ULIgames, laid out like its sibling leaderboard renderers.
 */
public class UligamesLeaderboardRenderer implements BlockEntityRenderer<UligamesLeaderboardBlockEntity> {

    private static final float SCALE = 0.02F;
    private static final int LINE_HEIGHT = 10;
    private static final int HEADER_RGB = 0xFFAA00;
    private static final int ROW_RGB = 0xFFFFFF;
    private static final int UNBOUND_RGB = 0xFF5555;

    private final Font font;

    public UligamesLeaderboardRenderer(BlockEntityRendererProvider.Context context) {
        this.font = context.getFont();
    }

    @Override
    public void render(UligamesLeaderboardBlockEntity be, float partialTick, PoseStack ms,
                       MultiBufferSource buffer, int packedLight, int packedOverlay) {
        // A hidden board returns before touching the pose stack.
        if (!be.isVisibleInWorld()) {
            return;
        }
        String title = be.title();
        List<String> rows = be.getRows();

        ms.pushPose();
        ms.translate(0.5, 1.1 + be.getYOffset(), 0.5);
        // The text turns by 180 minus the facing's yaw, so each facing gives a different angle.
        ms.mulPose(Axis.YP.rotationDegrees(180.0F - be.getBlockState().getValue(HorizontalDirectionalBlock.FACING).toYRot()));
        ms.scale(-SCALE, -SCALE, SCALE);

        if (title.isEmpty()) {
            line(ms, buffer, "/uligames board <game> <scope> <metric>", 0, UNBOUND_RGB);
        } else {
            // With 4 rows, y is -50: the title is drawn at -50 and the rows from -40 up to -10.
            // With no rows, the title is at -10 and "nobody yet" is at 0.
            int y = -LINE_HEIGHT * (rows.size() + 1);
            line(ms, buffer, title, y, HEADER_RGB);
            for (int i = 0; i < rows.size(); i++) {
                line(ms, buffer, rows.get(i), y + LINE_HEIGHT * (i + 1), ROW_RGB);
            }
            if (rows.isEmpty()) {
                line(ms, buffer, "nobody yet", y + LINE_HEIGHT, ROW_RGB);
            }
        }
        ms.popPose();
    }

    private void line(PoseStack ms, MultiBufferSource buffer, String text, int y, int colour) {
        float x = -font.width(text) / 2f;
        // Full-bright light and no shadow, background or outline keep the text readable whatever
        // the light at the block.
        font.drawInBatch(text, x, y, colour, false, ms.last().pose(), buffer,
                Font.DisplayMode.NORMAL, 0, LightTexture.FULL_BRIGHT);
    }

    @Override
    public int getViewDistance() {
        // Draws the board from up to 32 blocks away.
        return 32;
    }
}
