package com.vallaren.ulicraftmod.pvparena.mode;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Optional;

import net.minecraft.util.ExtraCodecs;
import net.minecraft.world.level.GameType;

/**
 * A reusable arena mode loaded from the {@code arena_mode} datapack registry.
 *
 * <p>{@code type} picks the {@link ModeBehaviour}; the other fields apply to
 * every type:</p>
 * <ul>
 *   <li>{@code time_limit}: {@code 0} = untimed.</li>
 *   <li>{@code score_limit}: first-to-N; {@code 0} = no limit.</li>
 *   <li>{@code death_mode}: what elimination means &mdash; {@code respawn}
 *       (with {@code respawn_delay}), {@code spectate}, {@code eliminate}
 *       or {@code lobby}.</li>
 *   <li>{@code resolve_delay_ticks}: delay before the match finishes.</li>
 *   <li>{@code spawn_immunity_ticks}: invulnerability right after spawning.</li>
 *   <li>{@code player_game_mode}: the game mode participants are put into
 *       for the match.</li>
 *   <li>{@code friendly_fire}: whether teammates can hurt each other.</li>
 * </ul>
 */
public record ArenaMode(
		ModeType type,
		int timeLimit,
		int scoreLimit,
		int minPlayers,
		int maxPlayers,
		DeathMode deathMode,
		int respawnDelay,
		boolean allowJoinAfterStart,
		int countdownTicks,
		int spawnImmunityTicks,
		int resolveDelayTicks,
		boolean stripEffects,
		GameType playerGameMode,
		boolean friendlyFire
) {

	/**
	 * Omitted fields take the defaults given here. A negative time, score, delay or countdown, or
	 * a player count below 1, fails decoding and never reaches validationError.
	 */
	public static final Codec<ArenaMode> CODEC = RecordCodecBuilder.create(instance -> instance.group(
			ModeType.CODEC.fieldOf("type").forGetter(ArenaMode::type),
			ExtraCodecs.NON_NEGATIVE_INT.optionalFieldOf("time_limit", 0).forGetter(ArenaMode::timeLimit),
			ExtraCodecs.NON_NEGATIVE_INT.optionalFieldOf("score_limit", 0).forGetter(ArenaMode::scoreLimit),
			ExtraCodecs.POSITIVE_INT.optionalFieldOf("min_players", 2).forGetter(ArenaMode::minPlayers),
			ExtraCodecs.POSITIVE_INT.optionalFieldOf("max_players", 8).forGetter(ArenaMode::maxPlayers),
			DeathMode.CODEC.optionalFieldOf("death_mode", DeathMode.RESPAWN).forGetter(ArenaMode::deathMode),
			ExtraCodecs.NON_NEGATIVE_INT.optionalFieldOf("respawn_delay", 60).forGetter(ArenaMode::respawnDelay),
			Codec.BOOL.optionalFieldOf("allow_join_after_start", false).forGetter(ArenaMode::allowJoinAfterStart),
			ExtraCodecs.NON_NEGATIVE_INT.optionalFieldOf("countdown_ticks", 100).forGetter(ArenaMode::countdownTicks),
			ExtraCodecs.NON_NEGATIVE_INT.optionalFieldOf("spawn_immunity_ticks", 40).forGetter(ArenaMode::spawnImmunityTicks),
			ExtraCodecs.NON_NEGATIVE_INT.optionalFieldOf("resolve_delay_ticks", 60).forGetter(ArenaMode::resolveDelayTicks),
			Codec.BOOL.optionalFieldOf("strip_effects", true).forGetter(ArenaMode::stripEffects),
			GameType.CODEC.optionalFieldOf("player_game_mode", GameType.ADVENTURE).forGetter(ArenaMode::playerGameMode),
			Codec.BOOL.optionalFieldOf("friendly_fire", true).forGetter(ArenaMode::friendlyFire)
	).apply(instance, ArenaMode::new));

	/**
	 * Why this preset cannot be used as written, if it can't:
	 * <ul>
	 *   <li>the death mode is not supported by the type;</li>
	 *   <li>no timer, no score and no intrinsic end on the type;</li>
	 *   <li>{@code spectate} without a time limit.</li>
	 * </ul>
	 */
	public Optional<String> validationError() {
		// Checked first, so a preset that is wrong in several ways reports only its death mode.
		if (!type.supportedDeathModes().contains(deathMode)) {
			return Optional.of("death_mode '" + deathMode.getSerializedName()
					+ "' is not supported by type '" + type.getSerializedName()
					+ "' (supported: " + supportedDeathModeNames() + ")");
		}
		// One nonzero limit is enough. The type's own end condition only matters when both limits
		// are 0.
		if (timeLimit == 0 && scoreLimit == 0 && !type.hasIntrinsicEnd()) {
			return Optional.of("time_limit and score_limit are both 0 on type '"
					+ type.getSerializedName()
					+ "', which has no intrinsic end — the match would never finish");
		}
		// Applies even when a score limit is set, so spectate always needs a time limit.
		if (deathMode == DeathMode.SPECTATE && timeLimit == 0) {
			return Optional.of("death_mode 'spectate' with time_limit 0 — everyone dies,"
					+ " nobody respawns and nothing resolves");
		}
		return Optional.empty();
	}

	/**
	 * Sorted so the message lists the names in the same order whatever the set's iteration order.
	 */
	private String supportedDeathModeNames() {
		return String.join(", ", type.supportedDeathModes().stream()
				.map(DeathMode::getSerializedName)
				.sorted()
				.toList());
	}
}
