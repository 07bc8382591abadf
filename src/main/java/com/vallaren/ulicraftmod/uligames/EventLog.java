/*
 * Turns game events and reward grants into flat JSON objects and appends each one as a single line
 * to a file named by the game under the export root. line() starts every object with the shared
 * header from common(), then adds the fields of the one event subclass it matches, or returns null
 * so append() writes nothing. The two rewardLine forms build reward lines by hand, and the reward
 * forms pass them to the same write(). write() resolves the path, creates folders, appends, and
 * logs failures instead of throwing them.
 */
package com.vallaren.ulicraftmod.uligames;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.vallaren.ulicraftmod.UlicraftMod;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.List;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;

import org.jetbrains.annotations.Nullable;

/**
 * One JSON object per line, appended to {@code events.jsonl} in each game's folder under the
 * export root.
 */
public final class EventLog {
	/**
	 * Resolved under the export root and the game's folder, so each game keeps its own log.
	 */
	private static final String FILE = "events.jsonl";
	public static final String SEASON_PAYOUT = "season_payout";

	/**
	 * serializeNulls makes null fields such as killer, winning_team and team appear as JSON null
	 * rather than vanish, so each type keeps the same keys. Compact output keeps one object per
	 * line. With HTML escaping off, names with characters such as < or & are written as they are.
	 */
	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();

	private EventLog() {}

	/** Appends the event's line, if its type is logged. */
	public static void append(GameEvent event) {
		JsonObject line = line(event);
		// The server comes from the event's level; a null line means the type is not logged.
		if (line != null) write(event.server(), event.game, line);
	}

	/** null for event types that are not logged. */
	@Nullable
	public static JsonObject line(GameEvent event) {
		// The header holds t, type, game and scope; type comes from the subclass, so a KillEvent
		// gives "kill".
		JsonObject json = common(event.type(), event.game, event.scope, event.epochMillis);
		if (event instanceof RunFinishEvent run) {
			actor(json, run.actor);
			json.addProperty("ticks", run.ticks);
			json.addProperty("pb", run.pb);
			json.addProperty("previous_best", run.previousBest);
			json.addProperty("rank", run.rank);
			json.addProperty("first_time", run.firstTime);
		} else if (event instanceof MatchEndEvent match) {
			json.addProperty("mode", match.modeId);
			json.addProperty("duration_ticks", match.durationTicks);
			json.addProperty("draw", match.draw);
			json.addProperty("winning_team", match.winningTeam);
			json.add("participants", actors(match.participants));
			json.add("winners", actors(match.winners));
			JsonObject scores = new JsonObject();
			// Each team or key becomes a number property. The map was copied with Map.copyOf, so
			// the key order in the line is not fixed.
			match.scores.forEach(scores::addProperty);
			json.add("scores", scores);
			JsonArray flawless = new JsonArray();
			// UUIDs are written as strings; the set's order is not fixed either.
			match.flawless.forEach(uuid -> flawless.add(uuid.toString()));
			json.add("flawless", flawless);
		} else if (event instanceof KillEvent kill) {
			// With no credited killer, both killer and killer_name come out as JSON null.
			json.addProperty("killer", kill.killer == null ? null : kill.killer.uuid().toString());
			json.addProperty("killer_name", kill.killer == null ? null : kill.killer.name());
			json.addProperty("victim", kill.victim.uuid().toString());
			json.addProperty("victim_name", kill.victim.name());
			json.addProperty("first_blood", kill.firstBlood);
			// The streak is set after construction, so this writes whatever it holds when line()
			// runs.
			json.addProperty("killer_streak", kill.killerStreak);
		} else if (event instanceof ObjectiveEvent objective) {
			actor(json, objective.actor);
			json.addProperty("objective", objective.objective);
			json.addProperty("amount", objective.amount);
			json.addProperty("team", objective.team);
		} else if (event instanceof SeasonEndEvent season) {
			json.addProperty("season", season.season);
			json.addProperty("metric", season.metricId);
			JsonArray standings = new JsonArray();
			// Places are written in the list's order, so a reader can take array position as rank.
			for (Entry standing : season.standings) {
				JsonObject place = new JsonObject();
				place.addProperty("uuid", standing.uuid().toString());
				place.addProperty("player", standing.name());
				place.addProperty("value", standing.value());
				standings.add(place);
			}
			json.add("standings", standings);
		} else return null;
		return json;
	}

	/** The trigger-bearing form; logs under the trigger's id. */
	public static void reward(ServerLevel level, String game, String scope, Trigger trigger,
			GameEvent.Actor actor, Reward reward, long epochMillis) {
		reward(level, game, scope, trigger.id(), actor, reward, epochMillis);
	}

	/** The id-bearing form. */
	public static void reward(ServerLevel level, String game, String scope, String trigger,
			GameEvent.Actor actor, Reward reward, long epochMillis) {
		write(level.getServer(), game, rewardLine(game, scope, trigger, actor, reward, epochMillis));
	}

	public static JsonObject rewardLine(String game, String scope, Trigger trigger,
			GameEvent.Actor actor, Reward reward, long epochMillis) {
		return rewardLine(game, scope, trigger.id(), actor, reward, epochMillis);
	}

	/** Shaped by hand rather than by walking {@link Reward}. */
	public static JsonObject rewardLine(String game, String scope, String trigger,
			GameEvent.Actor actor, Reward reward, long epochMillis) {
		// The type is fixed as "reward" because no GameEvent subclass is involved.
		JsonObject json = common("reward", game, scope, epochMillis);
		actor(json, actor);
		json.addProperty("trigger", trigger);
		json.addProperty("reward", reward.id());
		json.addProperty("points", reward.points());
		// Only the number of entries in the items list is logged, not what they are.
		json.addProperty("items", reward.items().size());
		return json;
	}

	private static JsonObject common(String type, String game, String scope, long epochMillis) {
		JsonObject json = new JsonObject();
		// t is wall-clock milliseconds, not game ticks.
		json.addProperty("t", epochMillis);
		json.addProperty("type", type);
		json.addProperty("game", game);
		json.addProperty("scope", scope);
		return json;
	}

	private static void actor(JsonObject json, GameEvent.Actor actor) {
		json.addProperty("uuid", actor.uuid().toString());
		json.addProperty("player", actor.name());
	}

	private static JsonArray actors(List<GameEvent.Actor> list) {
		JsonArray array = new JsonArray();
		for (GameEvent.Actor actor : list) {
			JsonObject json = new JsonObject();
			json.addProperty("uuid", actor.uuid().toString());
			json.addProperty("player", actor.name());
			array.add(json);
		}
		return array;
	}

	private static void write(MinecraftServer server, String game, JsonObject line) {
		// The game string is used unchanged as a directory name, e.g. root/parkour/events.jsonl.
		Path file = UligamesExport.root(server).resolve(game).resolve(FILE);
		try {
			// Needed on a game's first write; if the folder already exists it does nothing.
			Files.createDirectories(file.getParent());
			// CREATE with APPEND makes the file on first use and adds to its end afterwards; the
			// trailing newline ends each record.
			Files.writeString(file, GSON.toJson(line) + "\n",
				StandardOpenOption.CREATE, StandardOpenOption.APPEND);
		} catch (IOException e) {
			// The failure is logged and swallowed, so this line is lost but the caller carries on.
			UlicraftMod.LOGGER.error("Could not append to the uligames event log {}", file, e);
		}
	}
}
