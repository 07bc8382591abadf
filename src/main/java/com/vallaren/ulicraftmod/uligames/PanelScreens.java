/*
 * Builds the server-side panel screens behind the admin command root and the player command root,
 * each from its own map from screen name to provider. The static block fills both maps when the
 * class loads, and registerAdmin and registerPlayer can add screens or replace them later.
 * adminScreen and playerScreen both go through build, which picks the provider (falling back to
 * the hub), adds a Back row and records the command path that reopens the screen. The providers
 * read ScoreData, a leaderboard block entity, countdown and invite state, and turn them into rows
 * whose commands are uligames command lines, some with angle-bracket placeholders left in.
 */
package com.vallaren.ulicraftmod.uligames;

import com.vallaren.ulicraftmod.block.PvpLeaderboardBlockEntity;
import com.vallaren.ulicraftmod.block.UligamesLeaderboardBlockEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * Only static state and factory methods; the private constructor keeps it from being instantiated.
 */
public final class PanelScreens {
	private PanelScreens() {}

	@FunctionalInterface
	public interface Provider {
		PanelPayload build(ServerPlayer player, List<String> args);
	}

	/** The admin screen every {@code /uligames panel} opens first. */
	public static final String HUB = "hub";

	/** Command that reaches the admin hub. */
	public static final String ADMIN_ROOT = "uligames panel";

	/** Command that reaches the player hub. */
	public static final String PLAYER_ROOT = "uligames menu";

	/**
	 * Screen keys. Each is also the word after the root in the path that reopens its screen, as in
	 * ADMIN_ROOT + " " + REWARDS.
	 */
	private static final String REWARDS = "rewards";
	private static final String SEASON = "season";
	private static final String BROADCAST = "broadcast";
	public static final String BOARD = "board";

	/**
	 * Plain HashMaps: a second put under the same name replaces the earlier provider, so a
	 * registered screen can override a built-in one.
	 */
	private static final Map<String, Provider> ADMIN = new HashMap<>();
	private static final Map<String, Provider> PLAYER = new HashMap<>();

	/** Most items listed per reward row; the rest are summed up as "+N more". */
	private static final int CONTENTS_SHOWN = 5;
	/** Standings shown on a season screen. */
	private static final int SEASON_SHOWN = 10;

	static {
		// The built-in admin screens go in when the class loads, before any caller can reach
		// registerAdmin.
		ADMIN.put(HUB, PanelScreens::hub);
		ADMIN.put(REWARDS, PanelScreens::rewards);
		ADMIN.put(SEASON, PanelScreens::season);
		ADMIN.put(BROADCAST, PanelScreens::broadcast);
		ADMIN.put(BOARD, PanelScreens::board);

		// The player menu grows with PlayerPanel
		PLAYER.put(HUB, PanelScreens::playerHub);
		// PlayerPanel gets the map itself and puts its screens into it. It runs after the hub
		// entry, so a hub it put would replace playerHub.
		PlayerPanel.register(PLAYER);
	}

	/**
	 * Replaces any provider already stored under that name.
	 */
	public static void registerAdmin(String screen, Provider provider) {
		ADMIN.put(screen, provider);
	}

	public static void registerPlayer(String screen, Provider provider) {
		PLAYER.put(screen, provider);
	}

	/**
	 * An unknown screen name shows the hub instead. args are the command words after the screen
	 * name.
	 */
	public static PanelPayload adminScreen(ServerPlayer player, String screen, List<String> args) {
		return build(ADMIN, ADMIN_ROOT, player, screen, args);
	}

	public static PanelPayload playerScreen(ServerPlayer player, String screen, List<String> args) {
		return build(PLAYER, PLAYER_ROOT, player, screen, args);
	}

	/**
	 * The lookup falls back to the hub. A provider's payload is then given a parent and a Back row
	 * where needed, and a path rebuilt from root, the screen it reports and the original args.
	 */
	private static PanelPayload build(Map<String, Provider> screens, String root, ServerPlayer player, String screen, List<String> args) {
		Provider provider = screens.get(screen);
		if (provider == null) {
			provider = screens.get(HUB);
		}
		// Reached only when the map has no usable hub provider. It returns an empty hub with the
		// generic title, root as its path and a blank parent, so no Back row is added.
		if (provider == null) {
			return new PanelPayload(HUB, root, "", title(), List.of(), List.of());
		}
		PanelPayload made = provider.build(player, args);

		// Every screen points at its own parent, falling back to the root hub - so a screen
		// that forgets to nest still has a way out of itself
		String parent = made.parent();
		// The hub alone may keep a blank parent; any other screen without one is sent back to the
		// root, which reopens the hub.
		if (parent.isBlank() && !HUB.equals(made.screen())) {
			parent = root;
		}
		List<PanelPayload.Row> header = made.header();
		// The Back row goes first, above the provider's own header rows. It is added only when a
		// parent exists.
		if (!parent.isBlank()) {
			List<PanelPayload.Row> withBack = new ArrayList<>(header.size() + 1);
			withBack.add(back(parent));
			withBack.addAll(header);
			header = withBack;
		}

		// The path carries the arguments the screen actually opened with
		StringBuilder self = new StringBuilder(root).append(' ').append(made.screen());
		args.forEach(arg -> self.append(' ').append(arg));
		return new PanelPayload(made.screen(), self.toString(), parent, made.title(), header, made.rows());
	}

	/**
	 * Generic panel title: a translation key with an English fallback.
	 */
	private static Component title() {
		return Component.translatableWithFallback("ulicraftmod.panel.title", "Ulicraft");
	}

	// -- admin hub ------------------------------------------------------------

	private static PanelPayload hub(ServerPlayer player, List<String> args) {
		// Each row's last argument is the command the row runs. The courses, arenas, kits and
		// contests names are not put in the static block; unless something registers them, build
		// answers them with the hub.
		List<PanelPayload.Row> rows = List.of(
				PanelPayload.Row.of("ftblibrary:icons/money_bag",
						Component.translatableWithFallback("ulicraftmod.panel.bindings", "Reward bindings"),
						Component.translatableWithFallback("ulicraftmod.panel.bindings.desc", "Medal tiers, triggers and policies")
								.withStyle(ChatFormatting.GRAY),
						"uligames bindings"),
				PanelPayload.Row.of("item:minecraft:chest",
						Component.translatableWithFallback("ulicraftmod.panel.rewards", "Reward library"),
						Component.translatableWithFallback("ulicraftmod.panel.rewards.desc", "What a binding pays out")
								.withStyle(ChatFormatting.GRAY),
						ADMIN_ROOT + " " + REWARDS),
				PanelPayload.Row.of("ftblibrary:icons/map",
						Component.translatableWithFallback("ulicraftmod.panel.courses", "Courses"),
						Component.translatableWithFallback("ulicraftmod.panel.courses.desc",
									"Parkour courses and what is wrong with them")
								.withStyle(ChatFormatting.GRAY),
						ADMIN_ROOT + " courses"),
				PanelPayload.Row.of("ftblibrary:icons/controller",
						Component.translatableWithFallback("ulicraftmod.panel.arenas", "Arenas"),
						Component.translatableWithFallback("ulicraftmod.panel.arenas.desc",
									"PvP arenas, their modes and their readiness")
								.withStyle(ChatFormatting.GRAY),
						ADMIN_ROOT + " arenas"),
				PanelPayload.Row.of("ftblibrary:icons/jacket",
						Component.translatableWithFallback("ulicraftmod.panel.kits", "Kit library"),
						Component.translatableWithFallback("ulicraftmod.panel.kits.desc", "The gear an arena hands out")
								.withStyle(ChatFormatting.GRAY),
						ADMIN_ROOT + " kits"),
				PanelPayload.Row.of("ftblibrary:icons/star",
						Component.translatableWithFallback("ulicraftmod.panel.contests", "Contests"),
						Component.translatableWithFallback("ulicraftmod.panel.contests.desc",
									"Build-offs and events, and which are awaiting a verdict")
								.withStyle(ChatFormatting.GRAY),
						ADMIN_ROOT + " contests"),
				PanelPayload.Row.of("ftblibrary:icons/time",
						Component.translatableWithFallback("ulicraftmod.panel.seasons", "Seasons"),
						Component.translatableWithFallback("ulicraftmod.panel.seasons.desc",
									"Rollovers, payout tables and what an end would archive")
								.withStyle(ChatFormatting.GRAY),
						ADMIN_ROOT + " " + SEASON),
				PanelPayload.Row.of("ftblibrary:icons/chat",
						Component.translatableWithFallback("ulicraftmod.panel.broadcast", "Broadcast"),
						Component.translatableWithFallback("ulicraftmod.panel.broadcast.desc",
									"Say something, count something down, announce a game")
								.withStyle(ChatFormatting.GRAY),
						ADMIN_ROOT + " " + BROADCAST)
		);
		// Reports the HUB screen, so build leaves its parent blank and adds no Back row.
		return PanelPayload.of(HUB, title(), List.of(), rows);
	}

	// -- player hub -----------------------------------------------------------

	/**
	 * The front of the building: what a player sees instead of a wall of {@code /uligames}
	 * subcommands.
	 */
	private static PanelPayload playerHub(ServerPlayer player, List<String> args) {
		// The boards, profile and play names are looked up in PLAYER; any that PlayerPanel did not
		// register falls back to this hub.
		List<PanelPayload.Row> rows = List.of(
				PanelPayload.Row.of("ftblibrary:icons/sort_az",
						Component.translatableWithFallback("ulicraftmod.panel.boards", "Leaderboards"),
						Component.translatableWithFallback("ulicraftmod.panel.boards.desc", "Every board there is, best first")
								.withStyle(ChatFormatting.GRAY),
						PLAYER_ROOT + " boards"),
				PanelPayload.Row.of("ftblibrary:icons/player",
						Component.translatableWithFallback("ulicraftmod.panel.profile", "Your profile"),
						Component.translatableWithFallback("ulicraftmod.panel.profile.desc",
									"Your records and everything you have counted")
								.withStyle(ChatFormatting.GRAY),
						PLAYER_ROOT + " profile"),
				PanelPayload.Row.of("ftblibrary:icons/friends",
						Component.translatableWithFallback("ulicraftmod.panel.play", "Play"),
						Component.translatableWithFallback("ulicraftmod.panel.play.desc",
									"Arenas filling now, contests taking entries, and the way out of what you are in")
								.withStyle(ChatFormatting.GRAY),
						PLAYER_ROOT + " play")
		);
		return PanelPayload.of(HUB, Component.translatableWithFallback("ulicraftmod.panel.menu_title", "Ulicraft games"), List.of(), rows);
	}

	// -- reward library -------------------------------------------------------

	private static PanelPayload rewards(ServerPlayer player, List<String> args) {
		// Lists every reward in the level's score data, each with test and delete actions.
		ScoreData data = ScoreData.get(player.serverLevel());
		// The <id> in the command is a placeholder left in the command text.
		List<PanelPayload.Row> header = List.of(
				PanelPayload.Row.of("ftblibrary:icons/add",
						Component.translatableWithFallback("ulicraftmod.panel.reward_new", "New reward").withStyle(ChatFormatting.GREEN),
						Component.translatableWithFallback("ulicraftmod.panel.reward_new.desc", "Captures everything you are holding")
								.withStyle(ChatFormatting.GRAY),
						"uligames reward set <id>")
		);

		List<PanelPayload.Row> rows = new ArrayList<>();
		// Copying the keys into a TreeSet lists rewards in sorted id order, whatever order the map
		// keeps.
		for (String id : new TreeSet<>(data.rewards.keySet())) {
			Reward reward = data.rewards.get(id);
			// A row with a blank command of its own and two child rows, test and delete, whose
			// commands end in the reward id.
			rows.add(new PanelPayload.Row("ftblibrary:icons/money", Component.literal(id).withStyle(ChatFormatting.YELLOW), contents(reward), "",
					List.of(PanelPayload.Row.of("ftblibrary:icons/accept",
									Component.translatableWithFallback("ulicraftmod.panel.reward_test", "Test"),
									Component.empty(), "uligames reward test " + id),
							PanelPayload.Row.of("ftblibrary:icons/bin",
									Component.translatableWithFallback("ulicraftmod.panel.reward_delete", "Delete"),
									Component.empty(), "uligames reward delete " + id))));
		}
		// With no rewards, one gray info row replaces the list.
		if (rows.isEmpty()) {
			rows.add(PanelPayload.Row.text("ftblibrary:icons/info",
					Component.translatableWithFallback("ulicraftmod.uligames.reward_list_empty", "No rewards defined")
							.withStyle(ChatFormatting.GRAY), Component.empty()));
		}
		return PanelPayload.of(REWARDS, Component.translatableWithFallback("ulicraftmod.panel.rewards", "Reward library"), header, rows);
	}

	/**
	 * Builds a gray summary line: points first, but only when above zero, then up to
	 * CONTENTS_SHOWN item stacks, then a "+N more" count.
	 */
	private static Component contents(Reward reward) {
		List<Component> parts = new ArrayList<>();
		if (reward.points() > 0) {
			parts.add(Component.translatableWithFallback("ulicraftmod.panel.reward_points", "%s points", reward.points()));
		}
		List<ItemStack> items = reward.items();
		// Example: a reward with 0 points and 7 item stacks shows five "Nx name" parts and then
		// "+2 more".
		for (int i = 0; i < items.size() && i < CONTENTS_SHOWN; i++) {
			ItemStack stack = items.get(i);
			parts.add(Component.literal(stack.getCount() + "x ").append(stack.getHoverName()));
		}
		if (items.size() > CONTENTS_SHOWN) {
			parts.add(Component.translatableWithFallback("ulicraftmod.panel.reward_more", "+%s more", items.size() - CONTENTS_SHOWN));
		}
		if (parts.isEmpty()) {
			// An empty reward is flagged in red rather than skipped
			return Component.translatableWithFallback("ulicraftmod.panel.reward_nothing", "pays nothing").withStyle(ChatFormatting.RED);
		}
		// Joins the parts with ", " into one component.
		MutableComponent line = Component.empty();
		for (int i = 0; i < parts.size(); i++) {
			if (i > 0) line.append(", ");
			line.append(parts.get(i));
		}
		return line.withStyle(ChatFormatting.GRAY);
	}

	// -- seasons --------------------------------------------------------------

	private static PanelPayload season(ServerPlayer player, List<String> args) {
		ScoreData data = ScoreData.get(player.serverLevel());
		// With fewer than two args it shows the list; otherwise the first two args are the game
		// and scope, and any further args are ignored.
		return args.size() < 2 ? seasonList(data) : seasonOf(data, args.get(0), args.get(1));
	}

	/** Every board that has scored, with its season, standings and payout ranks. */
	private static PanelPayload seasonList(ScoreData data) {
		List<PanelPayload.Row> rows = new ArrayList<>();
		for (String game : new TreeSet<>(data.records.keySet())) {
			for (String scope : new TreeSet<>(data.records.get(game).keySet())) {
				Board board = data.board(game, scope);
				// A game/scope pair in the records without a board is skipped.
				if (board == null) continue;
				// The command appends game and scope to the season path; season reads them back as
				// args 0 and 1.
				rows.add(PanelPayload.Row.of("ftblibrary:icons/sort_az",
						Component.literal(BindRequest.scopeLabel(game, scope)).withStyle(ChatFormatting.YELLOW),
						Component.translatableWithFallback("ulicraftmod.panel.season_summary", "season %s - %s in it, %s payout rank(s)",
									Seasons.currentSeason(data, game, scope), board.season.size(), data.payouts(game, scope).size())
								.withStyle(ChatFormatting.GRAY),
						ADMIN_ROOT + " " + SEASON + " " + game + " " + scope));
			}
		}
		// With no boards at all, the shared nothing-scored row is shown.
		if (rows.isEmpty()) {
			rows.add(nothingScored());
		}
		return PanelPayload.of(SEASON, Component.translatableWithFallback("ulicraftmod.panel.seasons", "Seasons"), List.of(), rows);
	}

	/** One board: end it, the table it pays, and who is standing. */
	private static PanelPayload seasonOf(ScoreData data, String game, String scope) {
		// The parent variable holds the season list command, so the screen is tied to the list and
		// not to the root hub.
		String label = BindRequest.scopeLabel(game, scope);
		Component title = Component.translatableWithFallback("ulicraftmod.panel.season_of", "Season of %s", label);
		String parent = ADMIN_ROOT + " " + SEASON;
		Board board = data.board(game, scope);

		// A game/scope that has no board gets a single red message row.
		if (board == null) {
			return PanelPayload.of(SEASON, title, List.of(),
					List.of(PanelPayload.Row.text("ftblibrary:icons/info",
							Component.translatableWithFallback("ulicraftmod.panel.season_missing", "%s has no board", label)
									.withStyle(ChatFormatting.RED), Component.empty()))).under(parent);
		}

		// The TreeMap copy walks ranks in ascending order, for both the payout rows and the paying
		// count.
		Map<Integer, String> table = new TreeMap<>(data.payouts(game, scope));

		// The end-season description counts the current standings and how many ranks would
		// actually pay, using the same count that paying produces.
		List<PanelPayload.Row> header = List.of(
				PanelPayload.Row.of("ftblibrary:icons/refresh",
						Component.translatableWithFallback("ulicraftmod.panel.season_end", "End the season").withStyle(ChatFormatting.RED),
						Component.translatableWithFallback("ulicraftmod.panel.season_end.desc",
									"Archives %s standing(s), pays %s rank(s), then clears this season",
									board.season.size(), paying(data, table, board.season.size()))
								.withStyle(ChatFormatting.GRAY),
						"uligames season end " + game + " " + scope + " <confirm>"),
				PanelPayload.Row.of("ftblibrary:icons/add",
						Component.translatableWithFallback("ulicraftmod.panel.season_payout", "Set a payout"),
						Component.translatableWithFallback("ulicraftmod.panel.season_payout.desc", "A rank, then a reward from the library")
								.withStyle(ChatFormatting.GRAY),
						"uligames season payout " + game + " " + scope + " <rank> <reward>")
		);

		List<PanelPayload.Row> rows = new ArrayList<>();
		// The first row shows the current season number, the board's metric and how many seasons
		// are already archived.
		rows.add(PanelPayload.Row.text("ftblibrary:icons/time",
				Component.translatableWithFallback("ulicraftmod.panel.season_now", "Season %s", Seasons.currentSeason(data, game, scope))
						.withStyle(ChatFormatting.GOLD),
				Component.translatableWithFallback("ulicraftmod.panel.season_now.desc", "%s - %s season(s) already archived",
									board.metricId, data.archives(game, scope).size())
						.withStyle(ChatFormatting.GRAY)));

		// The payout section comes before the standings; both append to the same rows list.
		payoutRows(rows, data, game, scope, table, board.season.size());
		standingRows(rows, data, game, scope, board);

		return PanelPayload.of(SEASON, title, header, rows).under(parent);
	}

	/**
	 * Adds a section header and then one row per payout rank. Each row has a child that clears
	 * that rank.
	 */
	private static void payoutRows(List<PanelPayload.Row> rows, ScoreData data, String game, String scope,
								   Map<Integer, String> table, int standings) {
		rows.add(section("ftblibrary:icons/money_bag",
				Component.translatableWithFallback("ulicraftmod.panel.season_payouts", "Payout table"), Component.empty()));
		if (table.isEmpty()) {
			rows.add(PanelPayload.Row.text("ftblibrary:icons/info",
					Component.translatableWithFallback("ulicraftmod.panel.season_payouts_empty", "This board pays nothing at the rollover")
							.withStyle(ChatFormatting.GRAY), Component.empty()));
			return;
		}
		for (Map.Entry<Integer, String> row : table.entrySet()) {
			int rank = row.getKey();
			String rewardId = row.getValue();
			Reward reward = data.reward(rewardId);

			Component subtitle;
			// A missing reward is checked before the rank, so a rank that is both unreached and
			// missing shows the missing-reward text.
			if (reward == null) {
				// A rank that points at a missing reward pays nobody at the rollover
				subtitle = Component.translatableWithFallback("ulicraftmod.panel.season_payout_missing",
								"no reward named %s - this rank pays nothing", rewardId)
						.withStyle(ChatFormatting.RED);
			} else if (rank > standings) {
				subtitle = Component.translatableWithFallback("ulicraftmod.panel.season_payout_unreached",
								"nobody stands in rank %s yet", rank)
						.withStyle(ChatFormatting.DARK_GRAY);
			} else {
				subtitle = contents(reward);
			}

			// The clear command names the rank but no reward id.
			rows.add(new PanelPayload.Row("ftblibrary:icons/money",
					Component.literal(rank + ". " + rewardId).withStyle(ChatFormatting.YELLOW), subtitle, "",
					List.of(PanelPayload.Row.of("ftblibrary:icons/remove",
							Component.translatableWithFallback("ulicraftmod.panel.season_payout_clear", "Clear this rank"),
							Component.empty(), "uligames season payout " + game + " " + scope + " " + rank))));
		}
	}

	/**
	 * Counts the ranks that would pay now. A rank must be within the standings, its reward must
	 * exist, and that reward must not be empty. Example: {1: gold, 2: missing, 5: iron} with 3
	 * standings gives 1. An empty reward still gets a row in payoutRows, shown by contents as
	 * "pays nothing".
	 */
	private static int paying(ScoreData data, Map<Integer, String> table, int standings) {
		int paid = 0;
		for (Map.Entry<Integer, String> row : table.entrySet()) {
			Reward reward = data.reward(row.getValue());
			if (row.getKey() <= standings && reward != null && !reward.isEmpty()) {
				paid++;
			}
		}
		return paid;
	}

	/**
	 * The Scores.rankedSeason call asks for at most SEASON_SHOWN entries. Ranks are numbered from
	 * 1 in list order.
	 */
	private static void standingRows(List<PanelPayload.Row> rows, ScoreData data, String game, String scope, Board board) {
		rows.add(section("ftblibrary:icons/sort_az",
				Component.translatableWithFallback("ulicraftmod.panel.season_standings", "This season's standings"), Component.empty()));
		List<Entry> ranked = Scores.rankedSeason(data, game, scope, board.metricId, SEASON_SHOWN);
		if (ranked.isEmpty()) {
			rows.add(nothingScored());
			return;
		}
		for (int i = 0; i < ranked.size(); i++) {
			Entry entry = ranked.get(i);
			// Each standing shows the player name and the value, formatted for the board's metric.
			rows.add(PanelPayload.Row.text("ftblibrary:icons/player",
					Component.literal((i + 1) + ". " + PvpLeaderboardBlockEntity.nameOf(entry) + "  "
							+ UligamesLeaderboardBlockEntity.format(board.metricId, entry.value())),
					Component.empty()));
		}
	}

	// -- broadcast ------------------------------------------------------------

	private static PanelPayload broadcast(ServerPlayer player, List<String> args) {
		// Assembles the broadcast sections in a fixed order: say, countdown, announce.
		List<PanelPayload.Row> rows = new ArrayList<>();

		// Messages and countdowns each offer a one-click send to everyone who is free and an
		// editable form for naming players
		rows.add(section("ftblibrary:icons/chat",
				Component.translatableWithFallback("ulicraftmod.panel.say", "Say something"),
				Component.translatableWithFallback("ulicraftmod.panel.say.desc",
						"%s reaches the %s player(s) who are not mid-game", "free", Invites.audience(player.server).size())));
		rows.add(say("ftblibrary:icons/chat",
				Component.translatableWithFallback("ulicraftmod.panel.say_chat", "Chat line"),
				Component.empty(), "chat <text>"));
		rows.add(say("ftblibrary:icons/notes",
				Component.translatableWithFallback("ulicraftmod.panel.say_actionbar", "Action bar"),
				Component.empty(), "actionbar <text>"));
		rows.add(say("ftblibrary:icons/art",
				Component.translatableWithFallback("ulicraftmod.panel.say_title", "Title"),
				Component.translatableWithFallback("ulicraftmod.panel.say_title.desc", "Three words on the screen; the subtitle is optional")
						.withStyle(ChatFormatting.GRAY),
				"title \"<title>\" <subtitle>"));
		// The toast choices are read from Toasts.paths each time the screen is built.
		rows.add(say("ftblibrary:icons/beacon",
				Component.translatableWithFallback("ulicraftmod.panel.say_toast", "Toast"),
				Component.translatableWithFallback("ulicraftmod.panel.say_toast.desc", "One of: %s", String.join(", ", Toasts.paths()))
						.withStyle(ChatFormatting.GRAY),
				"toast <toast>"));

		countdownRows(rows);

		rows.add(section("ftblibrary:icons/globe",
				Component.translatableWithFallback("ulicraftmod.panel.announce", "Announce a game"),
				Component.translatableWithFallback("ulicraftmod.panel.announce.desc", "%s and an arena, or %s and a course", "pvparena", "parkour")));
		// The cooldown is in ticks and is divided by 20 ticks per second with integer division, so
		// 1200 gives 60 and 30 gives 1.
		rows.add(PanelPayload.Row.of("ftblibrary:icons/globe",
				Component.translatableWithFallback("ulicraftmod.panel.announce_run", "Announce it now"),
				Component.translatableWithFallback("ulicraftmod.panel.announce_run.desc",
							"Stays quiet if the same scope was announced less than %s seconds ago", Invites.cooldownTicks() / 20)
						.withStyle(ChatFormatting.GRAY),
				"uligames announce <game> <scope>"));

		return PanelPayload.of(BROADCAST, Component.translatableWithFallback("ulicraftmod.panel.broadcast", "Broadcast"), List.of(), rows);
	}

	/**
	 * A text broadcast in both shapes: straight to everyone who is free, and aimed at named
	 * players through an editable field.
	 */
	private static PanelPayload.Row say(String icon, Component title, Component body, String form) {
		return new PanelPayload.Row(icon, title, body,
				"uligames say free " + form,
				List.of(targets("uligames say <targets> " + form)));
	}

	/**
	 * The running state is read once, and that one value picks both the section subtitle and
	 * whether a cancel row is added.
	 */
	private static void countdownRows(List<PanelPayload.Row> rows) {
		boolean counting = Countdown.isRunning(UligamesCommands.MANUAL_COUNTDOWN);
		rows.add(section("ftblibrary:icons/time",
				Component.translatableWithFallback("ulicraftmod.panel.countdown", "Countdown"),
				counting
						? Component.translatableWithFallback("ulicraftmod.panel.countdown_running", "One is running - starting another replaces it")
						: Component.translatableWithFallback("ulicraftmod.panel.countdown_idle", "Nothing is counting down")));

		// The main command counts down for everyone who is free; the child row aims the same
		// countdown at named players.
		rows.add(new PanelPayload.Row("ftblibrary:icons/time",
				Component.translatableWithFallback("ulicraftmod.panel.countdown_start", "Start a countdown"),
				Component.translatableWithFallback("ulicraftmod.panel.countdown_start.desc", "Up to 600 seconds; the word is what it says at zero")
						.withStyle(ChatFormatting.GRAY),
				"uligames countdown free <seconds> <word>",
				List.of(targets("uligames countdown <targets> <seconds> <word>"))));

		if (counting) {
			rows.add(PanelPayload.Row.of("ftblibrary:icons/cancel",
					Component.translatableWithFallback("ulicraftmod.panel.countdown_cancel", "Cancel the countdown").withStyle(ChatFormatting.RED),
					Component.empty(), "uligames countdown cancel"));
		}
	}

	/** The editable field that aims any broadcast at named players instead of everyone. */
	private static PanelPayload.Row targets(String command) {
		return PanelPayload.Row.of("ftblibrary:icons/friends",
				Component.translatableWithFallback("ulicraftmod.panel.say_targets", "To named players"), Component.empty(), command);
	}

	// -- board ----------------------------------------------------------------

	private static PanelPayload board(ServerPlayer player, List<String> args) {
		// Expects the board's x, y and z as the first three args. There is no explicit parent, so
		// build sends Back to the admin root.
		Component title = Component.translatableWithFallback("ulicraftmod.panel.board", "Board config");
		BlockPos pos = parsePos(args);
		// If the position is missing or not numeric, or the block there is not a leaderboard, a
		// red "no longer a leaderboard" message is shown.
		BlockEntity be = pos == null ? null : player.serverLevel().getBlockEntity(pos);
		if (!(be instanceof UligamesLeaderboardBlockEntity block)) {
			return PanelPayload.of(BOARD, title, List.of(),
					List.of(PanelPayload.Row.text("ftblibrary:icons/info",
							Component.translatableWithFallback("ulicraftmod.panel.board_gone", "That block is no longer a leaderboard")
									.withStyle(ChatFormatting.RED), Component.empty())));
		}

		// Every command this screen writes names the board by its position
		String at = pos.getX() + " " + pos.getY() + " " + pos.getZ();
		String root = "uligames board at " + at + " ";

		BoardLayout layout = block.getLayout();
		List<PanelPayload.Row> header = new ArrayList<>();
		// Steps to the next layout in declaration order and wraps from the last back to the first.
		BoardLayout next = BoardLayout.values()[(layout.ordinal() + 1) % BoardLayout.values().length];
		header.add(PanelPayload.Row.of("ftblibrary:icons/sort_az",
				Component.translatableWithFallback("ulicraftmod.panel.board_layout", "Layout: %s", layout.getSerializedName())
						.withStyle(ChatFormatting.YELLOW),
				Component.translatableWithFallback("ulicraftmod.panel.board_layout.desc", "Click to switch to %s", next.getSerializedName())
						.withStyle(ChatFormatting.GRAY),
				root + "layout " + next.getSerializedName()));

		header.add(PanelPayload.Row.of("ftblibrary:icons/star",
				Component.translatableWithFallback("ulicraftmod.panel.board_preset", "Preset: global score"),
				Component.translatableWithFallback("ulicraftmod.panel.board_preset.desc", "One column ranking everyone by total points")
						.withStyle(ChatFormatting.GRAY),
				root + "preset globalscore"));

		header.add(PanelPayload.Row.of("ftblibrary:icons/up",
				Component.translatableWithFallback("ulicraftmod.panel.board_yoffset", "Height offset: %s", block.getYOffset()),
				Component.translatableWithFallback("ulicraftmod.panel.board_yoffset.desc", "How far up the text floats, in blocks")
						.withStyle(ChatFormatting.GRAY),
				root + "yoffset <value>"));
		// The command carries the opposite of the current visibility, so each click flips it.
		header.add(PanelPayload.Row.of("ftblibrary:icons/settings",
				Component.translatableWithFallback("ulicraftmod.panel.board_visible", "Shown in world: %s", block.isVisibleInWorld()),
				Component.translatableWithFallback("ulicraftmod.panel.board_visible.desc",
							"Off hides the floating text; the Display Link still reads it")
						.withStyle(ChatFormatting.GRAY),
				root + "visible " + !block.isVisibleInWorld()));

		header.add(PanelPayload.Row.of("ftblibrary:icons/add",
				Component.translatableWithFallback("ulicraftmod.panel.board_addcol", "Add column").withStyle(ChatFormatting.GREEN),
				Component.translatableWithFallback("ulicraftmod.panel.board_addcol.desc", "A game, a scope (* for career), a metric and a label")
						.withStyle(ChatFormatting.GRAY),
				root + "addcol <game> <scope> <metric> <label>"));

		List<PanelPayload.Row> rows = new ArrayList<>();
		List<BoardColumn> columns = block.getColumns();
		// A STATUS board shows only a note, even when it holds columns.
		if (layout == BoardLayout.STATUS) {
			// A status board lists players, so its columns are not listed
			rows.add(PanelPayload.Row.text("ftblibrary:icons/info",
					Component.translatableWithFallback("ulicraftmod.panel.board_status_note", "A status board lists players, not columns")
							.withStyle(ChatFormatting.GRAY), Component.empty()));
		} else if (columns.isEmpty()) {
			rows.add(PanelPayload.Row.text("ftblibrary:icons/info",
					Component.translatableWithFallback("ulicraftmod.panel.board_no_columns", "No columns yet - add one above")
							.withStyle(ChatFormatting.GRAY), Component.empty()));
		} else {
			// delcol uses the column's index at the moment the screen was built.
			for (int i = 0; i < columns.size(); i++) {
				BoardColumn column = columns.get(i);
				rows.add(new PanelPayload.Row("ftblibrary:icons/money",
						Component.literal(column.heading()).withStyle(ChatFormatting.YELLOW),
						Component.literal(column.game() + "/" + column.scope() + "  " + column.metric())
								.withStyle(ChatFormatting.GRAY), "",
						List.of(PanelPayload.Row.of("ftblibrary:icons/bin",
								Component.translatableWithFallback("ulicraftmod.panel.board_delcol", "Remove"),
								Component.empty(), root + "delcol " + i))));
			}
		}

		return PanelPayload.of(BOARD, title, header, rows);
	}

	/**
	 * Reads a board position from the first three arguments; null if they are missing or not
	 * whole numbers.
	 */
	private static BlockPos parsePos(List<String> args) {
		// Only the first three args are read; any extra words are ignored.
		if (args.size() < 3) {
			return null;
		}
		try {
			// A non-integer word such as "12.5" throws NumberFormatException, which is turned into
			// null.
			return new BlockPos(Integer.parseInt(args.get(0)), Integer.parseInt(args.get(1)), Integer.parseInt(args.get(2)));
		} catch (NumberFormatException e) {
			return null;
		}
	}


	// -- shared fragments -----------------------------------------------------

	private static PanelPayload.Row section(String icon, Component title, Component subtitle) {
		return PanelPayload.Row.text(icon,
				title.copy().withStyle(ChatFormatting.GOLD),
				subtitle.copy().withStyle(ChatFormatting.GRAY));
	}

	/**
	 * Shared by the season list when no board exists and by the standings section when no one has
	 * scored yet.
	 */
	private static PanelPayload.Row nothingScored() {
		return PanelPayload.Row.text("ftblibrary:icons/info",
				Component.translatableWithFallback("ulicraftmod.panel.boards_empty", "Nothing has been scored here yet")
						.withStyle(ChatFormatting.GRAY), Component.empty());
	}

	/**
	 * The command is the parent path that build computed, so clicking reopens the parent screen.
	 */
	private static PanelPayload.Row back(String command) {
		return PanelPayload.Row.of("ftblibrary:icons/back",
				Component.translatableWithFallback("ulicraftmod.panel.back", "Back"), Component.empty(), command);
	}
}
