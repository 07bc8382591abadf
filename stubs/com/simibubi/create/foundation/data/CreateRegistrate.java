// Stand-in for Create's CreateRegistrate: Registrate plus display sources and tooltip modifiers.
package com.simibubi.create.foundation.data;

import com.simibubi.create.api.behaviour.display.DisplaySource;
import com.simibubi.create.foundation.item.TooltipModifier;
import com.tterrag.registrate.AbstractRegistrate;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import org.jetbrains.annotations.Nullable;

public class CreateRegistrate extends AbstractRegistrate<CreateRegistrate> {
    private static final ResourceKey<Registry<DisplaySource>> DISPLAY_SOURCE =
            ResourceKey.createRegistryKey(ResourceLocation.fromNamespaceAndPath("create", "display_source"));

    private final Map<Item, TooltipModifier> tooltipModifiers = new HashMap<>();
    private @Nullable Function<Item, TooltipModifier> tooltipModifierFactory;

    protected CreateRegistrate(String modid) {
        super(modid);
    }

    public static CreateRegistrate create(String modid) {
        return new CreateRegistrate(modid);
    }

    public CreateRegistrate setTooltipModifierFactory(@Nullable Function<Item, TooltipModifier> factory) {
        this.tooltipModifierFactory = factory;
        return self();
    }

    public <T extends DisplaySource> SimpleBuilder<DisplaySource, T, CreateRegistrate> displaySource(String name, Supplier<T> supplier) {
        return new SimpleBuilder<>(this, this, name, DISPLAY_SOURCE, supplier);
    }

    @Override
    public void onItemRegistered(Item item) {
        if (tooltipModifierFactory != null) {
            // Here the modifier goes into a private map that nothing reads; Create registers it so
            // that it changes the item's tooltip.
            tooltipModifiers.put(item, tooltipModifierFactory.apply(item));
        }
    }
}
