/*
 * Builds the three personal screens (boards, profile and play) for one player, each as a
 * PanelPayload looked up by name through register. The boards screen is a drill-down driven by
 * path arguments (game, scope, metric and an optional "season"): each list's rows carry the
 * command for the next level, built by boardsCommand, and under sets the back command to the level
 * before. Profile reads the player's career counters and their place on each board from ScoreData.
 * Play asks the arena, parkour and contest panels whether the player is already in a game, then
 * checks for a live invite, and only then lists open games.
 */
package com.vallaren.ulicraftmod.uligames;

import com.vallaren.ulicraftmod.block.PvpLeaderboardBlockEntity;
import com.vallaren.ulicraftmod.block.UligamesLeaderboardBlockEntity;
import com.vallaren.ulicraftmod.contest.ContestPanel;
import com.vallaren.ulicraftmod.parkour.ParkourPanel;
import com.vallaren.ulicraftmod.pvparena.PvpArenaPanel;
import com.vallaren.ulicraftmod.uligames.PanelPayload.Row;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * The personal screens: boards, profile, play.
 */
public final class PlayerPanel {

    /**
     * Screen keys, also used as the word after the player root in boards commands.
     */
    public static final String BOARDS = "boards";
    public static final String PROFILE = "profile";
    public static final String PLAY = "play";

    private static final String SEASON = "season";
    /**
     * Cap on the rows fetched for a standings list.
     */
    private static final int STANDINGS_SHOWN = 25;

    private PlayerPanel() {}

    /**
     * Binds each screen key to its builder so a panel request can be routed by name.
     */
    static void register(Map<String, PanelScreens.Provider> providers) {
        providers.put(BOARDS, PlayerPanel::boards);
        providers.put(PROFILE, PlayerPanel::profile);
        providers.put(PLAY, PlayerPanel::play);
    }

    // ---------------------------------------------------------------- boards

    private static PanelPayload boards(ServerPlayer player, List<String> args) {
        // Examples of routing: no args gives the game list; "*" gives the all-games counters; "x"
        // gives the boards of x; "x *" gives the career counters of x; "x s" or "x * m" give
        // standings; a fourth arg "season" makes them seasonal.
        ScoreData data = ScoreData.get(player.serverLevel());
        // Missing arguments read as empty strings, so a short path stops at the first empty one.
        String game = arg(args, 0);
        String scope = arg(args, 1);
        String metric = arg(args, 2);

        if (game.isEmpty()) {
            return gameList(data);
        }
        if (scope.isEmpty()) {
            // "*" as the game means all games: go straight to the counter list
            return "*".equals(game) ? counterList(data, game) : scopeList(data, game);
        }
        if ("*".equals(scope) && metric.isEmpty()) {
            // career totals without a chosen counter: list the counters
            return counterList(data, game);
        }
        // Seasonal only when a fourth argument is present and exactly "season".
        return standings(player, data, game, scope, metric, args.size() > 3 && SEASON.equals(args.get(3)));
    }

    /** Lists every game that has records, plus the all-games entry. */
    private static PanelPayload gameList(ScoreData data) {
        List<Row> rows = new ArrayList<>();
        // Copying the keys into a TreeSet lists the games in alphabetical order.
        for (String game : new TreeSet<>(data.records.keySet())) {
            rows.add(Row.of("ftblibrary:icons/controller",
                    Component.literal(game).withStyle(ChatFormatting.YELLOW),
                    Component.translatableWithFallback("ulicraftmod.panel.boards_scopes", "%s board(s)",
                            data.records.get(game).size()).withStyle(ChatFormatting.GRAY),
                    boardsCommand(game)));
        }
        // counters summed across all games
        rows.add(Row.of("ftblibrary:icons/star",
                Component.translatableWithFallback("ulicraftmod.panel.boards_all_games", "All games")
                        .withStyle(ChatFormatting.GOLD),
                Component.translatableWithFallback("ulicraftmod.panel.boards_all_games.desc",
                        "Points, wins and games played, everything counted together").withStyle(ChatFormatting.GRAY),
                boardsCommand("*")));
        return PanelPayload.of(BOARDS,
                Component.translatableWithFallback("ulicraftmod.panel.boards", "Leaderboards"), List.of(), rows);
    }

    /** Lists the boards (scopes) of one game, plus its career totals. */
    private static PanelPayload scopeList(ScoreData data, String game) {
        List<Row> rows = new ArrayList<>();
        // An unknown game yields no scope rows, leaving only the career totals row.
        for (String scope : new TreeSet<>(data.records.getOrDefault(game, Map.of()).keySet())) {
            Board board = data.board(game, scope);
            // A scope with no board gets an empty subtitle instead of a metric id.
            rows.add(Row.of("ftblibrary:icons/sort_az",
                    Component.literal(scope).withStyle(ChatFormatting.YELLOW),
                    Component.literal(board == null ? "" : board.metricId).withStyle(ChatFormatting.GRAY),
                    boardsCommand(game, scope)));
        }
        rows.add(Row.of("ftblibrary:icons/money_bag",
                Component.translatableWithFallback("ulicraftmod.panel.boards_career", "Career totals")
                        .withStyle(ChatFormatting.GOLD),
                Component.translatableWithFallback("ulicraftmod.panel.boards_career.desc",
                        "Counted across every board of this game").withStyle(ChatFormatting.GRAY),
                boardsCommand(game, "*")));
        // Back leads to the game list.
        return PanelPayload.of(BOARDS, Component.literal(game), List.of(), rows).under(boardsCommand());
    }

    /** Lists the career counters of one game, or of all games when the game is "*". */
    private static PanelPayload counterList(ScoreData data, String game) {
        boolean shared = "*".equals(game);
        List<Row> rows = new ArrayList<>();
        // Counters are sorted; each row opens the career standings for that counter.
        for (String counter : new TreeSet<>(UligamesCommands.counterSuffixes(data, game))) {
            rows.add(Row.of("ftblibrary:icons/money",
                    Component.literal(counter).withStyle(ChatFormatting.YELLOW),
                    Component.empty(),
                    boardsCommand(game, "*", counter)));
        }
        if (rows.isEmpty()) {
            rows.add(emptyRow());
        }
        // The all-games list goes back to the game list; a single game's list goes back to its
        // boards.
        return PanelPayload.of(BOARDS,
                shared
                        ? Component.translatableWithFallback("ulicraftmod.panel.boards_all_games", "All games")
                        : Component.translatableWithFallback("ulicraftmod.panel.boards_career_of",
                                "%s career totals", game),
                List.of(), rows).under(shared ? boardsCommand() : boardsCommand(game));
    }

    private static PanelPayload standings(ServerPlayer player, ScoreData data, String game,
            String scope, String metric, boolean seasonal) {
        // A "*" scope means career totals rather than one board.
        boolean career = "*".equals(scope);
        // without a metric on the path, the board's own metric is used
        String resolved = metric;
        if (resolved.isEmpty()) {
            Board board = data.board(game, scope);
            // With no board either, the metric stays empty and the list shows only the empty row.
            resolved = board == null ? "" : board.metricId;
        }
        // back goes to the list that led here
        String parent = career ? boardsCommand(game, "*") : boardsCommand(game);
        List<Row> header = new ArrayList<>();

        // career totals have no seasonal toggle
        if (!career && !resolved.isEmpty()) {
            // The header offers the other view: from seasonal, a link back to all time, and from
            // all time, the same path plus " season", e.g. "x s m" becomes "x s m season".
            header.add(seasonal
                    ? Row.of("ftblibrary:icons/star", Component.translatableWithFallback("ulicraftmod.panel.boards_alltime", "All time"),
                            Component.empty(), boardsCommand(game, scope, resolved))
                    : Row.of("ftblibrary:icons/time", Component.translatableWithFallback("ulicraftmod.panel.boards_season", "This season"),
                            Component.translatableWithFallback("ulicraftmod.panel.boards_season.desc",
                                    "Wiped at the rollover; the all-time list is not").withStyle(ChatFormatting.GRAY),
                            boardsCommand(game, scope, resolved) + " " + SEASON));
        }

        // Seasonal lists come from Scores, all-time lists from the leaderboard block entity's
        // standings, both capped at STANDINGS_SHOWN.
        List<Entry> ranked = resolved.isEmpty() ? List.of()
                : seasonal ? Scores.rankedSeason(data, game, scope, resolved, STANDINGS_SHOWN)
                : UligamesLeaderboardBlockEntity.standings(data, game, scope, resolved, STANDINGS_SHOWN);
        List<Row> rows = new ArrayList<>();
        for (int i = 0; i < ranked.size(); i++) {
            // Ranks are 1-based positions in the returned order.
            rows.add(standingRow(player, i + 1, ranked.get(i), resolved));
        }
        if (rows.isEmpty()) {
            rows.add(emptyRow());
        }
        return PanelPayload.of(BOARDS,
                Component.translatableWithFallback("ulicraftmod.panel.board_of", "%s - %s",
                        BindRequest.scopeLabel(game, scope), resolved.isEmpty() ? "-" : resolved),
                header, rows).under(parent);
    }

    private static Row standingRow(ServerPlayer player, int rank, Entry entry, String metric) {
        // The viewing player's own row gets a star icon and gold text.
        boolean self = entry.uuid().equals(player.getUUID());
        return Row.text(self ? "ftblibrary:icons/star" : "ftblibrary:icons/player",
                Component.literal(rank + ". " + PvpLeaderboardBlockEntity.nameOf(entry) + "  "
                                + UligamesLeaderboardBlockEntity.format(metric, entry.value()))
                        .withStyle(self ? ChatFormatting.GOLD : ChatFormatting.WHITE),
                Component.empty());
    }

    private static String boardsCommand(String... args) {
        // For example, boardsCommand("x", "s") gives the player root followed by " boards x s"; no
        // args gives the root boards command.
        StringBuilder command = new StringBuilder(PanelScreens.PLAYER_ROOT).append(' ').append(BOARDS);
        for (String arg : args) {
            command.append(' ').append(arg);
        }
        return command.toString();
    }

    // --------------------------------------------------------------- profile

    private static PanelPayload profile(ServerPlayer player, List<String> args) {
        ScoreData data = ScoreData.get(player.serverLevel());
        UUID uuid = player.getUUID();
        // Career may be null for a player with no counters; counterRows handles that.
        Career career = data.career(uuid);
        List<Row> rows = new ArrayList<>();

        rows.add(section("ftblibrary:icons/money_bag",
                Component.translatableWithFallback("ulicraftmod.panel.profile_counters", "Career counters")));
        counterRows(rows, career);

        rows.add(section("ftblibrary:icons/star",
                Component.translatableWithFallback("ulicraftmod.panel.profile_records", "Personal bests")));
        // Row count before the records, so an unchanged count shows that the player is on no
        // board.
        int before = rows.size();
        recordRows(rows, data, uuid);
        if (rows.size() == before) {
            rows.add(emptyRow());
        }
        return PanelPayload.of(PROFILE,
                Component.translatableWithFallback("ulicraftmod.panel.profile_title", "Profile of %s",
                        player.getGameProfile().getName()), List.of(), rows);
    }

    private static void counterRows(List<Row> rows, Career career) {
        // the shared counters, shown even at zero
        for (String shared : List.of(Career.POINTS, Career.WINS_TOTAL, Career.GAMES_PLAYED)) {
            // A player without a career still sees these three counters as 0.
            rows.add(counterRow(shared, career == null ? 0L : career.counter(shared)));
        }
        if (career == null) {
            return;
        }
        // sorted by key
        for (Map.Entry<String, Long> counter : new TreeMap<>(career.counters).entrySet()) {
            // only dotted keys; the shared ones went above
            if (counter.getKey().indexOf('.') >= 0) {
                rows.add(counterRow(counter.getKey(), counter.getValue()));
            }
        }
    }

    private static Row counterRow(String counter, long value) {
        return Row.text("ftblibrary:icons/money",
                Component.literal(counter + ": " + value).withStyle(ChatFormatting.GRAY), Component.empty());
    }

    /** The player's value and rank on every board they appear on. */
    private static void recordRows(List<Row> rows, ScoreData data, UUID uuid) {
        for (String game : new TreeSet<>(data.records.keySet())) {
            for (String scope : new TreeSet<>(data.records.get(game).keySet())) {
                Board board = data.board(game, scope);
                if (board == null) {
                    continue;
                }
                // Integer.MAX_VALUE fetches the full ranking so that both the rank and the total
                // count are exact.
                List<Entry> ranked = Scores.ranked(data, game, scope, board.metricId, Integer.MAX_VALUE);
                for (int i = 0; i < ranked.size(); i++) {
                    if (!ranked.get(i).uuid().equals(uuid)) {
                        continue;
                    }
                    rows.add(Row.text("ftblibrary:icons/sort_az",
                            Component.literal(BindRequest.scopeLabel(game, scope) + "  "
                                            + UligamesLeaderboardBlockEntity.format(board.metricId, ranked.get(i).value()))
                                    .withStyle(ChatFormatting.YELLOW),
                            Component.translatableWithFallback("ulicraftmod.panel.profile_rank",
                                    "rank %s of %s", i + 1, ranked.size()).withStyle(ChatFormatting.GRAY)));
                    // Only the first match per board is shown.
                    break;
                }
            }
        }
    }

    // ------------------------------------------------------------------ play

    private static PanelPayload play(ServerPlayer player, List<String> args) {
        // already in a game: only offer the ways out
        List<Row> leave = new ArrayList<>();
        // Any leave row from any of the three game types means the player is busy, and no join
        // options are offered.
        leave.addAll(PvpArenaPanel.leaveRows(player));
        leave.addAll(ParkourPanel.leaveRows(player));
        leave.addAll(ContestPanel.leaveRows(player));
        if (!leave.isEmpty()) {
            return PanelPayload.of(PLAY,
                    Component.translatableWithFallback("ulicraftmod.panel.play_busy", "You are in a game"),
                    List.of(), leave);
        }

        // a live invitation comes before the open games
        Invites.Pending invite = Invites.live(player);
        // The invite replaces the open-games list entirely.
        if (invite != null) {
            return PanelPayload.of(PLAY,
                    Component.translatableWithFallback("ulicraftmod.panel.play_invited", "You have been invited"),
                    List.of(), List.of(inviteRow(invite)));
        }

        List<Row> rows = new ArrayList<>();
        // Only arenas and contests contribute joinable rows.
        rows.addAll(PvpArenaPanel.joinableRows(player));
        rows.addAll(ContestPanel.joinableRows(player));
        if (rows.isEmpty()) {
            rows.add(Row.text("ftblibrary:icons/info",
                    Component.translatableWithFallback("ulicraftmod.panel.play_empty",
                            "Nothing is open right now").withStyle(ChatFormatting.GRAY), Component.empty()));
        }
        return PanelPayload.of(PLAY,
                Component.translatableWithFallback("ulicraftmod.panel.play_open", "Join a game"),
                List.of(), rows);
    }

    private static Row inviteRow(Invites.Pending invite) {
        // the stored join command without its leading slash
        String command = invite.joinCommand().startsWith("/")
                ? invite.joinCommand().substring(1) : invite.joinCommand();
        // Example: a stored "/join x" becomes the row command "join x".
        return Row.of("ftblibrary:icons/accept",
                Component.translatableWithFallback("ulicraftmod.panel.play_invite", "Join %s", invite.scope())
                        .withStyle(ChatFormatting.GREEN),
                Component.translatableWithFallback("ulicraftmod.panel.play_invite.desc",
                                "%s invited you - this is the game that is filling", invite.game())
                        .withStyle(ChatFormatting.GRAY),
                command);
    }

    // ----------------------------------------------------------------- utils

    private static Row section(String icon, Component title) {
        // copy() keeps withStyle from restyling the caller's component in place.
        return Row.text(icon, title.copy().withStyle(ChatFormatting.GOLD), Component.empty());
    }

    /**
     * Placeholder used by the lists and the profile when there is nothing to show.
     */
    private static Row emptyRow() {
        return Row.text("ftblibrary:icons/info",
                Component.translatableWithFallback("ulicraftmod.panel.boards_empty",
                        "Nothing has been scored here yet").withStyle(ChatFormatting.GRAY), Component.empty());
    }

    private static String arg(List<String> args, int index) {
        // An index past the end gives "", which boards treats as "not chosen".
        return index < args.size() ? args.get(index) : "";
    }
}
