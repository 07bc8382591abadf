// Stand-in for Create's AllCreativeModeTabs: the Create tab the mod's tab sorts after.
package com.simibubi.create;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class AllCreativeModeTabs {
    private static final DeferredRegister<CreativeModeTab> REGISTER = DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "create");

    /**
     * Only a literal title is set here; Create's palettes tab also has an icon and lists its
     * blocks.
     */
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> PALETTES_CREATIVE_TAB = REGISTER.register("palettes",
            () -> CreativeModeTab.builder().title(Component.literal("Create's Building Palettes")).build());
}
