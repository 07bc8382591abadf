package com.vallaren.ulicraftmod.uligames;

import com.vallaren.ulicraftmod.contest.Contests;
import com.vallaren.ulicraftmod.infrastructure.config.MConfigs;
import com.vallaren.ulicraftmod.parkour.RunManager;
import com.vallaren.ulicraftmod.pvparena.MatchManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;

import org.jetbrains.annotations.Nullable;

/**
 * The announcement channel for games forming. Lines are throttled per {@code game/scope} by
 * {@link #cooldownTicks}, and only reach players who are free to join and have invites on.
 */
@EventBusSubscriber(modid = "ulicraftmod")
public final class Invites {
	private static final int TICKS_PER_SECOND = 20;
	/**
	 * 120 seconds is 2400 ticks at 20 ticks per second.
	 */
	private static final int DEFAULT_COOLDOWN_SECONDS = 120;

	/** An invite a player can accept until {@code expiresAt}. */
	public record Pending(String game, String scope, String joinCommand, long expiresAt) {}

	/**
	 * Keyed by ScoreData.scopeKey(game, scope); the value is the overworld game time of the last
	 * line delivered.
	 */
	private static final Map<String, Long> LAST_ANNOUNCED = new HashMap<>();
	/**
	 * One invite per player; a newer invite replaces the older one.
	 */
	private static final Map<UUID, Pending> PENDING = new HashMap<>();

	private Invites() {}

	/**
	 * Silent once {@code waiting} reaches {@code needed}, and silent within the cooldown of the
	 * last line for the same game and scope.
	 *
	 * @return whether a line was sent
	 */
	public static boolean announce(MinecraftServer server, String game, String scope, String joinCommand, int waiting, int needed) {
		return announce(server, game, scope, null, joinCommand, waiting, needed);
	}

	/**
	 * Sends to {@link #audience}.
	 *
	 * @param detail shown in the join button's hover text, or null
	 */
	public static boolean announce(MinecraftServer server, String game, String scope, @Nullable String detail,
		String joinCommand, int waiting, int needed) {
		return announceTo(server, audience(server), game, scope, detail, joinCommand, waiting, needed);
	}

	/** As {@link #announce}, to a given list of recipients. */
	public static boolean announceTo(MinecraftServer server, List<ServerPlayer> recipients, String game,
		String scope, @Nullable String detail, String joinCommand, int waiting, int needed) {
		// Nothing to ask for once enough are waiting.
		if (waiting >= needed) return false;
		// The invite stays live for one cooldown. With the default 120 s, a line at tick 1000
		// expires at tick 3400.
		long now = server.overworld().getGameTime();
		return deliver(server, recipients, game, scope, line(scope, detail, joinCommand, waiting, needed),
			new Pending(game, scope, joinCommand, now + cooldownTicks()));
	}

	/** A ready-made line with no pending invite attached, sent to {@link #audience}. */
	public static boolean announceOpen(MinecraftServer server, String game, String scope, Component line) {
		return announceOpenTo(server, audience(server), game, scope, line);
	}

	/** As {@link #announceOpen}, to a given list of recipients. */
	public static boolean announceOpenTo(MinecraftServer server, List<ServerPlayer> recipients, String game,
		String scope, Component line) {
		return deliver(server, recipients, game, scope, line, null);
	}

	private static boolean deliver(MinecraftServer server, List<ServerPlayer> recipients, String game,
		String scope, Component line, @Nullable Pending accept) {
		long now = server.overworld().getGameTime();
		String key = ScoreData.scopeKey(game, scope);
		Long last = LAST_ANNOUNCED.get(key);
		// The check uses <=, so a line exactly one cooldown later is still suppressed. With 2400
		// ticks and the last line at 1000, the next can go out at 3401.
		if (last != null && now - last <= cooldownTicks()) return false;
		// Checked before stamping, so an empty audience does not start the cooldown.
		if (recipients.isEmpty()) return false;
		LAST_ANNOUNCED.put(key, now);
		// Only lines with a join command are remembered per recipient.
		if (accept != null) for (ServerPlayer player : recipients) PENDING.put(player.getUUID(), accept);
		Broadcast.of(Audience.PARTICIPANTS).to(recipients)
			.text(Channels.CHAT, line)
			.toast(Toasts.INVITE).sound(SoundEvents.NOTE_BLOCK_BELL)
			.send();
		return true;
	}

	private static Component line(String scope, @Nullable String detail, String joinCommand, int waiting, int needed) {
		// needed - waiting is at least 1, because announceTo returns early when waiting >= needed.
		Component hover = detail == null || detail.isEmpty()
			? Component.translatableWithFallback("ulicraftmod.uligames.invite_hover_plain", "Needs %s more", needed - waiting)
			: Component.translatableWithFallback("ulicraftmod.uligames.invite_hover", "%s - needs %s more",
				detail, needed - waiting);
		Component join = button("ulicraftmod.uligames.invite_join", "[ JOIN ]", joinCommand, hover);
		return Component.translatableWithFallback("ulicraftmod.uligames.invite",
			"%s is filling - %s/%s waiting  %s", scope, waiting, needed, join);
	}

	/** A green, bold button that runs {@code command} as the clicking player. */
	public static Component button(String key, String english, String command, @Nullable Component hover) {
		// With a null hover the button has no tooltip.
		HoverEvent tooltip = hover == null ? null : new HoverEvent(HoverEvent.Action.SHOW_TEXT, hover);
		return Component.translatableWithFallback(key, english).withStyle(style -> style
			.withColor(ChatFormatting.GREEN)
			.withBold(true)
			.withClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, command))
			.withHoverEvent(tooltip));
	}

	/** Every online player for whom {@link #wants} holds. */
	public static List<ServerPlayer> audience(MinecraftServer server) {
		List<ServerPlayer> recipients = new ArrayList<>();
		for (ServerPlayer player : server.getPlayerList().getPlayers())
			if (wants(player)) recipients.add(player);
		return recipients;
	}

	/** Whether the player is free to join a game and has invites turned on. */
	public static boolean wants(ServerPlayer player) {
		UUID uuid = player.getUUID();
		// A player engaged in any of these is not waiting for a game to form - they are already
		// in one - so a "needs N more" line reaching them is a nag and adds nothing.
		return !MatchManager.isInMatch(uuid) && !RunManager.isRunning(uuid) && !MatchManager.isQueued(uuid)
			&& !Contests.isParticipating(player.server, uuid)
			&& notifyEnabled(player);
	}

	public static boolean notifyEnabled(ServerPlayer player) {
		return ScoreData.get(player.server).notifyEnabled(player.getUUID());
	}

	public static void setNotify(ServerPlayer player, boolean enabled) {
		ScoreData.get(player.server).setNotify(player.getUUID(), enabled);
	}

	@Nullable
	public static Pending pending(UUID player) {
		// Returns the invite even after it has expired; live() checks the expiry.
		return PENDING.get(player);
	}

	/** The pending invite, only while it has not expired. */
	@Nullable
	public static Pending live(ServerPlayer player) {
		Pending pending = PENDING.get(player.getUUID());
		// Inclusive: the invite is still live at exactly expiresAt.
		return pending != null && player.serverLevel().getGameTime() <= pending.expiresAt() ? pending : null;
	}

	public static int cooldownTicks() {
		// null before the config loads.
		int seconds = MConfigs.server() == null ? DEFAULT_COOLDOWN_SECONDS : MConfigs.server().uligames.inviteCooldownSeconds.get();
		return seconds * TICKS_PER_SECOND;
	}

	@SubscribeEvent
	public static void onLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
		// Only the pending invite is dropped. The per-scope cooldown is unaffected by logouts.
		PENDING.remove(event.getEntity().getUUID());
	}

	@SubscribeEvent
	public static void onServerStopped(ServerStoppedEvent event) {
		clear();
	}

	/** Records an invite for one player directly. */
	public static void offer(ServerPlayer player, Pending pending) {
		// Skips the cooldown, the audience filter and any message.
		PENDING.put(player.getUUID(), pending);
	}

	public static void clear() {
		LAST_ANNOUNCED.clear();
		PENDING.clear();
	}
}
