// Stand-in for Minecraft's ClearInventoryCommands: `clear [<targets>]` empties inventories.
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;
import java.util.Collection;
import java.util.List;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;

public class ClearInventoryCommands {
    private static final DynamicCommandExceptionType ERROR_SINGLE = new DynamicCommandExceptionType(
            name -> Component.translatableWithFallback("clear.failed.single", "No items were found on player %s", name));
    private static final DynamicCommandExceptionType ERROR_MULTIPLE = new DynamicCommandExceptionType(
            count -> Component.translatableWithFallback("clear.failed.multiple", "No items were found on %s players", count));

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher, CommandBuildContext context) {
        // Offers only the targets form. Minecraft's clear also takes an item predicate and a
        // maximum count, and with a maximum of 0 it only counts.
        dispatcher.register(Commands.literal("clear").requires(s -> s.hasPermission(2))
                .executes(ctx -> clear(ctx.getSource(), List.of(ctx.getSource().getPlayerOrException())))
                .then(Commands.argument("targets", EntityArgument.players())
                        .executes(ctx -> clear(ctx.getSource(), EntityArgument.getPlayers(ctx, "targets")))));
    }

    private static int clear(CommandSourceStack source, Collection<ServerPlayer> targets) throws CommandSyntaxException {
        int removed = 0;
        for (ServerPlayer player : targets) {
            Inventory inventory = player.getInventory();
            for (int i = 0; i < inventory.getContainerSize(); i++) removed += inventory.getItem(i).getCount();
            // Counts and empties only the inventory slots, where Minecraft also clears the
            // player's crafting grid.
            inventory.clearContent();
        }
        if (removed == 0) {
            if (targets.size() == 1) throw ERROR_SINGLE.create(targets.iterator().next().getName());
            throw ERROR_MULTIPLE.create(targets.size());
        }
        int total = removed;
        if (targets.size() == 1) {
            Component name = targets.iterator().next().getDisplayName();
            source.sendSuccess(() -> Component.translatableWithFallback("commands.clear.success.single", "Removed %s item(s) from player %s", total, name), true);
        } else {
            source.sendSuccess(() -> Component.translatableWithFallback("commands.clear.success.multiple", "Removed %s item(s) from %s players", total, targets.size()), true);
        }
        return removed;
    }
}
