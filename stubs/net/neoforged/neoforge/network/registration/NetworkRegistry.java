// Stand-in for NeoForge's NetworkRegistry: the registered payloads, and their delivery through the codec.
package net.neoforged.neoforge.network.registration;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.function.Supplier;

import io.netty.buffer.Unpooled;

import net.minecraft.core.RegistryAccess;
import net.minecraft.network.Connection;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NetworkRegistry {
    private static final Logger LOGGER = LoggerFactory.getLogger(NetworkRegistry.class);
    private static final Map<ResourceLocation, Entry<?>> PAYLOADS = new LinkedHashMap<>();

    // stand-in: one registered payload type
    public record Entry<T extends CustomPacketPayload>(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler, PacketFlow flow,
            boolean optional, String version) {
    }

    static void register(Entry<?> entry) {
        // A second entry with the same id silently replaces the first here, while NeoForge rejects
        // a duplicate payload registration with an exception.
        PAYLOADS.put(entry.type().id(), entry);
    }

    // stand-in: whether the payload type is registered (every same-process client knows them all)
    public static boolean has(ResourceLocation id) {
        return PAYLOADS.containsKey(id);
    }

    // stand-in: encodes the payload with its STREAM_CODEC, decodes it and runs the handler; false if not registered
    @SuppressWarnings("unchecked")
    public static boolean handle(CustomPacketPayload payload, PacketFlow flow, RegistryAccess access, IPayloadContext context) {
        Entry<?> entry = PAYLOADS.get(payload.type().id());
        if (entry == null || entry.flow() != flow) return false;
        deliver((Entry<CustomPacketPayload>) entry, payload, access, context);
        return true;
    }

    private static <T extends CustomPacketPayload> void deliver(Entry<T> entry, T payload, RegistryAccess access,
                                                                IPayloadContext context) {
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), access);
        entry.codec().encode(buf, payload);
        T decoded = entry.codec().decode(buf);
        entry.handler().handle(decoded, context);
    }

    // stand-in: the context handed to handlers; work runs at once on the calling thread
    public static IPayloadContext context(Player player, Connection connection, PacketFlow flow) {
        return new IPayloadContext() {
            @Override public Connection connection() { return connection; }
            @Override public Player player() { return player; }
            @Override public PacketFlow flow() { return flow; }

            @Override public void reply(CustomPacketPayload payload) {
                if (flow == PacketFlow.CLIENTBOUND) PacketDistributor.sendToServer(payload);
                else PacketDistributor.sendToPlayer((ServerPlayer) player, payload);
            }

            @Override public CompletableFuture<Void> enqueueWork(Runnable task) {
                return enqueueWork(() -> {
                    task.run();
                    return null;
                });
            }

            @Override public <T> CompletableFuture<T> enqueueWork(Supplier<T> task) {
                try {
                    return CompletableFuture.completedFuture(task.get());
                } catch (RuntimeException e) {
                    LOGGER.error("Payload work failed", e);
                    return CompletableFuture.failedFuture(e);
                }
            }
        };
    }
}
