package com.vallaren.ulicraftmod.pvparena.mode;

import com.vallaren.ulicraftmod.pvparena.Arena;
import com.vallaren.ulicraftmod.pvparena.Match;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

import org.jetbrains.annotations.Nullable;

/**
 * The per-mode rules of a match.
 *
 * Behaviours are singletons shared by every match of the mode, so per-match state lives on the
 * Match or in its {@code modeState}.
 */
public interface ModeBehaviour {
    // --- configuration -----------------------------------------------------------------------

    /** Markers the arena must define. */
    default Set<String> requiredMarkers() {
        return Set.of("spawn");
    }

    /** Validation: the problems with the arena's markers, if any. */
    default List<String> markerProblems(Arena arena) {
        return List.of();
    }

    /** Which death modes the mode supports. */
    default Set<DeathMode> supportedDeathModes() {
        // By default every death mode is allowed; modes override this to narrow the list.
        return Set.of(DeathMode.values());
    }

    /** Whether the mode has an end condition of its own. */
    default boolean hasIntrinsicEnd() {
        return false;
    }

    /** Whether the winner is put back in the queue. */
    default boolean requeueWinner() {
        return false;
    }

    /** Whether players are split into teams. */
    default boolean usesTeams() {
        return false;
    }

    // --- play ----------------------------------------------------------------------------------

    default void onStart(Match match) {
    }

    /** Called every match tick. */
    default void onTick(Match match) {
    }

    /** Called when a player is killed; the killer may be absent. */
    default void onKill(Match match, @Nullable ServerPlayer killer, ServerPlayer victim) {
    }

    /** Called when a player is eliminated. */
    default boolean onEliminated(Match match, ServerPlayer player) {
        return false;
    }

    /** Called when a participant leaves the fight. */
    default void onParticipantOut(Match match, ServerPlayer player) {
    }

    /** Called when the match ends. */
    default void onEnd(Match match) {
    }

    /**
     * Has the fight been decided? Empty while it goes on.
     */
    default Optional<Result> checkEnd(Match match) {
        // By default a mode never ends by itself, so the match must end some other way.
        return Optional.empty();
    }

    default Map<String, Integer> scores(Match match) {
        return Map.of();
    }

    /** The text shown on the boss bar. */
    default Component bossBarText(Match match) {
        return Component.empty();
    }

    /** 0..1 for the boss bar's fill. */
    default float bossBarProgress(Match match) {
        // Implementations here cap their value at 1 before returning it.
        return 0;
    }

    /** The outcome. Empty winners is a draw. */
    record Result(Set<UUID> winners) {
        /**
         * A single shared draw result. Its set is immutable, so nothing can add a winner to it.
         */
        public static final Result DRAW = new Result(Set.of());

        public static Result of(UUID winner) {
            // Set.of rejects null, so the winner must be non-null.
            return new Result(Set.of(winner));
        }

        public boolean isDraw() {
            // A result with any winner is never a draw.
            return winners.isEmpty();
        }
    }
}
