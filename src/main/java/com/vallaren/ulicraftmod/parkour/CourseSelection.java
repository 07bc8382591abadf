package com.vallaren.ulicraftmod.parkour;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;

import org.jetbrains.annotations.Nullable;

/**
 * Per-player box selection state, kept in memory only: the first corner, the course being
 * edited and the kind of box the selection sets.
 */
public class CourseSelection {

    /** The kind of box a selection sets. Cycles through all kinds in order. */
    public enum Target {
        START, FINISH, CHECKPOINT, RESET, BAIL;

        public Target next() {
            // Wraps around: BAIL (ordinal 4) gives (4 + 1) % 5 = 0, which is START.
            return values()[(ordinal() + 1) % values().length];
        }

        public String lower() {
            return name().toLowerCase(Locale.ROOT);
        }
    }

    /**
     * Never saved. A player's entry is created on first use by of and lasts until clear or
     * clearAll.
     */
    private static final Map<UUID, CourseSelection> SELECTIONS = new HashMap<>();

    @Nullable public BlockPos corner1;
    @Nullable public String course;
    /**
     * A fresh selection starts on START, so the first box set is the start.
     */
    public Target target = Target.START;

    public static CourseSelection of(Player player) {
        return SELECTIONS.computeIfAbsent(player.getUUID(), id -> new CourseSelection());
    }

    public static void clear(UUID player) {
        SELECTIONS.remove(player);
    }

    /** Drops every player's selection. */
    public static void clearAll() {
        SELECTIONS.clear();
    }

    public Target cycle() {
        target = target.next();
        return target;
    }
}
