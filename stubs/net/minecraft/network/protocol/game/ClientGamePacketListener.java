// Stand-in for Minecraft's ClientGamePacketListener: the client's handlers for the packets the server sends.
package net.minecraft.network.protocol.game;

import net.minecraft.network.PacketListener;
import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;

/**
 * Only these handlers exist in this stub, while Minecraft's interface declares many more and gets
 * handleCustomPayload from ClientCommonPacketListener.
 */
public interface ClientGamePacketListener extends PacketListener {
    void handleSystemChat(ClientboundSystemChatPacket packet);

    void setTitleText(ClientboundSetTitleTextPacket packet);

    void setSubtitleText(ClientboundSetSubtitleTextPacket packet);

    void setTitlesAnimation(ClientboundSetTitlesAnimationPacket packet);

    void handleBossUpdate(ClientboundBossEventPacket packet);

    void handleSoundEvent(ClientboundSoundPacket packet);

    void handleSoundEntityEvent(ClientboundSoundEntityPacket packet);

    void handleBlockEntityData(ClientboundBlockEntityDataPacket packet);

    void handleUpdateAdvancementsPacket(ClientboundUpdateAdvancementsPacket packet);

    void handleCustomPayload(ClientboundCustomPayloadPacket packet);
}
