// Stand-in for NeoForge's IPayloadContext: who a payload came from, and where its work runs (at once, here).
package net.neoforged.neoforge.network.handling;

import java.util.concurrent.CompletableFuture;
import java.util.function.Supplier;

import net.minecraft.network.Connection;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    Connection connection();

    /** The ServerPlayer for serverbound payloads, the client's LocalPlayer for clientbound ones. */
    Player player();

    PacketFlow flow();

    void reply(CustomPacketPayload payload);

    CompletableFuture<Void> enqueueWork(Runnable task);

    <T> CompletableFuture<T> enqueueWork(Supplier<T> task);
}
