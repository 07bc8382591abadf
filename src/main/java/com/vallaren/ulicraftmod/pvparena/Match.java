package com.vallaren.ulicraftmod.pvparena;

import com.vallaren.ulicraftmod.pvparena.mode.ArenaMode;
import com.vallaren.ulicraftmod.pvparena.mode.ModeBehaviour;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * One running match on an arena.
 */
public class Match {
    public final Arena arena;
    public final MinecraftServer server;
    public final ArenaMode mode;

    public enum State {
        /** Counting down to the start of the round. */
        COUNTDOWN,
        /** Playing. */
        LIVE,
        /** A result has been declared; waiting for the match to end. */
        RESOLVING
    }

    public static class Participant {
        /** Set by team modes when the roster is assigned. */
        public @Nullable Team team;
        public @Nullable String scoreboardName;
        public int kills;
        public int deaths;
        public long spawnImmunityUntil;
        /** Whether the participant has attacked since last spawning. */
        public boolean attackedSinceSpawn;
        public boolean eliminated;
        public long respawnAtTick;
        /** The spawn position and yaw assigned to this participant. */
        public Vec3 spawnPos = Vec3.ZERO;
        public float spawnYaw;
    }

    /**
     * Insertion order is join order, which living() reports.
     */
    private final Map<UUID, Participant> participants = new LinkedHashMap<>();
    /**
     * Callers get a read-only view; membership changes go through add and remove.
     */
    private final Map<UUID, Participant> participantsView = Collections.unmodifiableMap(participants);

    public State state = State.COUNTDOWN;
    /** Game-time tick when the round clock starts (after the countdown). */
    public long startGameTime;
    public long countdownEndTick;
    public long resolveEndTick;
    /** Extra time that extends the time limit. */
    public long bonusTimeTicks;
    /** The outcome of the match, once declared. */
    public @Nullable ModeBehaviour.Result result;
    public boolean endCheckRequested;
    public final ServerBossEvent bar;
    /** Match-local team assignment toggle for modes balancing two teams. */
    public @Nullable Team lastAssignedTeam;
    /** Mode-private runtime state, owned and cast by the mode's behaviour. */
    public @Nullable Object modeState;
    /** {@code gameTime()} of the last tick, or -1 before the first. */
    long lastTickedGameTime = -1;

    public Match(Arena arena, ArenaMode mode, MinecraftServer server, ServerBossEvent bar, long now) {
        this.arena = arena;
        this.mode = mode;
        this.server = server;
        this.bar = bar;
        // The round clock starts when the countdown ends. With now 1000 and a 200-tick countdown
        // it starts at 1200, so elapsed() is negative until then.
        this.countdownEndTick = now + mode.countdownTicks();
        this.startGameTime = countdownEndTick;
    }

    /** The mode's behaviour — what runs this match's ticks. */
    public ModeBehaviour behaviour() {
        return mode.type().behaviour();
    }

    public Map<UUID, Participant> participants() {
        return participantsView;
    }

    public @Nullable Participant participant(UUID uuid) {
        return participants.get(uuid);
    }

    public boolean isParticipant(UUID uuid) {
        return participants.containsKey(uuid);
    }

    public int size() {
        return participants.size();
    }

    public boolean isFull() {
        // With a max of 8, the ninth join is refused by callers that check. add itself does not
        // check.
        return participants.size() >= mode.maxPlayers();
    }

    public Participant add(UUID uuid) {
        // Adding someone already present returns their existing entry with stats intact.
        return participants.computeIfAbsent(uuid, id -> new Participant());
    }

    public @Nullable Participant remove(UUID uuid) {
        return participants.remove(uuid);
    }

    public @Nullable ServerPlayer online(UUID uuid) {
        return server.getPlayerList().getPlayer(uuid);
    }

    public long gameTime() {
        // Always uses overworld game time, whichever dimension the arena is in.
        return server.overworld().getGameTime();
    }

    public long elapsed() {
        return gameTime() - startGameTime;
    }

    public boolean timeExpired() {
        // A limit of 0 or less means no limit. With a limit of 6000 and 1200 bonus ticks, time
        // runs out at elapsed 7200.
        return mode.timeLimit() > 0 && elapsed() >= mode.timeLimit() + bonusTimeTicks;
    }

    public float timeFraction() {
        // Remaining fraction, clamped at 0 once time is up. With elapsed 3600 of 7200 it is 0.5.
        // During the countdown elapsed is negative, so the value exceeds 1.
        return mode.timeLimit() <= 0 ? 0
                : Math.max(0, 1 - (float) elapsed() / (mode.timeLimit() + bonusTimeTicks));
    }

    /** Non-eliminated participants, in join order. */
    public List<UUID> living() {
        List<UUID> alive = new ArrayList<>();
        participants.forEach((uuid, p) -> { if (!p.eliminated) alive.add(uuid); });
        return alive;
    }

    public boolean sameTeam(UUID a, UUID b) {
        Participant pa = participants.get(a);
        Participant pb = participants.get(b);
        // A null team never matches, so FFA players are never teammates. Unknown UUIDs give false.
        return pa != null && pb != null && pa.team != null && pa.team == pb.team;
    }
}
