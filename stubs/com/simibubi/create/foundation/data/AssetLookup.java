// Stand-in for Create's AssetLookup: model data-gen callbacks (nothing is generated).
package com.simibubi.create.foundation.data;

import com.tterrag.registrate.providers.DataGenContext;
import com.tterrag.registrate.providers.RegistrateItemModelProvider;
import com.tterrag.registrate.util.nullness.NonNullBiConsumer;

import net.minecraft.world.item.Item;

public class AssetLookup {
    public static <I extends Item> NonNullBiConsumer<DataGenContext<Item, I>, RegistrateItemModelProvider> existingItemModel() {
        // This callback is empty here; Create's version looks up the item's existing model file.
        return (ctx, prov) -> { };
    }
}
