// Stand-in for Minecraft's ServerBossEvent: a boss bar that sends its add/update/remove packets to its players.
package net.minecraft.server.level;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundBossEventPacket;
import net.minecraft.world.BossEvent;

/**
 * Vanilla also overrides setDarkenScreen, setPlayBossMusic and setCreateWorldFog so that each
 * sends a properties update, but none of them is overridden here.
 */
public class ServerBossEvent extends BossEvent {
    private final Set<ServerPlayer> players = new LinkedHashSet<>();
    private boolean visible = true;

    public ServerBossEvent(Component name, BossBarColor color, BossBarOverlay overlay) {
        super(UUID.randomUUID(), name, color, overlay);
    }

    @Override public void setProgress(float progress) {
        if (progress != this.progress) {
            super.setProgress(progress);
            broadcast(ClientboundBossEventPacket::createUpdateProgressPacket);
        }
    }

    @Override public void setColor(BossBarColor color) {
        if (color != this.color) {
            super.setColor(color);
            broadcast(ClientboundBossEventPacket::createUpdateStylePacket);
        }
    }

    @Override public void setOverlay(BossBarOverlay overlay) {
        if (overlay != this.overlay) {
            super.setOverlay(overlay);
            broadcast(ClientboundBossEventPacket::createUpdateStylePacket);
        }
    }

    @Override public void setName(Component name) {
        if (!name.equals(this.name)) {
            super.setName(name);
            broadcast(ClientboundBossEventPacket::createUpdateNamePacket);
        }
    }

    private void broadcast(Function<BossEvent, ClientboundBossEventPacket> factory) {
        if (!visible) return;
        ClientboundBossEventPacket packet = factory.apply(this);
        // Players with no connection are skipped here, while vanilla sends to every player's
        // connection without this check.
        for (ServerPlayer player : players) if (player.connection != null) player.connection.send(packet);
    }

    public void addPlayer(ServerPlayer player) {
        if (players.add(player) && visible && player.connection != null) {
            player.connection.send(ClientboundBossEventPacket.createAddPacket(this));
        }
    }

    public void removePlayer(ServerPlayer player) {
        if (players.remove(player) && visible && player.connection != null) {
            player.connection.send(ClientboundBossEventPacket.createRemovePacket(getId()));
        }
    }

    public void removeAllPlayers() {
        for (ServerPlayer player : List.copyOf(players)) removePlayer(player);
    }

    public boolean isVisible() { return visible; }

    public void setVisible(boolean visible) {
        if (visible == this.visible) return;
        this.visible = visible;
        for (ServerPlayer player : players) {
            if (player.connection != null) player.connection.send(visible
                    ? ClientboundBossEventPacket.createAddPacket(this)
                    : ClientboundBossEventPacket.createRemovePacket(getId()));
        }
    }

    public Collection<ServerPlayer> getPlayers() { return Collections.unmodifiableSet(players); }
}
