// Stand-in for Minecraft's ClientPacketListener: prints what the client receives and sends commands as its player.
package net.minecraft.client.multiplayer;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.DisplayInfo;
import net.minecraft.client.Minecraft;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.network.protocol.game.ClientboundBossEventPacket;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket;
import net.minecraft.network.protocol.game.ClientboundSoundEntityPacket;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.network.protocol.game.ClientboundSystemChatPacket;
import net.minecraft.network.protocol.game.ClientboundUpdateAdvancementsPacket;
import net.minecraft.network.protocol.game.ServerGamePacketListener;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.BossEvent;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

public class ClientPacketListener implements ClientGamePacketListener {
    private final Minecraft minecraft;
    private final ServerPlayer serverPlayer;
    private final Connection connection;
    private final Map<UUID, String[]> bossBars = new LinkedHashMap<>();
    private final Set<UUID> changedBars = new LinkedHashSet<>();

    // stand-in: vanilla's takes (Minecraft, Connection, CommonListenerCookie)
    public ClientPacketListener(Minecraft minecraft, ServerPlayer serverPlayer, Connection connection) {
        this.minecraft = minecraft;
        this.serverPlayer = serverPlayer;
        this.connection = connection;
    }

    public Connection getConnection() { return connection; }

    /** The server's own command tree: the same-process client sees what the server has. */
    @SuppressWarnings("unchecked")
    public CommandDispatcher<SharedSuggestionProvider> getCommands() {
        // Vanilla returns the tree the server sent, already pruned to the commands this player may
        // run; here the whole server tree comes back unpruned.
        return (CommandDispatcher<SharedSuggestionProvider>) (CommandDispatcher<?>) serverPlayer.server.getCommands().getDispatcher();
    }

    /** Runs the command (no leading slash) on the server as this player. */
    public void sendCommand(String command) {
        minecraft.show("command: /" + command);
        // Vanilla sends a chat-command packet to the server; here the command runs at once, before
        // this method returns.
        serverPlayer.server.getCommands().performPrefixedCommand(serverPlayer.createCommandSourceStack(), command);
    }

    /** Serverbound packets reach the player's server listener at once. */
    @SuppressWarnings("unchecked")
    public void send(Packet<?> packet) {
        // Vanilla queues the packet on the network connection; here it is handled at once, and
        // dropped when the player has no server listener.
        if (serverPlayer.connection != null) ((Packet<ServerGamePacketListener>) packet).handle(serverPlayer.connection);
    }

    @Override public void handleSystemChat(ClientboundSystemChatPacket packet) {
        minecraft.show((packet.overlay() ? "actionbar: " : "chat: ") + packet.content().getString());
    }

    @Override public void setTitleText(ClientboundSetTitleTextPacket packet) {
        minecraft.show("title: " + packet.text().getString());
    }

    @Override public void setSubtitleText(ClientboundSetSubtitleTextPacket packet) {
        minecraft.show("subtitle: " + packet.text().getString());
    }

    /**
     * Vanilla stores the fade-in, stay and fade-out timings; this ignores them.
     */
    @Override public void setTitlesAnimation(ClientboundSetTitlesAnimationPacket packet) {
    }

    @Override public void handleBossUpdate(ClientboundBossEventPacket packet) {
        packet.dispatch(new ClientboundBossEventPacket.Handler() {
            @Override public void add(UUID id, Component name, float progress, BossEvent.BossBarColor color,
                                      BossEvent.BossBarOverlay overlay, boolean darken, boolean music, boolean fog) {
                bossBars.put(id, new String[] {name.getString(), progress(progress)});
                changedBars.add(id);
            }

            @Override public void remove(UUID id) {
                String[] bar = bossBars.remove(id);
                if (bar == null) return;
                if (changedBars.remove(id)) minecraft.show("bossbar: " + bar[0] + " " + bar[1]);
                minecraft.show("bossbar: " + bar[0] + " removed");
            }

            @Override public void updateProgress(UUID id, float progress) {
                String[] bar = bossBars.get(id);
                if (bar != null && !bar[1].equals(progress(progress))) {
                    bar[1] = progress(progress);
                    changedBars.add(id);
                }
            }

            @Override public void updateName(UUID id, Component name) {
                String[] bar = bossBars.get(id);
                if (bar != null && !bar[0].equals(name.getString())) {
                    bar[0] = name.getString();
                    changedBars.add(id);
                }
            }
        });
    }

    private static String progress(float progress) {
        return String.format(Locale.ROOT, "%.2f", progress);
    }

    // stand-in: prints each boss bar changed since the last call, once, in its latest state
    public void flushBossBars() {
        for (UUID id : changedBars) {
            String[] bar = bossBars.get(id);
            if (bar != null) minecraft.show("bossbar: " + bar[0] + " " + bar[1]);
        }
        changedBars.clear();
    }

    @Override public void handleSoundEvent(ClientboundSoundPacket packet) {
        minecraft.show("sound: " + packet.getSound().value().getLocation());
    }

    @Override public void handleSoundEntityEvent(ClientboundSoundEntityPacket packet) {
        minecraft.show("sound: " + packet.getSound().value().getLocation());
    }

    /**
     * Vanilla loads the packet's tag into the client's block entity; this does nothing.
     */
    @Override public void handleBlockEntityData(ClientboundBlockEntityDataPacket packet) {
    }

    /**
     * Vanilla shows a toast when an advancement's progress becomes done; here every added
     * advancement whose display asks for a toast prints one, whatever its progress.
     */
    @Override public void handleUpdateAdvancementsPacket(ClientboundUpdateAdvancementsPacket packet) {
        for (AdvancementHolder holder : packet.getAdded()) {
            holder.value().display().filter(DisplayInfo::shouldShowToast)
                    .ifPresent(display -> minecraft.show("toast: " + display.getTitle().getString()));
        }
    }

    @Override public void handleCustomPayload(ClientboundCustomPayloadPacket packet) {
        NetworkRegistry.handle(packet.payload(), PacketFlow.CLIENTBOUND, serverPlayer.server.registryAccess(),
                NetworkRegistry.context(minecraft.player, connection, PacketFlow.CLIENTBOUND));
    }
}
