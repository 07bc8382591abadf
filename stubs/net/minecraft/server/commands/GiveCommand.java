// Stand-in for Minecraft's GiveCommand: `give <targets> <item> [<count>]` by item id.
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.Dynamic2CommandExceptionType;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;
import java.util.Collection;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.ResourceLocationArgument;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class GiveCommand {
    public static final int MAX_ALLOWED_ITEMSTACKS = 100;
    static final DynamicCommandExceptionType ERROR_UNKNOWN_ITEM = new DynamicCommandExceptionType(
            id -> Component.translatableWithFallback("argument.item.id.invalid", "Unknown item '%s'", id));
    private static final Dynamic2CommandExceptionType ERROR_TOO_MANY = new Dynamic2CommandExceptionType(
            (max, item) -> Component.translatableWithFallback("commands.give.failed.toomanyitems", "Can't give more than %s of %s", max, item));

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher, CommandBuildContext context) {
        // Takes a bare item id, where Minecraft's item argument also accepts components and
        // reports an unknown item while parsing.
        dispatcher.register(Commands.literal("give").requires(s -> s.hasPermission(2))
                .then(Commands.argument("targets", EntityArgument.players())
                        .then(Commands.argument("item", ResourceLocationArgument.id())
                                .suggests((ctx, builder) -> SharedSuggestionProvider.suggestResource(BuiltInRegistries.ITEM.keySet(), builder))
                                .executes(ctx -> giveItem(ctx.getSource(), ResourceLocationArgument.getId(ctx, "item"), EntityArgument.getPlayers(ctx, "targets"), 1))
                                .then(Commands.argument("count", IntegerArgumentType.integer(1))
                                        .executes(ctx -> giveItem(ctx.getSource(), ResourceLocationArgument.getId(ctx, "item"),
                                                EntityArgument.getPlayers(ctx, "targets"), IntegerArgumentType.getInteger(ctx, "count")))))));
    }

    static Component bracketed(ItemStack stack) {
        return Component.literal("[").append(stack.getHoverName()).append(Component.literal("]"));
    }

    private static int giveItem(CommandSourceStack source, ResourceLocation id, Collection<ServerPlayer> targets, int count) throws CommandSyntaxException {
        Item item = BuiltInRegistries.ITEM.getOptional(id).orElseThrow(() -> ERROR_UNKNOWN_ITEM.create(id));
        ItemStack one = new ItemStack(item, 1);
        int maxStack = one.getMaxStackSize();
        if (count > maxStack * MAX_ALLOWED_ITEMSTACKS) throw ERROR_TOO_MANY.create(maxStack * MAX_ALLOWED_ITEMSTACKS, bracketed(one));
        // Minecraft also plays a pickup sound and refreshes the player's open menu after giving,
        // and this stub does neither.
        for (ServerPlayer player : targets) {
            for (int left = count; left > 0; ) {
                int n = Math.min(maxStack, left);
                left -= n;
                player.getInventory().add(new ItemStack(item, n)); // what does not fit is dropped in vanilla; lost here
            }
        }
        Component shown = bracketed(new ItemStack(item, count));
        if (targets.size() == 1) {
            Component name = targets.iterator().next().getDisplayName();
            source.sendSuccess(() -> Component.translatableWithFallback("commands.give.success.single", "Gave %s %s to %s", count, shown, name), true);
        } else {
            source.sendSuccess(() -> Component.translatableWithFallback("commands.give.success.multiple", "Gave %s %s to %s players", count, shown, targets.size()), true);
        }
        return targets.size();
    }
}
