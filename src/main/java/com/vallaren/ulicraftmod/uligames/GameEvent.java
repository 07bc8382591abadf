package com.vallaren.ulicraftmod.uligames;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.Event;

import org.jetbrains.annotations.Nullable;

/**
 * A gameplay moment raised by a module. Events are queued with {@link GameEvents#enqueue},
 * run through the built-in stages on the next server tick, and then posted on
 * {@code NeoForge.EVENT_BUS}.
 */
public abstract class GameEvent extends Event {
	/** Also the directory name the event log is written under. */
	public final String game;
	public final String scope;
	public final ServerLevel level;
	/** Game time of the level when the event was raised. */
	public final long tick;
	/** Wall-clock time when the event was raised. */
	public final long epochMillis;
	/** Where on the map this happened, or null. */
	@Nullable
	public AABB area;

	/** A player, by UUID and name. */
	public record Actor(UUID uuid, String name) {
		public static Actor of(ServerPlayer player) {
			return new Actor(player.getUUID(), player.getGameProfile().getName());
		}
	}

	protected GameEvent(ServerLevel level, String game, String scope) {
		this.level = level;
		this.game = game;
		this.scope = scope;
		// Both times are taken when the event is built, not when it is processed on the next tick.
		this.tick = level.getGameTime();
		this.epochMillis = System.currentTimeMillis();
	}

	/** The standings to apply for this event, or null to leave the scoreboards alone. */
	@Nullable
	public Scoring scoring() {
		return null;
	}

	public record Scoring(String metric, Dir dir, Map<UUID, Long> values) {
		public Scoring {
			// The copy cannot be changed later, and it throws on a null key or value.
			values = Map.copyOf(values);
		}
	}

	/** The `type` written to events.jsonl. */
	public abstract String type();

	public abstract Audience defaultAudience();

	public abstract List<Actor> actors();

	/** For the events that are really about one person. */
	@Nullable
	public Actor actor() {
		List<Actor> actors = actors();
		// Null for zero actors or for two or more. A KillEvent with a killer has two actors, so
		// this gives null.
		return actors.size() == 1 ? actors.get(0) : null;
	}

	public MinecraftServer server() {
		return level.getServer();
	}

	@Nullable
	public ServerPlayer online(UUID uuid) {
		// Null when that player is offline.
		return server().getPlayerList().getPlayer(uuid);
	}
}
