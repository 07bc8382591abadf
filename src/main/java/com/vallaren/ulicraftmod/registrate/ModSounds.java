/*
 * Registers the horn sound event that ModInstruments uses for the horn instrument; register must
 * attach SOUNDS to the mod event bus.
 */
package com.vallaren.ulicraftmod.registrate;

import com.vallaren.ulicraftmod.ModConstants;

import net.minecraft.core.registries.Registries;
import net.minecraft.sounds.SoundEvent;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModSounds {
    public static final DeferredRegister<SoundEvent> SOUNDS =
            DeferredRegister.create(Registries.SOUND_EVENT, "ulicraftmod");

    public static final DeferredHolder<SoundEvent, SoundEvent> CUERNO_DE_ULI = register("cuerno_de_uli");

    private static DeferredHolder<SoundEvent, SoundEvent> register(String name) {
        // The registry name and the sound's id use the same name, and a variable-range event's
        // hearing distance grows with the volume it is played at.
        return SOUNDS.register(name, () ->
                SoundEvent.createVariableRangeEvent(ModConstants.asResource(name)));
    }

    public static void register(IEventBus modEventBus) {
        SOUNDS.register(modEventBus);
    }
}
