package com.vallaren.ulicraftmod.uligames;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;

import org.jetbrains.annotations.Nullable;

/**
 * The 5-4-3-2-1-GO before the first move: a title on the last seconds, a chime that gets higher,
 * and a final word at zero.
 *
 * <p>It knows nothing about the game it runs for. The caller supplies who hears it; countdowns are
 * keyed, so several can run at once.
 */
public final class Countdown {
    private static final int TICKS_PER_SECOND = 20;
    /**
     * Just under the 20 ticks between numerals. The next title replaces each one.
     */
    private static final int STAY_TICKS = 18;

    /** A number of seconds, in game ticks. */
    public static int seconds(int n) {
        // For example, seconds(3) is 60 ticks.
        return n * TICKS_PER_SECOND;
    }

    /**
     * How this particular countdown looks and sounds.
     *
     * @param showLastSeconds start showing numerals at this many seconds left. Clamped to the
     *                        countdown's length.
     * @param finalWord       what lands on screen at zero, in place of "GO!". Null is the default.
     */
    public record Style(int showLastSeconds, SoundEvent sound, @Nullable Component finalWord) {
        public Style(int showLastSeconds, SoundEvent sound) {
            this(showLastSeconds, sound, null);
        }

        /**
         * Numerals from 5, with the default final word.
         */
        public static final Style CLASSIC = new Style(5, SoundEvents.NOTE_BLOCK_PLING.value());

        /** This style, but with {@code word} as the final word. */
        public Style saying(@Nullable Component word) {
            return new Style(showLastSeconds, sound, word);
        }

        /** This style, but start counting at {@code numerals} left. */
        public Style counting(int numerals) {
            return new Style(numerals, sound, finalWord);
        }
    }

    /**
     * Keys compare by equals. Insertion order decides which countdown advances and emits first
     * within a tick.
     */
    private static final Map<Object, Countdown> ACTIVE = new LinkedHashMap<>();

    private final ServerLevel level;
    private final Supplier<? extends Collection<ServerPlayer>> audience;
    private final Style style;
    private final long endTick;
    /** The next numeral to show, counting down. 0 means only the final word is left. */
    private int nextSecond;

    /**
     * Starts counting down {@code countdownTicks} from now, replacing any countdown already running
     * for the same {@code key}.
     *
     * <p>{@code audience} is a supplier because who is still in it can change over the seconds; it
     * is asked again each time something is shown.
     */
    public static void start(Object key, ServerLevel level, int countdownTicks, Style style,
                             Supplier<? extends Collection<ServerPlayer>> audience) {
        // A replaced countdown stops without ever showing its final word.
        ACTIVE.put(key, new Countdown(level, audience, countdownTicks, style));
    }

    /** Stops a countdown before it reaches the end. @return whether one was running */
    public static boolean cancel(Object key) {
        return ACTIVE.remove(key) != null;
    }

    public static boolean isRunning(Object key) {
        return ACTIVE.containsKey(key);
    }

    public static int active() {
        return ACTIVE.size();
    }

    /** Advances every running countdown against the overworld's game time. */
    public static void tick(MinecraftServer server) {
        // Skips the overworld lookup while nothing is running.
        if (ACTIVE.isEmpty()) return;
        tick(server.overworld().getGameTime());
    }

    /** Advances them against an explicit clock. */
    public static void tick(long now) {
        for (var it = ACTIVE.entrySet().iterator(); it.hasNext(); ) {
            // Removal goes through the iterator. Starting or cancelling a countdown from an
            // audience supplier during this loop would throw ConcurrentModificationException.
            if (it.next().getValue().advance(now)) it.remove();
        }
    }

    /** Cancels everything. */
    public static void clear() {
        ACTIVE.clear();
    }

    private Countdown(ServerLevel level, Supplier<? extends Collection<ServerPlayer>> audience,
                      int countdownTicks, Style style) {
        this.level = level;
        this.audience = audience;
        this.style = style;
        // Negative lengths count as zero, so the final word comes on the first tick. The numeral
        // count below drops partial seconds: 50 ticks shows 2 and 1.
        this.endTick = level.getGameTime() + Math.max(0, countdownTicks);
        // Never start above the window: a 3-second countdown with a 5-numeral style still says 3, 2, 1.
        this.nextSecond = Math.min(style.showLastSeconds(), countdownTicks / TICKS_PER_SECOND);
    }

    /** @return true once it has finished and should leave the registry */
    private boolean advance(long now) {
        // With endTick 1000, numeral 3 is due at 940, 2 at 960 and 1 at 980. A late tick at 975
        // passes 3 silently and shows only 2.
        while (nextSecond > 0 && now >= tickFor(nextSecond)) {
            int s = nextSecond--;
            // When several seconds are overdue at once, only the latest one is shown.
            if (nextSecond == 0 || now < tickFor(nextSecond)) {
                emit(Component.literal(String.valueOf(s))
                        .withStyle(ChatFormatting.BOLD, colour(s)), pitch(s));
            }
        }
        // The final word is shown once, at or after endTick. Returning true removes the countdown.
        if (now < endTick) return false;

        emit(finalWord().withStyle(ChatFormatting.BOLD, ChatFormatting.GREEN), pitch(0));
        return true;
    }

    private MutableComponent finalWord() {
        // A fresh copy every time, so styling it never touches the style's own Component.
        Component word = style.finalWord();
        return word == null
                ? Component.translatableWithFallback("ulicraftmod.uligames.countdown_go", "GO!")
                : word.copy();
    }

    /** The tick at which {@code n} is due - that many seconds before this countdown ends. */
    private long tickFor(int n) {
        // The long cast keeps n times 20 from overflowing int for a large numeral count.
        return endTick - (long) n * TICKS_PER_SECOND;
    }

    private void emit(Component word, float pitch) {
        // The supplier is asked again on every emit, so players who left stop hearing it.
        Collection<ServerPlayer> here = audience.get();
        // Nobody left to hear it.
        if (here.isEmpty()) return;

        // to() pins the recipients, so the audience kind here does not widen who hears it.
        Broadcast.of(Audience.PARTICIPANTS)
                .to(here)
                .text(Channels.TITLE, word)
                .times(0, STAY_TICKS, 4)
                .sound(style.sound(), 1.0f, pitch)
                .send();
    }

    /** Red, then gold, yellow and green for the last seconds. */
    private static ChatFormatting colour(int n) {
        // 3 and above are red. The final word sets its own green.
        return switch (n) {
            case 0 -> ChatFormatting.GREEN;
            case 1 -> ChatFormatting.YELLOW;
            case 2 -> ChatFormatting.GOLD;
            default -> ChatFormatting.RED;
        };
    }

    /** The chime's pitch, rising over the last seconds. */
    private static float pitch(int n) {
        return switch (n) {
            case 0 -> 2.0f;   // the final word
            case 1 -> 1.4f;
            case 2 -> 1.2f;
            default -> 1.0f;
        };
    }
}
