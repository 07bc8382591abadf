package com.vallaren.ulicraftmod.uligames;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.jetbrains.annotations.Nullable;

/**
 * A place a message can be put.
 *
 * <p>The point of splitting <i>where</i> from <i>who</i> is portability: an application says what
 * it wants said and to whom, and the framework works out what a player can actually see.
 *
 * <p>The built-in implementations live in {@link Channels}.
 */
public interface Channel {
    /**
     * The registry key; registering another channel with the same id replaces this one.
     */
    String id();

    /**
     * Whether delivery needs the framework's client half. When it does, the channel must name a
     * {@linkplain #fallback() fallback} that is not client-side itself.
     */
    default boolean clientSide() {
        return false;
    }

    /** What to use when this channel cannot reach a player. Null = nothing to fall back to. */
    default @Nullable Channel fallback() {
        return null;
    }

    /**
     * Whether {@code p} can receive this. Server-side channels always reach; a client-side channel
     * reaches only players on a NeoForge connection, and {@link Broadcaster} otherwise degrades
     * along the fallback rather than dropping the message.
     */
    default boolean reaches(ServerPlayer p) {
        // Server-side channels reach everyone. A client-side one needs the player's connection to
        // be NeoForge.
        return !clientSide() || p.connection.getConnectionType().isNeoForge();
    }

    /** Delivers one message to one already-resolved player. */
    void send(ServerPlayer p, Component text, Ctx ctx);

    /** Called once per server tick. Channels with lifetimes (timed boss bars) do their reaping here. */
    default void tick(MinecraftServer server) {}

    /** Everything a channel might need, gathered once per dispatch. */
    record Ctx(Broadcast broadcast, @Nullable GameEvent event, Audience audience) {
        public @Nullable GameEvent event() { return event; }
    }
}
