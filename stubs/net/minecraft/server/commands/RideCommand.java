// Stand-in for Minecraft's RideCommand: `ride <target> mount <vehicle>`.
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.Dynamic2CommandExceptionType;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;

public class RideCommand {
    private static final Dynamic2CommandExceptionType ERROR_ALREADY_RIDING = new Dynamic2CommandExceptionType(
            (a, b) -> Component.translatableWithFallback("commands.ride.already_riding", "%s is already riding %s", a, b));
    private static final Dynamic2CommandExceptionType ERROR_MOUNTING_FAILED = new Dynamic2CommandExceptionType(
            (a, b) -> Component.translatableWithFallback("commands.ride.mount.failure.generic", "%s couldn't start riding %s", a, b));

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Vanilla also registers ride <target> dismount, but this stub does not.
        dispatcher.register(Commands.literal("ride").requires(s -> s.hasPermission(2))
                .then(Commands.argument("target", EntityArgument.entity())
                        .then(Commands.literal("mount")
                                .then(Commands.argument("vehicle", EntityArgument.entity())
                                        .executes(ctx -> mount(ctx.getSource(), EntityArgument.getEntity(ctx, "target"),
                                                EntityArgument.getEntity(ctx, "vehicle")))))));
    }

    /**
     * Vanilla also rejects a player as the vehicle, a riding loop and a vehicle in another
     * dimension. Here only the result of startRiding can fail the mount.
     */
    private static int mount(CommandSourceStack source, Entity target, Entity vehicle) throws CommandSyntaxException {
        Entity existing = target.getVehicle();
        if (existing != null) throw ERROR_ALREADY_RIDING.create(target.getDisplayName(), existing.getDisplayName());
        if (!target.startRiding(vehicle, true)) throw ERROR_MOUNTING_FAILED.create(target.getDisplayName(), vehicle.getDisplayName());
        source.sendSuccess(() -> Component.translatableWithFallback("commands.ride.mount.success", "%s started riding %s",
                target.getDisplayName(), vehicle.getDisplayName()), true);
        return 1;
    }
}
