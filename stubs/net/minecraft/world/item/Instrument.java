// Stand-in for Minecraft's Instrument: a horn's sound, use time and range.
package net.minecraft.world.item;

import com.mojang.serialization.Codec;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.sounds.SoundEvent;

public record Instrument(Holder<SoundEvent> soundEvent, int useDuration, float range) {
    public static final Codec<Holder<Instrument>> CODEC = BuiltInRegistries.INSTRUMENT.holderByNameCodec();
}
