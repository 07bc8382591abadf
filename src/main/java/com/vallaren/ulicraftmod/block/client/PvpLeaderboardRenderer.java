/*
 * Draws a PvP block entity's board as floating text above the block: a header built from the bound
 * metric, then the rows under it. When no metric is bound, it draws a red hint that shows the
 * command to bind one. The pose setup and the upward stacking match the parkour board: one pose
 * centres, lifts and turns the text to the block's facing. header capitalises the metric's name
 * for the title line, and line centres each string and draws it at full brightness.
 */
package com.vallaren.ulicraftmod.block.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.vallaren.ulicraftmod.block.PvpLeaderboardBlockEntity;

import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;

/**
 * World-space highscore board for the PvP Arena, laid out like {@link ParkourLeaderboardRenderer}.
 */
public class PvpLeaderboardRenderer implements BlockEntityRenderer<PvpLeaderboardBlockEntity> {

    private static final float SCALE = 0.02F;
    private static final int LINE_HEIGHT = 10;
    private static final int HEADER_RGB = 0xFFAA00;
    private static final int ROW_RGB = 0xFFFFFF;
    private static final int UNBOUND_RGB = 0xFF5555;

    private final Font font;

    public PvpLeaderboardRenderer(BlockEntityRendererProvider.Context context) {
        this.font = context.getFont();
    }

    @Override
    public void render(PvpLeaderboardBlockEntity be, float partialTick, PoseStack ms,
                       MultiBufferSource buffer, int packedLight, int packedOverlay) {
        if (!be.isVisibleInWorld()) {
            return;
        }
        String metric = be.getMetric();
        List<String> rows = be.getRows();

        ms.pushPose();
        // The anchor is the block's centre, 1.1 blocks up plus the block entity's own vertical
        // offset.
        ms.translate(0.5, 1.1 + be.getYOffset(), 0.5);
        ms.mulPose(Axis.YP.rotationDegrees(180.0F - be.getBlockState().getValue(HorizontalDirectionalBlock.FACING).toYRot()));
        // The negative X and Y scale flips font space so the text reads upright and unmirrored.
        // One font unit is 0.02 blocks.
        ms.scale(-SCALE, -SCALE, SCALE);

        if (metric == null) {
            line(ms, buffer, "/pvparena board <wins|kills>", 0, UNBOUND_RGB);
        } else {
            // Places the header n+1 lines above the anchor so the block of text ends just above
            // it. With 2 rows, the header is at -30 and the rows are at -20 and -10. With none,
            // "nobody yet" is drawn at 0.
            int y = -LINE_HEIGHT * (rows.size() + 1);
            line(ms, buffer, header(metric), y, HEADER_RGB);
            for (int i = 0; i < rows.size(); i++) {
                line(ms, buffer, rows.get(i), y + LINE_HEIGHT * (i + 1), ROW_RGB);
            }
            if (rows.isEmpty()) {
                line(ms, buffer, "nobody yet", y + LINE_HEIGHT, ROW_RGB);
            }
        }
        // Matches the pushPose above, so later renderers get the pose stack unchanged.
        ms.popPose();
    }

    /**
     * Upper-cases only the first character in the root locale, so "kills" becomes "Kills". It
     * needs a metric of at least one character, because substring(0, 1) throws on an empty string.
     */
    private static String header(String metric) {
        return metric.substring(0, 1).toUpperCase(Locale.ROOT) + metric.substring(1);
    }

    private void line(PoseStack ms, MultiBufferSource buffer, String text, int y, int colour) {
        // Half the measured width, negated, so every line is centred on the anchor whatever its
        // length.
        float x = -font.width(text) / 2f;
        font.drawInBatch(text, x, y, colour, false, ms.last().pose(), buffer,
                Font.DisplayMode.NORMAL, 0, LightTexture.FULL_BRIGHT);
    }

    @Override
    public int getViewDistance() {
        return 32;
    }
}
