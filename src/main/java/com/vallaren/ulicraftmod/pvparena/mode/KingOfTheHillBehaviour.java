/*
 * Scores a hill objective. On each tick it finds the living, online participants standing inside
 * any hill marker in the arena's dimension. A lone occupant gains one tick of hold time, and two
 * or more make the hill contested. Per-match state lives in a Hill object stored in the match's
 * modeState. checkEnd ends the match on the score limit or expired time, and also when nobody is
 * left living outside respawn mode; the most hold time then wins. Chat announcements and the
 * objective credit fire only when the hill changes hands or state.
 */
package com.vallaren.ulicraftmod.pvparena.mode;

import com.vallaren.ulicraftmod.parkour.TimeUtil;
import com.vallaren.ulicraftmod.pvparena.Marker;
import com.vallaren.ulicraftmod.pvparena.Match;
import com.vallaren.ulicraftmod.pvparena.MatchManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.AABB;

import org.jetbrains.annotations.Nullable;

/**
 * Hold the hill. Whoever stands alone inside a {@code hill} marker gains hold time every tick;
 * first to the score limit - or the most held time when the clock runs out - wins. Two or more
 * players on the hill contest it, and nobody gains.
 *
 * Unless the death mode is respawn, an eliminated player stays out of the match.
 */
public class KingOfTheHillBehaviour implements ModeBehaviour {
    /** Objective credited to a player each time they take the hill. */
    private static final String OBJECTIVE = "hill_capture";

    /**
     * holder and contested describe only the latest tick, while holdTicks builds up over the whole
     * match; this class only ever adds to it.
     */
    private static final class Hill {
        /**
         * A participant appears here only after holding the hill alone for at least one tick, so
         * every stored count is 1 or more.
         */
        final Map<UUID, Integer> holdTicks = new HashMap<>();
        @Nullable
        UUID holder;
        boolean contested;
        /** Who the last chat announcement credited, so a holder keeping the hill is not announced again. */
        @Nullable
        UUID announcedHolder;
        /**
         * Makes sure the contested message is sent once for each spell of contesting rather than
         * every tick.
         */
        boolean announcedContested;
    }

    @Override
    public Set<String> requiredMarkers() {
        return Set.of("spawn", "hill");
    }

    @Override
    public Set<DeathMode> supportedDeathModes() {
        return Set.of(DeathMode.RESPAWN, DeathMode.SPECTATE);
    }

    /**
     * Creates the state lazily so any entry point works even if onStart has not run. If modeState
     * holds some other type, it is replaced.
     */
    private static Hill hill(Match match) {
        if (match.modeState instanceof Hill existing) {
            return existing;
        }
        Hill hill = new Hill();
        match.modeState = hill;
        return hill;
    }

    @Override
    public void onStart(Match match) {
        hill(match);
    }

    @Override
    public void onTick(Match match) {
        Hill hill = hill(match);
        List<UUID> inside = occupants(match);

        // With no occupants the hill is neither contested nor held, and nobody gains that tick.
        hill.contested = inside.size() > 1;
        hill.holder = inside.size() == 1 ? inside.get(0) : null;

        if (hill.holder != null) {
            // merge starts a first-time holder at 1 and adds 1 each tick after that, so the score
            // limit is counted in ticks. Example: with a limit of 200, the 200th tick held alone
            // triggers the request.
            int ticks = hill.holdTicks.merge(hill.holder, 1, Integer::sum);
            int limit = match.mode.scoreLimit();
            if (limit > 0 && ticks >= limit) {
                // Only flags the match for an end check, and checkEnd then finds the same count
                // through reached.
                match.endCheckRequested = true;
            }
        }

        announceChange(match, hill);
    }

    private static List<UUID> occupants(Match match) {
        // Holds at most two players, because the scan stops once two are inside.
        List<UUID> inside = new ArrayList<>(2);
        List<Marker> hills = match.arena.markers("hill");
        if (hills.isEmpty()) {
            return inside;
        }

        for (var entry : match.participants().entrySet()) {
            if (entry.getValue().eliminated) {
                continue;
            }
            ServerPlayer player = match.online(entry.getKey());
            if (player == null || !player.level().dimension().equals(match.arena.dimension)) {
                // Offline players and players outside the arena's dimension count for nothing.
                continue;
            }
            for (Marker marker : hills) {
                AABB box = marker.box();
                // Markers without a box are skipped.
                if (box != null && box.contains(player.position())) {
                    inside.add(entry.getKey());
                    // A player inside overlapping hill boxes is still counted only once.
                    break;
                }
            }
            // Two occupants already mean the hill is contested, so the remaining participants need
            // no check.
            if (inside.size() > 1) {
                break;
            }
        }
        return inside;
    }

    /**
     * Only *changes* are announced: contested, or claimed by someone new or taken again after it stood empty.
     */
    private static void announceChange(Match match, Hill hill) {
        if (hill.contested) {
            if (!hill.announcedContested) {
                hill.announcedContested = true;
                // Clearing the credited holder means whoever holds after the contest is announced
                // again, even if it is the same player.
                hill.announcedHolder = null;
                MatchManager.announce(match, match.server,
                        Component.translatableWithFallback("ulicraftmod.pvparena.koth_contested", "The hill is contested"));
            }
            return;
        }

        // Resetting this flag lets the next contest be announced.
        hill.announcedContested = false;
        if (hill.holder == null) {
            // An empty hill forgets the holder, so retaking it is announced and credited again,
            // even by the same player.
            hill.announcedHolder = null;
        }
        if (hill.holder != null && !hill.holder.equals(hill.announcedHolder)) {
            hill.announcedHolder = hill.holder;
            ServerPlayer holder = match.online(hill.holder);
            // If the lookup returns null, the holder is still recorded as announced, but no
            // message or objective is given.
            if (holder != null) {
                MatchManager.announce(match, match.server, Component.translatableWithFallback(
                        "ulicraftmod.pvparena.koth_holder", "%s is holding the hill",
                        holder.getGameProfile().getName()));
                // One objective point for each announced capture, so retaking the hill after a
                // contest or an empty spell counts again.
                MatchManager.produceObjective(match, holder, OBJECTIVE, 1, null);
            }
        }
    }

    @Override
    public boolean onEliminated(Match match, ServerPlayer player) {
        // True for every death mode except respawn.
        return match.mode.deathMode() != DeathMode.RESPAWN;
    }

    @Override
    public Optional<Result> checkEnd(Match match) {
        Hill hill = hill(match);
        int limit = match.mode.scoreLimit();
        boolean reached = limit > 0 && hill.holdTicks.values().stream().anyMatch(ticks -> ticks >= limit);

        if (reached || match.timeExpired()) {
            return Optional.of(standings(hill));
        }
        // Outside respawn mode, the match also ends on hold time alone once nobody is living.
        if (match.mode.deathMode() != DeathMode.RESPAWN && match.living().isEmpty()) {
            return Optional.of(standings(hill));
        }
        return Optional.empty();
    }

    /**
     * Only a strictly higher count takes the lead, an equal count marks a tie, and a later higher
     * count clears that tie. Example: 50, 50, 80 gives the 80 holder the win, while 80, 80 is a
     * draw. An empty map is a draw too.
     */
    private static Result standings(Hill hill) {
        UUID best = null;
        int bestTicks = 0;
        boolean tied = false;
        for (var entry : hill.holdTicks.entrySet()) {
            if (entry.getValue() > bestTicks) {
                best = entry.getKey();
                bestTicks = entry.getValue();
                tied = false;
            } else if (entry.getValue() == bestTicks) {
                tied = true;
            }
        }
        return best == null || tied ? Result.DRAW : Result.of(best);
    }

    @Override
    public Component bossBarText(Match match) {
        Hill hill = hill(match);
        String clock = match.mode.timeLimit() > 0
                ? TimeUtil.format(Math.max(0, match.mode.timeLimit() - match.elapsed()))
                : match.arena.name;

        // Ties are ignored here, so of two equal holders the bar shows whichever the map yields
        // first.
        UUID leader = leader(hill);
        if (leader == null) {
            return hill.contested
                    ? Component.translatableWithFallback("ulicraftmod.pvparena.bar_koth_contested_open", "Hill contested - %s", clock)
                    : Component.translatableWithFallback("ulicraftmod.pvparena.bar_koth_open", "Hill unclaimed - %s", clock);
        }
        ServerPlayer player = match.online(leader);
        String name = player == null ? "?" : player.getGameProfile().getName();
        // leader is non-null only for an entry with a positive count, so this lookup always finds
        // a value.
        String held = TimeUtil.format(hill.holdTicks.get(leader));
        return hill.contested
                ? Component.translatableWithFallback("ulicraftmod.pvparena.bar_koth_contested",
                "Hill contested! %s leads with %s - %s", name, held, clock)
                : Component.translatableWithFallback("ulicraftmod.pvparena.bar_koth",
                "%s leads with %s - %s", name, held, clock);
    }

    @Nullable
    private static UUID leader(Hill hill) {
        UUID best = null;
        int bestTicks = 0;
        for (var entry : hill.holdTicks.entrySet()) {
            if (entry.getValue() > bestTicks) {
                best = entry.getKey();
                bestTicks = entry.getValue();
            }
        }
        return best;
    }

    @Override
    public float bossBarProgress(Match match) {
        int limit = match.mode.scoreLimit();
        if (limit <= 0) {
            return match.timeFraction();
        }
        // The fill is the best hold time divided by the limit, capped at 1. Example: 150 of 300
        // ticks fills 0.5.
        int best = hill(match).holdTicks.values().stream().mapToInt(Integer::intValue).max().orElse(0);
        return Math.min(1, (float) best / limit);
    }
}
