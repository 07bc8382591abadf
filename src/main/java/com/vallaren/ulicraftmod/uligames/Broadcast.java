package com.vallaren.ulicraftmod.uligames;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.BossEvent;

import org.jetbrains.annotations.Nullable;

/**
 * What to say, and on which channels to say it.
 *
 * <p>The object a {@link GameEvent} is announced with; sent through {@link Broadcaster}.</p>
 */
public final class Broadcast {
    public record Times(int fadeIn, int stay, int fadeOut) {
        /**
         * In game ticks at 20 per second: 0.25 s fade-in, 2 s on screen and 0.5 s fade-out.
         */
        public static final Times DEFAULT = new Times(5, 40, 10);
    }

    /** One sound cue. */
    public record Sound(SoundEvent event, float volume, float pitch) {
    }

    /** A boss bar's colour and lifetime in ticks. */
    public record Bar(BossEvent.BossBarColor color, int ticks) {
        /**
         * 100 ticks is 5 seconds at 20 ticks per second.
         */
        public static final Bar DEFAULT = new Bar(BossEvent.BossBarColor.WHITE, 100);
    }

    /**
     * Insertion order is kept for channels() to list channels outside Channels.all(). Declaring a
     * channel again replaces its text but keeps its first position.
     */
    private final Map<Channel, Component> texts = new LinkedHashMap<>();
    /**
     * Only channels with an override appear here; audienceFor falls back to the broadcast's own
     * audience.
     */
    private final Map<Channel, Audience> overrides = new HashMap<>();
    private final Audience audience;
    @Nullable
    private GameEvent event;
    @Nullable
    private List<ServerPlayer> explicit;
    @Nullable
    private MinecraftServer server;
    @Nullable
    private Toasts toast;
    @Nullable
    private Sound sound;
    private Times times = Times.DEFAULT;
    private Bar bar = Bar.DEFAULT;

    private Broadcast(final Audience audience) {
        this.audience = audience;
    }

    /** A broadcast with no event behind it. */
    public static Broadcast of(final Audience audience) {
        // No event and no server; the server stays null until to(...) with at least one player or
        // on(...) sets it.
        return new Broadcast(audience);
    }

    /** {@link #of(Audience, GameEvent)} at the event's {@link GameEvent#defaultAudience() default}. */
    public static Broadcast of(final GameEvent event) {
        return of(event.defaultAudience(), event);
    }

    /** Announce {@code event} to {@code audience}. */
    public static Broadcast of(final Audience audience, final GameEvent event) {
        return new Broadcast(audience).from(event);
    }

    /** The event this is about; also takes the server from its level. */
    public Broadcast from(final GameEvent event) {
        this.event = event;
        // The server can still be replaced by a later to(...) or on(...); the last call wins.
        this.server = event.level.getServer();
        return this;
    }

    /** Address these players explicitly. */
    public Broadcast to(final Collection<ServerPlayer> players) {
        // A copy, so later changes to the caller's collection do not reach the broadcast;
        // List.copyOf throws on a null player. An empty collection leaves the server as it was.
        this.explicit = List.copyOf(players);
        if (!this.explicit.isEmpty())
            this.server = this.explicit.get(0).server;
        return this;
    }

    public Broadcast to(final ServerPlayer... players) {
        return to(List.of(players));
    }

    /** Which server the broadcast belongs to. */
    public Broadcast on(final MinecraftServer server) {
        this.server = server;
        return this;
    }

    /** Override which audience receives one channel. */
    public Broadcast audience(final Channel channel, final Audience audience) {
        this.overrides.put(channel, audience);
        return this;
    }

    /** Title: translation {@code key}, with {@code english} as the fallback. */
    public Broadcast title(final String key, final String english, final Object... args) {
        return text(Channels.TITLE, key, english, args);
    }

    public Broadcast subtitle(final String key, final String english, final Object... args) {
        return text(Channels.SUBTITLE, key, english, args);
    }

    public Broadcast chat(final String key, final String english, final Object... args) {
        return text(Channels.CHAT, key, english, args);
    }

    public Broadcast actionbar(final String key, final String english, final Object... args) {
        return text(Channels.ACTIONBAR, key, english, args);
    }

    /** The boss bar's line. */
    public Broadcast bossbar(final String key, final String english, final Object... args) {
        return text(Channels.BOSSBAR, key, english, args);
    }

    /** Any channel; the methods above are conveniences. */
    public Broadcast text(final Channel channel, final String key, final String english, final Object... args) {
        return text(channel, Component.translatableWithFallback(key, english, args));
    }

    /** The same line already built. */
    public Broadcast text(final Channel channel, final Component text) {
        this.texts.put(channel, text);
        return this;
    }

    /** Show a toast; declares the toast channel with an empty text. */
    public Broadcast toast(final Toasts toast) {
        this.toast = toast;
        // The empty text only marks the channel as declared, so declares() and channels() include
        // it. A second call replaces the toast.
        return text(Channels.TOAST, Component.empty());
    }

    /** A cue, at full volume and pitch one. */
    public Broadcast sound(final SoundEvent sound) {
        return sound(sound, 1.0f, 1.0f);
    }

    /** A registry holder, at full volume and pitch one. */
    public Broadcast sound(final Holder<SoundEvent> sound) {
        // The holder is resolved now, when the cue is set.
        return sound(sound.value());
    }

    public Broadcast sound(final SoundEvent sound, final float volume, final float pitch) {
        this.sound = new Sound(sound, volume, pitch);
        // As with toasts, the empty text declares the channel; a second call replaces the earlier
        // cue.
        return text(Channels.SOUND, Component.empty());
    }

    /** Title fade-in, stay and fade-out, in ticks. */
    public Broadcast times(final int fadeIn, final int stay, final int fadeOut) {
        this.times = new Times(fadeIn, stay, fadeOut);
        return this;
    }

    /** Colour and lifetime of a declared boss bar — see {@link Bar#DEFAULT}. */
    public Broadcast bar(final BossEvent.BossBarColor color, final int ticks) {
        this.bar = new Bar(color, ticks);
        return this;
    }

    public Audience audience() {
        return this.audience;
    }

    /** The audience a channel is actually delivered to, overrides applied. */
    public Audience audienceFor(final Channel channel) {
        // An override wins; any channel without one goes to the broadcast's own audience.
        return this.overrides.getOrDefault(channel, this.audience);
    }

    public boolean declares(final Channel channel) {
        return this.texts.containsKey(channel);
    }

    @Nullable
    public Component text(final Channel channel) {
        return this.texts.get(channel);
    }

    @Nullable
    public GameEvent event() {
        return this.event;
    }

    @Nullable
    public MinecraftServer server() {
        return this.server;
    }

    @Nullable
    public List<ServerPlayer> explicitRecipients() {
        return this.explicit;
    }

    @Nullable
    public Toasts toast() {
        return this.toast;
    }

    @Nullable
    public Sound sound() {
        return this.sound;
    }

    public Times titleTimes() {
        return this.times;
    }

    public Bar bossBar() {
        return this.bar;
    }

    /**
     * Declared channels in {@link Channels#all()} order, not the order of the calls.
     */
    public List<Channel> channels() {
        final List<Channel> out = new ArrayList<>(this.texts.size());
        for (final Channel channel : Channels.all())
            if (this.texts.containsKey(channel))
                out.add(channel);
        // Channels not among Channels.all() follow, in the order they were declared.
        for (final Channel channel : this.texts.keySet())
            if (!out.contains(channel))
                out.add(channel);
        return out;
    }

    /** Hand this broadcast to {@link Broadcaster}. */
    public int send() {
        return Broadcaster.send(this);
    }
}
