package com.vallaren.ulicraftmod.uligames.client;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;

/**
 * Sends {@code uligames menu play} when the join key is pressed, provided
 * the server's command tree knows {@code uligames menu}.
 */
@EventBusSubscriber(modid = "ulicraftmod", value = Dist.CLIENT)
public final class PlayKeybind {

    private PlayKeybind() {
    }

    @SubscribeEvent
    public static void onClientTick(final ClientTickEvent.Post event) {
        boolean pressed = false;
        // Drain every click this tick registered.
        while (UligamesKeys.JOIN.consumeClick()) {
            pressed = true;
        }
        if (!pressed) {
            return;
        }

        final ClientPacketListener connection = Minecraft.getInstance().getConnection();
        // A server without the mod's commands gets nothing sent, rather than an unknown command.
        if (connection == null || !knowsTheCommand(connection)) {
            // No connection, or the server has no such command: do nothing.
            return;
        }

        connection.sendCommand("uligames menu play");
    }

    /** Checks the command tree the server sent to the client. */
    private static boolean knowsTheCommand(final ClientPacketListener connection) {
        // Only the node uligames menu is looked up; "play" under it is not checked.
        return connection.getCommands().findNode(List.of("uligames", "menu")) != null;
    }
}
