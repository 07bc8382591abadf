/*
 * Builds the text lines a Create display link shows for a parkour leaderboard block. It checks in
 * turn that the source block entity names a course, that the level is a server level, and that the
 * course exists. Each failed check returns a single fallback line. When all pass, it ranks the
 * parkour scores for that course by time and formats each entry.
 */
package com.vallaren.ulicraftmod.parkour;

import com.vallaren.ulicraftmod.block.ParkourLeaderboardBlockEntity;
import com.vallaren.ulicraftmod.uligames.Board;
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
 * Create display source for a parkour leaderboard block: the course's standings as
 * {@code #. name time}, one per line.
 */
public class ParkourLeaderboardDisplaySource extends DisplaySource {

    /** The course name is read off the block entity on every call. */
    @Override
    public List<MutableComponent> provideText(DisplayLinkContext context, DisplayTargetStats stats) {
        // A different block entity and a board with no course assigned both show "No course".
        if (!(context.getSourceBlockEntity() instanceof ParkourLeaderboardBlockEntity board)
                || board.getCourse() == null) {
            return List.of(Component.literal("No course"));
        }
        // Course and score data are read from server saved data, so a client level gets the
        // inherited EMPTY list.
        if (!(context.level() instanceof ServerLevel level)) {
            return EMPTY;
        }
        // Covers a board that still names a course that has since been deleted or renamed.
        if (CourseData.get(level).course(board.getCourse()) == null) {
            return List.of(Component.literal("No course named " + board.getCourse()));
        }
        // Always ask for at least one row.
        List<Entry> entries = Scores.ranked(ScoreData.get(level), CourseData.GAME, board.getCourse(),
                Board.TIME_TICKS, Math.max(1, stats.maxRows()));
        // The course exists but has no ranked scores yet.
        if (entries.isEmpty()) {
            return List.of(Component.literal("No times yet"));
        }
        List<MutableComponent> lines = new ArrayList<>(entries.size());
        for (int i = 0; i < entries.size(); i++) {
            Entry entry = entries.get(i);
            // The rank is the list position plus one, so the third entry reads "3. name time", and
            // entries with equal values still get different ranks in the order ranked returns
            // them.
            lines.add(Component.literal((i + 1) + ". " + entry.name() + " "
                    + TimeUtil.format(entry.value())));
        }
        return lines;
    }
}
