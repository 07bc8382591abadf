/*
 * Supplies text to a Create Display Link from a PvP leaderboard block. provideText takes the
 * block's metric, maps it to a score counter, fetches the top career entries sized to the target's
 * row count, and numbers them. Each earlier step that fails returns a single explanatory line
 * instead.
 */
package com.vallaren.ulicraftmod.pvparena;

import com.vallaren.ulicraftmod.block.PvpLeaderboardBlockEntity;
import com.vallaren.ulicraftmod.uligames.Entry;
import com.vallaren.ulicraftmod.uligames.ScoreData;
import com.vallaren.ulicraftmod.uligames.Scores;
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
 * Display Link source for a PvP leaderboard block: the career ranking of the board's metric,
 * one line per entry, as many as the target has rows.
 */
public class PvpLeaderboardDisplaySource extends DisplaySource {

	@Override
	public List<MutableComponent> provideText(DisplayLinkContext context, DisplayTargetStats stats) {
		BlockEntity sourceBlock = context.getSourceBlockEntity();
		// Both a non-leaderboard source and a board with no metric give the "No metric" line.
		if (!(sourceBlock instanceof PvpLeaderboardBlockEntity board) || board.getMetric() == null) {
			return List.of(Component.literal("No metric"));
		}
		if (!(context.level() instanceof ServerLevel level)) {
			// Scores are read only on a server level; elsewhere the inherited EMPTY list is
			// returned.
			return EMPTY;
		}

		String metric = board.getMetric();
		String counter = PvpArenaConstants.counterFor(metric);
		// counterFor returns null for a metric it has no counter for, which gives the "No metric
		// named ..." line.
		if (counter == null) {
			return List.of(Component.literal("No metric named " + metric));
		}

		// Math.max(1, ...) means a target that reports zero rows still asks for one entry.
		List<Entry> ranked = Scores.rankedCareer(ScoreData.get(level), counter, Math.max(1, stats.maxRows()));
		if (ranked.isEmpty()) {
			return List.of(Component.literal("No " + metric + " yet"));
		}

		List<MutableComponent> lines = new ArrayList<>(ranked.size());
		for (int i = 0; i < ranked.size(); i++) {
			// Ranks start at 1, so the top entry prints as "1. name 42" for a value of 42.
			lines.add(Component.literal((i + 1) + ". " + PvpLeaderboardBlockEntity.nameOf(ranked.get(i))
					+ " " + ranked.get(i).value()));
		}
		return lines;
	}
}
