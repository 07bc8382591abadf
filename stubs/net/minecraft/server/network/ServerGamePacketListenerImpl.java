// Stand-in for Minecraft's ServerGamePacketListenerImpl: a player's server-side end of its Connection.
package net.minecraft.server.network;

import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.ServerboundCustomPayloadPacket;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.network.protocol.game.ServerGamePacketListener;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.connection.ConnectionType;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

/**
 * Checks only that the id is registered; NeoForge instead tracks the channels each connection
 * actually negotiated.
 */
public class ServerGamePacketListenerImpl implements ServerGamePacketListener {
    public ServerPlayer player;
    protected final MinecraftServer server;
    protected final Connection connection;
    private final ConnectionType connectionType;

    public ServerGamePacketListenerImpl(MinecraftServer server, Connection connection, ServerPlayer player,
                                        CommonListenerCookie cookie) {
        this.server = server;
        this.connection = connection;
        this.player = player;
        this.connectionType = cookie.connectionType();
        player.connection = this;
    }

    public void send(Packet<?> packet) { connection.send(packet); }

    public Connection getConnection() { return connection; }

    public ServerPlayer getPlayer() { return player; }

    public ConnectionType getConnectionType() { return connectionType; }

    /** True on a NeoForge (same-process) client for every registered payload; false on bare connections. */
    public boolean hasChannel(CustomPacketPayload.Type<?> type) { return hasChannel(type.id()); }

    public boolean hasChannel(ResourceLocation id) { return connectionType.isNeoForge() && NetworkRegistry.has(id); }

    /** Runs the payload's server handler at once, as this player, after the codec round trip. */
    @Override
    public void handleCustomPayload(ServerboundCustomPayloadPacket packet) {
        NetworkRegistry.handle(packet.payload(), PacketFlow.SERVERBOUND, server.registryAccess(),
                NetworkRegistry.context(player, connection, PacketFlow.SERVERBOUND));
    }
}
