/*
 * Turns a leaderboard block into text lines for a Create Display Link. It first checks that the
 * source block is a leaderboard, that the level is server-side and that the board has a title. It
 * then asks the block entity's static rows helper for no more rows than the target can show. Each
 * row becomes one literal component, and a titled board with no rows shows just its title.
 */
package com.vallaren.ulicraftmod.uligames;

import com.vallaren.ulicraftmod.block.UligamesLeaderboardBlockEntity;
import com.simibubi.create.api.behaviour.display.DisplaySource;
import com.simibubi.create.content.redstone.displayLink.DisplayLinkContext;
import com.simibubi.create.content.redstone.displayLink.target.DisplayTargetStats;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * Feeds the rows of a leaderboard block to a Create Display Link, limited to
 * the number of rows the target can show.
 */
public class UligamesLeaderboardDisplaySource extends DisplaySource {

    @Override
    public List<MutableComponent> provideText(final DisplayLinkContext context, final DisplayTargetStats stats) {
        final BlockEntity be = context.getSourceBlockEntity();
        if (!(be instanceof UligamesLeaderboardBlockEntity board))
            return List.of(Component.literal("Unbound board"));
        // Rows are only built from a ServerLevel, so any other level gets the inherited EMPTY
        // result.
        if (!(context.level() instanceof ServerLevel level))
            return EMPTY;
        // An empty title counts as unbound and shows the same text as a wrong block entity.
        if (board.title().isEmpty())
            return List.of(Component.literal("Unbound board"));
        final List<String> rows = UligamesLeaderboardBlockEntity.rows(
                level, board.getLayout(), board.getColumns(), Math.max(1, stats.maxRows()));
        if (rows.isEmpty())
            return List.of(Component.literal(board.title()));
        final List<MutableComponent> lines = new ArrayList<>(rows.size());
        for (final String row : rows) lines.add(Component.literal(row));
        return lines;
    }
}
