package com.vallaren.ulicraftmod.pvparena;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;

import org.jetbrains.annotations.Nullable;

/**
 * A player's in-progress arena authoring selection: the first corner of a box
 * being placed, the arena being edited, what the next click adds, and the team
 * stamped onto team-aware points (null = FFA / neutral).
 */
public class ArenaSelection {
    /**
     * What the next wand click adds. Box targets are placed in two clicks via
     * {@link #corner1}; the others are single points, and team-taggable ones
     * are stamped with the selected {@link #team}.
     */
    public enum Target {
        REGION(true, false),
        SPAWN(false, true),
        HILL(true, false),
        FLAG_STAND(false, true),
        /** King of the Cart: a cart respawn point. */
        CART_SPAWN(false, false),
        /** King of the Cart: a cart-track waypoint. */
        CART_PATH(false, false);

        private final boolean box;
        private final boolean teamTaggable;

        Target(boolean box, boolean teamTaggable) {
            this.box = box;
            this.teamTaggable = teamTaggable;
        }

        public Target next() {
            // Wraps to the first constant, so CART_PATH cycles back to REGION. The cycle follows
            // declaration order, so reordering or adding constants changes what a wand cycle steps
            // through.
            return values()[(ordinal() + 1) % values().length];
        }

        public boolean isBox() {
            return box;
        }

        /** Whether the selected team is stamped onto a point of this kind. */
        public boolean isTeamTaggable() {
            return teamTaggable;
        }

        /** Arena-region key for a box target. */
        public String key() {
            // This is the constant name lowercased, e.g. HILL gives "hill". Renaming a box
            // constant therefore changes the region key it reads and writes.
            return lower();
        }

        public String lower() {
            return name().toLowerCase(Locale.ROOT);
        }
    }

    /**
     * Holds one selection per player UUID, created on first use. An entry stays until clear or
     * clearAll removes it.
     */
    private static final Map<UUID, ArenaSelection> SELECTIONS = new HashMap<>();

    public @Nullable BlockPos corner1;
    public @Nullable String arena;
    public Target target = Target.REGION;
    /** Team stamped onto new team-aware points (spawns, flag stands); null = neutral. */
    public @Nullable Team team;

    public static ArenaSelection of(Player player) {
        // Returns the same mutable instance on every call for a player, so field changes persist
        // between clicks.
        return SELECTIONS.computeIfAbsent(player.getUUID(), uuid -> new ArenaSelection());
    }

    public static void clear(UUID player) {
        SELECTIONS.remove(player);
    }

    public static void clearAll() {
        SELECTIONS.clear();
    }

    public Target cycle() {
        target = target.next();
        return target;
    }

    /** Cycles the team tag: none -> red -> blue -> none. */
    public @Nullable Team cycleTeam() {
        team = team == null ? Team.RED : team == Team.RED ? Team.BLUE : null;
        return team;
    }
}
