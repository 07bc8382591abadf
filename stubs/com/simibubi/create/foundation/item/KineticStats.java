// Stand-in for Create's KineticStats: stress/speed tooltip of kinetic blocks (the mod has none).
package com.simibubi.create.foundation.item;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import org.jetbrains.annotations.Nullable;

public class KineticStats implements TooltipModifier {
    /** Null for every item that is not a kinetic block: none exist here. */
    public static @Nullable KineticStats create(Item item) {
        return null;
    }

    @Override
    public void modify(List<Component> tooltip) {
    }
}
