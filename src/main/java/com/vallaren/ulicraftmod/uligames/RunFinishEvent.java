package com.vallaren.ulicraftmod.uligames;

import java.util.List;
import java.util.Map;

import net.minecraft.server.level.ServerLevel;

/**
 * A player completed a run. {@link #pb}, {@link #previousBest}, {@link #rank}
 * and {@link #firstTime} are mutable so that later listeners can read the
 * verdict on the run.
 */
public class RunFinishEvent extends GameEvent {

    public final Actor actor;
    public final long ticks;

    /** Whether this run is a personal best. */
    public boolean pb;
    /** The previous best time in ticks; {@code -1} when unknown. */
    public long previousBest = -1;
    /** The run's rank; {@code -1} when unknown. */
    public int rank = -1;
    /** Whether this is the player's first finish. */
    public boolean firstTime;

    /**
     * pb, rank and firstTime start as false and -1. The personal-best, first-finish and record
     * rewards pay only if these are set before the event is resolved.
     */
    public RunFinishEvent(ServerLevel level, String game, String scope, Actor actor, long ticks) {
        super(level, game, scope);
        this.actor = actor;
        this.ticks = ticks;
    }

    @Override
    public String type() {
        return "run_finish";
    }

    @Override
    public Audience defaultAudience() {
        return Audience.ACTOR;
    }

    @Override
    public List<Actor> actors() {
        return List.of(actor);
    }

    @Override
    public Scoring scoring() {
        // Lower tick counts rank better, and only this run's actor is scored.
        return new Scoring(Board.TIME_TICKS, Dir.MIN, Map.of(actor.uuid(), ticks));
    }
}
