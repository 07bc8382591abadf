// Stand-in for NeoForge's PacketDistributor: sends payloads to a player's connection or, from a client, to the server.
package net.neoforged.neoforge.network;

import java.util.Objects;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.network.protocol.common.ServerboundCustomPayloadPacket;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

public final class PacketDistributor {
    private PacketDistributor() {
    }

    /** From the acting client (Minecraft.getInstance()) to the server, as its player. */
    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        ClientPacketListener connection = Objects.requireNonNull(Minecraft.getInstance().getConnection(),
                "sendToServer needs an acting client");
        connection.send(new ServerboundCustomPayloadPacket(payload));
        for (CustomPacketPayload p : payloads) connection.send(new ServerboundCustomPayloadPacket(p));
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        if (player.connection == null) return;
        player.connection.send(new ClientboundCustomPayloadPacket(payload));
        for (CustomPacketPayload p : payloads) player.connection.send(new ClientboundCustomPayloadPacket(p));
    }
}
