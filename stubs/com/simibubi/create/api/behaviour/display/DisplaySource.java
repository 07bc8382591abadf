// Stand-in for Create's DisplaySource: text a Display Link reads from a block.
package com.simibubi.create.api.behaviour.display;

import com.simibubi.create.content.redstone.displayLink.DisplayLinkContext;
import com.simibubi.create.content.redstone.displayLink.target.DisplayTargetStats;
import com.tterrag.registrate.builders.BlockBuilder;
import com.tterrag.registrate.util.entry.RegistryEntry;
import com.tterrag.registrate.util.nullness.NonNullUnaryOperator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import org.jetbrains.annotations.Nullable;

public abstract class DisplaySource {
    public static final MutableComponent EMPTY_LINE = Component.empty();
    public static final List<MutableComponent> EMPTY = List.of(EMPTY_LINE);

    private static final Map<Block, DisplaySource> BY_BLOCK = new HashMap<>();

    public abstract List<MutableComponent> provideText(DisplayLinkContext context, DisplayTargetStats stats);

    public static <B extends Block, P> NonNullUnaryOperator<BlockBuilder<B, P>> displaySource(
            RegistryEntry<DisplaySource, ? extends DisplaySource> source) {
        return builder -> builder.onRegister(block -> BY_BLOCK.put(block, source.get()));
    }

    // stand-in: what a Display Link with maxRows rows would show for the block at pos; null when the block has no source.
    public static @Nullable List<String> read(ServerLevel level, BlockPos pos, int maxRows) {
        DisplaySource source = BY_BLOCK.get(level.getBlockState(pos).getBlock());
        if (source == null) {
            return null;
        }
        List<String> lines = new ArrayList<>();
        // Here the columns are fixed at 25 and the target is null; Create takes both from the
        // display target the link writes to.
        for (MutableComponent line : source.provideText(new DisplayLinkContext(level, pos), new DisplayTargetStats(maxRows, 25, null))) {
            lines.add(line.getString());
        }
        return lines.size() > maxRows ? lines.subList(0, maxRows) : lines;
    }
}
