// Stand-in for Minecraft's client: one same-process client per logged-in player, printing what it receives.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;

import com.mojang.authlib.GameProfile;

import io.netty.channel.embedded.EmbeddedChannel;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.CommonListenerCookie;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.connection.ConnectionType;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Minecraft {
    private static final Logger LOGGER = LoggerFactory.getLogger(Minecraft.class);
    private static final List<Minecraft> CLIENTS = new ArrayList<>();
    private static final Minecraft DETACHED = new Minecraft("client", null);
    @Nullable private static Minecraft current;

    @Nullable public LocalPlayer player;
    @Nullable public Screen screen;
    private final String name;
    @Nullable private final ServerPlayer serverPlayer;
    private final Connection link = new Connection(PacketFlow.SERVERBOUND);
    @Nullable private final EmbeddedChannel channel;

    private Minecraft(String name, @Nullable ServerPlayer serverPlayer) {
        this.name = name;
        this.serverPlayer = serverPlayer;
        this.channel = serverPlayer == null ? null : new EmbeddedChannel(link);
    }

    /** The client now acting (running a player's action or receiving its packets); a detached one otherwise. */
    public static Minecraft getInstance() {
        return current != null ? current : DETACHED;
    }

    @Nullable
    public ClientPacketListener getConnection() {
        return player == null ? null : player.connection;
    }

    /** Opens a screen (its opener prints it: FTB's openGui prints title and rows); null closes the open one. */
    public void setScreen(@Nullable Screen screen) {
        Screen old = this.screen;
        if (old != null && old != screen) old.removed();
        this.screen = screen;
        if (screen != null) screen.init(this, 320, 240);
    }

    /** One client tick: posts ClientTickEvent.Pre and .Post with this client acting. */
    public void tick() {
        act(() -> {
            NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
            NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
        });
    }

    // stand-in: every line this client shows, as "[<player>] <line>" on standard output
    public void show(String line) {
        System.out.println("[" + name + "] " + line);
    }

    // stand-in: logs the (constructed, not yet placed) player in through a NeoForge connection on an
    // EmbeddedChannel, gives it this client, then delivers what every client received
    public static Minecraft login(ServerPlayer player) {
        GameProfile profile = player.getGameProfile();
        Minecraft client = new Minecraft(profile.getName(), player);
        CLIENTS.add(client);
        CommonListenerCookie cookie = new CommonListenerCookie(profile, 0, ClientInformation.createDefault(), false,
                ConnectionType.NEOFORGE);
        client.player = new LocalPlayer(client, player, new ClientPacketListener(client, player, client.link));
        client.act(() -> player.server.getPlayerList().placeNewPlayer(client.link, player, cookie));
        deliverAll();
        return client;
    }

    // stand-in: logs the player out; what the server sends it meanwhile is dropped
    public void logout() {
        if (serverPlayer == null || !CLIENTS.contains(this)) return;
        act(() -> serverPlayer.server.getPlayerList().remove(serverPlayer));
        if (screen != null) screen.removed();
        screen = null;
        channel.outboundMessages().clear();
        channel.close();
        CLIENTS.remove(this);
        player = null;
    }

    // stand-in: runs a player's action with this client acting (Minecraft.getInstance() answers this one)
    public void act(Runnable action) {
        Minecraft previous = current;
        current = this;
        try {
            action.run();
        } finally {
            current = previous;
        }
    }

    // stand-in: hands every packet waiting on this client's channel to its ClientPacketListener; returns the count
    @SuppressWarnings("unchecked")
    public int deliver() {
        if (channel == null || player == null) return 0;
        int[] count = {0};
        act(() -> {
            Object message;
            while ((message = channel.readOutbound()) != null) {
                count[0]++;
                try {
                    if (message instanceof Packet<?> packet) ((Packet<ClientGamePacketListener>) packet).handle(player.connection);
                } catch (RuntimeException e) {
                    LOGGER.error("[{}] failed to handle {}", name, message, e);
                    show("error: " + e);
                }
            }
            player.connection.flushBossBars();
        });
        return count[0];
    }

    // stand-in: delivers to every client until no packets are left (handlers may make the server send more)
    public static void deliverAll() {
        for (int round = 0; round < 100; round++) {
            int delivered = 0;
            for (Minecraft client : List.copyOf(CLIENTS)) delivered += client.deliver();
            if (delivered == 0) return;
        }
    }

    // stand-in: the open client of the named player, or null
    @Nullable
    public static Minecraft byName(String playerName) {
        for (Minecraft client : CLIENTS) if (client.name.equals(playerName)) return client;
        return null;
    }

    // stand-in: the open clients, in login order
    public static List<Minecraft> clients() {
        return List.copyOf(CLIENTS);
    }

    // stand-in: the server player this client plays (null for the detached client)
    @Nullable
    public ServerPlayer serverPlayer() {
        return serverPlayer;
    }
}
