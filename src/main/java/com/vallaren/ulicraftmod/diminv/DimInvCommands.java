/*
 * Registers the operator-only /diminv command tree and implements its three subcommands. The
 * groups handler walks the datapack group registry in key order and reports invalid entries and
 * dimensions claimed by more than one group. The stash and clearstash handlers resolve exactly one
 * player profile through single, then read or edit that player's stashes held in DimInvData.
 * Clearing a stash writes the data storage to disk straight away. Handlers return 0 when there is
 * nothing to show or do, and otherwise 1 or a count.
 */
package com.vallaren.ulicraftmod.diminv;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.GameProfileArgument;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/**
 * Operator commands for the dimension-group inventory system.
 * <ul>
 *   <li>{@code /diminv groups} - list defined groups + config problems.</li>
 *   <li>{@code /diminv stash <player>} - list the groups they have a stash for.</li>
 *   <li>{@code /diminv clearstash <player> <group>} - drop one group's stash.</li>
 * </ul>
 */
@EventBusSubscriber(modid = "ulicraftmod")
public final class DimInvCommands {

    private DimInvCommands() {}

    @SubscribeEvent
    public static void register(RegisterCommandsEvent event) {
        // Permission level 2 is checked once on the root literal, so it covers all three
        // subcommands. The group argument uses StringArgumentType.string(), so an id containing
        // ':' must be given in quotes.
        event.getDispatcher().register(Commands.literal("diminv")
                .requires(src -> src.hasPermission(2))
                .then(Commands.literal("groups").executes(DimInvCommands::groups))
                .then(Commands.literal("stash")
                        .then(Commands.argument("player", GameProfileArgument.gameProfile())
                                .executes(DimInvCommands::stash)))
                .then(Commands.literal("clearstash")
                        .then(Commands.argument("player", GameProfileArgument.gameProfile())
                                .then(Commands.argument("group", StringArgumentType.string())
                                        .executes(DimInvCommands::clearStash)))));
    }

    private static int groups(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack src = ctx.getSource();
        RegistryAccess access = src.getServer().registryAccess();
        // A missing registry and an empty one are treated the same, as no groups defined.
        Registry<DimensionGroup> registry = DimensionGroups.registry(access).orElse(null);
        if (registry == null || registry.size() == 0) {
            src.sendSuccess(() -> Component.literal(
                    "No dimension groups defined; every dimension shares the default inventory.").withStyle(ChatFormatting.GRAY), false);
            return 0;
        }
        // Maps each dimension to the first valid group that listed it. Because entries are visited
        // in sorted key order, the group whose id sorts first keeps a contested dimension: if a:x
        // and b:y both list example:arena, a:x keeps it and b:y's listing reports the clash.
        Map<ResourceLocation, ResourceLocation> claimedBy = new LinkedHashMap<>();
        src.sendSuccess(() -> Component.literal("Dimension groups:").withStyle(ChatFormatting.GOLD), false);
        // Sorting by key makes both the printed order and the first-claimer rule independent of
        // registry iteration order.
        registry.entrySet().stream()
                .sorted(Map.Entry.comparingByKey(ResourceKey::compareTo))
                .forEach(entry -> {
                    ResourceLocation id = entry.getKey().location();
                    DimensionGroup group = entry.getValue();
                    // Invalid groups are printed in red and skipped, so their dimensions never
                    // enter claimedBy and cannot trigger a clash report.
                    group.validationError().ifPresentOrElse(err ->
                            src.sendSuccess(() -> Component.literal("  " + id + " - ignored: " + err)
                                    .withStyle(ChatFormatting.RED), false), () -> {
                        StringBuilder dims = new StringBuilder();
                        for (ResourceLocation d : group.dimensions()) {
                            if (dims.length() > 0) dims.append(", ");
                            dims.append(d);
                            // putIfAbsent returns the group that claimed d earlier, or null when
                            // this group is the first to list it.
                            ResourceLocation prior = claimedBy.putIfAbsent(d, id);
                            if (prior != null) {
                                src.sendSuccess(() -> Component.literal("  ! " + d
                                        + " also claimed by " + id + "; kept by " + prior)
                                        .withStyle(ChatFormatting.RED), false);
                            }
                        }
                        // Appended only when the group defines a fixed respawn.
                        String respawn = group.respawn()
                                .map(r -> "  (respawn: " + r.dimension() + ")").orElse("");
                        src.sendSuccess(() -> Component.literal("  " + id + ": " + dims + respawn)
                                .withStyle(ChatFormatting.YELLOW), false);
                    });
                });
        // Returns 1 whenever at least one group exists, even if every group was invalid.
        return 1;
    }

    private static int stash(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        CommandSourceStack src = ctx.getSource();
        GameProfile profile = single(ctx);
        // Copying into a TreeSet sorts the group ids alphabetically for the message.
        Set<String> groups = new TreeSet<>(DimInvData.get(src.getLevel()).groupsWithStash(profile.getId()));
        if (groups.isEmpty()) {
            src.sendSuccess(() -> Component.literal(profile.getName() + " has no stored inventories.")
                    .withStyle(ChatFormatting.GRAY), false);
            return 0;
        }
        src.sendSuccess(() -> Component.literal(profile.getName() + " has stashes for: "
                + String.join(", ", groups)).withStyle(ChatFormatting.YELLOW), false);
        // The command result is the number of stashes, for example 2 for a player with stashes in
        // two groups.
        return groups.size();
    }

    private static int clearStash(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        CommandSourceStack src = ctx.getSource();
        GameProfile profile = single(ctx);
        String group = StringArgumentType.getString(ctx, "group");
        UUID uuid = profile.getId();
        DimInvData data = DimInvData.get(src.getLevel());
        // Checked first so a missing stash produces a failure message and result 0, instead of a
        // silent no-op from removeStash.
        if (data.stash(uuid, group) == null) {
            src.sendFailure(Component.literal(profile.getName() + " has no stash for " + group));
            return 0;
        }
        data.removeStash(uuid, group);
        // Writes the data storage at once, so the removal is on disk without waiting for the next
        // world save.
        DimInvData.flush(src.getLevel());
        // The true flag also broadcasts this message to other operators.
        src.sendSuccess(() -> Component.literal("Dropped " + profile.getName() + "'s stash for " + group)
                .withStyle(ChatFormatting.GREEN), true);
        return 1;
    }

    /** Resolves the {@code "player"} argument to exactly one game profile. */
    private static GameProfile single(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        Collection<GameProfile> profiles = GameProfileArgument.getGameProfiles(ctx, "player");
        if (profiles.size() != 1) {
            // A selector or list of names can resolve to zero or several profiles; anything other
            // than exactly one aborts the command with this error.
            throw new SimpleCommandExceptionType(Component.literal("expected exactly one player")).create();
        }
        return profiles.iterator().next();
    }
}
