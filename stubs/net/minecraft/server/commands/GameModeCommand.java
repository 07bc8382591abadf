// Stand-in for Minecraft's GameModeCommand: `gamemode <mode> [<targets>]`.
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameType;

public class GameModeCommand {
    public static final int PERMISSION_LEVEL = 2;
    private static final DynamicCommandExceptionType ERROR_INVALID = new DynamicCommandExceptionType(
            mode -> Component.translatableWithFallback("argument.gamemode.invalid", "Unknown game mode: %s", mode));

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("gamemode").requires(s -> s.hasPermission(PERMISSION_LEVEL))
                .then(Commands.argument("gamemode", StringArgumentType.word())
                        .suggests((ctx, builder) -> SharedSuggestionProvider.suggest(Arrays.stream(GameType.values()).map(GameType::getName), builder))
                        .executes(ctx -> setMode(ctx, List.of(ctx.getSource().getPlayerOrException())))
                        .then(Commands.argument("target", EntityArgument.players())
                                .executes(ctx -> setMode(ctx, EntityArgument.getPlayers(ctx, "target"))))));
    }

    private static Component modeName(GameType type) {
        String name = type.getName();
        return Component.translatableWithFallback("gameMode." + name, Character.toUpperCase(name.charAt(0)) + name.substring(1) + " Mode");
    }

    private static int setMode(CommandContext<CommandSourceStack> ctx, Collection<ServerPlayer> targets) throws CommandSyntaxException {
        String name = StringArgumentType.getString(ctx, "gamemode");
        GameType type = GameType.byName(name, null);
        if (type == null) throw ERROR_INVALID.create(name);
        CommandSourceStack source = ctx.getSource();
        int changed = 0;
        for (ServerPlayer player : targets) {
            if (!player.setGameMode(type)) continue;
            changed++;
            Component mode = modeName(type);
            if (source.getEntity() == player) {
                source.sendSuccess(() -> Component.translatableWithFallback("commands.gamemode.success.self", "Set own game mode to %s", mode), true);
            } else {
                // Always tells the target, where Minecraft does so only when the
                // sendCommandFeedback game rule is on.
                player.sendSystemMessage(Component.translatableWithFallback("gameMode.changed", "Your game mode has been updated to %s", mode));
                source.sendSuccess(() -> Component.translatableWithFallback("commands.gamemode.success.other", "Set %s's game mode to %s",
                        player.getDisplayName(), mode), true);
            }
        }
        return changed;
    }
}
