/*
 * Registers the horn instrument and the instrument tag that the horn item in ModItems draws from;
 * the entries only exist after register attaches the deferred register to the mod event bus.
 */
package com.vallaren.ulicraftmod.registrate;

import com.vallaren.ulicraftmod.ModConstants;

import net.minecraft.core.registries.Registries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Instrument;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModInstruments {
    public static final DeferredRegister<Instrument> INSTRUMENTS =
            DeferredRegister.create(Registries.INSTRUMENT, "ulicraftmod");

    public static final TagKey<Instrument> CUERNO =
            TagKey.create(Registries.INSTRUMENT, ModConstants.asResource("cuerno"));

    public static final DeferredHolder<Instrument, Instrument> CUERNO_DE_ULI = INSTRUMENTS.register(
            "cuerno_de_uli",
            () -> new Instrument(ModSounds.CUERNO_DE_ULI, 140, 256)
    );

    public static void register(IEventBus modEventBus) {
        INSTRUMENTS.register(modEventBus);
    }
}
