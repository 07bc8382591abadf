package com.vallaren.ulicraftmod.diminv;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.AddReloadListenerEvent;
import net.neoforged.neoforge.registries.DataPackRegistryEvent;

/** Registers the {@link DimensionGroups#KEY} datapack registry and its load-time check. */
@EventBusSubscriber(modid = "ulicraftmod")
public final class DimensionGroupRegistration {

    private DimensionGroupRegistration() {}

    /** A mod-bus event, so the mod's constructor adds it there; this class sits on the game bus. */
    public static void onNewDataPackRegistry(DataPackRegistryEvent.NewRegistry event) {
        // Registered with only a codec, so entries are decoded from datapacks on the server and
        // not synced to clients.
        event.dataPackRegistry(DimensionGroups.KEY, DimensionGroup.CODEC);
    }

    /** Logs any group that failed validation whenever datapacks are (re)loaded. */
    @SubscribeEvent
    public static void onDataPacksLoaded(AddReloadListenerEvent event) {
        // Runs on every datapack load or reload, so a reload reports newly broken groups.
        DimensionGroups.logInvalid(event.getRegistryAccess());
    }
}
