// Stand-in for Minecraft's ClientboundUpdateAdvancementsPacket: here, one advancement just completed (its toast).
package net.minecraft.network.protocol.game;

import java.util.List;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.network.protocol.Packet;

public class ClientboundUpdateAdvancementsPacket implements Packet<ClientGamePacketListener> {
    private final List<AdvancementHolder> added;

    // stand-in: vanilla's takes (reset, added, removed, progress); this one carries a just-completed advancement
    public ClientboundUpdateAdvancementsPacket(AdvancementHolder completed) {
        this.added = List.of(completed);
    }

    public List<AdvancementHolder> getAdded() { return added; }

    @Override public void handle(ClientGamePacketListener handler) { handler.handleUpdateAdvancementsPacket(this); }
}
