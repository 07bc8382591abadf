/*
 * Registers the horn item and two admin items, each limited to one per stack. The horn ties
 * ModInstruments and ModSounds together: it is built with the instrument tag and carries the horn
 * instrument as a default component. The empty register method only forces this class to
 * initialize.
 */
package com.vallaren.ulicraftmod.registrate;

import com.vallaren.ulicraftmod.UlicraftMod;
import com.vallaren.ulicraftmod.item.CuernoHornItem;
import com.vallaren.ulicraftmod.item.ParkourAdminItem;
import com.vallaren.ulicraftmod.item.PvpArenaAdminItem;
import com.simibubi.create.foundation.data.AssetLookup;
import com.tterrag.registrate.util.entry.ItemEntry;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.Item;

public class ModItems {
    public static final ItemEntry<CuernoHornItem> CUERNO_DE_ULI =
            UlicraftMod.REGISTRATE.item("cuerno_de_uli",
                            p -> new CuernoHornItem(p, ModInstruments.CUERNO))
                    .properties(p -> p
                            .stacksTo(1)
                            .component(DataComponents.INSTRUMENT, ModInstruments.CUERNO_DE_ULI))
                    .model(AssetLookup.existingItemModel())
                    .lang("Cuerno de Uli")
                    .register();

    public static final ItemEntry<ParkourAdminItem> PARKOUR_ADMIN =
            UlicraftMod.REGISTRATE.item("parkour_admin", ParkourAdminItem::new)
                    .properties(p -> p.stacksTo(1))
                    .lang("Parkour Admin")
                    .register();

    public static final ItemEntry<PvpArenaAdminItem> PVPARENA_ADMIN =
            UlicraftMod.REGISTRATE.item("pvparena_admin", PvpArenaAdminItem::new)
                    .properties(p -> p.stacksTo(1))
                    .lang("PvP Arena Admin")
                    .register();

    public static void register() {}
}
