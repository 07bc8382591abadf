/*
 * Builds the server-side panel screens for PvP arenas: an arena list, one arena's setup, the kit
 * library and a leaderboard block's settings, plus the join and leave rows shown to players. The
 * four admin builders are handed to PanelScreens by key during common setup. Each builder reads
 * ArenaData, or the block entity, and returns a PanelPayload of header action rows and body rows
 * whose strings are commands, some carrying <...> placeholders. Names are walked through TreeSet
 * or TreeMap copies, so rows come out sorted. The single-arena screen is placed under the
 * arena-list command.
 */
package com.vallaren.ulicraftmod.pvparena;

import com.vallaren.ulicraftmod.block.PvpLeaderboardBlockEntity;
import com.vallaren.ulicraftmod.pvparena.mode.ArenaMode;
import com.vallaren.ulicraftmod.uligames.PanelPayload;
import com.vallaren.ulicraftmod.uligames.PanelScreens;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.stream.Collectors;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;

/**
 * The panel screens for pvparena: the arena list, one arena, the kit library and the
 * leaderboard board config, plus the player-facing join and leave rows.
 */
@EventBusSubscriber(modid = "ulicraftmod", bus = EventBusSubscriber.Bus.MOD)
public final class PvpArenaPanel {

	/**
	 * Screen keys, each used both to register a builder and as the id of the payload that builder
	 * returns.
	 */
	public static final String ARENAS = "arenas";
	public static final String ARENA = "arena";
	public static final String KITS = "kits";
	/** The per-board config - rank by, height offset, visibility. */
	public static final String BOARD = "pvp_board";

	/**
	 * Only static builders live here, so the class is never instantiated.
	 */
	private PvpArenaPanel() {
	}

	@SubscribeEvent
	public static void register(FMLCommonSetupEvent event) {
		// enqueueWork defers the registrations to the main thread after the parallel mod setup
		// phase, rather than running them on the event's own thread.
		event.enqueueWork(() -> {
			PanelScreens.registerAdmin(ARENAS, PvpArenaPanel::arenas);
			PanelScreens.registerAdmin(ARENA, PvpArenaPanel::arena);
			PanelScreens.registerAdmin(KITS, PvpArenaPanel::kits);
			PanelScreens.registerAdmin(BOARD, PvpArenaPanel::board);
		});
	}

	/**
	 * The board's panel: height offset, visibility, and rank-by as one row per metric, the
	 * current one lit.
	 */
	private static PanelPayload board(ServerPlayer player, List<String> args) {
		// The title is built first because the error payload for a missing board needs it too.
		Component title = Component.translatableWithFallback("ulicraftmod.panel.vboard", "PvP board config");

		// The args are the block's x, y and z. A short or non-numeric list gives null, and that
		// case reaches the red "no longer a leaderboard" row below instead of a lookup.
		BlockPos pos = parsePos(args);
		BlockEntity be = pos == null ? null : player.serverLevel().getBlockEntity(pos);
		// This one check covers a null position, an empty block and a block that is now something
		// else; only a real leaderboard gets the config rows.
		if (!(be instanceof PvpLeaderboardBlockEntity board)) {
			return PanelPayload.of(BOARD, title, List.of(), List.of(PanelPayload.Row.text(
					"ftblibrary:icons/info",
					Component.translatableWithFallback("ulicraftmod.panel.board_gone",
							"That block is no longer a leaderboard").withStyle(ChatFormatting.RED),
					Component.empty())));
		}

		// The visibility toggle's command carries the value it toggles to, not the current state.
		String root = "pvparena board at " + pos.getX() + " " + pos.getY() + " " + pos.getZ() + " ";

		// The root ends with a space so each subcommand can be appended directly. For a visible
		// board at 10 64 -3 the toggle row runs "pvparena board at 10 64 -3 visible false".
		List<PanelPayload.Row> header = List.of(
				PanelPayload.Row.of("ftblibrary:icons/up",
						Component.translatableWithFallback("ulicraftmod.panel.board_yoffset",
								"Height offset: %s", board.getYOffset()),
						Component.translatableWithFallback("ulicraftmod.panel.board_yoffset.desc",
								"How far up the text floats, in blocks").withStyle(ChatFormatting.GRAY),
						root + "yoffset <value>"),
				PanelPayload.Row.of("ftblibrary:icons/settings",
						Component.translatableWithFallback("ulicraftmod.panel.board_visible",
								"Shown in world: %s", board.isVisibleInWorld()),
						Component.translatableWithFallback("ulicraftmod.panel.board_visible.desc",
								"Off hides the floating text; the Display Link still reads it")
								.withStyle(ChatFormatting.GRAY),
						root + "visible " + !board.isVisibleInWorld()));

		// The board's metric may be null, and then no metric row below is marked current.
		String bound = board.getMetric();
		List<PanelPayload.Row> rows = new ArrayList<>();
		rows.add(PanelPayload.Row.text("ftblibrary:icons/controller",
				Component.translatableWithFallback("ulicraftmod.panel.vboard_metric", "Rank by")
						.withStyle(ChatFormatting.GOLD),
				Component.empty()));
		// There is one row per entry of METRICS, in that constant's order. Each row's command
		// rebinds the board to that metric, and the current one is marked with the accept icon,
		// green text and a "ranked now" subtitle.
		for (String metric : PvpArenaConstants.METRICS) {
			// metric.equals(bound) is false when bound is null, so an unbound board lights no row.
			boolean current = metric.equals(bound);
			rows.add(PanelPayload.Row.of(
					current ? "ftblibrary:icons/accept" : "ftblibrary:icons/controller",
					Component.literal(metric).withStyle(current ? ChatFormatting.GREEN : ChatFormatting.YELLOW),
					current ? Component.translatableWithFallback("ulicraftmod.panel.vboard_current",
							"ranked now").withStyle(ChatFormatting.GRAY) : Component.empty(),
					root + "metric " + metric));
		}
		// The header holds the offset and visibility actions; the body starts with the "Rank by"
		// label and then the metric rows.
		return PanelPayload.of(BOARD, title, header, rows);
	}

	/**
	 * Only the first three args are read, and any later ones are ignored. Integer.parseInt accepts
	 * signs, so "-3" parses. A single bad number makes the whole position null.
	 */
	private static BlockPos parsePos(List<String> args) {
		if (args.size() < 3) {
			return null;
		}
		try {
			return new BlockPos(Integer.parseInt(args.get(0)), Integer.parseInt(args.get(1)),
					Integer.parseInt(args.get(2)));
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private static PanelPayload arenas(ServerPlayer player, List<String> args) {
		// ArenaData is read through the admin's current level here and on the other admin screens.
		ArenaData data = ArenaData.get(player.serverLevel());
		List<PanelPayload.Row> header = List.of(PanelPayload.Row.of("ftblibrary:icons/add",
				Component.translatableWithFallback("ulicraftmod.panel.arena_new", "New arena")
						.withStyle(ChatFormatting.GREEN),
				Component.translatableWithFallback("ulicraftmod.panel.arena_new.desc",
						"Then give it a region, a lobby, a mode and spawns").withStyle(ChatFormatting.GRAY),
				"pvparena arena create <name>"));
		List<PanelPayload.Row> rows = new ArrayList<>();
		// The TreeSet copy sorts names in natural String order, which is case-sensitive: "Zed"
		// comes before "alpha". It also iterates a snapshot rather than the live key set.
		for (String name : new TreeSet<>(data.arenas.keySet())) {
			Arena arena = data.arenas.get(name);
			// The problem list decides the icon, the name colour and the subtitle text through
			// summary().
			List<String> problems = data.arenaProblems(arena, player.serverLevel().registryAccess());
			rows.add(PanelPayload.Row.of(problems.isEmpty() ? "ftblibrary:icons/controller" : "ftblibrary:icons/cancel",
					Component.literal(name).withStyle(problems.isEmpty() ? ChatFormatting.GREEN : ChatFormatting.RED),
					summary(arena, problems), "uligames panel arena " + name));
		}
		// A placeholder row keeps the body from being blank when no arena exists.
		if (rows.isEmpty()) {
			rows.add(PanelPayload.Row.text("ftblibrary:icons/info", Component.translatableWithFallback(
					"ulicraftmod.pvparena.arena_list_empty", "No arenas defined").withStyle(ChatFormatting.GRAY),
					Component.empty()));
		}
		return PanelPayload.of(ARENAS, Component.translatableWithFallback("ulicraftmod.panel.arenas", "Arenas"),
				header, rows);
	}

	/**
	 * A ready arena shows its mode's toString, or "-" when mode is null. Otherwise the problems
	 * are joined, so ["no region", "no lobby"] becomes "no region; no lobby" in red.
	 */
	private static Component summary(Arena arena, List<String> problems) {
		if (problems.isEmpty()) {
			return Component.translatableWithFallback("ulicraftmod.panel.arena_ok", "ready - %s",
					arena.mode == null ? "-" : arena.mode.toString()).withStyle(ChatFormatting.GRAY);
		}
		return Component.literal(String.join("; ", problems)).withStyle(ChatFormatting.RED);
	}

	private static PanelPayload arena(ServerPlayer player, List<String> args) {
		// A missing argument becomes an empty name. The name is still used in the title and in
		// every command below.
		String name = args.isEmpty() ? "" : args.get(0);
		ArenaData data = ArenaData.get(player.serverLevel());
		Arena arena = data.arena(name);
		Component title = Component.translatableWithFallback("ulicraftmod.panel.arena", "Arena %s", name);
		// An unknown name yields a single red row and no header actions. It is still placed under
		// the arena list so the same back target applies.
		if (arena == null) {
			return PanelPayload.of(ARENA, title, List.of(), List.of(PanelPayload.Row.text("ftblibrary:icons/info",
					Component.translatableWithFallback("ulicraftmod.pvparena.arena_not_found",
							"No arena named %s", name).withStyle(ChatFormatting.RED), Component.empty()))).under(arenaList());
		}

		// Every header command embeds the arena name. Set mode, allow kit and deny kit end in
		// placeholders, and remove ends in <confirm>.
		List<PanelPayload.Row> header = List.of(PanelPayload.Row.of("ftblibrary:icons/accept",
				Component.translatableWithFallback("ulicraftmod.panel.arena_start", "Start the match now"),
				Component.translatableWithFallback("ulicraftmod.panel.arena_start.desc",
						"With whoever is queued").withStyle(ChatFormatting.GRAY),
				"pvparena arena start " + name),
				PanelPayload.Row.of("ftblibrary:icons/settings",
						Component.translatableWithFallback("ulicraftmod.panel.arena_setmode", "Set the mode"),
						Component.translatableWithFallback("ulicraftmod.panel.arena_setmode.desc",
								"An arena_mode id - /pvparena modes lists them").withStyle(ChatFormatting.GRAY),
						"pvparena arena setmode " + name + " <mode>"),
				PanelPayload.Row.of("ftblibrary:icons/add",
						Component.translatableWithFallback("ulicraftmod.panel.arena_allowkit", "Allow a kit"),
						Component.translatableWithFallback("ulicraftmod.panel.arena_allowkit.desc",
								"An empty allowlist means every kit").withStyle(ChatFormatting.GRAY),
						"pvparena arena allowkit " + name + " <kit>"),
				PanelPayload.Row.of("ftblibrary:icons/remove",
						Component.translatableWithFallback("ulicraftmod.panel.arena_denykit", "Deny a kit"),
						Component.empty(),
						"pvparena arena denykit " + name + " <kit>"),
				PanelPayload.Row.of("ftblibrary:icons/bin",
						Component.translatableWithFallback("ulicraftmod.panel.arena_remove", "Remove the arena")
								.withStyle(ChatFormatting.RED),
						Component.translatableWithFallback("ulicraftmod.panel.arena_remove.desc",
								"Refused while a match is running").withStyle(ChatFormatting.GRAY),
						"pvparena arena remove " + name + " <confirm>"));

		List<PanelPayload.Row> rows = new ArrayList<>();
		// Problems are computed afresh for this screen, separately from the list screen's call.
		List<String> problems = data.arenaProblems(arena, player.serverLevel().registryAccess());
		// The body opens with either one green "Ready to play" row or one red row per problem,
		// never both.
		if (problems.isEmpty()) {
			rows.add(PanelPayload.Row.text("ftblibrary:icons/accept",
					Component.translatableWithFallback("ulicraftmod.pvparena.arena_ready", "Ready to play")
							.withStyle(ChatFormatting.GREEN), Component.empty()));
		}
		for (String problem : problems) {
			rows.add(PanelPayload.Row.text("ftblibrary:icons/cancel",
					Component.literal(problem).withStyle(ChatFormatting.RED), Component.empty()));
		}

		// Each setting shows "-" when it is unset, so null fields still produce a row.
		field(rows, "ftblibrary:icons/globe", "dimension", arena.dimension == null ? "-"
				: arena.dimension.location().toString());
		field(rows, "ftblibrary:icons/map", "region", arena.region == null ? "-"
				: PvpArenaCommands.describeBox(arena.region));
		field(rows, "ftblibrary:icons/marker", "lobby", arena.lobby == null ? "-"
				: arena.lobby.dimension().location() + " " + PvpArenaCommands.describePos(arena.lobby.pos()));
		field(rows, "ftblibrary:icons/settings", "mode", arena.mode == null ? "-" : arena.mode.toString());
		// An empty allowlist means every kit. The row then counts usableKits over the library's
		// keys. Otherwise the allowed names are joined with ", ".
		field(rows, "ftblibrary:icons/jacket", "kits", arena.allowedKits.isEmpty()
				? "all (" + arena.usableKits(data.kits.keySet()).size() + " in the library)"
				: String.join(", ", arena.allowedKits));
		// Every declared marker, sorted by name.
		for (Map.Entry<String, List<Marker>> entry : new TreeMap<>(arena.markers()).entrySet()) {
			// The title counts a group's markers and the grey subtitle joins each marker's
			// describe() text with "; ".
			List<Marker> markers = entry.getValue();
			rows.add(PanelPayload.Row.text("ftblibrary:icons/marker",
					Component.literal("marker " + entry.getKey() + ": " + markers.size() + " defined"),
					Component.literal(markers.stream().map(Marker::describe).collect(Collectors.joining("; ")))
							.withStyle(ChatFormatting.GRAY)));
		}

		// The populated screen uses the same back target as the not-found case.
		return PanelPayload.of(ARENA, title, header, rows).under(arenaList());
	}

	/**
	 * A field is a grey "label: value" text row with an empty subtitle and no command.
	 */
	private static void field(List<PanelPayload.Row> rows, String icon, String label, String value) {
		rows.add(PanelPayload.Row.text(icon, Component.literal(label + ": " + value)
				.withStyle(ChatFormatting.GRAY), Component.empty()));
	}

	/**
	 * This is the command both return paths of arena() attach through under().
	 */
	private static String arenaList() {
		return "uligames panel arenas";
	}

	// ---- The player-facing queue view ---------------------------------------

	/**
	 * Join rows for every enabled arena that has no problems and whose mode resolves.
	 */
	public static List<PanelPayload.Row> joinableRows(ServerPlayer player) {
		MinecraftServer server = player.server;
		// Arena data comes from the overworld here, not the player's level, so the list is the
		// same in any dimension.
		ArenaData data = ArenaData.get(server.overworld());
		List<PanelPayload.Row> rows = new ArrayList<>();
		// The names are sorted the same way as on the admin list.
		for (String name : new TreeSet<>(data.arenas.keySet())) {
			Arena arena = data.arenas.get(name);
			// Disabled arenas and arenas with any problem are skipped before the mode is resolved.
			if (!arena.enabled || !data.arenaProblems(arena, server.registryAccess()).isEmpty()) {
				continue;
			}
			// An arena whose mode does not resolve against the registries is dropped with no row
			// and no message.
			Optional<ArenaMode> mode = arena.resolveMode(server.registryAccess());
			if (mode.isPresent()) {
				rows.add(joinRow(name, mode.get()));
			}
		}
		return rows;
	}

	/**
	 * The single "leave" row, present only while the player is in a match or queued for one.
	 */
	public static List<PanelPayload.Row> leaveRows(ServerPlayer player) {
		// A running match takes precedence over a queue entry. Both cases give one row running the
		// same "pvparena leave" command.
		Match match = MatchManager.matchOf(player.getUUID());
		if (match != null) {
			return List.of(PanelPayload.Row.of("ftblibrary:icons/cancel",
					Component.translatableWithFallback("ulicraftmod.panel.play_leave_match",
							"Leave %s", match.arena.name).withStyle(ChatFormatting.RED),
					Component.translatableWithFallback("ulicraftmod.panel.play_leave_match.desc",
							"Forfeits the match - your own gear comes back either way")
							.withStyle(ChatFormatting.GRAY),
					"pvparena leave"));
		}
		String queued = MatchManager.queuedArena(player.getUUID());
		// A player who is neither in a match nor queued gets an empty list, so no leave row is
		// added.
		if (queued == null) {
			return List.of();
		}
		return List.of(PanelPayload.Row.of("ftblibrary:icons/cancel",
				Component.translatableWithFallback("ulicraftmod.panel.play_leave_queue",
						"Leave the queue for %s", queued).withStyle(ChatFormatting.RED),
				Component.translatableWithFallback("ulicraftmod.panel.play_leave_queue.desc",
						"%s waiting - nothing has started yet", MatchManager.queued(queued))
						.withStyle(ChatFormatting.GRAY),
				"pvparena leave"));
	}

	/**
	 * One arena's row: the mode, where the match is, and a join action only while joining is
	 * open (otherwise the action is blank).
	 */
	private static PanelPayload.Row joinRow(String name, ArenaMode mode) {
		String join = "pvparena join " + name;
		// With no match yet the arena is always joinable. Its subtitle shows the mode type, the
		// queued count and the mode's minPlayers start threshold.
		Match match = MatchManager.match(name);
		if (match == null) {
			return PanelPayload.Row.of("ftblibrary:icons/offline",
					Component.literal(name).withStyle(ChatFormatting.GREEN),
					Component.translatableWithFallback("ulicraftmod.panel.queue_waiting",
							"%s - %s waiting, starts at %s", mode.type().getSerializedName(),
							MatchManager.queued(name), mode.minPlayers()).withStyle(ChatFormatting.GRAY),
					join);
		}
		// Joining is open during COUNTDOWN while not full, and during LIVE only if the mode allows
		// late joins and the match is not full. It is never open during RESOLVING. The switch
		// expression has no default, so it must list every state to compile.
		boolean open = switch (match.state) {
			case COUNTDOWN -> !match.isFull();
			case LIVE -> mode.allowJoinAfterStart() && !match.isFull();
			case RESOLVING -> false;
		};
		// The subtitle shows the player count while starting or live, and none while finishing.
		MutableComponent subtitle = switch (match.state) {
			case COUNTDOWN -> Component.translatableWithFallback("ulicraftmod.panel.queue_starting",
					"%s - starting, %s in", mode.type().getSerializedName(), match.size());
			case LIVE -> Component.translatableWithFallback("ulicraftmod.panel.queue_live",
					"%s - live, %s in", mode.type().getSerializedName(), match.size());
			case RESOLVING -> Component.translatableWithFallback("ulicraftmod.panel.queue_finishing",
					"%s - finishing", mode.type().getSerializedName());
		};
		// A closed row gets a grey name, the online icon and an empty command, so it offers no
		// join action. An open row gets the time icon and the join command.
		return PanelPayload.Row.of(open ? "ftblibrary:icons/time" : "ftblibrary:icons/online",
				Component.literal(name).withStyle(open ? ChatFormatting.GREEN : ChatFormatting.GRAY),
				subtitle.withStyle(ChatFormatting.GRAY),
				open ? join : "");
	}

	private static PanelPayload kits(ServerPlayer player, List<String> args) {
		ArenaData data = ArenaData.get(player.serverLevel());
		// The preferred kit may be null, and then no row gets the "your kit" subtitle.
		String preferred = data.preferredKit(player.getUUID());
		List<PanelPayload.Row> header = List.of(PanelPayload.Row.of("ftblibrary:icons/add",
				Component.translatableWithFallback("ulicraftmod.panel.kit_new", "New kit")
						.withStyle(ChatFormatting.GREEN),
				Component.translatableWithFallback("ulicraftmod.panel.kit_new.desc",
						"Captures everything you are holding").withStyle(ChatFormatting.GRAY),
				"pvparena arenakit create <name>"));
		List<PanelPayload.Row> rows = new ArrayList<>();
		for (String name : new TreeSet<>(data.kits.keySet())) {
			// Each kit row has an empty command of its own and carries two nested rows: one
			// selects the kit and the other deletes it, with <confirm>.
			rows.add(new PanelPayload.Row("ftblibrary:icons/jacket", Component.literal(name)
					.withStyle(ChatFormatting.YELLOW), name.equals(preferred)
					? Component.translatableWithFallback("ulicraftmod.panel.kit_yours", "your kit")
							.withStyle(ChatFormatting.GREEN) : Component.empty(), "", List.of(
					PanelPayload.Row.of("ftblibrary:icons/accept",
							Component.translatableWithFallback("ulicraftmod.panel.kit_select", "Wear this one"),
							Component.empty(), "pvparena arenakit select " + name),
					PanelPayload.Row.of("ftblibrary:icons/bin",
							Component.translatableWithFallback("ulicraftmod.panel.kit_delete", "Delete"),
							Component.empty(),
							"pvparena arenakit delete " + name + " <confirm>"))));
		}
		// A placeholder row keeps the body from being blank when the library is empty.
		if (rows.isEmpty()) {
			rows.add(PanelPayload.Row.text("ftblibrary:icons/info", Component.translatableWithFallback(
					"ulicraftmod.pvparena.kit_list_empty", "No kits defined")
					.withStyle(ChatFormatting.GRAY), Component.empty()));
		}
		return PanelPayload.of(KITS, Component.translatableWithFallback("ulicraftmod.panel.kits", "Kit library"),
				header, rows);
	}
}
