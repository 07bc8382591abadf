/*
 * Registers the /uligames command tree on NeoForge's RegisterCommandsEvent and carries out each
 * branch. Suggestion providers and executors read the level's ScoreData (records, rewards, boards,
 * careers) and the Trigger and BoardLayout values, then hand the work to ScoreData, Seasons,
 * Invites, Countdown, Broadcast, MatchManager, PanelScreens or the leaderboard block entity, and
 * reply through sendSuccess or sendFailure. Most executors return 0 when they refuse or have
 * nothing to do, and 1 or a count otherwise. Optional trailing arguments are read by word,
 * optionalInt and optionalLong, which turn Brigadier's IllegalArgumentException for an absent
 * argument into null or a fallback; orStar puts a literal * beside a word argument, and starred
 * turns that missing argument back into "*". Panel screens go to the client as custom payloads,
 * and only when its connection has the payload's channel.
 */
package com.vallaren.ulicraftmod.uligames;

import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.LongArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import com.vallaren.ulicraftmod.block.UligamesLeaderboardBlockEntity;
import com.vallaren.ulicraftmod.parkour.Course;
import com.vallaren.ulicraftmod.parkour.CourseData;
import com.vallaren.ulicraftmod.parkour.TimeUtil;
import com.vallaren.ulicraftmod.pvparena.MatchManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.function.Supplier;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.coordinates.BlockPosArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;

/**
 * Every {@code uligames} command in one place: rules ({@code bind}), rewards,
 * seasons, leaderboard blocks, announcements, messages, countdowns and the
 * panels that configure them.
 *
 * <p>{@code board at <pos>} edits the board block at that coordinate instead
 * of the one found by raycast.
 */
@EventBusSubscriber(modid = "ulicraftmod")
public class UligamesCommands {
	/** Stored reward ids, for suggestions. */
	private static final SuggestionProvider<CommandSourceStack> REWARD_IDS =
			(ctx, builder) -> SharedSuggestionProvider.suggest(
					new java.util.TreeSet<>(ScoreData.get(ctx.getSource().getLevel()).rewards.keySet()), builder);

	/** Payout policies, for suggestions. */
	private static final SuggestionProvider<CommandSourceStack> POLICIES =
			(ctx, builder) -> SharedSuggestionProvider.suggest(Policy.names(), builder);

	/** Games that have either records or a trigger, for suggestions. */
	private static final SuggestionProvider<CommandSourceStack> GAMES = (ctx, builder) -> {
		// The TreeSet sorts the names and drops duplicates, so a game that has both records and a
		// trigger is suggested once.
		var games = new java.util.TreeSet<String>(ScoreData.get(ctx.getSource().getLevel()).records.keySet());
		// Each trigger adds its game, so a game with no records yet can still be completed while
		// typing.
		java.util.Arrays.stream(Trigger.values()).map(Trigger::game).forEach(games::add);
		return SharedSuggestionProvider.suggest(games, builder);
	};

	/** Scopes of the game already being typed, plus the global {@code *}. */
	private static final SuggestionProvider<CommandSourceStack> SCOPES = (ctx, builder) -> {
		// The literal * is always offered, because the scope position also accepts the star that
		// orStar hangs beside the scope argument.
		var scopes = new java.util.TreeSet<String>();
		scopes.add("*");
		// word returns null when the game slot was filled by the * literal rather than the game
		// argument; then only * is suggested.
		String game = word(ctx, "game");
		if (game != null)
			scopes.addAll(ScoreData.get(ctx.getSource().getLevel()).records.getOrDefault(game, java.util.Map.of()).keySet());
		return SharedSuggestionProvider.suggest(scopes, builder);
	};

	/**
	 * {@link #SCOPES}, minus {@code *}, because a season belongs to one scope.
	 */
	private static final SuggestionProvider<CommandSourceStack> SEASON_SCOPES = (ctx, builder) -> {
		// With no game argument in the context the set stays empty and nothing is suggested.
		String game = word(ctx, "game");
		var scopes = new java.util.TreeSet<String>(game == null ? Set.of()
				: ScoreData.get(ctx.getSource().getLevel()).records.getOrDefault(game, java.util.Map.of()).keySet());
		return SharedSuggestionProvider.suggest(scopes, builder);
	};

	/** Games with either records or a trigger, plus the global {@code *}. */
	private static final SuggestionProvider<CommandSourceStack> BOARD_GAMES = (ctx, builder) -> {
		// Same union as GAMES, records first and then each trigger's game, sorted and without
		// duplicates.
		var games = new java.util.TreeSet<String>(ScoreData.get(ctx.getSource().getLevel()).records.keySet());
		java.util.Arrays.stream(Trigger.values()).map(Trigger::game).forEach(games::add);
		// * is added because boardTree hangs a literal * beside the game argument, so a board may
		// show every game.
		games.add("*");
		return SharedSuggestionProvider.suggest(games, builder);
	};

	/**
	 * The metrics a board can rank: for a concrete scope, the metric its board
	 * already keeps (or {@code time_ticks}); otherwise the counter suffixes.
	 */
	private static final SuggestionProvider<CommandSourceStack> BOARD_METRICS = (ctx, builder) -> {
		// A null game or scope means the * literal stood in that position, since word finds no
		// argument of that name.
		String game = word(ctx, "game");
		String scope = word(ctx, "scope");
		ScoreData data = ScoreData.get(ctx.getSource().getLevel());
		var metrics = new java.util.TreeSet<String>();
		// Any star in game or scope makes this a global column, which has no single scope board to
		// take its metric from.
		if (game == null || scope == null || "*".equals(scope)) {
			// Without a concrete scope only counters and points can be offered.
			metrics.addAll(counterSuffixes(data, game));
		}
		else {
			// A concrete scope keeps exactly one metric, so only that one is offered; a scope with
			// no board yet defaults to TIME_TICKS.
			Board board = data.board(game, scope);
			metrics.add(board == null ? Board.TIME_TICKS : board.metricId);
		}
		return SharedSuggestionProvider.suggest(metrics, builder);
	};

	/**
	 * The metrics that may sit in a global column of {@code game} (or of every
	 * game, given {@code null}): the counters player-data tracks, and points.
	 */
	public static Set<String> counterSuffixes(ScoreData data, @Nullable String game) {
		var suffixes = new java.util.TreeSet<String>();
		// Shared covers both a missing game (the * literal was typed) and an explicit "*" string.
		boolean shared = game == null || "*".equals(game);
		if (shared)
			suffixes.addAll(java.util.List.of(Career.POINTS, Career.WINS_TOTAL, Career.GAMES_PLAYED));
		// For game "pvparena" the prefix is "pvparena.", which selects that game's counters out of
		// every career.
		String prefix = shared ? null : game + ".";
		// Every stored career is scanned, so a counter appears as soon as any one player has it;
		// the TreeSet collapses the repeats.
		data.career.values().forEach(career -> career.counters.keySet().forEach(id -> {
			// A prefixed counter belongs to its game only, so a specific game's
			// column shows that game's counters and no other.
			if (prefix == null) {
				// Shared mode keeps only ids without a dot: "kills" is offered, "pvparena.kills"
				// is not.
				if (id.indexOf('.') < 0)
					suffixes.add(id);
			}
			else if (id.startsWith(prefix))
				suffixes.add(id.substring(prefix.length()));
		}));
		return suffixes;
	}

	/**
	 * Suggests each layout by its serialized name, the same string boardLayout later hands to
	 * BoardLayout.byName.
	 */
	private static final SuggestionProvider<CommandSourceStack> LAYOUTS = (ctx, builder) -> {
		var names = new java.util.ArrayList<String>();
		for (BoardLayout layout : BoardLayout.values())
			names.add(layout.getSerializedName());
		return SharedSuggestionProvider.suggest(names, builder);
	};

	/** The toasts {@code say toast} offers. */
	private static final SuggestionProvider<CommandSourceStack> TOASTS =
			(ctx, builder) -> SharedSuggestionProvider.suggest(Toasts.paths(), builder);

	/**
	 * Declared triggers of the game already being typed; every trigger while
	 * no game is typed or it declares none.
	 */
	private static final SuggestionProvider<CommandSourceStack> TRIGGERS = (ctx, builder) -> {
		String game = word(ctx, "game");
		// Without a game argument (the slot held the * literal) no per-game list exists, so every
		// trigger name is offered instead.
		List<String> names = game == null ? List.of() : Trigger.namesFor(game);
		// A game that declares no triggers also falls back to the full list rather than suggesting
		// nothing.
		return SharedSuggestionProvider.suggest(names.isEmpty() ? Trigger.names() : names, builder);
	};

	/** Name of the player selector argument. */
	private static final String TARGETS = "targets";

	/** The literal addressing the invite audience instead of a selector. */
	static final String FREE = "free";

	/** Key of the countdown these commands start and cancel. */
	static final String MANUAL_COUNTDOWN = "ulicraftmod:manual_countdown";

	/** How far {@code board} looks for a leaderboard block, in blocks. */
	private static final double BOARD_REACH = 8.0;

	/**
	 * Every subtree hangs under the one uligames literal; permission level 2 is set per subtree,
	 * and notify and menu set none, so any player may run those two.
	 */
	@SubscribeEvent
	public static void register(RegisterCommandsEvent event) {
		event.getDispatcher().register(
				Commands.literal("uligames")
						.then(rewardTree())
					.then(bindTree())
					.then(unbindTree())
					.then(seasonTree())
					.then(boardTree())
					.then(announceTree())
					.then(sayTree())
					.then(countdownTree())
					.then(notifyTree())
					.then(panelTree())
					.then(menuTree())
					.then(bindingsTree()));
	}

	// ---- /uligames panel -------------------------------------------------

	private static LiteralArgumentBuilder<CommandSourceStack> panelTree() {
		// A bare panel opens the hub screen; a screen word may follow, and after it a greedy tail
		// that args splits into words.
		return Commands.literal("panel")
				.requires(source -> source.hasPermission(2))
				.executes(ctx -> panel(ctx, "hub", List.of()))
				.then(Commands.argument("screen", StringArgumentType.word())
						.executes(ctx -> panel(ctx, StringArgumentType.getString(ctx, "screen"), List.of()))
						.then(Commands.argument("args", StringArgumentType.greedyString())
								.executes(ctx -> panel(ctx, StringArgumentType.getString(ctx, "screen"),
										args(StringArgumentType.getString(ctx, "args"))))));
	}

	/**
	 * The caller must be a player; player has already sent the failure, so this returns 0 without
	 * a second message.
	 */
	private static int panel(CommandContext<CommandSourceStack> ctx, String screen, List<String> args) {
		ServerPlayer player = player(ctx);
		if (player == null)
			return 0;
		// PanelScreens.adminScreen builds the payload, and open sends it only when the client has
		// the channel.
		return open(ctx, PanelPayload.TYPE, PanelScreens.adminScreen(player, screen, args));
	}

	// ---- /uligames menu --------------------------------------------------

	/**
	 * The non-admin entry to the panel screens, open to every player.
	 */
	private static LiteralArgumentBuilder<CommandSourceStack> menuTree() {
		// Built like panelTree but with no permission check, and it asks PanelScreens for the
		// player screen instead of the admin one.
		return Commands.literal("menu")
				.executes(ctx -> menu(ctx, "hub", List.of()))
				.then(Commands.argument("screen", StringArgumentType.word())
						.executes(ctx -> menu(ctx, StringArgumentType.getString(ctx, "screen"), List.of()))
						.then(Commands.argument("args", StringArgumentType.greedyString())
								.executes(ctx -> menu(ctx, StringArgumentType.getString(ctx, "screen"),
										args(StringArgumentType.getString(ctx, "args"))))));
	}

	private static int menu(CommandContext<CommandSourceStack> ctx, String screen, List<String> args) {
		ServerPlayer player = player(ctx);
		if (player == null)
			return 0;
		return open(ctx, PanelPayload.TYPE, PanelScreens.playerScreen(player, screen, args));
	}

	/**
	 * Splits a greedy tail on single spaces; doubled or trailing spaces yield blank parts, which
	 * are dropped.
	 */
	private static List<String> args(String tail) {
		var args = new ArrayList<String>();
		// For "a  b" split gives ["a", "", "b"], and the isBlank filter leaves ["a", "b"].
		for (String part : tail.split(" "))
			if (!part.isBlank())
				args.add(part);
		return args;
	}

	// ---- /uligames bindings ----------------------------------------------

	private static LiteralArgumentBuilder<CommandSourceStack> bindingsTree() {
		// Opens the bind editor with a payload built from the level's current ScoreData, through
		// the same channel check as the panels.
		return Commands.literal("bindings")
				.requires(source -> source.hasPermission(2))
				.executes(ctx -> open(ctx, BindEditorPayload.TYPE,
						BindEditorPayload.of(ScoreData.get(ctx.getSource().getLevel()))));
	}

	// ---- Panel transport -------------------------------------------------

	/**
	 * Sends a panel payload to the caller, refusing plainly when the client
	 * does not have the payload channel.
	 */
	private static <T extends CustomPacketPayload> int open(CommandContext<CommandSourceStack> ctx,
			CustomPacketPayload.Type<T> type, T payload) {
		// open resolves the player again, so it stays correct when called straight from an
		// executes lambda, as bindingsTree does.
		ServerPlayer player = player(ctx);
		if (player == null)
			return 0;
		// Without the channel the payload could not be delivered, so the caller is pointed to the
		// text commands and 0 is returned.
		if (!player.connection.hasChannel(type)) {
			ctx.getSource().sendFailure(Component.translatableWithFallback(
					"ulicraftmod.uligames.no_panel", "Your client cannot show the panel - use the /uligames commands"));
			return 0;
		}
		PacketDistributor.sendToPlayer(player, payload);
		return 1;
	}

	// ---- /uligames announce ----------------------------------------------

	private static LiteralArgumentBuilder<CommandSourceStack> announceTree() {
		return Commands.literal("announce")
				.requires(source -> source.hasPermission(2))
				.then(Commands.argument("game", StringArgumentType.word()).suggests(GAMES)
						.then(Commands.argument("scope", StringArgumentType.word()).suggests(SEASON_SCOPES)
								.executes(UligamesCommands::announce)));
	}

	/**
	 * Posts the open posting for {@code game/scope}: an arena queue or a
	 * parkour course. Replies even when nothing was posted, so the caller
	 * hears why nothing arrived.
	 */
	private static int announce(CommandContext<CommandSourceStack> ctx) {
		// Only "pvparena" and "parkour" can be announced; any other game name gets a failure that
		// lists the two.
		String game = StringArgumentType.getString(ctx, "game");
		String scope = StringArgumentType.getString(ctx, "scope");
		if ("pvparena".equals(game))
			return announced(ctx, game, scope, MatchManager.announceQueue(ctx.getSource().getServer(), scope));
		if ("parkour".equals(game))
			return announceCourse(ctx, scope);
		ctx.getSource().sendFailure(Component.translatableWithFallback(
				"ulicraftmod.uligames.announce_unknown_game",
				"Nothing in %s can be announced; try %s or %s",
				game, "pvparena", "parkour"));
		return 0;
	}

	/** Posts a course as open, provided it exists and can be run. */
	private static int announceCourse(CommandContext<CommandSourceStack> ctx, String scope) {
		ServerLevel level = ctx.getSource().getLevel();
		// For parkour the scope names a course; an unknown name is refused before any posting.
		Course course = CourseData.get(level).course(scope);
		if (course == null) {
			ctx.getSource().sendFailure(Component.translatableWithFallback(
					"ulicraftmod.uligames.announce_no_course", "No course named %s", scope));
			return 0;
		}
		// A course that is not runnable is never posted, so nobody is invited to a course they
		// could not run.
		if (!course.isRunnable()) {
			ctx.getSource().sendFailure(Component.translatableWithFallback(
					"ulicraftmod.uligames.announce_course_incomplete",
					"%s has no start and finish yet, so nobody could run it", scope));
			return 0;
		}
		// The posting line comes from courseLine, so it carries the current best time and the
		// times button.
		return announced(ctx, "parkour", scope,
				Invites.announceOpen(ctx.getSource().getServer(), "parkour", scope, courseLine(level, course)));
	}

	/** The feedback line shared by both announce branches. */
	private static int announced(CommandContext<CommandSourceStack> ctx, String game, String scope, boolean said) {
		// A false result covers both the cooldown and an empty audience, so the reply names both
		// causes.
		if (!said) {
			ctx.getSource().sendFailure(Component.translatableWithFallback(
					"ulicraftmod.uligames.announce_quiet",
					"Not announced: %s said so less than %s seconds ago, or nobody was listening",
					scopeLabel(game, scope), Invites.cooldownTicks() / 20));
			return 0;
		}
		ctx.getSource().sendSuccess(() -> Component.translatableWithFallback(
				"ulicraftmod.uligames.announced", "Announced %s to %s player(s)",
				scopeLabel(game, scope), Invites.audience(ctx.getSource().getServer()).size()), true);
		return 1;
	}

	/**
	 * The posting line for a course: its best time and who holds it, next to a
	 * button that shows the course's times.
	 */
	public static Component courseLine(ServerLevel level, Course course) {
		// The course name doubles as the parkour scope, so its board holds that course's recorded
		// times.
		ScoreData data = ScoreData.get(level);
		Board board = data.board("parkour", course.name);
		// The hover shows how many checkpoints and all-time times exist; with no board the count
		// is 0.
		Component hover = Component.translatableWithFallback(
				"ulicraftmod.uligames.announce_open_hover", "%s checkpoint(s) - %s time(s) recorded",
				course.checkpoints.size(), board == null ? 0 : board.alltime.size());
		// The button runs the parkour leaderboard command for this course.
		Component times = Invites.button("ulicraftmod.uligames.invite_times", "[ TIMES ]",
				"/parkour leaderboard " + course.name, hover);
		// A limit of 1 fetches only the top entry of the time metric, which holds the best time.
		List<Entry> best = Scores.ranked(data, "parkour", course.name, Board.TIME_TICKS, 1);
		// With no recorded time the line names no holder and says there are no times yet.
		if (best.isEmpty())
			return Component.translatableWithFallback("ulicraftmod.uligames.announce_open_empty",
					"%s (%s) is open - no times yet  %s", course.name, "parkour", times);
		return Component.translatableWithFallback("ulicraftmod.uligames.announce_open",
				"%s (%s) is open - best %s by %s  %s",
				course.name, "parkour", TimeUtil.format(best.get(0).value()), best.get(0).name(), times);
	}

	// ---- /uligames notify ------------------------------------------------

	private static LiteralArgumentBuilder<CommandSourceStack> notifyTree() {
		return Commands.literal("notify")
				.then(Commands.literal("on")
						.executes(ctx -> notify(ctx, true)))
				.then(Commands.literal("off")
						.executes(ctx -> notify(ctx, false)));
	}

	/**
	 * The notify preference belongs to the calling player, so the console and command blocks are
	 * refused through player.
	 */
	private static int notify(CommandContext<CommandSourceStack> ctx, boolean on) {
		ServerPlayer player = player(ctx);
		if (player == null)
			return 0;
		// Invites keeps the preference; the reply goes only to the caller, since broadcast to ops
		// is false.
		Invites.setNotify(player, on);
		ctx.getSource().sendSuccess(() -> on
				? Component.translatableWithFallback(
						"ulicraftmod.uligames.notify_on", "You will hear when a game is filling")
				: Component.translatableWithFallback(
						"ulicraftmod.uligames.notify_off", "You will no longer hear when a game is filling"),
				false);
		return 1;
	}

	// ---- /uligames say ---------------------------------------------------

	private static LiteralArgumentBuilder<CommandSourceStack> sayTree() {
		// say and countdown share addressed, so both get the same selector and free branches under
		// one permission check.
		return addressed("say", UligamesCommands::sayChannels);
	}

	/**
	 * Builds {@code name <targets> ...} and {@code name free ...}: two ways of
	 * choosing who hears. {@code targets} is a player selector; {@code free}
	 * is the invite audience.
	 */
	private static LiteralArgumentBuilder<CommandSourceStack> addressed(String name, Addressed then) {
		// The selector and free nodes are filled by the same callback, once with free false and
		// once with true, so both offer identical subcommands.
		var selector = Commands.argument(TARGETS, EntityArgument.players());
		var named = Commands.literal(FREE);
		then.addTo(selector, false);
		then.addTo(named, true);
		// The permission requirement sits on the name literal, so it covers both the selector and
		// the free branch.
		return Commands.literal(name).requires(source -> source.hasPermission(2))
				.then(selector)
				.then(named);
	}

	/** The recipients an {@link #addressed addressed} command names. */
	private static List<ServerPlayer> targets(CommandContext<CommandSourceStack> ctx, boolean free) throws CommandSyntaxException {
		// Free reads the invite audience at call time; otherwise the selector's players are copied
		// into an unmodifiable list.
		return free ? Invites.audience(ctx.getSource().getServer())
				: List.copyOf(EntityArgument.getPlayers(ctx, TARGETS));
	}

	/**
	 * The branches of an addressed command, hung once under the selector and
	 * once under {@code free}.
	 */
	@FunctionalInterface
	private interface Addressed {
		/**
		 * Implementations add the same children to each node; free is captured by their lambdas so
		 * the executor knows which audience to resolve.
		 */
		void addTo(ArgumentBuilder<CommandSourceStack, ?> node, boolean free);
	}

	/**
	 * chat and actionbar take the rest of the line; title takes one string (quoted if it has
	 * spaces) so that a greedy subtitle can follow; toast takes a single word.
	 */
	private static void sayChannels(ArgumentBuilder<CommandSourceStack, ?> node, boolean free) {
		node.then(Commands.literal("chat")
				.then(Commands.argument("text", StringArgumentType.greedyString())
						.executes(ctx -> say(ctx, free, Channels.CHAT))))
			.then(Commands.literal("actionbar")
				.then(Commands.argument("text", StringArgumentType.greedyString())
						.executes(ctx -> say(ctx, free, Channels.ACTIONBAR))))
			.then(Commands.literal("title")
				.then(Commands.argument("text", StringArgumentType.string())
						.executes(ctx -> say(ctx, free, Channels.TITLE))
						.then(Commands.argument("subtitle", StringArgumentType.greedyString())
								.executes(ctx -> say(ctx, free, Channels.TITLE)))))
			.then(Commands.literal("toast")
				.then(Commands.argument("toast", StringArgumentType.word()).suggests(TOASTS)
						.executes(ctx -> say(ctx, free, Channels.TOAST))));
	}

	/**
	 * One executor serves all four channels; the channel decides which arguments exist in the
	 * context.
	 */
	private static int say(CommandContext<CommandSourceStack> ctx, boolean free, Channel channel) throws CommandSyntaxException {
		MinecraftServer server = ctx.getSource().getServer();
		// Recipients are resolved first, so a bad selector fails with Brigadier's own error before
		// any other check.
		List<ServerPlayer> recipients = targets(ctx, free);
		// Defaults for a toast: no subtitle, and an empty text that sayTo ignores because the
		// toast returns early.
		Toasts toast = null;
		var text = Component.empty();
		Component subtitle = null;
		if (channel == Channels.TOAST) {
			String name = StringArgumentType.getString(ctx, "toast");
			// byName returns null for an unknown path; the failure lists every valid path from
			// Toasts.paths.
			toast = Toasts.byName(name);
			if (toast == null) {
				ctx.getSource().sendFailure(Component.translatableWithFallback(
						"ulicraftmod.uligames.say_bad_toast", "No toast named %s; valid: %s",
						name, String.join(", ", Toasts.paths())));
				return 0;
			}
		}
		else {
			text = Component.literal(StringArgumentType.getString(ctx, "text"));
			// Only the title branch has a subtitle argument; everywhere else word returns null and
			// no subtitle is set.
			String second = word(ctx, "subtitle");
			if (second != null)
				subtitle = Component.literal(second);
		}
		// The empty check comes after argument validation, so a bad toast name is reported even
		// when nobody would hear it.
		if (recipients.isEmpty()) {
			ctx.getSource().sendFailure(Component.translatableWithFallback(
					"ulicraftmod.uligames.say_nobody", "Nobody to say that to"));
			return 0;
		}
		// send returns how many players were reached; that number is both the reply and the
		// command result.
		int reached = sayTo(server, recipients, channel, text, subtitle, toast).send();
		ctx.getSource().sendSuccess(() -> Component.translatableWithFallback(
				"ulicraftmod.uligames.said", "Sent to %s player(s)", reached), true);
		return reached;
	}

	/**
	 * Composes a broadcast: a toast when one is given, otherwise the text on
	 * {@code channel} and {@code subtitle} on the {@link Channels#SUBTITLE}
	 * channel.
	 */
	public static Broadcast sayTo(MinecraftServer server, List<ServerPlayer> recipients,
			Channel channel, Component text, @Nullable Component subtitle, @Nullable Toasts toast) {
		// Recipients are listed explicitly, and the broadcast is bound to the server before
		// anything is added.
		var broadcast = Broadcast.of(Audience.PARTICIPANTS).to(recipients).on(server);
		// A toast short-circuits, so text and subtitle are dropped even if they were given.
		if (toast != null)
			return broadcast.toast(toast);
		broadcast.text(channel, text);
		// The subtitle goes on its own SUBTITLE channel, next to the text on the chosen channel.
		if (subtitle != null)
			broadcast.text(Channels.SUBTITLE, subtitle);
		return broadcast;
	}

	// ---- /uligames countdown ---------------------------------------------

	private static LiteralArgumentBuilder<CommandSourceStack> countdownTree() {
		// cancel hangs on the same countdown literal that addressed builds, beside the selector
		// and free branches, and shares its permission check.
		return addressed("countdown", UligamesCommands::countdownArgs)
				.then(Commands.literal("cancel")
						.executes(UligamesCommands::countdownCancel));
	}

	private static void countdownArgs(ArgumentBuilder<CommandSourceStack, ?> node, boolean free) {
		// Seconds run from 0 to 600; the greedy word is optional and is shown through
		// Style.saying.
		node.then(Commands.argument("seconds", IntegerArgumentType.integer(0, 600))
						.executes(ctx -> countdown(ctx, free))
						.then(Commands.argument("word", StringArgumentType.greedyString())
								.executes(ctx -> countdown(ctx, free))));
	}

	/**
	 * Both the bare seconds form and the form with a word reach this method; word returns null
	 * when no word was given.
	 */
	private static int countdown(CommandContext<CommandSourceStack> ctx, boolean free) throws CommandSyntaxException {
		// A supplier, so the free audience is read anew whenever it is asked for.
		Supplier<? extends Collection<ServerPlayer>> audience = countdownAudience(ctx, free);
		// The audience is checked once before starting; for free this is a live read of the invite
		// audience.
		if (audience.get().isEmpty()) {
			ctx.getSource().sendFailure(Component.translatableWithFallback(
					"ulicraftmod.uligames.say_nobody", "Nobody to say that to"));
			return 0;
		}
		String word = word(ctx, "word");
		int seconds = IntegerArgumentType.getInteger(ctx, "seconds");
		// The countdown is keyed by MANUAL_COUNTDOWN, the key countdownCancel uses, and gets the
		// supplier rather than a fixed list.
		Countdown.start(MANUAL_COUNTDOWN, ctx.getSource().getLevel(), Countdown.seconds(seconds),
				Countdown.Style.CLASSIC.counting(seconds).saying(word == null ? null : Component.literal(word)),
				audience);
		// For free this reads the audience again, so the count reported can differ from what the
		// check above saw.
		int reached = audience.get().size();
		ctx.getSource().sendSuccess(() -> Component.translatableWithFallback(
				"ulicraftmod.uligames.countdown_started", "Counting %s down for %s player(s)", seconds, reached), true);
		return reached;
	}

	/** Free: the invite audience, read on each call; targeted: the named players. */
	private static Supplier<? extends Collection<ServerPlayer>> countdownAudience(
			CommandContext<CommandSourceStack> ctx, boolean free) throws CommandSyntaxException {
		// The server is captured so that the lambda can read the invite audience on each call
		// after the command returns.
		if (free) {
			MinecraftServer server = ctx.getSource().getServer();
			return () -> Invites.audience(server);
		}
		// Targeted players are resolved once, here; the supplier keeps returning the same list, so
		// players selected later are never added.
		List<ServerPlayer> named = targets(ctx, false);
		return () -> named;
	}

	private static int countdownCancel(CommandContext<CommandSourceStack> ctx) {
		// cancel reports false when nothing runs under MANUAL_COUNTDOWN, and that becomes a
		// failure and 0.
		if (!Countdown.cancel(MANUAL_COUNTDOWN)) {
			ctx.getSource().sendFailure(Component.translatableWithFallback(
					"ulicraftmod.uligames.countdown_none", "No countdown is running"));
			return 0;
		}
		ctx.getSource().sendSuccess(() -> Component.translatableWithFallback(
				"ulicraftmod.uligames.countdown_cancelled", "Countdown cancelled"), true);
		return 1;
	}

	// ---- /uligames reward ------------------------------------------------

	private static LiteralArgumentBuilder<CommandSourceStack> rewardTree() {
		// reward set id [points], reward list, reward test id and reward delete id; points must be
		// 0 or more.
		return Commands.literal("reward").requires(source -> source.hasPermission(2))
				.then(Commands.literal("set")
						.then(Commands.argument("id", StringArgumentType.word()).suggests(REWARD_IDS)
								.executes(UligamesCommands::rewardSet)
								.then(Commands.argument("points", IntegerArgumentType.integer(0))
										.executes(UligamesCommands::rewardSet))))
				.then(Commands.literal("list")
						.executes(UligamesCommands::rewardList))
				.then(Commands.literal("test")
						.then(Commands.argument("id", StringArgumentType.word()).suggests(REWARD_IDS)
								.executes(UligamesCommands::rewardTest)))
				.then(Commands.literal("delete")
						.then(Commands.argument("id", StringArgumentType.word()).suggests(REWARD_IDS)
								.executes(UligamesCommands::rewardDelete)));
	}

	/**
	 * set needs a player, because the reward's items are copied from the caller's inventory.
	 */
	private static int rewardSet(CommandContext<CommandSourceStack> ctx) {
		ServerPlayer player = player(ctx);
		if (player == null)
			return 0;
		String id = StringArgumentType.getString(ctx, "id");
		// points fall back to 0 when omitted; the items are the caller's current non-empty stacks.
		Reward reward = new Reward(id, optionalInt(ctx, "points", 0), held(player));
		// Reward.isEmpty decides the refusal; the message asks for held items or a point amount.
		if (reward.isEmpty()) {
			ctx.getSource().sendFailure(Component.translatableWithFallback(
					"ulicraftmod.uligames.reward_empty", "Refused: hold the reward's items first, or give it a point amount"));
			return 0;
		}
		ScoreData.get(ctx.getSource().getLevel()).putReward(reward);
		ctx.getSource().sendSuccess(() -> Component.translatableWithFallback(
				"ulicraftmod.uligames.reward_saved", "Saved reward %s: %s item(s), %s points",
				id, reward.items().size(), reward.points()), true);
		return 1;
	}

	/** Copies of every non-empty stack in the first 41 inventory slots, as the reward's items. */
	private static List<ItemStack> held(ServerPlayer player) {
		var items = new ArrayList<ItemStack>();
		Inventory inventory = player.getInventory();
		// The loop stops at the smaller of the container size and 41, so slots from index 41 up
		// are never read.
		for (int i = 0; i < inventory.getContainerSize() && i < 41; i++) {
			ItemStack stack = inventory.getItem(i);
			if (!stack.isEmpty())
				items.add(stack.copy());
		}
		return items;
	}

	/**
	 * Listing needs no player, so the console can run it too.
	 */
	private static int rewardList(CommandContext<CommandSourceStack> ctx) {
		ScoreData data = ScoreData.get(ctx.getSource().getLevel());
		if (data.rewards.isEmpty()) {
			ctx.getSource().sendSuccess(() -> Component.translatableWithFallback(
					"ulicraftmod.uligames.reward_list_empty", "No rewards defined"), false);
			// An empty list is still a success reply, but the command result is 0.
			return 0;
		}
		ctx.getSource().sendSuccess(() -> Component.translatableWithFallback(
				"ulicraftmod.uligames.reward_list_header", "Rewards (%s):", data.rewards.size()), false);
		// A TreeSet of the ids sorts the rows alphabetically whatever order the map keeps.
		new java.util.TreeSet<>(data.rewards.keySet()).forEach(id -> {
			Reward reward = data.rewards.get(id);
			ctx.getSource().sendSuccess(() -> Component.translatableWithFallback(
					"ulicraftmod.uligames.reward_list_row", "  %s - %s item(s), %s points",
					id, reward.items().size(), reward.points()), false);
		});
		// The result is the number of rewards listed.
		return data.rewards.size();
	}

	private static int rewardTest(CommandContext<CommandSourceStack> ctx) {
		ServerPlayer player = player(ctx);
		if (player == null)
			return 0;
		String id = StringArgumentType.getString(ctx, "id");
		// test grants the stored reward to the caller, which lets a reward be checked before it is
		// bound or paid out.
		Reward reward = ScoreData.get(ctx.getSource().getLevel()).reward(id);
		if (reward == null) {
			ctx.getSource().sendFailure(rewardNotFound(id));
			return 0;
		}
		// No success line is sent from here; what the player sees comes from Rewards.grant.
		Rewards.grant(player, reward);
		return 1;
	}

	private static int rewardDelete(CommandContext<CommandSourceStack> ctx) {
		String id = StringArgumentType.getString(ctx, "id");
		// deleteReward returns false when no reward has that id, which turns into the shared
		// not-found failure.
		if (!ScoreData.get(ctx.getSource().getLevel()).deleteReward(id)) {
			ctx.getSource().sendFailure(rewardNotFound(id));
			return 0;
		}
		ctx.getSource().sendSuccess(() -> Component.translatableWithFallback(
				"ulicraftmod.uligames.reward_deleted", "Deleted reward %s", id), true);
		return 1;
	}

	// ---- /uligames bind --------------------------------------------------

	private static LiteralArgumentBuilder<CommandSourceStack> bindTree() {
		// bind game <scope|*> trigger [threshold] reward policy [daily_max [cooldown_ticks]];
		// orStar puts a * literal beside the scope argument, so scope may be a star but game may
		// not.
		return Commands.literal("bind").requires(source -> source.hasPermission(2))
				.then(orStar(Commands.argument("game", StringArgumentType.word()).suggests(GAMES),
						Commands.argument("scope", StringArgumentType.word()).suggests(SCOPES)
								.then(Commands.argument("trigger", StringArgumentType.word()).suggests(TRIGGERS)
										.then(Commands.argument("threshold", LongArgumentType.longArg(0))
												.then(reward()))
										.then(reward()))));
	}

	/**
	 * Each call builds a fresh subtree; every level from policy down executes bind, which makes
	 * daily_max and cooldown_ticks optional.
	 */
	private static RequiredArgumentBuilder<CommandSourceStack, String> reward() {
		return Commands.argument("reward", StringArgumentType.word()).suggests(REWARD_IDS)
				.then(Commands.argument("policy", StringArgumentType.word()).suggests(POLICIES)
						.executes(UligamesCommands::bind)
						.then(Commands.argument("daily_max", IntegerArgumentType.integer(1))
								.executes(UligamesCommands::bind)
								.then(Commands.argument("cooldown_ticks", IntegerArgumentType.integer(0))
										.executes(UligamesCommands::bind))));
	}

	/**
	 * Each omitted argument takes a value its type cannot produce: threshold has a minimum of 0,
	 * so -1 means none given, and daily_max has a minimum of 1, so 0 means none given.
	 */
	private static int bind(CommandContext<CommandSourceStack> ctx) {
		BindRequest request = new BindRequest(
				StringArgumentType.getString(ctx, "game"),
				starred(ctx, "scope"),
				StringArgumentType.getString(ctx, "trigger"),
				optionalLong(ctx, "threshold", -1L),
				StringArgumentType.getString(ctx, "reward"),
				StringArgumentType.getString(ctx, "policy"),
				optionalInt(ctx, "daily_max", 0),
				optionalInt(ctx, "cooldown_ticks", 0));
		// apply returns a refusal component, or null once the binding is stored in ScoreData.
		Component refusal = request.apply(ScoreData.get(ctx.getSource().getLevel()));
		if (refusal != null) {
			ctx.getSource().sendFailure(refusal);
			return 0;
		}
		// request::success is a supplier, so the success text is built only when the reply is
		// actually sent.
		ctx.getSource().sendSuccess(request::success, true);
		return 1;
	}

	// ---- /uligames unbind ------------------------------------------------

	private static LiteralArgumentBuilder<CommandSourceStack> unbindTree() {
		return Commands.literal("unbind").requires(source -> source.hasPermission(2))
				.then(orStar(Commands.argument("game", StringArgumentType.word()).suggests(GAMES),
						Commands.argument("scope", StringArgumentType.word()).suggests(SCOPES)
								.then(Commands.argument("trigger", StringArgumentType.word()).suggests(TRIGGERS)
										.executes(UligamesCommands::unbind))));
	}

	private static int unbind(CommandContext<CommandSourceStack> ctx) {
		String game = StringArgumentType.getString(ctx, "game");
		String scope = starred(ctx, "scope");
		String trigger = StringArgumentType.getString(ctx, "trigger");
		// The key is built by ScoreData.bindingKey from game, scope (or *) and trigger; unbind
		// returns how many rules it removed.
		int removed = ScoreData.get(ctx.getSource().getLevel()).unbind(ScoreData.bindingKey(game, scope, trigger));
		if (removed == 0) {
			ctx.getSource().sendFailure(Component.translatableWithFallback(
					"ulicraftmod.uligames.not_bound", "Nothing is bound to %s on %s", trigger, scopeLabel(game, scope)));
			return 0;
		}
		ctx.getSource().sendSuccess(() -> Component.translatableWithFallback(
				"ulicraftmod.uligames.unbound", "Removed %s rule(s) from %s on %s", removed, trigger, scopeLabel(game, scope)), true);
		// The command result is the removed count, not just 1.
		return removed;
	}

	// ---- /uligames season ------------------------------------------------

	private static LiteralArgumentBuilder<CommandSourceStack> seasonTree() {
		// season payout game scope lists the payouts; adding a rank clears it; adding a reward
		// sets it. season end game scope closes the season.
		return Commands.literal("season").requires(source -> source.hasPermission(2))
				.then(Commands.literal("payout")
						.then(Commands.argument("game", StringArgumentType.word()).suggests(GAMES)
								.then(Commands.argument("scope", StringArgumentType.word()).suggests(SEASON_SCOPES)
										.executes(UligamesCommands::payoutList)
										.then(Commands.argument("rank", IntegerArgumentType.integer(1))
												.executes(UligamesCommands::payoutClear)
												.then(Commands.argument("reward", StringArgumentType.word()).suggests(REWARD_IDS)
														.executes(UligamesCommands::payoutSet))))))
				.then(Commands.literal("end")
						.then(Commands.argument("game", StringArgumentType.word()).suggests(GAMES)
								.then(Commands.argument("scope", StringArgumentType.word()).suggests(SEASON_SCOPES)
										.executes(UligamesCommands::seasonEnd))));
	}

	private static int payoutSet(CommandContext<CommandSourceStack> ctx) {
		String game = StringArgumentType.getString(ctx, "game");
		String scope = StringArgumentType.getString(ctx, "scope");
		// The scope is checked before the reward lookup, so a * scope is refused whether or not
		// the reward exists.
		if (!seasonScope(ctx, scope))
			return 0;
		int rank = IntegerArgumentType.getInteger(ctx, "rank");
		String rewardId = StringArgumentType.getString(ctx, "reward");
		ScoreData data = ScoreData.get(ctx.getSource().getLevel());
		// A payout may only point at a stored reward; the lookup happens before anything is
		// written.
		if (data.reward(rewardId) == null) {
			ctx.getSource().sendFailure(rewardNotFound(rewardId));
			return 0;
		}
		data.setPayout(game, scope, rank, rewardId);
		ctx.getSource().sendSuccess(() -> Component.translatableWithFallback(
				"ulicraftmod.uligames.payout_set", "Rank %s of %s now pays %s at the end of a season",
				rank, scopeLabel(game, scope), rewardId), true);
		return 1;
	}

	private static int payoutClear(CommandContext<CommandSourceStack> ctx) {
		String game = StringArgumentType.getString(ctx, "game");
		String scope = StringArgumentType.getString(ctx, "scope");
		int rank = IntegerArgumentType.getInteger(ctx, "rank");
		// clearPayout returns false when the rank had no payout, which turns into a failure and 0.
		if (!ScoreData.get(ctx.getSource().getLevel()).clearPayout(game, scope, rank)) {
			ctx.getSource().sendFailure(Component.translatableWithFallback(
					"ulicraftmod.uligames.payout_not_set", "Rank %s of %s does not pay anything", rank, scopeLabel(game, scope)));
			return 0;
		}
		ctx.getSource().sendSuccess(() -> Component.translatableWithFallback(
				"ulicraftmod.uligames.payout_cleared", "Rank %s of %s no longer pays anything", rank, scopeLabel(game, scope)), true);
		return 1;
	}

	private static int payoutList(CommandContext<CommandSourceStack> ctx) {
		String game = StringArgumentType.getString(ctx, "game");
		String scope = StringArgumentType.getString(ctx, "scope");
		ScoreData data = ScoreData.get(ctx.getSource().getLevel());
		// The table maps rank to reward id for this game and scope.
		java.util.Map<Integer, String> table = data.payouts(game, scope);
		if (table.isEmpty()) {
			ctx.getSource().sendSuccess(() -> Component.translatableWithFallback(
					"ulicraftmod.uligames.payout_list_empty", "%s pays out nothing at the end of a season", scopeLabel(game, scope)), false);
			return 0;
		}
		ctx.getSource().sendSuccess(() -> Component.translatableWithFallback(
				"ulicraftmod.uligames.payout_list_header", "Season %s payouts for %s:",
				Seasons.currentSeason(data, game, scope), scopeLabel(game, scope)), false);
		table.forEach((rank, rewardId) -> ctx.getSource().sendSuccess(() -> Component.translatableWithFallback(
				"ulicraftmod.uligames.payout_list_row", "  %s. %s", rank, rewardId), false));
		// The result is the number of ranks that pay out.
		return table.size();
	}

	private static int seasonEnd(CommandContext<CommandSourceStack> ctx) {
		String game = StringArgumentType.getString(ctx, "game");
		String scope = StringArgumentType.getString(ctx, "scope");
		if (!seasonScope(ctx, scope))
			return 0;
		ScoreData data = ScoreData.get(ctx.getSource().getLevel());
		// Seasons.end archives the standings, pays out and reports both in the returned Rollover.
		Seasons.Rollover rollover = Seasons.end(data, ctx.getSource().getLevel(), game, scope);
		// happened is false when the scope has no seasonal standings, and then nothing is archived
		// or paid.
		if (!rollover.happened()) {
			ctx.getSource().sendFailure(Component.translatableWithFallback(
					"ulicraftmod.uligames.season_empty", "Nothing to end: %s has no seasonal standings", scopeLabel(game, scope)));
			return 0;
		}
		ctx.getSource().sendSuccess(() -> Component.translatableWithFallback(
				"ulicraftmod.uligames.season_ended", "Season %s of %s ended: %s row(s) archived, %s payout(s) sent",
				rollover.season(), scopeLabel(game, scope), rollover.standings().size(), rollover.paid()), true);
		// The result is the number of archived standing rows; the payout count appears only in the
		// message.
		return rollover.standings().size();
	}

	/**
	 * Refuses the global scope: a season is one leaderboard's life, and a
	 * table merged across every scope has no single one to reset.
	 */
	private static boolean seasonScope(CommandContext<CommandSourceStack> ctx, String scope) {
		// Any concrete scope passes; only "*" is refused, with a failure sent here so that callers
		// just return 0.
		if (!"*".equals(scope))
			return true;
		ctx.getSource().sendFailure(Component.translatableWithFallback(
				"ulicraftmod.uligames.season_needs_scope",
				"Refused: a season belongs to one scope - %s is not one", "*"));
		return false;
	}

	// ---- /uligames board -------------------------------------------------

	private static LiteralArgumentBuilder<CommandSourceStack> boardTree() {
		// orStar wraps twice: the inner call hangs scope and a * beside it on game, the outer
		// hangs game and a * (sharing game's children) on board, so board * * metric is valid.
		return orStar(Commands.literal("board").requires(source -> source.hasPermission(2)),
				orStar(Commands.argument("game", StringArgumentType.word()).suggests(BOARD_GAMES),
						Commands.argument("scope", StringArgumentType.word()).suggests(SCOPES)
								.then(Commands.argument("metric", StringArgumentType.word()).suggests(BOARD_METRICS)
										.executes(UligamesCommands::board))))
				.then(boardAtTree());
	}

	/**
	 * {@code board at <pos> ...}: edits the board AT that block, addressed by
	 * coordinate, so no raycast decides which board a command touches.
	 */
	private static LiteralArgumentBuilder<CommandSourceStack> boardAtTree() {
		// Each at subcommand resolves its block through boardAtPos and reports with boardUpdated.
		return Commands.literal("at")
				.then(Commands.argument("pos", BlockPosArgument.blockPos())
						.then(Commands.literal("layout")
								.then(Commands.argument("layout", StringArgumentType.word()).suggests(LAYOUTS)
										.executes(UligamesCommands::boardLayout)))
						.then(orStar(Commands.literal("addcol"),
								orStar(Commands.argument("game", StringArgumentType.word()).suggests(BOARD_GAMES),
										Commands.argument("scope", StringArgumentType.word()).suggests(SCOPES)
												.then(Commands.argument("metric", StringArgumentType.word()).suggests(BOARD_METRICS)
														.executes(ctx -> boardAddCol(ctx, null))
														.then(Commands.argument("label", StringArgumentType.greedyString())
																.executes(ctx -> boardAddCol(ctx, StringArgumentType.getString(ctx, "label"))))))))
						.then(Commands.literal("delcol")
								.then(Commands.argument("index", IntegerArgumentType.integer(0))
										.executes(UligamesCommands::boardDelCol)))
						.then(Commands.literal("preset")
								.then(Commands.literal("globalscore")
										.executes(UligamesCommands::boardPreset)))
						.then(Commands.literal("yoffset")
								.then(Commands.argument("value", DoubleArgumentType.doubleArg())
										.executes(UligamesCommands::boardYOffset)))
						.then(Commands.literal("visible")
								.then(Commands.argument("value", BoolArgumentType.bool())
										.executes(UligamesCommands::boardVisible))));
	}

	/** The board block a {@code board at} command targeted, or a refusal. */
	@Nullable
	private static UligamesLeaderboardBlockEntity boardAtPos(CommandContext<CommandSourceStack> ctx)
			throws CommandSyntaxException {
		// getLoadedBlockPos throws a command error when the position is not loaded, so a distant
		// board cannot be edited.
		BlockPos pos = BlockPosArgument.getLoadedBlockPos(ctx, "pos");
		BlockEntity be = ctx.getSource().getLevel().getBlockEntity(pos);
		// A block that is loaded but is not a uligames leaderboard gets a failure naming the
		// position, and the caller returns 0 on null.
		if (be instanceof UligamesLeaderboardBlockEntity board)
			return board;
		ctx.getSource().sendFailure(Component.translatableWithFallback(
				"ulicraftmod.uligames.no_board_here", "No leaderboard block at %s", pos.toShortString()));
		return null;
	}

	/**
	 * Sent to the caller only, since broadcast to ops is false.
	 */
	private static void boardUpdated(CommandContext<CommandSourceStack> ctx) {
		ctx.getSource().sendSuccess(() -> Component.translatableWithFallback(
				"ulicraftmod.uligames.board_updated", "Board updated"), false);
	}

	private static int boardLayout(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
		UligamesLeaderboardBlockEntity board = boardAtPos(ctx);
		if (board == null)
			return 0;
		// The name is matched by BoardLayout.byName; null means no layout has that serialized
		// name.
		BoardLayout layout = BoardLayout.byName(StringArgumentType.getString(ctx, "layout"));
		if (layout == null) {
			ctx.getSource().sendFailure(Component.translatableWithFallback(
					"ulicraftmod.uligames.board_bad_layout", "No such layout: %s", StringArgumentType.getString(ctx, "layout")));
			return 0;
		}
		board.setLayout(layout);
		boardUpdated(ctx);
		return 1;
	}

	private static int boardAddCol(CommandContext<CommandSourceStack> ctx, @Nullable String label)
			throws CommandSyntaxException {
		UligamesLeaderboardBlockEntity board = boardAtPos(ctx);
		if (board == null)
			return 0;
		// starred turns a * literal into "*", so the column stores the same star string the board
		// command uses.
		String game = starred(ctx, "game");
		String scope = starred(ctx, "scope");
		String metric = StringArgumentType.getString(ctx, "metric");
		// A global column has no single scope board whose metric it must match.
		Board existing = "*".equals(scope) ? null : ScoreData.get(ctx.getSource().getLevel()).board(game, scope);
		// A scope with no board yet accepts any metric.
		if (existing != null && !existing.metricId.equals(metric)) {
			ctx.getSource().sendFailure(Component.translatableWithFallback("ulicraftmod.uligames.board_wrong_metric",
					"%s keeps %s, not %s", scopeLabel(game, scope), existing.metricId, metric));
			return 0;
		}
		board.addColumn(new BoardColumn(game, scope, metric, label));
		boardUpdated(ctx);
		return 1;
	}

	private static int boardDelCol(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
		UligamesLeaderboardBlockEntity board = boardAtPos(ctx);
		if (board == null)
			return 0;
		// removeColumn returns false for an index it has no column at, which gives a failure and
		// 0.
		if (!board.removeColumn(IntegerArgumentType.getInteger(ctx, "index"))) {
			ctx.getSource().sendFailure(Component.translatableWithFallback(
					"ulicraftmod.uligames.board_no_column", "No such column"));
			return 0;
		}
		boardUpdated(ctx);
		return 1;
	}

	private static int boardPreset(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
		UligamesLeaderboardBlockEntity board = boardAtPos(ctx);
		if (board == null)
			return 0;
		// The preset binds the whole board to points across every game and scope.
		board.bind("*", "*", "points");
		boardUpdated(ctx);
		return 1;
	}

	private static int boardYOffset(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
		UligamesLeaderboardBlockEntity board = boardAtPos(ctx);
		if (board == null)
			return 0;
		board.setYOffset(DoubleArgumentType.getDouble(ctx, "value"));
		boardUpdated(ctx);
		return 1;
	}

	private static int boardVisible(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
		UligamesLeaderboardBlockEntity board = boardAtPos(ctx);
		if (board == null)
			return 0;
		board.setVisibleInWorld(BoolArgumentType.getBool(ctx, "value"));
		boardUpdated(ctx);
		return 1;
	}

	/**
	 * Shift + use of a leaderboard block opens its config panel for players
	 * with permission level 2; anything else passes.
	 */
	public static InteractionResult openBoardConfig(Level level, BlockPos pos, Player player, String screen) {
		// Only a sneaking use is claimed; any other use passes on to the block's normal handling.
		if (!player.isSecondaryUseActive())
			return InteractionResult.PASS;
		// The client returns SUCCESS for every sneaking use without a permission check; the
		// decision is made on the server.
		if (level.isClientSide)
			return InteractionResult.SUCCESS;
		// A server player below permission level 2 gets PASS, so for them the use is not consumed.
		if (!(player instanceof ServerPlayer caller) || !caller.hasPermissions(2))
			return InteractionResult.PASS;
		// The block's coordinates go as the screen's three arguments, so the panel edits that
		// exact block.
		openAdminPanel(caller, screen, List.of(
				String.valueOf(pos.getX()), String.valueOf(pos.getY()), String.valueOf(pos.getZ())));
		return InteractionResult.CONSUME;
	}

	/** The one send path of admin screens, so every opener reports alike. */
	public static void openAdminPanel(ServerPlayer player, String screen, List<String> args) {
		// The payload is built before the channel check; without the channel the player gets a
		// system message instead of the panel.
		PanelPayload payload = PanelScreens.adminScreen(player, screen, args);
		if (player.connection.hasChannel(PanelPayload.TYPE))
			PacketDistributor.sendToPlayer(player, payload);
		else
			player.sendSystemMessage(Component.translatableWithFallback(
					"ulicraftmod.uligames.board_no_client",
					"Board config needs the Ulicraft client - use the board command instead"));
	}

	/**
	 * board binds the block the caller is looking at, so it needs a player with a position and a
	 * view direction.
	 */
	private static int board(CommandContext<CommandSourceStack> ctx) {
		ServerPlayer player = player(ctx);
		if (player == null)
			return 0;
		String game = starred(ctx, "game");
		String scope = starred(ctx, "scope");
		String metric = StringArgumentType.getString(ctx, "metric");
		// A scope's records keep one metric, so a board of it must show that one.
		Board existing = "*".equals(scope) ? null : ScoreData.get(ctx.getSource().getLevel()).board(game, scope);
		if (existing != null && !existing.metricId.equals(metric)) {
			ctx.getSource().sendFailure(Component.translatableWithFallback("ulicraftmod.uligames.board_wrong_metric",
					"%s keeps %s, not %s", scopeLabel(game, scope), existing.metricId, metric));
			return 0;
		}
		Vec3 eyes = player.getEyePosition();
		// The ray runs BOARD_REACH blocks (8) from the eyes along the look vector.
		Vec3 end = eyes.add(player.getLookAngle().scale(BOARD_REACH));
		BlockHitResult hit = player.level().clip(new ClipContext(eyes, end,
				ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, player));
		// A miss yields no block entity, which falls through to the look-at-a-board failure.
		BlockEntity be = hit.getType() == HitResult.Type.BLOCK
				? player.level().getBlockEntity(hit.getBlockPos()) : null;
		if (be instanceof UligamesLeaderboardBlockEntity board) {
			// The reply uses board.title() after the bind, so it names what the board now shows.
			board.bind(game, scope, metric);
			ctx.getSource().sendSuccess(() -> Component.translatableWithFallback(
					"ulicraftmod.uligames.board_bound", "This board now shows %s", board.title()), true);
			return 1;
		}
		ctx.getSource().sendFailure(Component.translatableWithFallback(
				"ulicraftmod.uligames.no_board", "Look at a uligames leaderboard block first"));
		return 0;
	}

	private static String scopeLabel(String game, String scope) {
		// Delegates so every message names a game and scope in the same form as BindRequest does.
		return BindRequest.scopeLabel(game, scope);
	}

	private static Component rewardNotFound(String id) {
		return Component.translatableWithFallback("ulicraftmod.uligames.reward_not_found", "No reward named %s", id);
	}

	// ---- Plumbing --------------------------------------------------------

	@Nullable
	private static ServerPlayer player(CommandContext<CommandSourceStack> ctx) {
		try {
			// getPlayerOrException throws for the console or a command block; that is caught,
			// reported, and turned into null.
			return ctx.getSource().getPlayerOrException();
		}
		catch (CommandSyntaxException e) {
			ctx.getSource().sendFailure(Component.translatableWithFallback(
					"ulicraftmod.uligames.players_only", "Only players can do that"));
			return null;
		}
	}

	private static int optionalInt(CommandContext<CommandSourceStack> ctx, String name, int fallback) {
		try {
			// Brigadier throws IllegalArgumentException when no argument of this name was parsed
			// on the path taken, or when it has another type; both give the fallback.
			return IntegerArgumentType.getInteger(ctx, name);
		}
		catch (IllegalArgumentException e) {
			return fallback;
		}
	}

	private static long optionalLong(CommandContext<CommandSourceStack> ctx, String name, long fallback) {
		try {
			// Same rule as optionalInt, for long arguments such as threshold.
			return LongArgumentType.getLong(ctx, name);
		}
		catch (IllegalArgumentException e) {
			return fallback;
		}
	}

	/**
	 * Hangs {@code argument} on {@code parent} and, beside it, a literal {@code *}
	 * sharing its children: a word argument cannot read {@code *}.
	 */
	private static <T extends ArgumentBuilder<CommandSourceStack, T>> T orStar(T parent,
			RequiredArgumentBuilder<CommandSourceStack, String> argument) {
		// Only the children the argument has at this moment are copied, and not its own executes
		// or requirement, so its subtree must be built before orStar is called.
		LiteralArgumentBuilder<CommandSourceStack> star = Commands.literal("*");
		argument.getArguments().forEach(star::then);
		// Both branches lead to the same child nodes, so the star path executes the same commands
		// with the argument simply absent.
		return parent.then(argument).then(star);
	}

	/** A game or scope argument, or {@code *} where the literal {@code *} stood for it. */
	private static String starred(CommandContext<CommandSourceStack> ctx, String name) {
		String value = word(ctx, name);
		// A missing argument here means the * literal stood in its place, so "*" is returned.
		return value == null ? "*" : value;
	}

	@Nullable
	private static String word(CommandContext<CommandSourceStack> ctx, String name) {
		try {
			// getString throws when the argument is absent or not a string; null lets callers
			// treat it as optional or starred.
			return StringArgumentType.getString(ctx, name);
		}
		catch (IllegalArgumentException e) {
			return null;
		}
	}
}
