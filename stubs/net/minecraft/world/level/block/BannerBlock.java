// Stand-in for Minecraft's standing BannerBlock: needs a solid block below it.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public class BannerBlock extends Block {
    public BannerBlock(BlockBehaviour.Properties properties) { super(properties); } // stand-in: no DyeColor

    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        BlockState below = level.getBlockState(pos.below());
        return !below.isAir() && !below.canBeReplaced() && !(below.getBlock() instanceof BannerBlock);
    }
}
