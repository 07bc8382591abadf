/*
 * Horn item that plays the instrument stored on its stack and puts itself on cooldown, with range
 * and duration read from the server config on every use. A stack without an instrument component
 * fails the use. Both sides start the use animation and return consume. The sound, game event,
 * cooldown and use statistic happen only on the server.
 */
package com.vallaren.ulicraftmod.item;

import com.vallaren.ulicraftmod.infrastructure.config.MConfigs;

import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.stats.Stats;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Instrument;
import net.minecraft.world.item.InstrumentItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.gameevent.GameEvent;

/**
 * A goat-horn style instrument whose sound range and cooldown come from {@link MConfigs#server()}.
 */
public class CuernoHornItem extends InstrumentItem {
    public CuernoHornItem(Properties properties, TagKey<Instrument> instruments) {
        super(properties,instruments);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand usedHand) {
        ItemStack itemstack = player.getItemInHand(usedHand);
        // Wrapping the component in an Optional sends a stack with no INSTRUMENT component to the
        // fail branch.
        Optional<Holder<Instrument>> optional = Optional.ofNullable(itemstack.get(DataComponents.INSTRUMENT));
        if (optional.isEmpty()) {
            return InteractionResultHolder.fail(itemstack);
        } else {
            Instrument instrument = optional.get().value();
            player.startUsingItem(usedHand);
            if (!level.isClientSide) {
                // Both values are read on each use rather than cached in the item.
                int range = MConfigs.server().horn.range.get();
                int useDuration = MConfigs.server().horn.useDuration.get();
                // Example: range 256 gives volume 16 in the call below, and range 100 gives 6.25;
                // the null first argument sends the sound to every nearby player, the user
                // included.
                SoundEvent soundEvent = instrument.soundEvent().value();
                // Volume scales audible distance in steps of 16 blocks
                level.playSound(null, player, soundEvent, SoundSource.RECORDS, range / 16f, 1f);
                level.gameEvent(GameEvent.INSTRUMENT_PLAY, player.position(), GameEvent.Context.of(player));
                // The cooldown comes from the config, not from the instrument, so every instrument
                // on this item shares the same useDuration.
                player.getCooldowns().addCooldown(this, useDuration);
                player.awardStat(Stats.ITEM_USED.get(this));
            }

            return InteractionResultHolder.consume(itemstack);
        }
    }

}
