package com.vallaren.ulicraftmod.pvparena.mode;

import com.vallaren.ulicraftmod.ModConstants;
import com.vallaren.ulicraftmod.UlicraftMod;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;

/**
 * Lookup helpers for the {@code arena_mode} registry. Every accessor
 * resolves against a live {@link RegistryAccess}, and invalid presets are
 * filtered out of the lookups.
 */
public final class ArenaModes {

	/**
	 * The codec is registered under this key by ArenaModeRegistration, and every lookup here goes
	 * through it.
	 */
	public static final ResourceKey<Registry<ArenaMode>> KEY =
			ResourceKey.createRegistryKey(ModConstants.asResource("arena_mode"));

	private ArenaModes() {}

	public static Optional<Registry<ArenaMode>> registry(RegistryAccess access) {
		// Empty when this access does not contain the arena mode registry.
		return access.registry(KEY);
	}

	public static Optional<Registry<ArenaMode>> registry(MinecraftServer server) {
		return registry(server.registryAccess());
	}

	/** @return the preset, or empty if absent or fails {@link ArenaMode#validationError()}. */
	public static Optional<ArenaMode> get(RegistryAccess access, ResourceLocation id) {
		// An unknown id also gives empty: registry.get returns null, which map turns into empty.
		return registry(access)
				.map(registry -> registry.get(id))
				.filter(mode -> mode.validationError().isEmpty());
	}

	public static Optional<ArenaMode> get(MinecraftServer server, ResourceLocation id) {
		return get(server.registryAccess(), id);
	}

	/**
	 * Every usable preset, sorted by id. Invalid ones are left out.
	 */
	public static Map<ResourceLocation, ArenaMode> valid(RegistryAccess access) {
		// LinkedHashMap keeps the sorted order for callers that list the presets.
		Map<ResourceLocation, ArenaMode> modes = new LinkedHashMap<>();
		registry(access).ifPresent(registry -> registry.entrySet().stream()
				.filter(entry -> entry.getValue().validationError().isEmpty())
				.sorted(Map.Entry.comparingByKey(ResourceKey::compareTo))
				.forEach(entry -> modes.put(entry.getKey().location(), entry.getValue())));
		return modes;
	}

	public static Map<ResourceLocation, ArenaMode> valid(MinecraftServer server) {
		return valid(server.registryAccess());
	}

	/** Logs every preset that fails validation, with the reason. */
	public static void logInvalid(RegistryAccess access) {
		// Runs in registry order and logs each invalid preset once per call.
		registry(access).ifPresent(registry -> registry.entrySet().forEach(entry -> entry.getValue()
				.validationError()
				.ifPresent(reason -> UlicraftMod.LOGGER.error(
						"Arena mode {} is unusable and will be ignored: {}",
						entry.getKey().location(), reason))));
	}
}
