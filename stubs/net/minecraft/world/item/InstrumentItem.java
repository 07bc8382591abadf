// Stand-in for Minecraft's InstrumentItem: a horn carrying an INSTRUMENT component.
package net.minecraft.world.item;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.LivingEntity;

public class InstrumentItem extends Item {
    private final TagKey<Instrument> instruments;

    public InstrumentItem(Item.Properties properties, TagKey<Instrument> instruments) {
        super(properties);
        this.instruments = instruments;
    }

    @Override
    public int getUseDuration(ItemStack stack, LivingEntity entity) {
        // Gives 0 without an INSTRUMENT component, where vanilla falls back to the first
        // instrument in the tag.
        Holder<Instrument> instrument = stack.get(DataComponents.INSTRUMENT);
        return instrument != null ? instrument.value().useDuration() : 0;
    }
}
