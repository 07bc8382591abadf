// Stand-in for Minecraft's SaveAllCommand: `save-all` writes the saved data now.
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;

public class SaveAllCommand {
    private static final SimpleCommandExceptionType ERROR_FAILED = new SimpleCommandExceptionType(
            Component.translatableWithFallback("commands.save.failed", "Unable to save the game (is there enough disk space?)"));

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("save-all").requires(s -> s.hasPermission(4))
                .executes(ctx -> saveAll(ctx.getSource()))
                .then(Commands.literal("flush").executes(ctx -> saveAll(ctx.getSource()))));
    }

    private static int saveAll(CommandSourceStack source) throws CommandSyntaxException {
        source.sendSuccess(() -> Component.translatableWithFallback("commands.save.saving", "Saving the game (this may take a moment!)"), false);
        // Both forms pass flush as true here, while vanilla flushes only for save-all flush.
        if (!source.getServer().saveEverything(false, true, true)) throw ERROR_FAILED.create();
        source.sendSuccess(() -> Component.translatableWithFallback("commands.save.success", "Saved the game"), true);
        return 1;
    }
}
