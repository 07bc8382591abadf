// Stand-in for FTB Essentials' commands: setwarp/delwarp/warp/listwarps and kit create/delete/list/give/<name>.
package dev.ftb.mods.ftbessentials.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import dev.ftb.mods.ftbessentials.kit.Kit;
import dev.ftb.mods.ftbessentials.kit.KitManager;
import dev.ftb.mods.ftbessentials.util.FTBEWorldData;
import dev.ftb.mods.ftbessentials.util.TeleportPos;
import dev.ftb.mods.ftbessentials.util.WarpManager;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

public final class FTBEssentialsCommands {
    private static final Pattern DURATION = Pattern.compile("(\\d+)([smhd]?)");
    /** Player -> kit name -> server tick of the last take (FTB keeps this in its player data). */
    private static final Map<UUID, Map<String, Long>> KIT_USES = new HashMap<>();

    private static final SuggestionProvider<CommandSourceStack> WARPS = (ctx, builder) ->
            SharedSuggestionProvider.suggest(warps().getNames(), builder);
    private static final SuggestionProvider<CommandSourceStack> KITS = (ctx, builder) ->
            SharedSuggestionProvider.suggest(KitManager.getInstance().allKits().stream().map(Kit::getKitName).toList(), builder);

    private FTBEssentialsCommands() {}

    // stand-in: the start calls this once per server start (after RegisterCommandsEvent); it also opens fresh world data.
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        FTBEWorldData.instance = new FTBEWorldData();
        KIT_USES.clear();

        dispatcher.register(Commands.literal("setwarp").requires(s -> s.hasPermission(2))
                .then(Commands.argument("name", StringArgumentType.word())
                        .executes(ctx -> setWarp(ctx.getSource(), StringArgumentType.getString(ctx, "name")))));
        dispatcher.register(Commands.literal("delwarp").requires(s -> s.hasPermission(2))
                .then(Commands.argument("name", StringArgumentType.word()).suggests(WARPS)
                        .executes(ctx -> delWarp(ctx.getSource(), StringArgumentType.getString(ctx, "name")))));
        dispatcher.register(Commands.literal("warp")
                .then(Commands.argument("name", StringArgumentType.word()).suggests(WARPS)
                        .executes(ctx -> warp(ctx.getSource(), StringArgumentType.getString(ctx, "name")))));
        dispatcher.register(Commands.literal("listwarps").executes(ctx -> listWarps(ctx.getSource())));

        dispatcher.register(Commands.literal("kit")
                .then(createNode("create"))
                .then(createNode("create_from_player_inv"))
                .then(Commands.literal("delete").requires(s -> s.hasPermission(2))
                        .then(Commands.argument("name", StringArgumentType.word()).suggests(KITS)
                                .executes(ctx -> deleteKit(ctx.getSource(), StringArgumentType.getString(ctx, "name")))))
                .then(Commands.literal("list").executes(ctx -> listKits(ctx.getSource())))
                .then(Commands.literal("give").requires(s -> s.hasPermission(2))
                        .then(Commands.argument("players", EntityArgument.players())
                                .then(Commands.argument("name", StringArgumentType.word()).suggests(KITS)
                                        .executes(ctx -> giveKit(ctx.getSource(), EntityArgument.getPlayers(ctx, "players"),
                                                StringArgumentType.getString(ctx, "name"))))))
                .then(Commands.argument("name", StringArgumentType.word()).suggests(KITS)
                        .executes(ctx -> takeKit(ctx.getSource(), StringArgumentType.getString(ctx, "name")))));
    }

    private static LiteralArgumentBuilder<CommandSourceStack> createNode(String literal) {
        return Commands.literal(literal).requires(s -> s.hasPermission(2))
                .then(Commands.argument("name", StringArgumentType.word())
                        .executes(ctx -> createKit(ctx.getSource(), StringArgumentType.getString(ctx, "name"), "0"))
                        .then(Commands.argument("cooldown", StringArgumentType.word())
                                .executes(ctx -> createKit(ctx.getSource(), StringArgumentType.getString(ctx, "name"),
                                        StringArgumentType.getString(ctx, "cooldown")))));
    }

    private static WarpManager warps() {
        if (FTBEWorldData.instance == null) FTBEWorldData.instance = new FTBEWorldData();
        return FTBEWorldData.instance.warpManager();
    }

    private static int setWarp(CommandSourceStack source, String name) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        TeleportPos pos = new TeleportPos(player);
        warps().addDestination(name, pos);
        source.sendSuccess(() -> Component.literal("Warp '" + name + "' set at " + pos.getPos().getX() + " " + pos.getPos().getY() + " " + pos.getPos().getZ()
                + " in " + pos.getDimension().location()), false);
        return 1;
    }

    private static int delWarp(CommandSourceStack source, String name) {
        if (!warps().deleteDestination(name)) return fail(source, "Warp '" + name + "' not found!");
        source.sendSuccess(() -> Component.literal("Warp '" + name + "' deleted"), false);
        return 1;
    }

    private static int warp(CommandSourceStack source, String name) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        TeleportPos pos = warps().getDestination(name).orElse(null);
        if (pos == null) return fail(source, "Warp '" + name + "' not found!");
        if (!pos.teleport(player)) return fail(source, "Dimension " + pos.getDimension().location() + " is not loaded");
        source.sendSuccess(() -> Component.literal("Warped to '" + name + "'"), false);
        return 1;
    }

    private static int listWarps(CommandSourceStack source) {
        var names = warps().getNames();
        source.sendSuccess(() -> Component.literal(names.isEmpty() ? "No warps set" : "Warps: " + String.join(", ", names)), false);
        return names.size();
    }

    private static int createKit(CommandSourceStack source, String name, String cooldownText) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        long cooldown = parseCooldown(cooldownText);
        if (cooldown == Long.MIN_VALUE) return fail(source, "Invalid cooldown '" + cooldownText + "' (seconds, 10m, 2h, 1d or -1 for once)");
        if (KitManager.getInstance().get(name).isPresent()) return fail(source, "Kit '" + name + "' already exists");
        Inventory inventory = player.getInventory();
        List<ItemStack> items = new ArrayList<>();
        for (int i = 0; i < inventory.getContainerSize(); i++) {
            ItemStack stack = inventory.getItem(i);
            if (!stack.isEmpty()) items.add(stack.copy());
        }
        if (items.isEmpty()) return fail(source, "Your inventory is empty");
        KitManager.getInstance().addKit(new Kit(name, items, cooldown, false), false);
        source.sendSuccess(() -> Component.literal("Kit '" + name + "' created with " + items.size() + " item stacks"), false);
        return 1;
    }

    /** Seconds; -1 = once; Long.MIN_VALUE = invalid. */
    private static long parseCooldown(String text) {
        if (text.equals("-1")) return -1;
        Matcher m = DURATION.matcher(text);
        if (!m.matches()) return Long.MIN_VALUE;
        long n = Long.parseLong(m.group(1));
        return n * switch (m.group(2)) {
            case "m" -> 60L;
            case "h" -> 3600L;
            case "d" -> 86400L;
            default -> 1L;
        };
    }

    private static int deleteKit(CommandSourceStack source, String name) {
        if (KitManager.getInstance().get(name).isEmpty()) return fail(source, "Unknown kit '" + name + "'");
        KitManager.getInstance().deleteKit(name);
        source.sendSuccess(() -> Component.literal("Kit '" + name + "' deleted"), false);
        return 1;
    }

    private static int listKits(CommandSourceStack source) {
        List<String> names = KitManager.getInstance().allKits().stream().map(Kit::getKitName).toList();
        source.sendSuccess(() -> Component.literal(names.isEmpty() ? "No kits defined" : "Kits: " + String.join(", ", names)), false);
        return names.size();
    }

    private static int giveKit(CommandSourceStack source, Collection<ServerPlayer> players, String name) {
        Kit kit = KitManager.getInstance().get(name).orElse(null);
        if (kit == null) return fail(source, "Unknown kit '" + name + "'");
        for (ServerPlayer player : players) {
            kit.giveToPlayer(player);
            source.sendSuccess(() -> Component.literal("Gave kit '" + name + "' to " + player.getScoreboardName()), true);
        }
        return players.size();
    }

    private static int takeKit(CommandSourceStack source, String name) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        Kit kit = KitManager.getInstance().get(name).orElse(null);
        if (kit == null) return fail(source, "Unknown kit '" + name + "'");
        // Uses are kept in server ticks in KIT_USES, which register() clears, so in this stub
        // every kit's cooldown and every once-only kit start over at each server start.
        long now = source.getServer().getTickCount();
        Map<String, Long> uses = KIT_USES.computeIfAbsent(player.getUUID(), k -> new HashMap<>());
        Long last = uses.get(name);
        if (last != null) {
            if (kit.getCooldown() < 0) return fail(source, "You have already taken kit '" + name + "'");
            long left = last + kit.getCooldown() * 20 - now;
            if (left > 0) return fail(source, "Kit '" + name + "' is on cooldown: " + (left + 19) / 20 + "s left");
        }
        kit.giveToPlayer(player);
        uses.put(name, now);
        source.sendSuccess(() -> Component.literal("You received kit '" + name + "'"), false);
        return 1;
    }

    private static int fail(CommandSourceStack source, String message) {
        source.sendFailure(Component.literal(message));
        return 0;
    }
}
