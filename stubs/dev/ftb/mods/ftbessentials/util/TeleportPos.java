// Stand-in for FTB Essentials' TeleportPos: a saved block position in a dimension.
package dev.ftb.mods.ftbessentials.util;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class TeleportPos {
    private final ResourceKey<Level> dimension;
    private final BlockPos pos;

    public TeleportPos(ResourceKey<Level> dimension, BlockPos pos) {
        this.dimension = dimension;
        this.pos = pos;
    }

    public TeleportPos(Entity entity) { this(entity.level().dimension(), entity.blockPosition()); }

    public ResourceKey<Level> getDimension() { return dimension; }

    public BlockPos getPos() { return pos; }

    /** Moves the player to the centre of the saved block; false when the dimension is not loaded. */
    public boolean teleport(ServerPlayer player) {
        ServerLevel level = player.getServer().getLevel(dimension);
        if (level == null) return false;
        player.teleportTo(level, pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, player.getYRot(), player.getXRot());
        return true;
    }
}
