package com.vallaren.ulicraftmod.pvparena.gametest;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.JsonOps;
import com.vallaren.ulicraftmod.ModConstants;
import com.vallaren.ulicraftmod.pvparena.mode.ArenaMode;
import com.vallaren.ulicraftmod.pvparena.mode.ArenaModes;
import com.vallaren.ulicraftmod.pvparena.mode.DeathMode;
import com.vallaren.ulicraftmod.pvparena.mode.ModeType;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.RegistryAccess;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.GameType;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * The arena_mode codec, its defaults, and the rules that keep an arena from loading into
 * something that cannot be played.
 *
 * <p>The built-in presets are checked through the registry that the server actually
 * loaded, not re-read from disk.
 */
@GameTestHolder("ulicraftmod")
@PrefixGameTestTemplate(false)
public class ArenaModeTests {

	/** The six presets the datapack ships. Keep in step with the files under data/. */
	private static final List<String> BUILT_INS = List.of(
			"duel_classic", "ffa_pit",
			"tdm_classic", "koth_classic", "ctf_classic", "payload_classic");

	// --- Codec defaults -------------------------------------------------------------------

	/**
	 * Every field but the type has a default, so a mode is writable as {@code {"type": ...}}.
	 * Changing a default is meant to make this test fail.
	 */
	@GameTest(template = "empty", batch = "pvparena")
	public static void omittedFieldsTakeTheirDefaults(GameTestHelper helper) {
		// Only the type is given, so every other field below comes from the codec default.
		ArenaMode mode = decode(helper, "{\"type\": \"ffa\"}");

		helper.assertValueEqual(mode.type(), ModeType.FFA, "type");
		// Both limits default to 0. An ffa with these defaults decodes here but fails validation,
		// because decoding never validates.
		helper.assertValueEqual(mode.timeLimit(), 0, "time_limit");
		helper.assertValueEqual(mode.scoreLimit(), 0, "score_limit");
		helper.assertValueEqual(mode.minPlayers(), 2, "min_players");
		helper.assertValueEqual(mode.maxPlayers(), 8, "max_players");
		helper.assertValueEqual(mode.deathMode(), DeathMode.RESPAWN, "death_mode");
		helper.assertValueEqual(mode.respawnDelay(), 60, "respawn_delay");

		helper.assertFalse(mode.allowJoinAfterStart(), "allow_join_after_start defaults to false");
		// At 20 ticks per second, 100 countdown ticks is 5 seconds.
		helper.assertValueEqual(mode.countdownTicks(), 100, "countdown_ticks");
		helper.assertValueEqual(mode.spawnImmunityTicks(), 40, "spawn_immunity_ticks");

		helper.assertValueEqual(mode.resolveDelayTicks(), 60, "resolve_delay_ticks");
		helper.assertTrue(mode.stripEffects(), "strip_effects defaults to true");
		helper.assertValueEqual(mode.playerGameMode(), GameType.ADVENTURE, "player_game_mode");
		helper.assertTrue(mode.friendlyFire(), "friendly_fire defaults to true");
		helper.succeed();
	}

	/** encode(decode(x)) == x, so a mode written to disk and read back behaves identically. */
	@GameTest(template = "empty", batch = "pvparena")
	public static void codecRoundTrips(GameTestHelper helper) {
		// Several fields differ from their defaults: both limits, max players, join after start,
		// game mode and friendly fire. A field the codec dropped would decode to its default and
		// break the equality below.
		ArenaMode mode = new ArenaMode(ModeType.TEAM_DEATHMATCH, 6000, 50, 2, 12,
				DeathMode.RESPAWN, 60, true,
				100, 40, 60, true, GameType.SURVIVAL, false);

		// getOrThrow with a mapper turns a codec error into an AssertionError that carries the
		// codec's message, which fails the test.
		JsonElement encoded = ArenaMode.CODEC.encodeStart(JsonOps.INSTANCE, mode)
				.getOrThrow(message -> new AssertionError("could not encode: " + message));
		ArenaMode decoded = ArenaMode.CODEC.parse(JsonOps.INSTANCE, encoded)
				.getOrThrow(message -> new AssertionError("could not decode: " + message));

		// assertValueEqual compares with equals, so this needs value equality across all fourteen
		// fields.
		helper.assertValueEqual(decoded, mode, "round-tripped arena mode");
		helper.succeed();
	}

	/**
	 * The type is required: the codec refuses an entry that does not name it, or names
	 * an unknown one.
	 */
	@GameTest(template = "empty", batch = "pvparena")
	public static void typeIsRequired(GameTestHelper helper) {
		// The entry has a valid time_limit but no type. The failure can only come from the missing
		// type.
		DataResult<ArenaMode> noType = ArenaMode.CODEC.parse(JsonOps.INSTANCE, JsonParser.parseString("{\"time_limit\": 100}"));
		helper.assertTrue(noType.error().isPresent(), "an entry with no type must fail to decode");

		DataResult<ArenaMode> unknown = ArenaMode.CODEC.parse(JsonOps.INSTANCE,
				JsonParser.parseString("{\"type\": \"battle_royale\"}"));
		helper.assertTrue(unknown.error().isPresent(), "an unknown type must fail to decode");
		helper.succeed();
	}

	// --- Load-time validation -------------------------------------------------------------

	/** A death mode the type does not support is rejected at load. */
	@GameTest(template = "empty", batch = "pvparena")
	public static void unsupportedDeathModeIsRejected(GameTestHelper helper) {
		// time_limit 6000 keeps the never-finish rule from firing. That leaves the death mode as
		// the only reason to reject.
		ArenaMode mode = decode(helper,
				"{\"type\": \"ffa\", \"time_limit\": 6000, \"death_mode\": \"eliminate\"}");
		// assertRejected checks the message fragment, so a rejection for some other rule does not
		// pass this test.
		assertRejected(helper, mode, "death_mode", "ffa with death_mode eliminate");

		// ...while respawn on the same type is fine.
		ArenaMode ok = decode(helper,
				"{\"type\": \"ffa\", \"time_limit\": 6000, \"death_mode\": \"respawn\"}");
		helper.assertTrue(ok.validationError().isEmpty(),
				"ffa with death_mode respawn is valid");
		helper.succeed();
	}

	/**
	 * With neither a time limit nor a score limit the match never stops, so it is
	 * rejected, unless the type ends itself: a duel ends on elimination.
	 */
	@GameTest(template = "empty", batch = "pvparena")
	public static void bothLimitsZeroIsRejectedUnlessTheTypeEndsItself(GameTestHelper helper) {
		ArenaMode endless = decode(helper,
				"{\"type\": \"ffa\", \"time_limit\": 0, \"score_limit\": 0}");
		assertRejected(helper, endless, "never finish", "ffa with no limits at all");

		// A duel ends on elimination, so zero limits are accepted there.
		ArenaMode duel = decode(helper,
				"{\"type\": \"duel\", \"time_limit\": 0, \"score_limit\": 0, \"death_mode\": \"eliminate\"}");
		// death_mode is set explicitly, so the death-mode check cannot be what rejects the duel.
		// Any error text is appended to the failure message.
		helper.assertTrue(duel.validationError().isEmpty(),
				"a duel has an intrinsic end, so no limits is legitimate: "
						+ duel.validationError().orElse(""));

		// And a score limit alone is enough.
		ArenaMode scored = decode(helper,
				"{\"type\": \"ffa\", \"time_limit\": 0, \"score_limit\": 25}");
		helper.assertTrue(scored.validationError().isEmpty(),
				"a score limit alone is enough to end it");
		helper.succeed();
	}

	/** The spectate death mode needs a time limit. */
	@GameTest(template = "empty", batch = "pvparena")
	public static void spectateWithoutAClockIsRejected(GameTestHelper helper) {
		// score_limit 1 satisfies the never-finish rule, so only the spectate rule can reject this
		// entry.
		ArenaMode mode = decode(helper,
				"{\"type\": \"duel\", \"death_mode\": \"spectate\", \"time_limit\": 0, \"score_limit\": 1}");
		assertRejected(helper, mode, "spectate", "spectate with time_limit 0");

		// score_limit falls back to 0 here. The time limit alone is what makes this valid.
		ArenaMode withClock = decode(helper,
				"{\"type\": \"duel\", \"death_mode\": \"spectate\", \"time_limit\": 3600}");
		helper.assertTrue(withClock.validationError().isEmpty(), "spectate with a clock is fine");
		helper.succeed();
	}

	/**
	 * A rejected entry must still DECODE; if {@code CODEC} refused it instead, one bad file
	 * would fail the whole load. Validation rejects it afterwards.
	 */
	@GameTest(template = "empty", batch = "pvparena")
	public static void aRejectedEntryStillDecodes(GameTestHelper helper) {
		DataResult<ArenaMode> result = ArenaMode.CODEC.parse(JsonOps.INSTANCE,
				JsonParser.parseString("{\"type\": \"ffa\", \"time_limit\": 0, \"score_limit\": 0}"));

		// The codec must accept this. Only validationError, checked next, may reject it.
		helper.assertTrue(result.error().isEmpty(),
				"an unplayable entry must still decode, or one bad file fails the whole load");
		helper.assertTrue(result.getOrThrow().validationError().isPresent(),
				"...and must then be rejected by validation");
		helper.succeed();
	}

	// --- The shipped presets --------------------------------------------------------------

	/**
	 * This is the datapack loader test: what is checked is what the SERVER loaded into the
	 * registry, so a preset that no longer reaches it fails here.
	 */
	@GameTest(template = "empty", batch = "pvparena")
	public static void builtInModesLoadFromTheDatapack(GameTestHelper helper) {
		// The registries come from the running level, so this sees what the datapack load
		// produced, not the files on disk.
		RegistryAccess registries = helper.getLevel().registryAccess();

		helper.assertTrue(ArenaModes.registry(registries).isPresent(),
				"the ulicraftmod:arena_mode registry is missing entirely");

		Map<ResourceLocation, ArenaMode> valid = ArenaModes.valid(registries);

		for (String name : BUILT_INS) {
			ResourceLocation id = ModConstants.asResource(name);

			Optional<ArenaMode> mode = ArenaModes.get(registries, id);
			helper.assertTrue(mode.isPresent(), "built-in mode " + id + " did not load or is invalid");
			// Each preset is checked both through get and through the valid map, so the two
			// lookups must agree on every built-in.
			helper.assertTrue(valid.containsKey(id), "built-in mode " + id + " is missing from `modes`");
			helper.assertTrue(mode.get().validationError().isEmpty(),
					"built-in mode " + id + " is unplayable: "
							+ mode.get().validationError().orElse(""));
		}

		// And a mode that does not exist is reported as nothing.
		helper.assertTrue(ArenaModes.get(registries, ModConstants.asResource("no_such_mode")).isEmpty(),
				"a mode id that does not exist must resolve to nothing");
		helper.succeed();
	}

	/** Every type declares its required markers, its supported death modes and a behaviour. */
	@GameTest(template = "empty", batch = "pvparena")
	public static void everyTypeDeclaresItsMarkersAndDeathModes(GameTestHelper helper) {
		// This loops over every enum constant, so a newly added type fails here until it declares
		// markers, death modes and a behaviour.
		for (ModeType type : ModeType.values()) {
			helper.assertFalse(type.requiredMarkers().isEmpty(),
					type.getSerializedName() + " declares no required markers");
			helper.assertFalse(type.supportedDeathModes().isEmpty(),
					type.getSerializedName() + " supports no death modes");
			helper.assertTrue(type.behaviour() != null,
					type.getSerializedName() + " has no behaviour");
		}

		// Whether the type ends the match on its own.
		helper.assertTrue(ModeType.DUEL.hasIntrinsicEnd(), "a duel ends on elimination");
		helper.assertFalse(ModeType.FFA.hasIntrinsicEnd(), "an ffa pit does not end on its own");
		helper.succeed();
	}

	// --- Helpers --------------------------------------------------------------------------

	private static ArenaMode decode(GameTestHelper helper, String json) {
		// Fails the test on a codec error, but never runs validation. Callers check
		// validationError themselves.
		return ArenaMode.CODEC.parse(JsonOps.INSTANCE, JsonParser.parseString(json))
				.getOrThrow(message -> new AssertionError("could not decode " + json + ": " + message));
	}

	/**
	 * Requires both a rejection and that its message contains expectedFragment, so a rejection by
	 * the wrong rule still fails.
	 */
	private static void assertRejected(GameTestHelper helper, ArenaMode mode, String expectedFragment, String what) {
		var error = mode.validationError();
		helper.assertTrue(error.isPresent(), what + " must be rejected at load");
		helper.assertTrue(error.get().contains(expectedFragment),
				what + " was rejected, but for the wrong reason: " + error.get());
	}
}
