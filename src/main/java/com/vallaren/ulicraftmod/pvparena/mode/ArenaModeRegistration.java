/*
 * Registers the arena_mode registry for data packs on the mod event bus, so each entry under it is
 * decoded with ArenaMode.CODEC whenever data packs load.
 */
package com.vallaren.ulicraftmod.pvparena.mode;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.registries.DataPackRegistryEvent;

@EventBusSubscriber(modid = "ulicraftmod", bus = EventBusSubscriber.Bus.MOD)
public final class ArenaModeRegistration {

	private ArenaModeRegistration() {}

	@SubscribeEvent
	public static void onNewDataPackRegistry(DataPackRegistryEvent.NewRegistry event) {
		event.dataPackRegistry(ArenaModes.KEY, ArenaMode.CODEC);
	}
}
