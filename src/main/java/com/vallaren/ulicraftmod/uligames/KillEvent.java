package com.vallaren.ulicraftmod.uligames;

import java.util.List;

import net.minecraft.server.level.ServerLevel;

import org.jetbrains.annotations.Nullable;

/**
 * `victim` is never null. `killer` is null when nobody is credited with the death.
 */
public class KillEvent extends GameEvent {
	@Nullable
	public final Actor killer;
	public final Actor victim;
	public final boolean firstBlood;
	/** The killer's kill streak, filled in after construction. */
	public int killerStreak;

	public KillEvent(ServerLevel level, String game, String scope, @Nullable Actor killer, Actor victim, boolean firstBlood) {
		super(level, game, scope);
		this.killer = killer;
		this.victim = victim;
		this.firstBlood = firstBlood;
	}

	@Override
	public String type() {
		return "kill";
	}

	@Override
	public Audience defaultAudience() {
		return Audience.PARTICIPANTS;
	}

	@Override
	public List<Actor> actors() {
		// List.of rejects null, so victim must be set. With a killer the list has two entries and
		// actor() returns null.
		return killer == null ? List.of(victim) : List.of(killer, victim);
	}
}
