// Stand-in for Minecraft's OpCommand: `op <targets>` makes players server operators.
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

public class OpCommand {
    private static final SimpleCommandExceptionType ERROR_ALREADY_OP = new SimpleCommandExceptionType(
            Component.translatableWithFallback("commands.op.failed", "Nothing changed. The player already is an operator"));

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // This stub gives no suggestions for targets, unlike Minecraft's command, which suggests
        // online players who are not yet operators.
        dispatcher.register(Commands.literal("op").requires(s -> s.hasPermission(3))
                .then(Commands.argument("targets", GameProfileArgument.gameProfile())
                        .executes(ctx -> opPlayers(ctx.getSource(), GameProfileArgument.getGameProfiles(ctx, "targets")))));
    }

    private static int opPlayers(CommandSourceStack source, Collection<GameProfile> profiles) throws CommandSyntaxException {
        PlayerList players = source.getServer().getPlayerList();
        int count = 0;
        for (GameProfile profile : profiles) {
            if (players.isOp(profile)) continue;
            players.op(profile);
            count++;
            source.sendSuccess(() -> Component.translatableWithFallback("commands.op.success", "Made %s a server operator", profile.getName()), true);
        }
        if (count == 0) throw ERROR_ALREADY_OP.create();
        return count;
    }
}
