package com.vallaren.ulicraftmod.pvparena.mode;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.AddReloadListenerEvent;

/**
 * Logs the loaded mode presets that fail validation when data packs are
 * (re)loaded.
 */
@EventBusSubscriber(modid = "ulicraftmod")
public final class ArenaModeValidation {

	private ArenaModeValidation() {}

	@SubscribeEvent
	public static void onDataPacksLoaded(AddReloadListenerEvent event) {
		// Only logs. The lookups in ArenaModes skip the same presets on their own, so nothing here
		// removes entries.
		ArenaModes.logInvalid(event.getRegistryAccess());
	}
}
