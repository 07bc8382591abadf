package com.vallaren.ulicraftmod.uligames;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.BossEvent;

import org.jetbrains.annotations.Nullable;

/**
 * The built-in presentation parts, and the registry {@link Broadcaster} dispatches through.
 *
 * <p>Channels are objects, not an enum: an application adds its own by
 * {@linkplain #register registering} one, with no framework code changing.
 */
public final class Channels {
    private Channels() {}

    /** Ordinary chat. Needs nothing, reaches everybody. */
    public static final Channel CHAT = new Channel() {
        @Override public String id() { return "chat"; }
        @Override public void send(ServerPlayer p, Component t, Ctx c) { p.sendSystemMessage(t); }
    };

    /** The text just above the hotbar. Vanilla, reaches everybody. */
    public static final Channel ACTIONBAR = new Channel() {
        @Override public String id() { return "actionbar"; }
        // true puts the text on the action bar instead of in chat.
        @Override public void send(ServerPlayer p, Component t, Ctx c) { p.displayClientMessage(t, true); }
    };

    /** The second line of a title. Vanilla, reaches everybody. */
    public static final Channel SUBTITLE = new Channel() {
        @Override public String id() { return "subtitle"; }
        @Override public void send(ServerPlayer p, Component t, Ctx c) {
            // The client keeps a subtitle until a title is shown. On its own, this shows nothing.
            p.connection.send(new ClientboundSetSubtitleTextPacket(t));
        }
    };

    /** A centred screen title. Vanilla, reaches everybody. The timings come with the broadcast. */
    public static final Channel TITLE = new Channel() {
        @Override public String id() { return "title"; }
        @Override public void send(ServerPlayer p, Component t, Ctx c) {
            Broadcast.Times times = c.broadcast().titleTimes();
            // Timings are sent before the text so this title uses them, not the previous ones.
            p.connection.send(new ClientboundSetTitlesAnimationPacket(times.fadeIn(), times.stay(), times.fadeOut()));
            p.connection.send(new ClientboundSetTitleTextPacket(t));
        }
    };

    /** A boss bar that expires on its own. */
    public static final Channel BOSSBAR = new BossBarChannel();

    /** A sound, played for everybody who received the rest of it. */
    public static final Channel SOUND = new Channel() {
        @Override public String id() { return "sound"; }
        @Override public void send(ServerPlayer p, Component t, Ctx c) {
            Broadcast.Sound s = c.broadcast().sound();
            // Without a sound on the broadcast, this channel does nothing. Volume and pitch come
            // from the broadcast.
            if (s != null) p.playNotifySound(s.event(), SoundSource.MASTER, s.volume(), s.pitch());
        }
    };

    /** Shows the broadcast's toast, if it has one. */
    public static final Channel TOAST = new Channel() {
        @Override public String id() { return "toast"; }
        @Override public void send(ServerPlayer p, Component t, Ctx c) {
            Toasts toast = c.broadcast().toast();
            if (toast != null) toast.show(p);
        }
    };

    /**
     * Insertion order is kept, so ticks run in registration order.
     */
    private static final Map<String, Channel> REGISTERED = new LinkedHashMap<>();

    static {
        // This order is the registry's iteration order. Replacing an id later keeps its original
        // slot.
        register(SOUND);
        register(SUBTITLE);
        register(TITLE);
        register(ACTIONBAR);
        register(BOSSBAR);
        register(CHAT);
        register(TOAST);
    }

    /**
     * Adds a channel to the registry, replacing any with the same id.
     *
     * @throws IllegalArgumentException if it is client-side without a fallback, or its fallback is
     *         client-side too
     */
    public static Channel register(Channel channel) {
        // Checked only one hop deep: a client-side channel must fall back to one that is not
        // client-side, so a fallback chain ends after one step.
        if (channel.clientSide()) {
            Channel fb = channel.fallback();
            if (fb == null) {
                throw new IllegalArgumentException("Channel '" + channel.id() + "' is client-side and "
                        + "declares no fallback; every player without the mod would silently miss the message");
            }
            if (fb.clientSide()) {
                throw new IllegalArgumentException("Channel '" + channel.id() + "' falls back to '"
                        + fb.id() + "', which is client-side too");
            }
        }
        // Replacing an existing id keeps its position in the order.
        REGISTERED.put(channel.id(), channel);
        return channel;
    }

    /** Removes a registered channel. */
    public static @Nullable Channel unregister(String id) {
        return REGISTERED.remove(id);
    }

    public static @Nullable Channel get(String id) {
        return REGISTERED.get(id);
    }

    public static Collection<Channel> all() {
        // A live view of the registry, not a copy.
        return REGISTERED.values();
    }

    /** Called once per server tick, to reap channels that expire on their own. */
    public static void tick(MinecraftServer server) {
        // A channel's tick must not register or unregister channels, or this iteration throws
        // ConcurrentModificationException.
        for (Channel channel : REGISTERED.values()) channel.tick(server);
    }

    /** A boss bar that removes itself once its time is up. */
    private static final class BossBarChannel implements Channel {
        /**
         * expiresAt is a game-time tick.
         */
        private record Timed(ServerBossEvent bar, long expiresAt) {}

        private final Map<UUID, Timed> bars = new LinkedHashMap<>();

        @Override public String id() { return "bossbar"; }

        @Override public void send(ServerPlayer p, Component text, Ctx ctx) {
            Broadcast.Bar spec = ctx.broadcast().bossBar();

            // One bar per player, so a new announcement replaces rather than stacks.
            Timed prev = bars.remove(p.getUUID());
            ServerBossEvent bar = prev == null
                    ? new ServerBossEvent(text, spec.color(), BossEvent.BossBarOverlay.PROGRESS)
                    : prev.bar();
            bar.setName(text);
            bar.setColor(spec.color());
            bar.setProgress(1f);
            bar.addPlayer(p);
            // The bar is full again and lives spec.ticks from now; 200 ticks is 10 s.
            bars.put(p.getUUID(), new Timed(bar, p.serverLevel().getGameTime() + spec.ticks()));
        }

        @Override public void tick(MinecraftServer server) {
            if (bars.isEmpty()) return;
            long now = server.overworld().getGameTime();
            for (var it = bars.entrySet().iterator(); it.hasNext(); ) {
                Timed t = it.next().getValue();
                if (now >= t.expiresAt()) {
                    // This hides the bar for everyone on it. The entry is dropped, so the next
                    // send builds a new bar.
                    t.bar().removeAllPlayers();
                    it.remove();
                }
            }
        }
    }
}
