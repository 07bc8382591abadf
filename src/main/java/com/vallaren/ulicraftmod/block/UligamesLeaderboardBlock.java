/*
 * A block with a horizontal facing property that owns a leaderboard block entity of the
 * ULIGAMES_LEADERBOARD type. Placement sets the facing from the placer's view, and getTicker wires
 * each server tick to the entity's serverTick. A use with an empty hand goes to
 * UligamesCommands.openBoardConfig with the BOARD panel screen. The block keeps no fields of its
 * own.
 */
package com.vallaren.ulicraftmod.block;

import com.vallaren.ulicraftmod.uligames.PanelScreens;
import com.vallaren.ulicraftmod.registrate.ModBlockEntities;
import com.vallaren.ulicraftmod.uligames.UligamesCommands;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

/** The uligames leaderboard sign. Faces the player who placed it; the block entity refreshes its rows on the
 *  server tick; shift + use with an empty hand opens the board's config panel. */
public class UligamesLeaderboardBlock extends Block implements EntityBlock {

    public UligamesLeaderboardBlock(Properties properties) {
        super(properties);
        // Block's constructor has already called createBlockStateDefinition, so FACING exists
        // here; a new board defaults to NORTH.
        registerDefaultState(stateDefinition.any().setValue(HorizontalDirectionalBlock.FACING, Direction.NORTH));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // FACING is borrowed from HorizontalDirectionalBlock although this class extends Block
        // directly, so only the four horizontal directions are valid values.
        builder.add(HorizontalDirectionalBlock.FACING);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // getOpposite turns the placer's view into a face toward them: a player looking north
        // places a board facing south.
        return defaultBlockState().setValue(HorizontalDirectionalBlock.FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new UligamesLeaderboardBlockEntity(ModBlockEntities.ULIGAMES_LEADERBOARD.get(), pos, state);
    }

    @Override
    @Nullable
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // There is no ticker on the client or for another block entity type, so the cast below
        // only sees this block's own entity from newBlockEntity.
        if (level.isClientSide || type != ModBlockEntities.ULIGAMES_LEADERBOARD.get()) {
            return null;
        }
        return (tickLevel, pos, tickState, be) -> ((UligamesLeaderboardBlockEntity) be).serverTick();
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // This method checks neither sneaking nor the player; it returns openBoardConfig's result
        // unchanged.
        return UligamesCommands.openBoardConfig(level, pos, player, PanelScreens.BOARD);
    }
}
