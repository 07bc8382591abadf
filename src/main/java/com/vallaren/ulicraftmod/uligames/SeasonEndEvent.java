package com.vallaren.ulicraftmod.uligames;

import java.util.List;

import net.minecraft.server.level.ServerLevel;

/**
 * Fired when {@link Seasons#end} archives a season and wipes its board. One event per (game, scope);
 * {@link #standings} is a copy of the final standings of the ended season.
 */
public class SeasonEndEvent extends GameEvent {
    public final int season;
    public final String metricId;
    public final List<Entry> standings;

    public SeasonEndEvent(ServerLevel level, String game, String scope, int season, String metricId,
                          List<Entry> standings) {
        super(level, game, scope);
        this.season = season;
        this.metricId = metricId;
        // List.copyOf makes an unmodifiable copy, so later changes to the caller's list never
        // reach listeners. It also rejects null entries.
        this.standings = List.copyOf(standings);
    }

    @Override
    public String type() {
        return "season_end";
    }

    @Override
    public Audience defaultAudience() {
        return Audience.SERVER;
    }

    @Override
    public List<Actor> actors() {
        // One actor per standing, in ranked order, so the first actor is the season's winner.
        return standings.stream().map(entry -> new Actor(entry.uuid(), entry.name())).toList();
    }
}
