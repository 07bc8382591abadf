// Stand-in for Minecraft's DeOpCommands: `deop <targets>` removes server operators.
package net.minecraft.server.commands;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import java.util.Collection;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.GameProfileArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.players.PlayerList;

public class DeOpCommands {
    private static final SimpleCommandExceptionType ERROR_NOT_OP = new SimpleCommandExceptionType(
            Component.translatableWithFallback("commands.deop.failed", "Nothing changed. The player is not an operator"));

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("deop").requires(s -> s.hasPermission(3))
                .then(Commands.argument("targets", GameProfileArgument.gameProfile())
                        .executes(ctx -> deopPlayers(ctx.getSource(), GameProfileArgument.getGameProfiles(ctx, "targets")))));
    }

    private static int deopPlayers(CommandSourceStack source, Collection<GameProfile> profiles) throws CommandSyntaxException {
        PlayerList players = source.getServer().getPlayerList();
        int count = 0;
        for (GameProfile profile : profiles) {
            if (!players.isOp(profile)) continue;
            players.deop(profile);
            count++;
            source.sendSuccess(() -> Component.translatableWithFallback("commands.deop.success", "Made %s no longer a server operator", profile.getName()), true);
        }
        // Minecraft also calls kickUnlistedPlayers after removing operators, and this stub does
        // not.
        if (count == 0) throw ERROR_NOT_OP.create();
        return count;
    }
}
