/*
 * Draws a parkour block entity's course name and its leaderboard rows as floating text above the
 * block, or a red setup hint when no course is bound. render reads the course and rows, then
 * builds one pose that centres, lifts and turns the text to the block's facing. It hands each
 * string to line, which centres it horizontally and draws it at full brightness. Rows stack
 * upward, so the last row sits one line above the anchor point.
 */
package com.vallaren.ulicraftmod.block.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.vallaren.ulicraftmod.block.ParkourLeaderboardBlockEntity;

import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;

/**
 * World-space highscore board for a parkour course, drawn above the block and turned to its facing.
 */
public class ParkourLeaderboardRenderer implements BlockEntityRenderer<ParkourLeaderboardBlockEntity> {

    /**
     * One font unit becomes 0.02 blocks, so each 10-unit line is 0.2 blocks tall.
     */
    private static final float SCALE = 0.02F;
    private static final int LINE_HEIGHT = 10;
    private static final int HEADER_RGB = 0xFFAA00;
    private static final int ROW_RGB = 0xFFFFFF;
    private static final int UNBOUND_RGB = 0xFF5555;

    private final Font font;

    public ParkourLeaderboardRenderer(BlockEntityRendererProvider.Context context) {
        this.font = context.getFont();
    }

    @Override
    public void render(ParkourLeaderboardBlockEntity be, float partialTick, PoseStack ms,
                       MultiBufferSource buffer, int packedLight, int packedOverlay) {
        // Returns before pushPose, so there is no pose left to pop.
        if (!be.isVisibleInWorld()) {
            return;
        }
        String course = be.getCourse();
        List<String> rows = be.getRows();

        ms.pushPose();
        // Anchors the text at the block's horizontal centre, 1.1 blocks above its base, plus the
        // per-block vertical offset.
        ms.translate(0.5, 1.1 + be.getYOffset(), 0.5);
        // Turns the text by 180 minus the facing's yaw.
        ms.mulPose(Axis.YP.rotationDegrees(180.0F - be.getBlockState().getValue(HorizontalDirectionalBlock.FACING).toYRot()));
        // Negating X and Y maps the font's right-and-down coordinates into world space; Z keeps
        // its direction.
        ms.scale(-SCALE, -SCALE, SCALE);

        if (course == null) {
            line(ms, buffer, "/parkour board <name>", 0, UNBOUND_RGB);
        } else {
            // The header starts n+1 lines above the anchor. With 3 rows, y is -40: the header is
            // drawn at -40 and the rows at -30, -20 and -10. With no rows, y is -10 and the
            // placeholder line lands at 0.
            int y = -LINE_HEIGHT * (rows.size() + 1);
            line(ms, buffer, course, y, HEADER_RGB);
            for (int i = 0; i < rows.size(); i++) {
                line(ms, buffer, rows.get(i), y + LINE_HEIGHT * (i + 1), ROW_RGB);
            }
            if (rows.isEmpty()) {
                line(ms, buffer, "no times yet", y + LINE_HEIGHT, ROW_RGB);
            }
        }
        ms.popPose();
    }

    private void line(PoseStack ms, MultiBufferSource buffer, String text, int y, int colour) {
        // Centres the text on the anchor, so text 60 units wide starts at x = -30.
        float x = -font.width(text) / 2f;
        // Draws without a shadow and with no background, at full brightness. packedLight is
        // ignored, so the board stays readable in the dark.
        font.drawInBatch(text, x, y, colour, false, ms.last().pose(), buffer,
                Font.DisplayMode.NORMAL, 0, LightTexture.FULL_BRIGHT);
    }

    @Override
    public int getViewDistance() {
        return 32;
    }
}
