/*
 * Declares the rebindable join key and registers it on the mod event bus when key mappings are
 * registered, on the client only. PlayKeybind polls JOIN each tick.
 */
package com.vallaren.ulicraftmod.uligames.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;

@EventBusSubscriber(modid = "ulicraftmod", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
public final class UligamesKeys {

    /**
     * Translation key for the heading JOIN is grouped under in the Controls screen.
     */
    public static final String CATEGORY = "key.categories.ulicraftmod";

    /** Join key, J by default; rebindable from the vanilla Controls screen. */
    public static final KeyMapping JOIN = new KeyMapping(
            "key.ulicraftmod.join",
            InputConstants.Type.KEYSYM,
            InputConstants.KEY_J,
            CATEGORY);

    private UligamesKeys() {
    }

    @SubscribeEvent
    public static void register(final RegisterKeyMappingsEvent event) {
        // Without this registration the key is absent from Controls.
        event.register(JOIN);
    }
}
