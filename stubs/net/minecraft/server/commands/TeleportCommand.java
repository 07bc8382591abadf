// Stand-in for Minecraft's TeleportCommand: `tp <targets> <x> <y> <z> [<dimension>]` (the dimension is a stand-in extra).
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.Collection;
import java.util.Locale;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.DimensionArgument;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.coordinates.Vec3Argument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

public class TeleportCommand {
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        for (String name : new String[]{"teleport", "tp"}) {
            dispatcher.register(Commands.literal(name).requires(s -> s.hasPermission(2))
                    .then(Commands.argument("targets", EntityArgument.players())
                            .then(Commands.argument("location", Vec3Argument.vec3())
                                    .executes(ctx -> teleport(ctx.getSource(), EntityArgument.getPlayers(ctx, "targets"),
                                            ctx.getSource().getLevel(), Vec3Argument.getVec3(ctx, "location")))
                                    .then(Commands.argument("dimension", DimensionArgument.dimension()) // stand-in: extra trailing dimension
                                            .executes(ctx -> teleport(ctx.getSource(), EntityArgument.getPlayers(ctx, "targets"),
                                                    DimensionArgument.getDimension(ctx, "dimension"), Vec3Argument.getVec3(ctx, "location")))))));
        }
    }

    private static String formatDouble(double value) { return String.format(Locale.ROOT, "%f", value); }

    private static int teleport(CommandSourceStack source, Collection<ServerPlayer> targets, ServerLevel level, Vec3 pos) throws CommandSyntaxException {
        for (ServerPlayer player : targets) player.teleportTo(level, pos.x, pos.y, pos.z, player.getYRot(), player.getXRot());
        String x = formatDouble(pos.x), y = formatDouble(pos.y), z = formatDouble(pos.z);
        if (targets.size() == 1) {
            Component name = targets.iterator().next().getDisplayName();
            source.sendSuccess(() -> Component.translatableWithFallback("commands.teleport.success.location.single", "Teleported %s to %s, %s, %s", name, x, y, z), true);
        } else {
            source.sendSuccess(() -> Component.translatableWithFallback("commands.teleport.success.location.multiple",
                    "Teleported %s entities to %s, %s, %s", targets.size(), x, y, z), true);
        }
        return targets.size();
    }
}
