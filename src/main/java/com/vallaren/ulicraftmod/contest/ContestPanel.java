/*
 * Builds the contest screens of an admin panel and the contest rows of a play panel by turning
 * stored contest data into PanelPayload rows, each of which can carry a command to run. During
 * common setup, two screen builders are registered under the CONTESTS and CONTEST keys. Each
 * builder reads ContestData for the player's level and the overworld game time. The list screen
 * links each contest to its detail screen, and the detail screen links back to the list through
 * under(). A contest's run controls most of the output: no run means idle, and otherwise
 * COUNTDOWN, LIVE or ENDED picks the text, colour, icon and offered actions.
 */
package com.vallaren.ulicraftmod.contest;

import com.vallaren.ulicraftmod.parkour.TimeUtil;
import com.vallaren.ulicraftmod.uligames.PanelPayload;
import com.vallaren.ulicraftmod.uligames.PanelScreens;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;

/**
 * The contest screens of the admin panel, plus the contest rows of the play
 * panel.
 *
 * <p>An end time is not shown. A live contest shows the time left of its
 * duration, or the time elapsed when it has none; an ended one shows how long
 * it ran.
 */
@EventBusSubscriber(modid = "ulicraftmod", bus = EventBusSubscriber.Bus.MOD)
public final class ContestPanel {

    /**
     * Screen keys used both to register the builders and as payload ids; CONTESTS also builds the
     * back-link command in contestList.
     */
    public static final String CONTESTS = "contests";
    public static final String CONTEST = "contest";

    private ContestPanel() {
    }

    @SubscribeEvent
    public static void register(FMLCommonSetupEvent event) {
        // enqueueWork defers both registrations to the main thread, because the setup event itself
        // may fire on a parallel worker.
        event.enqueueWork(() -> {
            PanelScreens.registerAdmin(CONTESTS, ContestPanel::contests);
            PanelScreens.registerAdmin(CONTEST, ContestPanel::contest);
        });
    }

    /** Lists every contest, with a row to create a new one. */
    private static PanelPayload contests(ServerPlayer player, List<String> args) {
        ContestData data = ContestData.get(player.serverLevel());
        // The tick is read once so that every row on the screen measures time against the same
        // moment.
        long now = now(player);

        // The command keeps its <id> and <name> placeholders exactly as written; nothing in this
        // class fills them in.
        List<PanelPayload.Row> header = List.of(PanelPayload.Row.of(
            "ftblibrary:icons/add",
            Component.translatableWithFallback("ulicraftmod.panel.contest_new", "New contest")
                .withStyle(ChatFormatting.GREEN),
            Component.translatableWithFallback("ulicraftmod.panel.contest_new.desc",
                "An id, then the name broadcasts will say").withStyle(ChatFormatting.GRAY),
            "contest create <id> <name>"));

        List<PanelPayload.Row> rows = new ArrayList<>();
        // Rows follow the iteration order of the contests map, whatever that map provides.
        for (Contest contest : data.contests.values()) {
            rows.add(PanelPayload.Row.of(
                icon(contest),
                Component.literal(contest.id).withStyle(colour(contest)),
                Component.literal(contest.label() + "  ").withStyle(ChatFormatting.GRAY)
                    .append(state(contest, now)),
                "uligames panel contest " + contest.id));
        }
        // With no contests the list would be blank, so a single text row without a command
        // explains that.
        if (rows.isEmpty()) {
            rows.add(PanelPayload.Row.text(
                "ftblibrary:icons/info",
                Component.translatableWithFallback("ulicraftmod.contest.list_empty",
                    "No contests defined").withStyle(ChatFormatting.GRAY),
                Component.empty()));
        }
        return PanelPayload.of(CONTESTS,
            Component.translatableWithFallback("ulicraftmod.panel.contests", "Contests"), header, rows);
    }

    private static PanelPayload contest(ServerPlayer player, List<String> args) {
        // With no argument the id is the empty string; the lookup still runs, and the title simply
        // shows that id.
        String id = args.isEmpty() ? "" : args.get(0);
        ContestData data = ContestData.get(player.serverLevel());
        Contest contest = data.contest(id);
        Component title = Component.translatableWithFallback("ulicraftmod.panel.contest",
            "Contest %s", id);
        // An unknown id yields a screen with no header actions and one red notice, but it keeps
        // the link back to the list.
        if (contest == null) {
            return PanelPayload.of(CONTEST, title, List.of(), List.of(PanelPayload.Row.text(
                "ftblibrary:icons/info",
                Component.translatableWithFallback("ulicraftmod.panel.contest_missing",
                    "No contest named %s", id).withStyle(ChatFormatting.RED),
                Component.empty()))).under(contestList());
        }

        long now = now(player);
        List<PanelPayload.Row> rows = new ArrayList<>();
        // The top row pairs the coloured state line with the timing text as its subtitle.
        rows.add(PanelPayload.Row.text(
            icon(contest),
            state(contest, now).withStyle(colour(contest)),
            timing(contest, now)));

        field(rows, "ftblibrary:icons/notes", "name", contest.label());
        // The board line joins the metric with the direction's serialized name, separated by a
        // space.
        field(rows, "ftblibrary:icons/sort_az", "board", contest.metric + " " + contest.dir.getSerializedName());
        // In these settings a zero means unset and shows "-". A duration of 0 gives "duration: -",
        // while any other value goes through TimeUtil.format.
        field(rows, "ftblibrary:icons/time", "duration", contest.durationTicks == 0 ? "-"
            : TimeUtil.format(contest.durationTicks));
        field(rows, "ftblibrary:icons/time", "countdown", contest.countdownTicks == 0 ? "-"
            : TimeUtil.format(contest.countdownTicks));
        field(rows, "ftblibrary:icons/player", "maxplayers", contest.maxPlayers == 0 ? "-"
            : String.valueOf(contest.maxPlayers));
        field(rows, "ftblibrary:icons/friends", "joinduringlive", String.valueOf(contest.joinDuringLive));

        // Roster rows come after the setting rows, and nothing is added when the contest has no
        // run.
        roster(rows, contest);
        return PanelPayload.of(CONTEST, title, header(contest), rows).under(contestList());
    }

    /**
     * Picks the main action from the run: start with no run, award once ended, and end while in
     * countdown or live. Changing a setting is always offered; deleting is offered only without a
     * run.
     */
    private static List<PanelPayload.Row> header(Contest contest) {
        List<PanelPayload.Row> header = new ArrayList<>();
        Run run = contest.run;

        if (run == null) {
            header.add(PanelPayload.Row.of(
                "ftblibrary:icons/accept",
                Component.translatableWithFallback("ulicraftmod.panel.contest_start",
                    "Start the contest").withStyle(ChatFormatting.GREEN),
                Component.translatableWithFallback("ulicraftmod.panel.contest_start.desc",
                    "Announces it and opens the roster").withStyle(ChatFormatting.GRAY),
                "contest start " + contest.id));
        } else if (run.state == Run.State.ENDED) {
            header.add(PanelPayload.Row.of(
                "ftblibrary:icons/money_bag",
                Component.translatableWithFallback("ulicraftmod.panel.contest_award",
                    "Award the contest").withStyle(ChatFormatting.GOLD),
                Component.translatableWithFallback("ulicraftmod.panel.contest_award.desc",
                    "Roster names, space separated - blank closes it as a draw")
                    .withStyle(ChatFormatting.GRAY),
                "contest award " + contest.id + " <winners>"));
        } else {
            // Not awardable yet; ending it freezes the roster.
            header.add(PanelPayload.Row.of(
                "ftblibrary:icons/cancel",
                Component.translatableWithFallback("ulicraftmod.panel.contest_end",
                    "End the contest").withStyle(ChatFormatting.RED),
                Component.translatableWithFallback("ulicraftmod.panel.contest_end.desc",
                    "Freezes the roster - the verdict comes afterwards").withStyle(ChatFormatting.GRAY),
                "contest end " + contest.id + " <confirm>"));
        }

        // This row has no colour style and appears in every run state.
        header.add(PanelPayload.Row.of(
            "ftblibrary:icons/settings",
            Component.translatableWithFallback("ulicraftmod.panel.contest_set", "Change a setting"),
            Component.translatableWithFallback("ulicraftmod.panel.contest_set.desc",
                "name, duration, metric, dir, maxplayers, countdown, joinduringlive")
                .withStyle(ChatFormatting.GRAY),
            "contest set " + contest.id + " <field> <value>"));

        // Delete is withheld while any run exists, whether counting down, live or ended.
        if (run == null) {
            header.add(PanelPayload.Row.of(
                "ftblibrary:icons/bin",
                Component.translatableWithFallback("ulicraftmod.panel.contest_delete",
                    "Delete the contest").withStyle(ChatFormatting.RED),
                Component.translatableWithFallback("ulicraftmod.panel.contest_delete.desc",
                    "Definition only - its board is kept").withStyle(ChatFormatting.GRAY),
                "contest delete " + contest.id + " <confirm>"));
        }
        return header;
    }

    /** One row per roster entry, with its score and the actions on it. */
    private static void roster(List<PanelPayload.Row> rows, Contest contest) {
        Run run = contest.run;
        if (run == null) {
            return;
        }
        if (run.roster.isEmpty()) {
            rows.add(PanelPayload.Row.text(
                "ftblibrary:icons/player_gray",
                Component.translatableWithFallback("ulicraftmod.panel.contest_roster_empty",
                    "Nobody has joined").withStyle(ChatFormatting.GRAY),
                Component.empty()));
            return;
        }
        // Place counts from 1 in the roster map's iteration order, not by score, so the third
        // entry reads "3. name" whatever it scored.
        int place = 0;
        for (Map.Entry<UUID, String> entry : run.roster.entrySet()) {
            String name = entry.getValue();
            Long score = run.scores.get(entry.getKey());
            // Entries in the left set stay listed, drawn in dark gray and tagged "left".
            boolean walkedOut = run.left.contains(entry.getKey());
            place++;

            MutableComponent title = Component.literal(place + ". " + name)
                .withStyle(walkedOut ? ChatFormatting.DARK_GRAY : ChatFormatting.WHITE);
            if (walkedOut) {
                title.append(Component.translatableWithFallback("ulicraftmod.panel.contest_walked_out",
                    "  left").withStyle(ChatFormatting.RED));
            }
            // A missing score shows "not scored". Otherwise the score and the metric are appended,
            // so 42 with metric "kills" reads "  42 kills".
            if (score == null) {
                title.append(Component.translatableWithFallback("ulicraftmod.panel.contest_unscored",
                    "  not scored").withStyle(ChatFormatting.DARK_GRAY));
            } else {
                title.append(Component.literal("  " + score + " " + contest.metric)
                    .withStyle(ChatFormatting.YELLOW));
            }

            // Commands address roster entries by name.
            List<PanelPayload.Row> actions = new ArrayList<>();
            actions.add(PanelPayload.Row.of(
                "ftblibrary:icons/notes",
                Component.translatableWithFallback("ulicraftmod.panel.contest_score", "Set the score"),
                Component.empty(),
                "contest score " + contest.id + " " + name + " <value>"));

            // Kicking is only offered while the run has not ended.
            if (run.state != Run.State.ENDED) {
                actions.add(PanelPayload.Row.of(
                    "ftblibrary:icons/remove",
                    Component.translatableWithFallback("ulicraftmod.panel.contest_kick",
                        "Remove from the roster"),
                    Component.empty(),
                    "contest kick " + contest.id + " " + name));
            }

            // The player row has an empty command and no subtitle; its actions travel as nested
            // rows instead.
            rows.add(new PanelPayload.Row(
                "ftblibrary:icons/player",
                title,
                Component.empty(),
                "",
                actions));
        }
    }

    // ---- derived text --------------------------------------------------

    private static MutableComponent state(Contest contest, long now) {
        Run run = contest.run;
        if (run == null) {
            return Component.translatableWithFallback("ulicraftmod.panel.contest_idle", "idle");
        }
        // The switch covers all three states with no default, so adding a state to Run.State makes
        // this method fail to compile until it handles that state.
        return switch (run.state) {
            // The clamp keeps a render after goLiveTick from going negative. With goLiveTick 1000
            // and now 1040, max(0, -40) shows 0.
            case COUNTDOWN -> Component.translatableWithFallback("ulicraftmod.panel.contest_starting",
                    "starting in %s - %s in",
                    TimeUtil.format(Math.max(0L, run.goLiveTick - now)), run.roster.size());
            case LIVE -> Component.translatableWithFallback("ulicraftmod.panel.contest_live",
                "live - %s in", run.roster.size());
            case ENDED -> Component.translatableWithFallback("ulicraftmod.panel.contest_awaiting",
                "awaiting award - %s on the roster", run.roster.size());
        };
    }

    private static Component timing(Contest contest, long now) {
        Run run = contest.run;
        if (run == null) {
            return Component.translatableWithFallback("ulicraftmod.panel.contest_no_run",
                "Start it to open the roster").withStyle(ChatFormatting.GRAY);
        }
        // During countdown the subtitle is empty, because the state line already shows the time to
        // go-live.
        return switch (run.state) {
            case COUNTDOWN -> Component.empty();
            // Time left of the duration when there is one, otherwise time elapsed.
            case LIVE -> (contest.durationTicks > 0
                    ? Component.translatableWithFallback("ulicraftmod.panel.contest_left",
                        "%s left of %s",
                        TimeUtil.format(Math.max(0L, run.startTick + contest.durationTicks - now)),
                        TimeUtil.format(contest.durationTicks))
                    : Component.translatableWithFallback("ulicraftmod.panel.contest_elapsed",
                        "%s elapsed", TimeUtil.format(Math.max(0L, now - run.startTick))))
                .withStyle(ChatFormatting.GRAY);
            // An ended run shows its length from run.durationTicks() instead of any time relative
            // to now.
            case ENDED -> Component.translatableWithFallback("ulicraftmod.panel.contest_ran_for",
                    "ran for %s - award it when the winners are decided",
                    TimeUtil.format(run.durationTicks())).withStyle(ChatFormatting.GRAY);
        };
    }

    /**
     * The same state-to-colour mapping tints the contest id in the list and the state line on the
     * detail screen: gray for idle, yellow for countdown, green for live, red for ended.
     */
    private static ChatFormatting colour(Contest contest) {
        if (contest.run == null) {
            return ChatFormatting.GRAY;
        }
        return switch (contest.run.state) {
            case COUNTDOWN -> ChatFormatting.YELLOW;
            case LIVE -> ChatFormatting.GREEN;
            case ENDED -> ChatFormatting.RED;
        };
    }

    /**
     * Gives the list, the detail screen and the join rows a shared icon per state, following the
     * same branches as colour.
     */
    private static String icon(Contest contest) {
        if (contest.run == null) {
            return "ftblibrary:icons/offline";
        }
        return switch (contest.run.state) {
            case COUNTDOWN -> "ftblibrary:icons/time";
            case LIVE -> "ftblibrary:icons/online";
            case ENDED -> "ftblibrary:icons/online_red";
        };
    }

    /**
     * Each setting becomes a gray "label: value" text row with no command and an empty subtitle.
     */
    private static void field(List<PanelPayload.Row> rows, String icon, String label, String value) {
        rows.add(PanelPayload.Row.text(icon,
            Component.literal(label + ": " + value).withStyle(ChatFormatting.GRAY),
            Component.empty()));
    }

    /**
     * Back-link command that reopens the list screen, used by both detail screen outcomes.
     */
    private static String contestList() {
        return "uligames panel " + CONTESTS;
    }

    /**
     * The overworld game time is read whatever dimension the player is in, so every viewer gets
     * ticks from the same clock.
     */
    private static long now(ServerPlayer player) {
        return player.serverLevel().getServer().overworld().getGameTime();
    }

    // ---- the play panel's half -----------------------------------------

    /** Every non-ended run, for the play panel to join from. */
    public static List<PanelPayload.Row> joinableRows(ServerPlayer player) {
        // Runs the same ContestData lookup as the admin screens, so the play panel and the admin
        // panel read the same contests.
        ContestData data = ContestData.get(player.serverLevel());
        List<PanelPayload.Row> rows = new ArrayList<>();
        for (Contest contest : data.contests.values()) {
            Run run = contest.run;
            // Contests with no run, or with an ended run, get no row at all.
            if (run == null || run.state == Run.State.ENDED) {
                continue;
            }
            // A contest that is not open is still listed, but gray and with an empty command, so
            // it cannot be joined from the panel.
            boolean open = contest.acceptsJoins() && !contest.isFull();
            rows.add(PanelPayload.Row.of(
                icon(contest),
                Component.literal(contest.label()).withStyle(open ? ChatFormatting.GREEN : ChatFormatting.GRAY),
                joinSubtitle(contest, run, open).withStyle(ChatFormatting.GRAY),
                open ? "contest join " + contest.id : ""));
        }
        // The list may be empty; it is returned as built, with no placeholder row.
        return rows;
    }

    /** The contests the player takes part in, each with a leave action. */
    public static List<PanelPayload.Row> leaveRows(ServerPlayer player) {
        List<PanelPayload.Row> rows = new ArrayList<>();
        // Which contests count as participations is decided entirely by Contests.participationsOf
        // for this player's UUID.
        for (Contest contest : Contests.participationsOf(player.server, player.getUUID())) {
            rows.add(PanelPayload.Row.of(
                "ftblibrary:icons/cancel",
                Component.translatableWithFallback("ulicraftmod.panel.play_leave_contest",
                    "Leave %s", contest.label()).withStyle(ChatFormatting.RED),
                Component.translatableWithFallback("ulicraftmod.panel.play_leave_contest.desc",
                    "Forfeits it - you stay on the roster and cannot rejoin")
                    .withStyle(ChatFormatting.GRAY),
                "contest leave " + contest.id));
        }
        return rows;
    }

    private static MutableComponent joinSubtitle(
            Contest contest, Run run, boolean open) {
        // Open rows report how many players are on the roster so far, for example "open - 3 in".
        if (open) {
            return Component.translatableWithFallback("ulicraftmod.panel.contest_open",
                "open - %s in", run.roster.size());
        }
        // When a contest both refuses joins and is full, the full message wins, because isFull is
        // checked before the closed text.
        return contest.isFull()
            ? Component.translatableWithFallback("ulicraftmod.panel.contest_full",
                "full - %s in", run.roster.size())
            : Component.translatableWithFallback("ulicraftmod.panel.contest_closed",
                "joins are closed - %s in", run.roster.size());
    }
}
