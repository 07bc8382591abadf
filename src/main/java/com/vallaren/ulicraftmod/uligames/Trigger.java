package com.vallaren.ulicraftmod.uligames;

import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * What a reward can be bound to. Each trigger belongs to one game and is bound by its id.
 */
public enum Trigger {
    /**
     * Ids are unique across all games. of() matches by id alone and keeps the last constant whose
     * id matches.
     */
    PB("parkour", "pb", Test.NONE),
    FIRST_FINISH("parkour", "first_finish", Test.NONE),
    RECORD("parkour", "record", Test.NONE),
    /** Passes for values at or under the binding's threshold. */
    SUB_TIME("parkour", "sub_time", Test.AT_MOST),
    WIN("pvparena", "win", Test.NONE),
    PARTICIPATE("pvparena", "participate", Test.NONE),
    FLAWLESS("pvparena", "flawless", Test.NONE),
    FIRST_BLOOD("pvparena", "first_blood", Test.NONE),
    OBJECTIVE("pvparena", "objective", Test.NONE);

    /**
     * How a trigger's threshold reads against an incoming value. {@code NONE} ignores the threshold;
     * {@code AT_MOST} passes values at or below it.
     */
    public enum Test {
        NONE,
        AT_MOST
    }

    private final String game;
    private final String id;
    private final Test test;

    Trigger(String game, String id, Test test) {
        this.game = game;
        this.id = id;
        this.test = test;
    }

    public String id() {
        return id;
    }

    public String game() {
        return game;
    }

    public Test test() {
        return test;
    }

    public boolean takesThreshold() {
        // Only AT_MOST reads a threshold. For NONE triggers it is ignored.
        return test != Test.NONE;
    }

    /** Whether an incoming {@code value} passes this trigger's threshold test. */
    public boolean matches(long value, long threshold) {
        // For SUB_TIME with threshold 600, a value of 600 or 599 passes and 601 fails. NONE passes
        // any value.
        return test == Test.NONE || value <= threshold;
    }

    public static List<String> names() {
        return Arrays.stream(values()).map(Trigger::id).toList();
    }

    /** Every game {@link #namesFor} can be asked about. */
    public static List<String> games() {
        // distinct keeps first-seen order, so this gives parkour then pvparena.
        return Arrays.stream(values()).map(Trigger::game).distinct().toList();
    }

    public static List<String> namesFor(String game) {
        return Arrays.stream(values()).filter(t -> t.game.equals(game)).map(Trigger::id).toList();
    }

    /**
     * Looks a trigger up by id. Null when the id is unknown, or when {@code game} is a known game and the
     * trigger belongs to a different one; an unknown game does not restrict the lookup.
     */
    @Nullable
    public static Trigger of(String game, String id) {
        Trigger match = null;
        boolean gameKnown = false;
        for (Trigger t : values()) {
            // No early exit: gameKnown has to see every constant, not only those before the match.
            gameKnown |= t.game.equals(game);
            if (t.id.equals(id)) match = t;
        }
        if (match == null) return null;
        // of("pvparena", "pb") is null because pvparena is a known game. of("minigolf", "pb") is
        // PB. A null game is never known, so any id matches.
        return gameKnown && !match.game.equals(game) ? null : match;
    }
}
