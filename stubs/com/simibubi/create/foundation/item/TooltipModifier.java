// Stand-in for Create's TooltipModifier: adds lines to an item's tooltip (kept, nothing shown).
package com.simibubi.create.foundation.item;

import java.util.List;

import net.minecraft.network.chat.Component;
import org.jetbrains.annotations.Nullable;

@FunctionalInterface
public interface TooltipModifier {
    TooltipModifier EMPTY = tooltip -> { };

    // stand-in: Create passes NeoForge's ItemTooltipEvent; tooltips are never shown here, so the lines list stands for it.
    void modify(List<Component> tooltip);

    default TooltipModifier andThen(TooltipModifier after) {
        if (after == EMPTY) {
            return this;
        }
        return tooltip -> {
            modify(tooltip);
            after.modify(tooltip);
        };
    }

    static TooltipModifier mapNull(@Nullable TooltipModifier modifier) {
        return modifier == null ? EMPTY : modifier;
    }
}
