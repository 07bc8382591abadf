package com.vallaren.ulicraftmod.uligames;

import com.vallaren.ulicraftmod.parkour.TimeUtil;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.BossEvent;

/**
 * Works out who gets what. Give it a {@link Broadcast} and it fans out over every named audience
 * and channel you asked for - and for the common announcements ({@link #announce}) it already
 * knows exactly what the result means.
 */
public final class Broadcaster {
    private Broadcaster() {}

    /** Sends everything the builder holds. @return how many distinct players were reached */
    public static int send(Broadcast b) {
        // A message can fan out over several channels to overlapping people - dedupe so a player
        // is counted once.
        Set<ServerPlayer> reached = new LinkedHashSet<>();
        // Channels run in the order the builder lists them. A player on several channels gets each
        // message but is counted once.
        for (Channel ch : b.channels()) {
            Component text = b.text(ch);
            if (text == null) continue;                  // nothing to say on this channel
            Audience audience = b.audienceFor(ch);
            Channel.Ctx ctx = new Channel.Ctx(b, b.event(), audience);
            for (ServerPlayer p : recipients(b, audience)) {
                dispatch(ch, p, text, ctx);
                reached.add(p);
            }
        }
        return reached.size();
    }

    private static void dispatch(Channel channel, ServerPlayer p, Component text, Channel.Ctx ctx) {
        // Degrade along the channel's fallback chain (at most four hops) until one reaches the player.
        Channel ch = channel;
        // The chain is the channel plus at most three fallbacks. The cap also ends a fallback
        // cycle. If no hop reaches the player, that player gets nothing on this channel.
        for (int hop = 0; hop < 4 && ch != null; hop++, ch = ch.fallback()) {
            if (ch.reaches(p)) {
                ch.send(p, text, ctx);
                return;
            }
        }
    }

    /** Resolves an audience to the online players it names. Disconnected participants are skipped. */
    public static List<ServerPlayer> recipients(Broadcast b, Audience audience) {
        MinecraftServer server = b.server();
        // With no server, nobody resolves, so send() reports 0 reached.
        if (server == null) return List.of();

        return switch (audience) {
            // A snapshot, so players joining or leaving during dispatch do not change the list
            // being iterated.
            case SERVER -> List.copyOf(server.getPlayerList().getPlayers());
            case ACTOR -> actor(b, server);
            case PARTICIPANTS -> participants(b, server);
            case ARENA_AREA -> area(b, server);
        };
    }

    private static List<ServerPlayer> actor(Broadcast b, MinecraftServer server) {
        // An explicit recipient wins; otherwise the actor of the event.
        List<ServerPlayer> explicit = b.explicitRecipients();
        // Only the first explicit recipient counts. An empty explicit list means nobody; it does
        // not fall back to the event's actor.
        if (explicit != null) return explicit.isEmpty() ? List.of() : List.of(explicit.get(0));

        GameEvent event = b.event();
        GameEvent.Actor a = event == null ? null : event.actor();
        // An actor who is offline resolves to nobody.
        ServerPlayer p = a == null ? null : server.getPlayerList().getPlayer(a.uuid());
        return p == null ? List.of() : List.of(p);
    }

    private static List<ServerPlayer> participants(Broadcast b, MinecraftServer server) {
        List<ServerPlayer> explicit = b.explicitRecipients();
        // Explicit recipients are returned as given, with no online check.
        if (explicit != null) return explicit;

        GameEvent event = b.event();
        if (event == null) return List.of();
        List<ServerPlayer> out = new ArrayList<>();
        // Actors are resolved by uuid in event order. Offline ones are dropped.
        for (GameEvent.Actor a : event.actors()) {
            ServerPlayer p = server.getPlayerList().getPlayer(a.uuid());
            if (p != null) out.add(p);
        }
        return out;
    }

    private static List<ServerPlayer> area(Broadcast b, MinecraftServer server) {
        GameEvent event = b.event();
        // Without an area this is the participants audience, so explicit recipients apply here
        // too.
        if (event == null || event.area == null) return participants(b, server);
        // Whoever is physically inside the arena is an audience, participant or not.
        return List.copyOf(event.level.getPlayers(p -> event.area.contains(p.position())));
    }

    // -------------------------------------------------------------- the standard announcements

    /** Announces a game event using the framework's standard wording. */
    public static void announce(GameEvent event) {
        // Any other event type announces nothing.
        if (event instanceof RunFinishEvent e) announceRunFinish(e);
        else if (event instanceof MatchEndEvent e) announceMatchEnd(e);
        else if (event instanceof KillEvent e) announceKill(e);
        else if (event instanceof ObjectiveEvent e) announceObjective(e);
        else if (event instanceof SeasonEndEvent e) announceSeasonEnd(e);
    }

    private static void announceRunFinish(RunFinishEvent e) {
        String time = TimeUtil.format(e.ticks);
        // The actionbar always goes to the actor, with or without a personal best.
        Broadcast b = Broadcast.of(Audience.ACTOR, e)
                .actionbar("ulicraftmod.uligames.announce.run_finish", "%s - %s", e.scope, time);
        if (e.pb) {
            // A negative previousBest means there was none, and it shows as "-".
            b.chat("ulicraftmod.uligames.announce.run_pb", "Personal best on %s: %s (was %s)",
                    e.scope, time, e.previousBest < 0 ? "-" : TimeUtil.format(e.previousBest))
             .sound(SoundEvents.PLAYER_LEVELUP);
        } else {
            b.chat("ulicraftmod.uligames.announce.run_finish_chat", "Finished %s in %s", e.scope, time);
        }
        b.send();

        // A record is announced to the whole server.
        if (e.pb && e.rank == 1) {
            // Chat goes to the whole server, but the toast only to the actor. This is a second
            // broadcast, so the actor also gets this chat line after their own.
            Broadcast.of(Audience.SERVER, e)
                    .chat("ulicraftmod.uligames.announce.run_record", "%s set a new record on %s: %s",
                            e.actor.name(), e.scope, time)
                    .audience(Channels.TOAST, Audience.ACTOR)      // the toast is for the player
                    .toast(Toasts.NEW_RECORD)
                    .send();
        }
    }

    private static void announceMatchEnd(MatchEndEvent e) {
        String dur = TimeUtil.format(e.durationTicks);
        // A team name wins over player names. With neither, the name is empty.
        String who = e.winningTeam != null ? e.winningTeam
                : (e.winners.isEmpty() ? "" : e.winners.get(0).name());

        // Title, subtitle and sound always go to participants; only chat widens to the server. The
        // timings are 0, 40 and 10 ticks: no fade-in, 2 s on screen, 0.5 s fade-out.
        Broadcast b = Broadcast.of(Audience.PARTICIPANTS, e)
                .subtitle("ulicraftmod.uligames.announce.match_sub", "%s - %s", e.modeId, dur)
                .audience(Channels.CHAT, e.serverNews ? Audience.SERVER : Audience.PARTICIPANTS)
                .times(0, 40, 10)
                .sound(SoundEvents.PLAYER_LEVELUP);
        // A draw is checked before any winner, and its title names nobody.
        if (e.draw) {
            b.title("ulicraftmod.uligames.announce.match_draw_title", "DRAW")
             .chat("ulicraftmod.uligames.announce.match_draw_chat", "%s ended in a draw (%s)", e.scope, dur);
        } else {
            b.title("ulicraftmod.uligames.announce.match_win_title", "%s WINS", who)
             .chat("ulicraftmod.uligames.announce.match_win_chat", "%s won %s in %s", who, e.scope, dur);
        }
        b.send();

        // The online winners additionally get a toast.
        List<ServerPlayer> winners = online(e, e.winners);
        if (!winners.isEmpty()) {
            // to() pins the recipients, so the toast reaches only online winners, not every
            // participant.
            Broadcast.of(Audience.PARTICIPANTS).to(winners).toast(Toasts.MATCH_WON).send();
        }
    }

    private static void announceKill(KillEvent e) {
        Broadcast b = Broadcast.of(Audience.PARTICIPANTS, e);
        // A null killer means no one is credited, and the wording changes to match.
        if (e.killer == null) {
            b.chat("ulicraftmod.uligames.announce.kill_alone", "%s was eliminated", e.victim.name());
        } else {
            b.chat("ulicraftmod.uligames.announce.kill", "%s was eliminated by %s",
                    e.victim.name(), e.killer.name());
        }
        b.send();
    }

    private static void announceObjective(ObjectiveEvent e) {
        Broadcast.of(Audience.PARTICIPANTS, e)
                .actionbar("ulicraftmod.uligames.announce.objective", "%s: %s", e.actor.name(), e.objective)
                .send();
    }

    private static void announceSeasonEnd(SeasonEndEvent e) {
        // 200 ticks is 10 seconds of yellow boss bar before it reaps itself.
        Broadcast b = Broadcast.of(Audience.SERVER, e)
                .bar(BossEvent.BossBarColor.YELLOW, 200)
                .bossbar("ulicraftmod.uligames.announce.season_bar", "Season %s of %s has ended", e.season, e.scope);
        // Checked first because the other branch reads standings.get(0) as the season's top entry.
        if (e.standings.isEmpty()) {
            b.chat("ulicraftmod.uligames.announce.season_end_empty",
                    "Season %s of %s ended with nobody on the board", e.season, e.scope);
        } else {
            b.chat("ulicraftmod.uligames.announce.season_end", "Season %s of %s ended - %s took it",
                    e.season, e.scope, e.standings.get(0).name());
        }
        b.send();
    }

    private static List<ServerPlayer> online(GameEvent event, List<GameEvent.Actor> actors) {
        // The actors that are currently online, resolved through GameEvent.online.
        List<ServerPlayer> out = new ArrayList<>();
        for (GameEvent.Actor a : actors) {
            // Resolved through the event, not the server's player list.
            ServerPlayer p = event.online(a.uuid());
            if (p != null) out.add(p);
        }
        return out;
    }
}
