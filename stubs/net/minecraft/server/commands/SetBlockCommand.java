// Stand-in for Minecraft's SetBlockCommand: `setblock <pos> <block>` places a block's default state.
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.ResourceLocationArgument;
import net.minecraft.commands.arguments.coordinates.BlockPosArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

public class SetBlockCommand {
    private static final SimpleCommandExceptionType ERROR_FAILED = new SimpleCommandExceptionType(
            Component.translatableWithFallback("commands.setblock.failed", "Could not set the block"));
    private static final DynamicCommandExceptionType ERROR_UNKNOWN_BLOCK = new DynamicCommandExceptionType(
            id -> Component.translatableWithFallback("argument.block.id.invalid", "Unknown block type '%s'", id));

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher, CommandBuildContext context) {
        dispatcher.register(Commands.literal("setblock").requires(s -> s.hasPermission(2))
                .then(Commands.argument("pos", BlockPosArgument.blockPos())
                        .then(Commands.argument("block", ResourceLocationArgument.id())
                                .suggests((ctx, builder) -> SharedSuggestionProvider.suggestResource(BuiltInRegistries.BLOCK.keySet(), builder))
                                .executes(ctx -> setBlock(ctx.getSource(), BlockPosArgument.getLoadedBlockPos(ctx, "pos"),
                                        ResourceLocationArgument.getId(ctx, "block"))))));
    }

    private static int setBlock(CommandSourceStack source, BlockPos pos, ResourceLocation id) throws CommandSyntaxException {
        Block block = BuiltInRegistries.BLOCK.getOptional(id).orElseThrow(() -> ERROR_UNKNOWN_BLOCK.create(id));
        if (!source.getLevel().setBlockAndUpdate(pos, block.defaultBlockState())) throw ERROR_FAILED.create();
        source.sendSuccess(() -> Component.translatableWithFallback("commands.setblock.success", "Changed the block at %s, %s, %s",
                pos.getX(), pos.getY(), pos.getZ()), true);
        return 1;
    }
}
