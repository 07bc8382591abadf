// Stand-in for Minecraft's BlockPosArgument: an x y z block position, absolute or ~relative to the source.
package net.minecraft.commands.arguments.coordinates;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;

public class BlockPosArgument implements ArgumentType<Coordinates> {
    public static final SimpleCommandExceptionType ERROR_OUT_OF_WORLD = new SimpleCommandExceptionType(
            Component.translatableWithFallback("argument.pos.outofworld", "That position is out of this world!"));

    public static BlockPosArgument blockPos() { return new BlockPosArgument(); }

    public static BlockPos getLoadedBlockPos(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        return getLoadedBlockPos(context, context.getSource().getLevel(), name);
    }

    /**
     * The level argument is never read, so a position is checked against the same fixed height
     * range whatever level is passed.
     */
    public static BlockPos getLoadedBlockPos(CommandContext<CommandSourceStack> context, ServerLevel level, String name) throws CommandSyntaxException {
        BlockPos pos = getBlockPos(context, name);
        // stand-in: every position is loaded here; the build height is the overworld's (-64..319)
        if (pos.getY() < -64 || pos.getY() >= 320) throw ERROR_OUT_OF_WORLD.create();
        return pos;
    }

    public static BlockPos getBlockPos(CommandContext<CommandSourceStack> context, String name) {
        return context.getArgument(name, Coordinates.class).getBlockPos(context.getSource());
    }

    @Override
    public Coordinates parse(StringReader reader) throws CommandSyntaxException { return WorldCoordinates.parseInt(reader); }

    @Override
    public <S> CompletableFuture<Suggestions> listSuggestions(CommandContext<S> context, SuggestionsBuilder builder) {
        return suggestRelative(builder);
    }

    /**
     * Only the three ~ forms are offered, by plain prefix match. Minecraft also offers ^ local
     * forms when the input starts with ^, and the coordinates of the block the player is looking
     * at.
     */
    static CompletableFuture<Suggestions> suggestRelative(SuggestionsBuilder builder) {
        String remaining = builder.getRemaining();
        for (String s : List.of("~", "~ ~", "~ ~ ~")) if (s.startsWith(remaining)) builder.suggest(s);
        return builder.buildFuture();
    }

}
