package com.vallaren.ulicraftmod.pvparena;

import com.vallaren.ulicraftmod.parkour.RunManager;
import com.vallaren.ulicraftmod.parkour.TimeUtil;
import com.vallaren.ulicraftmod.pvparena.mode.ArenaMode;
import com.vallaren.ulicraftmod.pvparena.mode.DeathMode;
import com.vallaren.ulicraftmod.pvparena.mode.ModeBehaviour;
import com.vallaren.ulicraftmod.uligames.Countdown;
import com.vallaren.ulicraftmod.uligames.GameEvent;
import com.vallaren.ulicraftmod.uligames.GameEvents;
import com.vallaren.ulicraftmod.uligames.Invites;
import com.vallaren.ulicraftmod.uligames.KillEvent;
import com.vallaren.ulicraftmod.uligames.MatchEndEvent;
import com.vallaren.ulicraftmod.uligames.ObjectiveEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.PlainTextContents;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import org.jetbrains.annotations.Nullable;

/**
 * Owns all match state: queues, live matches and the player mappings.
 * <p>
 * The lifecycle of a match is
 * {@code COUNTDOWN -> LIVE -> RESOLVING -> over}. During the countdown every
 * participant is held on their spawn.
 * <p>
 * Ticking is driven off {@code PlayerTickEvent}: the first participant to tick in
 * a game tick drives the match for that tick.
 */
@EventBusSubscriber(modid = "ulicraftmod")
public final class MatchManager {

	/**
	 * Invariants: every PLAYER_MATCH value is a key of ACTIVE; PLAYER_QUEUE and QUEUES hold the
	 * same players; a player is never queued and in a match at once, because join refuses both and
	 * addParticipant dequeues.
	 */
	private static final Map<String, Match> ACTIVE = new HashMap<>();
	/**
	 * Queue lists keep join order, and an arena whose queue empties is removed by dequeue, so a
	 * key here means at least one player is waiting.
	 */
	private static final Map<String, List<UUID>> QUEUES = new LinkedHashMap<>();
	private static final Map<UUID, String> PLAYER_MATCH = new HashMap<>();
	private static final Map<UUID, String> PLAYER_QUEUE = new HashMap<>();

	/** How far a participant may drift from their spawn during the countdown. */
	private static final double FREEZE_SLACK_SQR = 1.0D;

	private MatchManager() {
	}

	// === Queries ==============================================================

	public static boolean isInMatch(UUID uuid) {
		return PLAYER_MATCH.containsKey(uuid);
	}

	public static boolean isQueued(UUID uuid) {
		return PLAYER_QUEUE.containsKey(uuid);
	}

	@Nullable
	public static String queuedArena(UUID uuid) {
		return PLAYER_QUEUE.get(uuid);
	}

	@Nullable
	public static Match matchOf(UUID uuid) {
		String name = PLAYER_MATCH.get(uuid);
		return name == null ? null : ACTIVE.get(name);
	}

	@Nullable
	public static Match match(String arena) {
		return ACTIVE.get(arena);
	}

	public static boolean hasMatch(String arena) {
		return ACTIVE.containsKey(arena);
	}

	public static int queued(String arena) {
		return QUEUES.getOrDefault(arena, List.of()).size();
	}

	/** Drops every waiting player on {@code arena} from its queue and tells them. */
	public static void clearQueue(MinecraftServer server, String arena) {
		// Iterates a copy because dequeue changes the underlying queue.
		for (UUID uuid : new ArrayList<>(QUEUES.getOrDefault(arena, List.of()))) {
			dequeue(uuid);
			ServerPlayer player = server.getPlayerList().getPlayer(uuid);
			if (player != null) {
				player.sendSystemMessage(Component.translatableWithFallback(
						"ulicraftmod.pvparena.queue_cleared",
                "%s was removed - you are no longer queued", arena));
            }
        }
	}

	// === Joining ==============================================================

	/**
	 * Puts {@code player} into {@code arena}: into its running match if it can take
	 * them, otherwise into its queue, starting a match once enough are waiting.
	 *
	 * @return {@code null} on success, otherwise an error message
	 */
	@Nullable
	public static String join(ServerPlayer player, Arena arena) {
		UUID uuid = player.getUUID();
		MinecraftServer server = player.server;
		if (isInMatch(uuid)) {
			return "you are already in a match";
		}
		if (isQueued(uuid)) {
			return "you are already queued for `" + PLAYER_QUEUE.get(uuid) + "`";
		}
		if (RunManager.isRunning(uuid)) {
			return "finish or cancel your parkour run first";
		}
		if (!arena.enabled) {
			return "arena `" + arena.name + "` is disabled";
		}
		ArenaData data = ArenaData.get(server.overworld());
		List<String> problems = data.arenaProblems(arena, server.registryAccess());
		if (!problems.isEmpty()) {
			return "arena `" + arena.name + "` is not ready: " + problems.get(0);
		}
		if (PendingRestore.has(player)) {
			return "your inventory from an earlier match has not been handed back yet";
		}

		Match existing = ACTIVE.get(arena.name);
		if (existing != null) {
			// A resolving match is about to be torn down, so nobody may join it.
			if (existing.state == Match.State.RESOLVING) {
				return "the match on `" + arena.name + "` is finishing; try again in a moment";
			}
			if (existing.isFull()) {
				return "the match on `" + arena.name + "` is full";
			}
			if (existing.state == Match.State.LIVE && !existing.mode.allowJoinAfterStart()) {
				return "the match on `" + arena.name + "` has already started";
			}
			if (!addParticipant(existing, player, data, server)) {
				return "could not put you into the match on `" + arena.name + "`";
			}
			announce(existing, server, Component.translatableWithFallback(
					"ulicraftmod.pvparena.player_joined",
              "%s joined the match", player.getGameProfile().getName()));
			return null;
		}

		// Queueing may start the match at once when this player completes the minimum.
		enqueue(server, arena.name, uuid);
		player.sendSystemMessage(Component.translatableWithFallback(
				"ulicraftmod.pvparena.queued",
            "Queued for %s (%s waiting)", arena.name, queued(arena.name)));
		tryStart(server, arena, data, false);
		return null;
	}

	/**
	 * Takes {@code player} out of wherever they are: a match (their kit is handed
	 * back) or a queue.
	 *
	 * @return {@code null} on success, otherwise an error message
	 */
	@Nullable
	public static String leave(ServerPlayer player) {
		UUID uuid = player.getUUID();
		Match match = matchOf(uuid);
		if (match != null) {
			String name = match.arena.name;
			// Leaving by command hands the gear back and sends the player to the lobby.
			dropParticipant(match, player, true);
			announce(match, player.server, Component.translatableWithFallback(
					"ulicraftmod.pvparena.player_left",
                "%s left the match", player.getGameProfile().getName()));
			player.sendSystemMessage(Component.translatableWithFallback(
					"ulicraftmod.pvparena.left",
                "You left %s", name));
			// May end or tear down the match when this player's departure decides it.
			settleAfterLoss(match, player.server);
			return null;
		}
		String name = PLAYER_QUEUE.get(uuid);
		if (name != null) {
			dequeue(uuid);
			player.sendSystemMessage(Component.translatableWithFallback(
					"ulicraftmod.pvparena.left",
                "You left %s", name));
			return null;
		}
		return "you are not in a match or a queue";
	}

	/**
	 * Force-starts an arena with whoever is queued, skipping the minimum-player
	 * check.
	 *
	 * @return {@code null} on success, otherwise an error message
	 */
	@Nullable
	public static String startNow(MinecraftServer server, Arena arena) {
		if (ACTIVE.containsKey(arena.name)) {
			return "a match is already running on `" + arena.name + "`";
		}
		ArenaData data = ArenaData.get(server.overworld());
		List<String> problems = data.arenaProblems(arena, server.registryAccess());
		if (!problems.isEmpty()) {
			return "arena `" + arena.name + "` is not ready: " + problems.get(0);
		}
		// onlineQueue also prunes offline players from the queue.
		if (onlineQueue(server, arena.name).isEmpty()) {
			return "nobody is queued for `" + arena.name + "`";
		}
		return tryStart(server, arena, data, true);
	}

	/**
	 * Starts a match once enough players are queued, or with anyone queued when
	 * forced. Returns an error message when the match cannot be set up.
	 */
	@Nullable
	private static String tryStart(MinecraftServer server, Arena arena, ArenaData data, boolean force) {
		if (ACTIVE.containsKey(arena.name)) {
			return null;
		}
		Optional<ArenaMode> resolved = arena.resolveMode(server.registryAccess());
		if (resolved.isEmpty()) {
			return "arena `" + arena.name + "` has no usable mode";
		}
		ArenaMode mode = resolved.get();
		List<ServerPlayer> queue = onlineQueue(server, arena.name);
		// A forced start ignores minPlayers but still needs at least one online player.
		if (queue.isEmpty() || (!force && queue.size() < mode.minPlayers())) {
			return null;
		}

		ServerLevel level = server.getLevel(arena.dimension);
		if (level == null) {
			return "the dimension of `" + arena.name + "` is not loaded";
		}
		ServerBossEvent bar = new ServerBossEvent(Component.literal(arena.name),
				BossEvent.BossBarColor.YELLOW, BossEvent.BossBarOverlay.PROGRESS);
		Match match = new Match(arena, mode, server, bar, level.getGameTime());
		// The match is registered before anyone is added so every PLAYER_MATCH entry written by
		// addParticipant resolves through ACTIVE, and so a re-entrant tryStart for this arena
		// returns early.
		ACTIVE.put(arena.name, match);

		// A player whose addParticipant fails is skipped and stays queued, because dequeue only
		// runs after the stash succeeded.
		for (ServerPlayer player : queue) {
			if (match.isFull()) {
				break;
			}
			addParticipant(match, player, data, server);
		}
		if (match.size() == 0) {
			ACTIVE.remove(arena.name); // nothing to tear down, and tearDown would start it again
			return "nobody could be put into `" + arena.name + "`";
		}

		announce(match, server, Component.translatableWithFallback(
				"ulicraftmod.pvparena.match_started",
            "Match on %s starting with %s players", arena.name, match.size())
				.withStyle(ChatFormatting.GOLD));
		Countdown.start(match, level, mode.countdownTicks(), Countdown.Style.CLASSIC,
				() -> onlineParticipants(match));
		return null;
	}

	private static List<ServerPlayer> onlineParticipants(Match match) {
		List<ServerPlayer> players = new ArrayList<>();
		for (UUID uuid : match.participants().keySet()) {
			ServerPlayer player = match.online(uuid);
			if (player != null) {
				players.add(player);
			}
		}
		return players;
	}

	// === Participants =========================================================

	private static boolean addParticipant(Match match, ServerPlayer player, ArenaData data, MinecraftServer server) {
		Arena arena = match.arena;
		ServerLevel level = arena.dimension == null ? null : server.getLevel(arena.dimension);
		Kit kit = chooseKit(data, arena, player);
		// Any missing piece fails the join before the player's gear or position is touched.
		if (level == null || kit == null || arena.markers("spawn").isEmpty()) {
			player.sendSystemMessage(Component.translatableWithFallback(
					"ulicraftmod.pvparena.join_failed",
                "Could not put you into %s - it is missing a kit, a spawn or its dimension", arena.name)
					.withStyle(ChatFormatting.RED));
			return false;
		}
		// The stash is the last check, so a failure here leaves the player untouched; everything
		// below assumes the gear is held by PendingRestore.
		if (!PendingRestore.stash(player)) {
			player.sendSystemMessage(Component.translatableWithFallback(
					"ulicraftmod.pvparena.join_failed",
                "Could not put you into %s - it is missing a kit, a spawn or its dimension", arena.name)
					.withStyle(ChatFormatting.RED));
			return false;
		}

		// Joins the roster, maps the player and leaves the queue before teams, kit and spawn are
		// applied.
		match.add(player.getUUID());
		PLAYER_MATCH.put(player.getUUID(), arena.name);
		dequeue(player.getUUID());
		if (match.behaviour().usesTeams()) {
			TeamManager.assign(match, player);
		}
		kit.apply(player);
		player.setHealth(player.getMaxHealth());
		player.getFoodData().setFoodLevel(20);
		player.getFoodData().setSaturation(5.0F);

		spawn(match, player, level);
		player.setGameMode(match.mode.playerGameMode());
		match.bar.addPlayer(player);
		player.sendSystemMessage(Component.translatableWithFallback(
				"ulicraftmod.pvparena.joined",
            "You are in the match on %s", arena.name)
				.withStyle(ChatFormatting.GREEN));
		return true;
	}

	/**
	 * Places the participant on the best spawn for them: on their team's spawns in
	 * a team mode, and away from the opponents in everything else.
	 */
	private static void spawn(Match match, ServerPlayer player, ServerLevel level) {
		Match.Participant participant = match.participant(player.getUUID());
		if (participant == null) {
			return;
		}
		MinecraftServer server = level.getServer();
		// Offline opponents map to null and are ignored by chooseSpawn.
		Marker spawn = chooseSpawn(match, player.getUUID(), other -> {
			ServerPlayer online = server.getPlayerList().getPlayer(other);
			return online == null ? null : online.position();
		});
		if (spawn != null) {
			participant.spawnPos = spawn.pos();
			participant.spawnYaw = spawn.yaw();
		}
		teleport(player, level, participant.spawnPos, participant.spawnYaw);
		// Every spawn, including a respawn, restarts the immunity window and clears the attacked
		// flag that can end it early.
		participant.spawnImmunityUntil = level.getGameTime() + match.mode.spawnImmunityTicks();
		participant.attackedSinceSpawn = false;
	}

	/**
	 * Picks the arena spawn the furthest - at its nearest - from every living
	 * opponent. {@code null} when the arena has no spawn marker at all.
	 * <p>
	 * The position is read through {@code positionOf}, and opponents whose
	 * position cannot be read are ignored.
	 */
	@Nullable
	public static Marker chooseSpawn(Match match, UUID player, Function<UUID, Vec3> positionOf) {
		List<Marker> all = match.arena.markers("spawn");
		Match.Participant self = match.participant(player);
		if (self != null && self.team != null) {
			// Prefer the team's own spawns; only fall back to anywhere when none are placed.
			List<Marker> own = all.stream().filter(marker -> marker.team() == self.team).toList();
			if (!own.isEmpty()) {
				all = own;
			}
		}
		if (all.isEmpty()) {
			return null;
		}

		List<Vec3> opponents = new ArrayList<>();
		match.participants().forEach((other, state) -> {
			if (other.equals(player) || state.eliminated) {
				return;
			}
			if (self != null && self.team != null && state.team == self.team) {
				return;
			}
			Vec3 position = positionOf.apply(other);
			if (position != null) {
				opponents.add(position);
			}
		});
		if (opponents.isEmpty()) {
			// Without a readable opponent the first spawn is taken.
			return all.get(0);
		}
		Marker best = all.get(0);
		// Squared distances are never negative, so the first spawn always beats -1. Example: spawn
		// A with nearest opponent at 9 (3 blocks), spawn B at 25 (5 blocks): B wins.
		double bestScore = -1;
		for (Marker spawn : all) {
			double nearest = Double.MAX_VALUE;
			for (Vec3 opponent : opponents) {
				nearest = Math.min(nearest, opponent.distanceToSqr(spawn.pos()));
			}
			if (nearest > bestScore) {
				bestScore = nearest;
				best = spawn;
			}
		}
		return best;
	}

	@Nullable
	private static Kit chooseKit(ArenaData data, Arena arena, ServerPlayer player) {
		List<String> usable = arena.usableKits(data.kits.keySet());
		if (usable.isEmpty()) {
			return null;
		}
		String preferred = data.preferredKit(player.getUUID());
		// Falls back to the first usable kit when the preference is not usable or has no kit.
		if (!preferred.isEmpty() && usable.contains(preferred)) {
			Kit kit = data.kit(preferred);
			if (kit != null) {
				return kit;
			}
		}
		return data.kit(usable.get(0));
	}

	// === Ticking ==============================================================

	@SubscribeEvent
	public static void onPlayerTick(PlayerTickEvent.Post event) {
		// Cheap early exit while no match has participants.
		if (PLAYER_MATCH.isEmpty() || !(event.getEntity() instanceof ServerPlayer player)) {
			return;
		}
		Match match = matchOf(player.getUUID());
		if (match == null) {
			return;
		}
		ServerLevel level = player.serverLevel();
		long gameTime = level.getGameTime();
		// The first participant to tick drives the match for this game tick.
		if (match.lastTickedGameTime != gameTime) {
			match.lastTickedGameTime = gameTime;
			tickMatch(match, player.server, gameTime);
			// tickMatch can tear the match down, which clears this player's PLAYER_MATCH entry, so
			// the per-player step must not run on the dead match.
			if (matchOf(player.getUUID()) != match) {
				return; // the match ended while ticking it; this player has left it
			}
		}
		switch (match.state) {
			case COUNTDOWN -> tickCountdownPlayer(match, player);
			case LIVE -> tickLivePlayer(match, player, gameTime);
			default -> {
				// No per-player behaviour in the other states.
			}
		}
	}

	private static void tickMatch(Match match, MinecraftServer server, long now) {
		switch (match.state) {
			case COUNTDOWN -> {
				if (checkForEnd(match, server)) {
					return;
				}
				if (now >= match.countdownEndTick) {
					goLive(match, server, now);
					return;
				}
				// Whole seconds rounded up, so the bar never reads 0 while ticks remain: 41 ticks
				// left shows 3, 40 shows 2, 1 shows 1.
				long secondsLeft = (match.countdownEndTick - now + 19) / 20;
				match.bar.setName(Component.translatableWithFallback(
						"ulicraftmod.pvparena.bar_countdown",
						"%s - starting in %s",
						match.arena.name, secondsLeft));
				// A zero-length countdown would divide by zero, so it shows a full bar; otherwise
				// 30 of 100 ticks left gives 0.3.
				match.bar.setProgress(match.mode.countdownTicks() == 0 ? 1F
						: (float) (match.countdownEndTick - now) / match.mode.countdownTicks());
			}
			case LIVE -> {
				refreshBar(match, now);
				match.behaviour().onTick(match);
				checkForEnd(match, server);
			}
			case RESOLVING -> {
				if (now >= match.resolveEndTick) {
					tearDown(match, server, true);
				}
			}
			default -> {
			}
		}
	}

	private static void goLive(Match match, MinecraftServer server, long now) {
		match.state = Match.State.LIVE;
		match.startGameTime = now;
		match.bar.setColor(BossEvent.BossBarColor.GREEN);
		refreshBar(match, now);
		match.behaviour().onStart(match);
	}

	/**
	 * Updates the boss bar from the behaviour.
	 * <p>
	 * An empty title falls back to the arena name, and when the behaviour reports
	 * no progress in a mode with a time limit, the bar drains as the clock runs out.
	 */
	private static void refreshBar(Match match, long now) {
		Component title = match.behaviour().bossBarText(match);
		// Compared by identity with the shared empty contents, so only a title with no text and no
		// siblings falls back to the arena name.
		boolean empty = title.getSiblings().isEmpty() && title.getContents() == PlainTextContents.EMPTY;
		match.bar.setName(empty ? Component.literal(match.arena.name) : title);

		float progress = match.behaviour().bossBarProgress(match);
		int limit = match.mode.timeLimit();
		// A progress of zero or less counts as "none reported"; with a 1200-tick limit and 300
		// ticks elapsed the bar shows 0.75, and it stays at 0 once the limit has passed.
		if (progress <= 0F && limit > 0) {
			long elapsed = now - match.startGameTime;
			progress = Math.max(0F, 1F - (float) elapsed / limit);
		}
		match.bar.setProgress(progress);
	}

	/** During the countdown, keep everyone pinned to their spawn. */
	private static void tickCountdownPlayer(Match match, ServerPlayer player) {
		Match.Participant participant = match.participant(player.getUUID());
		if (participant == null) {
			return;
		}
		// A squared slack of 1 lets a participant move up to one block from the spawn before being
		// pulled back.
		boolean drifted = player.position().distanceToSqr(participant.spawnPos) > FREEZE_SLACK_SQR;
		// Leaving the arena in any way, including another dimension, also returns the player to
		// the spawn.
		boolean strayed = !match.arena.containsPos(player.level().dimension(), player.position());
		if (drifted || strayed) {
			returnToSpawn(match,player, participant);
		}
	}

	private static void tickLivePlayer(Match match, ServerPlayer player, long now) {
		Match.Participant participant = match.participant(player.getUUID());
		if (participant != null && participant.eliminated) {
			// A respawnAtTick of zero means no respawn is pending; only RESPAWN mode sets it, so
			// the other death modes leave the player eliminated.
			if (participant.respawnAtTick > 0L) {
				if (now >= participant.respawnAtTick) {
					respawn(match, player, participant);
				} else {
					player.displayClientMessage(Component.translatableWithFallback(
							"ulicraftmod.pvparena.respawning",
                            "Respawning in %s...",
                            (participant.respawnAtTick - now + 19) / 20), true);
                }
            }
            // Eliminated participants skip containment and the timer.
            return;
        }
        enforceContainment(match, player);
        player.displayClientMessage(Component.translatableWithFallback(
				"ulicraftmod.pvparena.timer", "%s",
				TimeUtil.format(now - match.startGameTime)), true);
    }

	/**
	 * Sends a participant who has left the arena cuboid back to their spawn.
	 * Spectators and eliminated participants are left alone.
	 */
	private static void enforceContainment(Match match, ServerPlayer player) {
		// Spectators, which includes participants waiting to respawn, may roam freely.
		if (player.isSpectator()) {
			return; 
		}
		if (match.arena.containsPos(player.level().dimension(), player.position())) {
			return;
		}
		Match.Participant participant = match.participant(player.getUUID());
		if (participant != null && !participant.eliminated) {
			if (returnToSpawn(match, player, participant)) {
				player.displayClientMessage(Component.translatableWithFallback(
						"ulicraftmod.pvparena.out_of_bounds",
						"Stay inside the arena"), true);
			}
		}
	}

	/** Puts the participant back on their last resolved spawn. */
	private static boolean returnToSpawn(Match match, ServerPlayer player,
										 Match.Participant participant) {
		ServerLevel level = match.arena.dimension == null ? null : player.server.getLevel(match.arena.dimension);
		if (level == null) {
			return false;
		}
		teleport(player, level, participant.spawnPos, participant.spawnYaw);
		return true;
	}

	private static void teleport(ServerPlayer player, ServerLevel level, Vec3 pos, float yaw) {
		player.teleportTo(level, pos.x, pos.y, pos.z, yaw, 0F);
		player.setDeltaMovement(Vec3.ZERO);
		// Zeroed velocity is pushed to the client, and the reset fall distance keeps the teleport
		// from causing fall damage.
		player.hurtMarked = true;
		player.fallDistance = 0F;
	}

	// === Combat events ========================================================

	@SubscribeEvent
	public static void onLethalDamage(LivingDamageEvent.Pre event) {
		if (PLAYER_MATCH.isEmpty() || !(event.getEntity() instanceof ServerPlayer player)) {
			return;
		}
		Match match = matchOf(player.getUUID());
		if (match == null || match.state != Match.State.LIVE) {
			return;
		}
		Match.Participant participant = match.participant(player.getUUID());
		if (participant == null || participant.eliminated) {
			return;
		}
		// Only a hit that would bring health to zero or below is turned into an elimination;
		// anything smaller goes through unchanged.
		if (event.getNewDamage() < player.getHealth()) {
			return; // not lethal
		}

		// Cancel the death entirely: the participant is eliminated instead of dying.
		event.setNewDamage(0F);
		// Full health and no fire, so the eliminated player does not burn on or die afterwards.
		player.setHealth(player.getMaxHealth());
		player.clearFire();
		player.setRemainingFireTicks(0);

		attributeKill(match, player, participant, event.getSource());
		onEliminated(match, player, participant);
	}

	/**
	 * Credits the kill and assigns the blame.
	 * <p>
	 * Only a kill by another participant scores. Suicides and deaths from anything
	 * that is not a participating player count as plain deaths.
	 */
	private static void attributeKill(Match match, ServerPlayer victim,
									  Match.Participant victimState, DamageSource source) {
		victimState.deaths++;
		// Self-damage and non-player sources leave killerState null, which counts as a plain
		// death.
		ServerPlayer killer = source.getEntity() instanceof ServerPlayer attacker ? attacker : null;
		Match.Participant killerState = killer == null || killer.getUUID().equals(victim.getUUID())
				? null : match.participant(killer.getUUID());
		boolean firstBlood = false;
		if (killerState == null) {
			killer = null; // a player attacker who is not a participant is not a kill
		} else {
			// Read before the increment, so only the very first scoring kill of the match is first
			// blood.
			firstBlood = totalKills(match) == 0;
			killerState.kills++;
			// A kill may have decided the match.
			match.endCheckRequested = true;
		}

		produce(match, new KillEvent(eventLevel(match), PvpArenaConstants.GAME, match.arena.name,
				killer == null ? null : GameEvent.Actor.of(killer),
				GameEvent.Actor.of(victim), firstBlood));
		announce(match, match.server, killer == null
				? Component.translatableWithFallback(
						"ulicraftmod.pvparena.player_died",
                    "%s died", victim.getGameProfile().getName())
				: Component.translatableWithFallback(
						"ulicraftmod.pvparena.player_killed",
                    "%s was killed by %s", victim.getGameProfile().getName(),
                    killer.getGameProfile().getName()));
        match.behaviour().onKill(match, killer, victim);
    }

	/** Applies the death rule of the mode to an eliminated participant. */
	private static void onEliminated(Match match, ServerPlayer player, Match.Participant state) {
		state.eliminated = true;
		state.respawnAtTick = 0L;
		// The behaviour hears of the loss before the death rule changes the game mode or position.
		match.behaviour().onParticipantOut(match, player);
		switch (match.mode.deathMode()) {
			case RESPAWN -> {
				player.setGameMode(GameType.SPECTATOR);
				// At least one tick later, and always non-zero, so the zero-means-none rule above
				// holds.
				state.respawnAtTick = match.gameTime() + Math.max(1, match.mode.respawnDelay());
			}
			case SPECTATE -> {
				player.setGameMode(GameType.SPECTATOR);
				player.sendSystemMessage(Component.translatableWithFallback(
						"ulicraftmod.pvparena.eliminated",
                    "You are out - watch the rest of the match").withStyle(ChatFormatting.RED));
            }
			case LOBBY -> {
				// Gear comes back and the player goes to the lobby, but stays on the roster until
				// the match ends.
				restoreAndSendToLobby(match, player);
				player.sendSystemMessage(Component.translatableWithFallback(
						"ulicraftmod.pvparena.eliminated_lobby",
                    "You are out - back to the lobby").withStyle(ChatFormatting.RED));
            }
			case ELIMINATE -> player.sendSystemMessage(Component.translatableWithFallback(
					"ulicraftmod.pvparena.eliminated",
                "You are out - watch the rest of the match").withStyle(ChatFormatting.RED));
			default -> {
			}
		}
		// The behaviour decides whether this elimination can end the match.
		if (match.behaviour().onEliminated(match, player)) {
			match.endCheckRequested = true;
		}
	}

	private static void respawn(Match match, ServerPlayer player, Match.Participant state) {
		ServerLevel level = match.arena.dimension == null ? null : match.server.getLevel(match.arena.dimension);
		if (level == null) {
			return;
		}
		state.eliminated = false;
		state.respawnAtTick = 0L;
		Kit kit = chooseKit(ArenaData.get(level), match.arena, player);
		if (kit != null) {
			kit.apply(player);
		}
		player.setHealth(player.getMaxHealth());
		player.getFoodData().setFoodLevel(20);
		player.getFoodData().setSaturation(5.0F);
		spawn(match, player, level);
		player.setGameMode(match.mode.playerGameMode());
	}

	/**
	 * Handles deaths the lethal-damage hook did not intercept: the player leaves
	 * the match and their gear is restored.
	 */
	@SubscribeEvent
	public static void onDeath(LivingDeathEvent event) {
		if (PLAYER_MATCH.isEmpty() || !(event.getEntity() instanceof ServerPlayer player)) {
			return;
		}
		Match match = matchOf(player.getUUID());
		if (match == null) {
			return;
		}
		// Unlike the lethal-damage hook this runs in any state, and the player leaves the match
		// for good with their gear restored.
		match.behaviour().onParticipantOut(match, player);
		match.remove(player.getUUID());
		PLAYER_MATCH.remove(player.getUUID());
		match.bar.removePlayer(player);
		TeamManager.leave(player);
		PendingRestore.restore(player);
		announce(match, player.server, Component.translatableWithFallback(
				"ulicraftmod.pvparena.player_died",
            "%s died", player.getGameProfile().getName()));
		settleAfterLoss(match, player.server);
	}

	// === Ending ===============================================================

	/**
	 * Asks the behaviour whether the match has a result.
	 *
	 * @return whether the match reached one
	 */
	private static boolean checkForEnd(Match match, MinecraftServer server) {
		// The time limit only counts while LIVE; in the countdown only an explicit request
		// triggers a check.
		boolean timeUp = match.state == Match.State.LIVE && match.timeExpired();
		if (!match.endCheckRequested && !timeUp) {
			return false;
		}
		// Cleared before asking the behaviour, so one request leads to one check.
		match.endCheckRequested = false;

		Optional<ModeBehaviour.Result> result = match.behaviour().checkEnd(match);
		// Running out of time without a result from the behaviour ends in a draw.
		if (result.isEmpty() && timeUp) {
			result = Optional.of(ModeBehaviour.Result.DRAW);
		}
		result.ifPresent(outcome -> resolve(match, server, outcome));
		return result.isPresent();
	}

	/** Re-checks the end once the roster has changed and tears down at the last one. */
	private static void settleAfterLoss(Match match, MinecraftServer server) {
		// When the last participant is gone there is nobody to restore, so teardown skips the
		// hand-back.
		if (match.size() == 0) {
			tearDown(match, server, false);
			return;
		}
		// A resolving match already has its result; losses then only matter to the size check
		// above.
		if (match.state == Match.State.RESOLVING) {
			return;
		}
		match.endCheckRequested = true;
		checkForEnd(match, server);
	}

	/**
	 * Moves a match to its resolution: the result is announced and reported, and
	 * the match is torn down at once when the mode has no resolve delay.
	 */
	public static void resolve(Match match, MinecraftServer server, ModeBehaviour.Result result) {
		// Resolving twice is a no-op, so the result is announced and reported once.
		if (match.state == Match.State.RESOLVING) {
			return;
		}
		match.state = Match.State.RESOLVING;
		match.result = result;
		// Teardown happens on the first match tick at or after this game time.
		match.resolveEndTick = server.overworld().getGameTime() + match.mode.resolveDelayTicks();
		match.bar.setColor(BossEvent.BossBarColor.WHITE);
		Countdown.cancel(match); // a dying match must not keep a countdown running

		announceResult(match, server, result);
		produce(match, matchEnd(match, result));
		victoryLap(match, server, result);
		// Without a delay the match never ticks in RESOLVING; it is torn down here.
		if (match.mode.resolveDelayTicks() <= 0) {
			tearDown(match, server, true);
		}
	}

	/**
	 * Summarises how the match ended: every participant, the winners, the winning
	 * team and the winners who never died.
	 */
	private static MatchEndEvent matchEnd(Match match, ModeBehaviour.Result result) {
		List<GameEvent.Actor> participants = new ArrayList<>(match.size());
		List<GameEvent.Actor> winners = new ArrayList<>();
		Set<UUID> flawless = new HashSet<>();
		String winningTeam = null;
		for (Map.Entry<UUID, Match.Participant> entry : match.participants().entrySet()) {
			UUID uuid = entry.getKey();
			GameEvent.Actor actor = actorOf(match, uuid);
			participants.add(actor);
			// A draw has no winners, so nobody is flawless and there is no winning team.
			if (result.isDraw() || !result.winners().contains(uuid)) {
				continue;
			}
			winners.add(actor);
			if (entry.getValue().deaths == 0) {
				flawless.add(uuid);
			}
			if (entry.getValue().team != null) {
				// With several winners the last one with a team sets the winning team.
				winningTeam = entry.getValue().team.getSerializedName();
			}
		}

		// Clamped so a negative difference is reported as zero.
		long duration = Math.max(0L, match.gameTime() - match.startGameTime);
		MatchEndEvent event = new MatchEndEvent(eventLevel(match), PvpArenaConstants.GAME, match.arena.name,
				match.mode.type().getSerializedName(), participants, winners, winningTeam,
				result.isDraw(), duration, match.behaviour().scores(match), flawless);
		event.headToHead = match.behaviour().requeueWinner();
		return event;
	}

	/** Builds an actor for a participant; offline ones get an empty name. */
	private static GameEvent.Actor actorOf(Match match, UUID uuid) {
		ServerPlayer player = match.online(uuid);
		// Offline participants still appear in the event, with an empty name.
		return player == null ? new GameEvent.Actor(uuid, "") : GameEvent.Actor.of(player);
	}

	/** Records an objective a participant scored in the match. */
	public static void produceObjective(Match match, ServerPlayer actor, String type,
										int value, @Nullable Team team) {
		produce(match, new ObjectiveEvent(eventLevel(match), PvpArenaConstants.GAME, match.arena.name,
				GameEvent.Actor.of(actor), type, value,
				team == null ? null : team.getSerializedName()));
	}

	private static int totalKills(Match match) {
		int total = 0;
		for (Match.Participant participant : match.participants().values()) {
			total += participant.kills;
		}
		return total;
	}

	private static void produce(Match match, GameEvent event) {
		event.area = match.arena.region;
		GameEvents.enqueue(event);
	}

	/** The arena's level for events, or the overworld when it is not available. */
	private static ServerLevel eventLevel(Match match) {
		ServerLevel level = match.arena.dimension == null ? null
				: match.server.getLevel(match.arena.dimension);
		return level == null ? match.server.overworld() : level;
	}

	private static void announceResult(Match match, MinecraftServer server, ModeBehaviour.Result result) {
		announce(match, server, result.isDraw()
				? Component.translatableWithFallback(
						"ulicraftmod.pvparena.match_draw",
                    "The match on %s is a draw", match.arena.name).withStyle(ChatFormatting.GOLD)
				: Component.translatableWithFallback(
                    "ulicraftmod.pvparena.match_won", "%s wins on %s", winnerNames(match, result), match.arena.name)
				.withStyle(ChatFormatting.GOLD));

		match.participants().keySet().forEach(uuid -> {
			ServerPlayer player = server.getPlayerList().getPlayer(uuid);
			if (player == null) {
				return;
			}
			if (result.isDraw()) {
				player.sendSystemMessage(Component.translatableWithFallback(
						"ulicraftmod.pvparena.you_drew",
                    "A draw"));
            } else if (result.winners().contains(uuid)) {
				player.sendSystemMessage(Component.translatableWithFallback(
						"ulicraftmod.pvparena.you_won",
                    "You won!").withStyle(ChatFormatting.GREEN));
            } else {
				player.sendSystemMessage(Component.translatableWithFallback(
						"ulicraftmod.pvparena.you_lost",
                    "You lost").withStyle(ChatFormatting.RED));
            }
        });
    }

	private static String winnerNames(Match match, ModeBehaviour.Result result) {
		List<String> names = new ArrayList<>();
		for (UUID uuid : result.winners()) {
			ServerPlayer player = match.online(uuid);
			// Offline winners are named by their UUID.
			names.add(player == null ? uuid.toString() : player.getGameProfile().getName());
		}
		return String.join(", ", names);
	}

	/**
	 * In spectate mode with a resolve delay, sends every loser as a spectator to
	 * the first online winner.
	 */
	private static void victoryLap(Match match, MinecraftServer server, ModeBehaviour.Result result) {
		// Only spectate mode with a resolve delay and a real winner gets the lap.
		if (match.mode.resolveDelayTicks() <= 0 || match.mode.deathMode() != DeathMode.SPECTATE
				|| result.isDraw()) {
			return;
		}
		ServerPlayer winner = result.winners().stream().map(match::online)
				.filter(Objects::nonNull).findFirst().orElse(null);
		if (winner == null) {
			return;
		}
		ServerLevel level = winner.serverLevel();
		match.participants().keySet().forEach(uuid -> {
			if (result.winners().contains(uuid)) {
				return;
			}
			ServerPlayer loser = server.getPlayerList().getPlayer(uuid);
			if (loser != null) {
				loser.setGameMode(GameType.SPECTATOR);
				// Losers are moved to the winner's level and position, facing the same way.
				teleport(loser, level, winner.position(), winner.getYRot());
			}
		});
	}

	// === Teardown =============================================================

	/**
	 * Removes the match, optionally hands every gear back, and starts the next
	 * match when players are waiting.
	 */
	private static void tearDown(Match match, MinecraftServer server, boolean restore) {
		// Identity check: a second teardown, or a stale match whose arena already hosts a new one,
		// does nothing.
		if (ACTIVE.get(match.arena.name) != match) {
			return; // already torn down
		}
		Countdown.cancel(match);
		match.behaviour().onEnd(match);
		// Snapshot the uuids before walking them.
		List<UUID> all = new ArrayList<>(match.participants().keySet());
		for (UUID uuid : all) {
			ServerPlayer player = server.getPlayerList().getPlayer(uuid);
			if (player != null && restore) {
				restoreAndSendToLobby(match, player);
			} else if (player != null) {
				match.bar.removePlayer(player);
			}
			// Removed after the player's trip to the lobby, so the mapping lasts until the gear
			// has been handed back.
			PLAYER_MATCH.remove(uuid);
		}
		TeamManager.teardown(match);
		match.bar.removeAllPlayers();
		match.bar.setVisible(false);
		// Removed before requeueWinners and tryStart, since tryStart returns at once while the
		// arena still has a match.
		ACTIVE.remove(match.arena.name);
		// Winners are requeued first so they sit at the head of the queue when the next match is
		// filled.
		requeueWinners(match, server);
		// The players who were waiting for this arena should not have to ask again.
		ArenaData data = ArenaData.get(server.overworld());
		Arena arena = data.arena(match.arena.name);
		if (arena != null && !onlineQueue(server, arena.name).isEmpty()) {
			tryStart(server, arena, data, false);
		}
	}

	/**
	 * Puts the winners of a head-to-head mode back at the front of the queue, so
	 * the next round starts with them.
	 */
	private static void requeueWinners(Match match, MinecraftServer server) {
		if (match.result == null || match.result.isDraw() || !match.behaviour().requeueWinner()) {
			return;
		}
		for (UUID uuid : match.result.winners()) {
			ServerPlayer player = server.getPlayerList().getPlayer(uuid);
			// Offline winners and winners who already queued or joined elsewhere are skipped.
			if (player == null || isQueued(uuid) || isInMatch(uuid)) {
				continue;
			}
			enqueueFront(server, match.arena.name, uuid);
			player.sendSystemMessage(Component.translatableWithFallback(
					"ulicraftmod.pvparena.requeued",
					"You hold %s - queued for the next round", match.arena.name)
					.withStyle(ChatFormatting.GREEN));
		}
	}

	private static void restoreAndSendToLobby(Match match, ServerPlayer player) {
		match.bar.removePlayer(player);
		PendingRestore.restore(player);
		Arena.Lobby lobby = match.arena.lobby;
		if (lobby == null) {
			return;
		}
		ServerLevel level = player.server.getLevel(lobby.dimension());
		if (level != null) {
			teleport(player, level, lobby.pos(), lobby.yaw());
		}
	}

	/** Removes one participant mid-match, handing their gear back when asked to. */
	private static void dropParticipant(Match match, ServerPlayer player, boolean restore) {
		match.behaviour().onParticipantOut(match, player);
		match.remove(player.getUUID());
		TeamManager.leave(player);
		if (restore) {
			restoreAndSendToLobby(match, player);
		} else {
			match.bar.removePlayer(player);
		}
		PLAYER_MATCH.remove(player.getUUID()); // after the trip to the lobby, as in tearDown
	}

	// === Damage filtering =====================================================

	/**
	 * Keeps damage inside matches: participants cannot hit players outside their
	 * match, take no damage outside live play or while eliminated, are protected
	 * right after spawning, and can only be hit by players of their own match.
	 */
	@SubscribeEvent
	public static void onIncomingDamage(LivingIncomingDamageEvent event) {
		if (PLAYER_MATCH.isEmpty()) {
			return;
		}
		ServerPlayer attacker = event.getSource().getEntity() instanceof ServerPlayer serverAttacker ? serverAttacker : null;
		Match attackerMatch = attacker == null ? null : matchOf(attacker.getUUID());

		if (event.getEntity() instanceof ServerPlayer target) {
			Match match = matchOf(target.getUUID());
			if (match == null) {
				if (attackerMatch != null) {
					// Participants cannot damage players outside any match.
					event.setCanceled(true); // participants cannot hit outsiders
				}
				return;
			}
			Match.Participant state = match.participant(target.getUUID());
			if (state == null) {
				return;
			}
			// Outside LIVE, and while eliminated, every hit is cancelled, environmental damage
			// included.
			if (match.state != Match.State.LIVE || state.eliminated) {
				event.setCanceled(true);
				return;
			}
			long gameTime = target.serverLevel().getGameTime();
			// Immunity lasts until spawnImmunityUntil or until this participant attacks someone,
			// whichever comes first.
			if (!state.attackedSinceSpawn && gameTime < state.spawnImmunityUntil) {
				event.setCanceled(true); // spawn protection, ended by attacking
				return;
			}
			if (attacker == null) {
				return; // environmental damage is none of the arena's business
			}
			// Cancels hits from players outside the match and from other matches.
			if (attackerMatch != match) {
				event.setCanceled(true);
				return;
			}
			if (!match.mode.friendlyFire() && match.sameTeam(attacker.getUUID(), target.getUUID())) {
				event.setCanceled(true);
				return;
			}
			Match.Participant attackerState = match.participant(attacker.getUUID());
			// An eliminated attacker is cancelled before its flag is touched, so its own spawn
			// immunity is not consumed.
			if (attackerState != null && attackerState.eliminated) {
				event.setCanceled(true); // eliminated participants do not fight
				return;
			}
			if (attackerState != null) {
				attackerState.attackedSinceSpawn = true;
			}
			return;
		}
	}

	/** Changing dimension mid-match is checked against the arena's bounds. */
	@SubscribeEvent
	public static void onChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
		if (PLAYER_MATCH.isEmpty() || !(event.getEntity() instanceof ServerPlayer player)) {
			return;
		}
		Match match = matchOf(player.getUUID());
		if (match == null || match.state == Match.State.RESOLVING) {
			return;
		}
		enforceContainment(match, player);
	}

	// === Disconnects ==========================================================

	@SubscribeEvent
	public static void onLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
		if (!(event.getEntity() instanceof ServerPlayer player)) {
			return;
		}
		// Runs for every player that logs out, queued or not.
		dequeue(player.getUUID());
		Match match = matchOf(player.getUUID());
		if (match == null) {
			return;
		}
		// The gear is not handed back here; join refuses the player while PendingRestore still
		// holds it.
		dropParticipant(match, player, false);
		announce(match, player.server, Component.translatableWithFallback(
				"ulicraftmod.pvparena.player_left",
                "%s left the match", player.getGameProfile().getName()));
		settleAfterLoss(match, player.server);
	}

	// === Server lifecycle =====================================================

	@SubscribeEvent
	public static void onServerStopped(ServerStoppedEvent event) {
		// Only the in-memory state is dropped; nothing is restored or announced.
		ACTIVE.clear();
		QUEUES.clear();
		PLAYER_MATCH.clear();
		PLAYER_QUEUE.clear();
	}

	// === Queue internals ======================================================

	private static void enqueue(MinecraftServer server, String arena, UUID uuid) {
		QUEUES.computeIfAbsent(arena, key -> new ArrayList<>()).add(uuid);
		PLAYER_QUEUE.put(uuid, arena);
		announceFilling(server, arena);
	}

	/** Queues a winner at the head, ahead of anyone who joined in the meantime. */
	private static void enqueueFront(MinecraftServer server, String arena, UUID uuid) {
		// Index 0 puts the winner ahead of everyone who queued while the match ran.
		QUEUES.computeIfAbsent(arena, key -> new ArrayList<>()).add(0, uuid);
		PLAYER_QUEUE.put(uuid, arena);
		announceFilling(server, arena);
	}

	/** Announces the queue when it goes from empty to one player. */
	private static void announceFilling(MinecraftServer server, String arena) {
		// Only the first player in an empty queue triggers the invite; later joins stay quiet.
		if (queued(arena) != 1) {
			return;
		}
		Arena entry = ArenaData.get(server.overworld()).arena(arena);
		if (entry == null) {
			return;
		}
		Optional<ArenaMode> mode = entry.resolveMode(server.registryAccess());
		if (mode.isEmpty()) {
			return;
		}
		Invites.announce(server, PvpArenaConstants.GAME, arena, describe(entry, mode.get()),
				"/pvparena join " + arena, 1, mode.get().minPlayers());
	}

	/** The mode name, followed by the allowed kits when the arena restricts them. */
	private static String describe(Arena arena, ArenaMode mode) {
		String detail = mode.type().getSerializedName();
		return arena.allowedKits.isEmpty() ? detail : detail + " - kit: " + String.join(", ", arena.allowedKits);
	}

	/** Asks the whole server whether anyone wants to join {@code arena}. */
	public static boolean announceQueue(MinecraftServer server, String arena) {
		Arena entry = ArenaData.get(server.overworld()).arena(arena);
		if (entry == null) {
			return false;
		}
		Optional<ArenaMode> mode = entry.resolveMode(server.registryAccess());
		if (mode.isEmpty()) {
			return false;
		}
		return Invites.announce(server, PvpArenaConstants.GAME, arena, describe(entry, mode.get()),
				"/pvparena join " + arena, queued(arena), mode.get().minPlayers());
	}

	private static void dequeue(UUID uuid) {
		String arena = PLAYER_QUEUE.remove(uuid);
		if (arena == null) {
			return;
		}
		List<UUID> queue = QUEUES.get(arena);
		if (queue != null) {
			queue.remove(uuid);
			// An empty queue is removed, so QUEUES only holds arenas with someone waiting.
			if (queue.isEmpty()) {
				QUEUES.remove(arena);
			}
		}
	}

	/** Drops offline players from the queue on the way and returns who is left. */
	private static List<ServerPlayer> onlineQueue(MinecraftServer server, String arena) {
		List<ServerPlayer> players = new ArrayList<>();
		// Iterates a copy because dequeue changes the underlying queue.
		for (UUID uuid : new ArrayList<>(QUEUES.getOrDefault(arena, List.of()))) {
			ServerPlayer player = server.getPlayerList().getPlayer(uuid);
			if (player == null) {
				dequeue(uuid);
				continue;
			}
			players.add(player);
		}
		return players;
	}

	public static void announce(Match match, MinecraftServer server, Component message) {
		match.participants().keySet().forEach(uuid -> {
			ServerPlayer player = server.getPlayerList().getPlayer(uuid);
			if (player != null) {
				player.sendSystemMessage(message);
			}
        });
    }
}
