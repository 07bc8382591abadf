// Stand-in for Minecraft's ClientboundBossEventPacket: add, remove or update one boss bar.
package net.minecraft.network.protocol.game;

import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.BossEvent;

import org.jetbrains.annotations.Nullable;

public class ClientboundBossEventPacket implements Packet<ClientGamePacketListener> {
    /**
     * Has no operation for the darken-screen, play-music and world-fog flags, which Minecraft's
     * packet can update on their own.
     */
    private enum Operation { ADD, REMOVE, UPDATE_PROGRESS, UPDATE_NAME, UPDATE_STYLE }

    private final UUID id;
    private final Operation operation;
    @Nullable private final Component name;
    private final float progress;
    @Nullable private final BossEvent.BossBarColor color;
    @Nullable private final BossEvent.BossBarOverlay overlay;

    private ClientboundBossEventPacket(UUID id, Operation operation, @Nullable BossEvent event) {
        this.id = id;
        this.operation = operation;
        this.name = event == null ? null : event.getName();
        this.progress = event == null ? 0 : event.getProgress();
        this.color = event == null ? null : event.getColor();
        this.overlay = event == null ? null : event.getOverlay();
    }

    public static ClientboundBossEventPacket createAddPacket(BossEvent event) {
        return new ClientboundBossEventPacket(event.getId(), Operation.ADD, event);
    }

    public static ClientboundBossEventPacket createRemovePacket(UUID id) {
        return new ClientboundBossEventPacket(id, Operation.REMOVE, null);
    }

    public static ClientboundBossEventPacket createUpdateProgressPacket(BossEvent event) {
        return new ClientboundBossEventPacket(event.getId(), Operation.UPDATE_PROGRESS, event);
    }

    public static ClientboundBossEventPacket createUpdateNamePacket(BossEvent event) {
        return new ClientboundBossEventPacket(event.getId(), Operation.UPDATE_NAME, event);
    }

    public static ClientboundBossEventPacket createUpdateStylePacket(BossEvent event) {
        return new ClientboundBossEventPacket(event.getId(), Operation.UPDATE_STYLE, event);
    }

    public void dispatch(Handler handler) {
        switch (operation) {
            // Always passes false for those three flags, unlike Minecraft, which copies them from
            // the boss event.
            case ADD -> handler.add(id, name, progress, color, overlay, false, false, false);
            case REMOVE -> handler.remove(id);
            case UPDATE_PROGRESS -> handler.updateProgress(id, progress);
            case UPDATE_NAME -> handler.updateName(id, name);
            case UPDATE_STYLE -> handler.updateStyle(id, color, overlay);
        }
    }

    @Override public void handle(ClientGamePacketListener handler) { handler.handleBossUpdate(this); }

    public interface Handler {
        default void add(UUID id, Component name, float progress, BossEvent.BossBarColor color,
                         BossEvent.BossBarOverlay overlay, boolean darkenScreen, boolean playMusic, boolean createWorldFog) {
        }

        default void remove(UUID id) {
        }

        default void updateProgress(UUID id, float progress) {
        }

        default void updateName(UUID id, Component name) {
        }

        default void updateStyle(UUID id, BossEvent.BossBarColor color, BossEvent.BossBarOverlay overlay) {
        }
    }
}
