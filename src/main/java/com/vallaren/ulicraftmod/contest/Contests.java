package com.vallaren.ulicraftmod.contest;

import com.vallaren.ulicraftmod.parkour.TimeUtil;
import com.vallaren.ulicraftmod.uligames.Audience;
import com.vallaren.ulicraftmod.uligames.Broadcast;
import com.vallaren.ulicraftmod.uligames.Countdown;
import com.vallaren.ulicraftmod.uligames.GameEvent;
import com.vallaren.ulicraftmod.uligames.GameEvents;
import com.vallaren.ulicraftmod.uligames.Invites;
import com.vallaren.ulicraftmod.uligames.MatchEndEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.BossEvent;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.jetbrains.annotations.Nullable;

/**
 * The contest lifecycle engine - the other half of {@link ContestData} (which is the storage). It owns
 * the whole run: start (+ countdown) and end, the award, the roster (join / leave / kick), manual scores,
 * the opening announcements, and the live bar.
 *
 * <p>Every operation reports a {@link Refusal}. This class only records scores; it never resolves them.
 * The award posts a {@link MatchEndEvent} carrying the scoring snapshot.</p>
 *
 * <p>It ticks every server tick itself: the countdown finish, the deadline and the live bar.</p>
 */
@EventBusSubscriber(modid = "ulicraftmod")
public final class Contests {

    private static final int TICKS_PER_SECOND = 20;
    /** The bar's lifetime in ticks; it is refreshed once a second. */
    private static final int BAR_TTL_TICKS = 60;
    /**
     * Contest id to the last wall-clock second (game time / 20) a bar was sent for it. It is not
     * saved, and end, award and server stop drop entries.
     */
    private static final Map<String, Long> LAST_BAR = new HashMap<>();

    private Contests() {
    }

    // region state

    /** Is a player on the roster of any unended contest run, without having left? */
    public static boolean isParticipating(MinecraftServer server, UUID uuid) {
        return !participationsOf(server, uuid).isEmpty();
    }

    /** Every contest whose unended run has the player on its roster, without having left. */
    public static List<Contest> participationsOf(MinecraftServer server, UUID uuid) {
        List<Contest> in = new ArrayList<>();
        for (Contest contest : ContestData.get(server).contests.values()) {
            Run run = contest.run;
            // A run still counting down counts as participation; only an ENDED run, or a player
            // who left, does not.
            if (run != null && run.state != Run.State.ENDED
                    && run.roster.containsKey(uuid) && !run.left.contains(uuid)) {
                in.add(contest);
            }
        }
        return in;
    }

    /** Why a requested change did not happen. */
    public enum Refusal {
        OK, NO_SUCH_CONTEST,
        /** A run is already counting down / live. */
        ALREADY_RUNNING,
        /** The run has ended but its result has not been awarded yet. */
        AWAITING_AWARD,
        /** There is no suitable run to end / award / join / leave / score. */
        NOT_RUNNING,
        /** The contest does not accept joins. */
        JOINS_CLOSED,
        /** All slots are taken. */
        FULL,
        ALREADY_JOINED, ALREADY_LEFT,
        /** A player who left cannot be handed the result. */
        WINNER_LEFT,
        /** The named player is not on the roster. */
        NOT_A_PARTICIPANT
    }

    // endregion

    // region lifecycle

    public static Refusal start(ServerLevel level, String id) {
        ContestData data = ContestData.get(level);
        Contest contest = data.contest(id);
        if (contest == null) return Refusal.NO_SUCH_CONTEST;
        if (contest.run != null) {
            // an ENDED run still on the sheet is awaiting its manual award, not a new start
            return contest.run.state == Run.State.ENDED ? Refusal.AWAITING_AWARD : Refusal.ALREADY_RUNNING;
        }

        MinecraftServer server = level.getServer();
        long now = server.overworld().getGameTime();
        // With no countdown the run is LIVE at once. Otherwise it goes live at now +
        // countdownTicks, e.g. tick 500 + 100 goes live at tick 600.
        Run run = new Run(contest.countdownTicks > 0 ? Run.State.COUNTDOWN : Run.State.LIVE,
                now + contest.countdownTicks);
        // A counting-down run keeps startTick at -1 until onServerTick flips it at GO.
        if (run.state == Run.State.LIVE) run.startTick = now;
        contest.run = run;
        data.setDirty();

        if (contest.countdownTicks > 0) {
            // The seconds shown come from integer division: 70 ticks gives 3. The player list is a
            // lambda, so it is rebuilt from the roster whenever it is invoked.
            Countdown.start(run, level, contest.countdownTicks,
                    Countdown.Style.CLASSIC.counting(contest.countdownTicks / TICKS_PER_SECOND),
                    () -> online(server, run));
        }
        // The opening goes out at start-press, even while a countdown is still running.
        announceOpening(server, contest);
        return Refusal.OK;
    }

    /**
     * Ends a run. The contest's deadline lands here when {@link Contest#durationTicks} runs out, a manual
     * end lands here too, and both end it the same way: clock stopped, then the run STAYS on the sheet
     * until it is awarded.
     */
    public static Refusal end(ServerLevel level, String id) {
        ContestData data = ContestData.get(level);
        Contest contest = data.contest(id);
        if (contest == null) return Refusal.NO_SUCH_CONTEST;
        Run run = contest.run;
        if (run == null || run.state == Run.State.ENDED) return Refusal.NOT_RUNNING;

        MinecraftServer server = level.getServer();
        long now = server.overworld().getGameTime();
        if (run.startTick < 0) run.startTick = now; // ended during the countdown - a clean zero-length run
        run.state = Run.State.ENDED;
        run.endTick = now;
        data.setDirty();
        // The countdown is cancelled after the state is ENDED, so a run ended mid-countdown never
        // reaches GO.
        Countdown.cancel(run);
        LAST_BAR.remove(id);

        List<ServerPlayer> players = online(server, run);
        Broadcast.of(Audience.SERVER).on(server)
                .chat("ulicraftmod.contest.announce.ended", "%s has ended - results pending", contest.label())
                .send();
        // With nobody online from the roster, only the server-wide chat line goes out.
        if (!players.isEmpty()) {
            Broadcast.of(Audience.PARTICIPANTS).to(players)
                    .title("ulicraftmod.contest.announce.ended_title", "TIME")
                    .subtitle("ulicraftmod.contest.announce.ended_sub", "%s", contest.label())
                    .times(0, 40, 10).send();
        }
        return Refusal.OK;
    }

    /**
     * The manual award: the winner(s) are handed over, the ended run is cleared, and one
     * {@link MatchEndEvent} queues with the contest's scoring snapshot attached.
     *
     * @param winnerNames roster names, matched case-insensitively; none means no winner
     */
    public static Refusal award(ServerLevel level, String id, List<String> winnerNames) {
        ContestData data = ContestData.get(level);
        Contest contest = data.contest(id);
        if (contest == null) return Refusal.NO_SUCH_CONTEST;
        Run run = contest.run;
        if (run == null || run.state != Run.State.ENDED) return Refusal.NOT_RUNNING;

        List<GameEvent.Actor> winners = new ArrayList<>();
        // Every name is checked before anything changes, so one bad name refuses the whole award
        // and leaves the run ENDED. A repeated name adds the same winner twice.
        for (String name : winnerNames) {
            UUID uuid = rosterUuid(run, name);
            if (uuid == null) return Refusal.NOT_A_PARTICIPANT;
            if (run.left.contains(uuid)) return Refusal.WINNER_LEFT;
            winners.add(new GameEvent.Actor(uuid, run.roster.get(uuid)));
        }
        List<GameEvent.Actor> participants = new ArrayList<>();
        // Participants are the whole roster, leavers included. Only winners must not have left.
        run.roster.forEach((uuid, name) -> participants.add(new GameEvent.Actor(uuid, name)));

        MatchEndEvent event = new MatchEndEvent(level, ContestConstants.GAME, id, contest.label(),
                participants, winners, null, winners.isEmpty(),
                run.durationTicks(), Map.of(), Set.of());
        event.serverNews = true;
        // attach the scoring snapshot only when scores were reported
        if (!run.scores.isEmpty()) {
            // Copied, because the run holding these scores is discarded just below.
            event.scoring = new GameEvent.Scoring(contest.metric, contest.dir, new HashMap<>(run.scores));
        }
        GameEvents.enqueue(event);

        // Clearing the run is what lets start() accept this contest again.
        contest.run = null;
        data.setDirty();
        LAST_BAR.remove(id);
        return Refusal.OK;
    }

    // endregion

    // region roster

    /** Adds a player to the run's roster, if the contest accepts joins and has room. */
    public static Refusal join(ServerPlayer player, String id) {
        ContestData data = ContestData.get(player.serverLevel());
        Contest contest = data.contest(id);
        if (contest == null) return Refusal.NO_SUCH_CONTEST;
        // No state check: an ENDED run awaiting award still takes joins if the contest accepts
        // them.
        if (contest.run == null) return Refusal.NOT_RUNNING;
        // Checked before joins and capacity, so a leaver always gets ALREADY_LEFT, even when the
        // contest is closed or full.
        if (contest.run.left.contains(player.getUUID())) return Refusal.ALREADY_LEFT;
        if (contest.run.roster.containsKey(player.getUUID())) return Refusal.ALREADY_JOINED;
        if (!contest.acceptsJoins()) return Refusal.JOINS_CLOSED;
        if (contest.isFull()) return Refusal.FULL;
        contest.run.roster.put(player.getUUID(), player.getGameProfile().getName());
        data.setDirty();
        return Refusal.OK;
    }

    /** A voluntary departure - the player stays on the roster and keeps their scores. */
    public static Refusal leave(ServerPlayer player, String id) {
        ContestData data = ContestData.get(player.serverLevel());
        Contest contest = data.contest(id);
        if (contest == null) return Refusal.NO_SUCH_CONTEST;
        Run run = contest.run;
        if (run == null || run.state == Run.State.ENDED) return Refusal.NOT_RUNNING;
        UUID uuid = player.getUUID();
        if (!run.roster.containsKey(uuid)) return Refusal.NOT_A_PARTICIPANT;
        // Set.add is false for a repeat, which is the second-leave case.
        if (!run.left.add(uuid)) return Refusal.ALREADY_LEFT;
        data.setDirty();
        return Refusal.OK;
    }

    /** A moderator removal - the player is dropped from the roster along with their scores. */
    public static Refusal kick(ServerLevel level, String id, String name) {
        ContestData data = ContestData.get(level);
        Contest contest = data.contest(id);
        if (contest == null) return Refusal.NO_SUCH_CONTEST;
        if (contest.run == null) return Refusal.NOT_RUNNING;
        UUID uuid = rosterUuid(contest.run, name);
        // remove() re-fetches and refuses an ENDED run. The roster lookup comes first, so an
        // unknown name on an ENDED run reads NOT_A_PARTICIPANT.
        return uuid == null ? Refusal.NOT_A_PARTICIPANT : remove(level, id, uuid);
    }

    private static Refusal remove(ServerLevel level, String id, UUID uuid) {
        ContestData data = ContestData.get(level);
        Contest contest = data.contest(id);
        if (contest == null) return Refusal.NO_SUCH_CONTEST;
        Run run = contest.run;
        if (run == null || run.state == Run.State.ENDED) return Refusal.NOT_RUNNING;
        if (run.roster.remove(uuid) == null) return Refusal.NOT_A_PARTICIPANT;
        run.scores.remove(uuid);
        run.left.remove(uuid); // off the roster, so no leave to remember
        data.setDirty();
        return Refusal.OK;
    }

    /** A manual score report for a roster name; replaces any earlier score. */
    public static Refusal score(ServerLevel level, String id, String name, long value) {
        ContestData data = ContestData.get(level);
        Contest contest = data.contest(id);
        if (contest == null) return Refusal.NO_SUCH_CONTEST;
        Run run = contest.run;
        // No state check: scores are taken during the countdown, live, and after the end until the
        // award. Leavers can still be scored.
        if (run == null) return Refusal.NOT_RUNNING;
        UUID uuid = rosterUuid(run, name);
        if (uuid == null) return Refusal.NOT_A_PARTICIPANT;
        run.scores.put(uuid, value);
        data.setDirty();
        return Refusal.OK;
    }

    @Nullable
    private static UUID rosterUuid(Run run, String name) {
        for (Map.Entry<UUID, String> entry : run.roster.entrySet()) {
            // First match in roster insertion order wins, so of two names differing only in case,
            // the earlier joiner is used.
            if (entry.getValue().equalsIgnoreCase(name)) return entry.getKey();
        }
        return null;
    }

    // endregion

    // region tick

    /**
     * Per server tick: countdowns that ran out go live, running contests with a deadline end themselves,
     * and the live bar refreshes once a second.
     */
    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        MinecraftServer server = event.getServer();
        ContestData data = ContestData.get(server);
        // Cheap exit, taken before the overworld clock is read.
        if (data.contests.isEmpty()) return;
        long now = server.overworld().getGameTime();
        // Iterates a copy, so changes to the contest map made during the loop do not disturb it.
        for (Contest contest : new ArrayList<>(data.contests.values())) {
            Run run = contest.run;
            if (run == null) continue;

            // The else-if means a run that goes live this tick gets no deadline check and no bar
            // until the next tick.
            if (run.state == Run.State.COUNTDOWN && now >= run.goLiveTick) {
                run.state = Run.State.LIVE;
                run.startTick = now; // the clock starts at GO, not at start-press
                data.setDirty();
            } else if (run.state == Run.State.LIVE) {
                // durationTicks <= 0 means no deadline. With startTick 1000 and durationTicks
                // 6000, the run ends on the first tick at or after 7000.
                if (contest.durationTicks > 0 && now >= run.startTick + contest.durationTicks) {
                    // Ended through the overworld, whose game time is the clock every tick here is
                    // measured against.
                    end(server.overworld(), contest.id);
                } else {
                    tickBar(server, contest, run, now);
                }
            }
        }
    }

    /** The once-per-second bar refresh with the time remaining. */
    private static void tickBar(MinecraftServer server, Contest contest, Run run, long now) {
        if (contest.durationTicks <= 0) return;
        // Ticks 1000 to 1019 all fall in second 50, so at most one send per contest per second.
        long second = now / TICKS_PER_SECOND;
        Long last = LAST_BAR.get(contest.id);
        if (last != null && last == second) return;
        List<ServerPlayer> players = online(server, run);
        if (players.isEmpty()) return; // nobody to watch it this second - don't burn the once-per-second gate
        LAST_BAR.put(contest.id, second);
        // Clamped at 0 in case the bar is drawn past the deadline. With startTick 1000,
        // durationTicks 6000 and now 4000, it shows 3000 ticks.
        long remaining = Math.max(0, run.startTick + contest.durationTicks - now);
        Broadcast.of(Audience.PARTICIPANTS).to(players)
                .bossbar("ulicraftmod.contest.bar", "%s - %s", contest.label(), TimeUtil.format(remaining))
                .bar(BossEvent.BossBarColor.GREEN, BAR_TTL_TICKS)
                .send();
    }

    /** Joinable contests get an invite with a join button; others a plain server announcement. */
    private static void announceOpening(MinecraftServer server, Contest contest) {
        if (!contest.isJoinable()) {
            Broadcast.of(Audience.SERVER).on(server)
                    .chat("ulicraftmod.contest.announce.started", "%s has started", contest.label())
                    .send();
            return;
        }
        // The button runs "/contest join <id>" with the contest's raw id.
        Component join = Invites.button(
                "ulicraftmod.contest.invite_join", "[ JOIN ]",
                "/contest join " + contest.id,
                Component.translatableWithFallback("ulicraftmod.contest.invite_hover", "Join %s", contest.label()));
        Invites.announceOpen(server, ContestConstants.GAME, contest.id,
                Component.translatableWithFallback("ulicraftmod.contest.invite",
                        "%s has started  %s", contest.label(), join));
    }

    /** The connected roster members who have not left - the bar, end broadcast and countdown need them. */
    private static List<ServerPlayer> online(MinecraftServer server, Run run) {
        List<ServerPlayer> players = new ArrayList<>();
        for (UUID uuid : run.roster.keySet()) {
            // Leavers stay on the roster but get no bar, countdown or end title.
            if (run.left.contains(uuid)) continue;
            ServerPlayer player = server.getPlayerList().getPlayer(uuid);
            if (player != null) players.add(player);
        }
        return players;
    }

    /** Never let bookkeeping outlive the server. */
    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        LAST_BAR.clear();
    }

    // endregion
}
