// Stand-in for Minecraft's Minecart: the plain rideable cart.
package net.minecraft.world.entity.vehicle;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Minecart extends AbstractMinecart {
    public Minecart(EntityType<?> type, Level level) {
        super(type, level);
    }

    public Minecart(Level level, double x, double y, double z) {
        super(EntityType.MINECART, level, x, y, z);
    }
}
