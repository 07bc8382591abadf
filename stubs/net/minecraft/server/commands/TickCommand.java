// Stand-in for Minecraft's TickCommand: `tick step [<ticks>]` advances the server now, tick by tick.
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;

public class TickCommand {
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("tick").requires(s -> s.hasPermission(3))
                .then(Commands.literal("step")
                        .executes(ctx -> step(ctx.getSource(), 1))
                        .then(Commands.argument("time", IntegerArgumentType.integer(1))
                                .executes(ctx -> step(ctx.getSource(), IntegerArgumentType.getInteger(ctx, "time"))))));
    }

    private static int step(CommandSourceStack source, int ticks) {
        source.sendSuccess(() -> Component.translatableWithFallback("commands.tick.step.success", "Stepping %s tick(s)", ticks), true);
        // stand-in: the steps run now (vanilla unfreezes the tick manager for n ticks)
        for (int i = 0; i < ticks && source.getServer().isRunning(); i++) source.getServer().tickServer(() -> true);
        return 1;
    }
}
