/*
 * Holds a finished match's results and is logged by EventLog as a match_end line. The constructor
 * copies the participant and winner lists, the score map and the flawless set with copyOf, so
 * later changes by the caller don't show here, and null elements are rejected. headToHead,
 * serverNews and scoring stay mutable to be filled in after construction. scoring() returns that
 * field, so leaving it null leaves the scoreboards alone.
 */
package com.vallaren.ulicraftmod.uligames;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;

import org.jetbrains.annotations.Nullable;

/**
 * Raised once a match is over, so everything worth carrying is held here rather than looked
 * up afterwards.
 */
public class MatchEndEvent extends GameEvent {
	public final List<Actor> participants;
	public final List<Actor> winners;
	@Nullable
	public final String winningTeam;
	public final boolean draw;
	public final long durationTicks;
	public final String modeId;
	/**
	 * Keys are written as property names and values as numbers in the log line.
	 */
	public final Map<String, Integer> scores;
	public final Set<UUID> flawless;
	public boolean headToHead;
	public boolean serverNews;
	@Nullable
	public Scoring scoring;

	public MatchEndEvent(ServerLevel level, String game, String scope, String modeId, List<Actor> participants,
		List<Actor> winners, @Nullable String winningTeam, boolean draw, long durationTicks,
		Map<String, Integer> scores, Set<UUID> flawless) {
		super(level, game, scope);
		this.modeId = modeId;
		this.participants = List.copyOf(participants);
		this.winners = List.copyOf(winners);
		this.winningTeam = winningTeam;
		this.draw = draw;
		this.durationTicks = durationTicks;
		this.scores = Map.copyOf(scores);
		this.flawless = Set.copyOf(flawless);
	}

	@Override
	@Nullable
	public Scoring scoring() {
		return scoring;
	}

	@Override
	public String type() {
		return "match_end";
	}

	@Override
	public Audience defaultAudience() {
		return Audience.PARTICIPANTS;
	}

	@Override
	public List<Actor> actors() {
		// Every participant counts as an actor, so actor() returns one only for a match of exactly
		// one player.
		return participants;
	}
}
