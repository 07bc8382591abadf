/*
 * One objective scored by a single player, with an optional team, written to the log as an
 * objective line with the player's uuid and name, the objective, the amount and the team.
 */
package com.vallaren.ulicraftmod.uligames;

import java.util.List;

import net.minecraft.server.level.ServerLevel;

import org.jetbrains.annotations.Nullable;

/**
 * One objective scored by one actor.
 */
public class ObjectiveEvent extends GameEvent {
	public final Actor actor;
	public final String objective;
	public final int amount;
	/** The team that scored it, if any. */
	@Nullable
	public final String team;

	public ObjectiveEvent(ServerLevel level, String game, String scope, Actor actor, String objective,
		int amount, @Nullable String team) {
		super(level, game, scope);
		this.actor = actor;
		this.objective = objective;
		this.amount = amount;
		this.team = team;
	}

	@Override
	public String type() {
		return "objective";
	}

	@Override
	public Audience defaultAudience() {
		return Audience.PARTICIPANTS;
	}

	@Override
	public List<Actor> actors() {
		// A single actor, so actor() always returns this player.
		return List.of(actor);
	}
}
