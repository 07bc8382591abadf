// Stand-in for Minecraft's AbstractMinecart: a cart entity (no rail physics here).
package net.minecraft.world.entity.vehicle;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public abstract class AbstractMinecart extends Entity {
    private boolean canUseRail = true;

    protected AbstractMinecart(EntityType<?> type, Level level) {
        super(type, level);
    }

    protected AbstractMinecart(EntityType<?> type, Level level, double x, double y, double z) {
        this(type, level);
        setPos(x, y, z);
        setOldPosAndRot();
    }

    public boolean canUseRail() { return canUseRail; }

    public void setCanUseRail(boolean canUseRail) { this.canUseRail = canUseRail; }
}
