package com.vallaren.ulicraftmod.pvparena;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Scoreboard;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.server.ServerStartedEvent;

import org.jetbrains.annotations.Nullable;

/**
 * Assigns arena participants to a team and mirrors the pairing on the vanilla
 * scoreboard.
 *
 * <p>The vanilla scoreboard is a <em>world</em> scoreboard, so it is not
 * per-instance; every team this class creates carries the {@value PREFIX}
 * prefix, which lets {@link #onServerStarted} sweep out anything a previous
 * session left behind.
 */
@EventBusSubscriber(modid = "ulicraftmod")
public final class TeamManager {

    private static final String PREFIX = "ulicraft_pvp_";

    private TeamManager() {
    }

    public static String scoreboardName(Team team) {
        return PREFIX + team.getSerializedName();
    }

    public static ChatFormatting color(Team team) {
        return team == Team.RED ? ChatFormatting.RED : ChatFormatting.BLUE;
    }

    public static Component displayName(Team team) {
        return team == Team.RED
                ? Component.translatableWithFallback("ulicraftmod.pvparena.team_red", "RED")
                : Component.translatableWithFallback("ulicraftmod.pvparena.team_blue", "BLUE");
    }

    /**
     * Put a participant on a team, balancing on join. A participant who already
     * has one is put back on it.
     */
    @Nullable
    public static Team assign(Match match, ServerPlayer player) {
        Match.Participant participant = match.participant(player.getUUID());
        if (participant == null) {
            return null;
        }

        // A participant who already has a team keeps it, so rejoining never reshuffles anyone;
        // balance runs only for someone who has no team yet.
        Team team = participant.team != null ? participant.team : balance(match);
        participant.team = team;
        // Set even when the participant kept an old team, because balance reads it as the
        // tie-breaker for the next assignment.
        match.lastAssignedTeam = team;

        Scoreboard scoreboard = player.server.getScoreboard();
        // getOrCreate reapplies every setting on each call, so this match's friendly-fire choice
        // overrides whatever an earlier match left on the shared world team.
        PlayerTeam vanilla = getOrCreate(player.server, team, match.mode.friendlyFire());
        scoreboard.addPlayerToTeam(player.getScoreboardName(), vanilla);
        // Kept so teardown can take this entry off the scoreboard without needing the player
        // object.
        participant.scoreboardName = player.getScoreboardName();

        player.sendSystemMessage(Component.translatableWithFallback(
                "ulicraftmod.pvparena.team_joined", "You are on %s", displayName(team))
                .withStyle(color(team)));
        return team;
    }

    /** Pick the smaller team; on a tie, the one that was not assigned last. */
    private static Team balance(Match match) {
        // Counts only participants who already hold a team; the one being assigned still has none.
        // Example: 2 RED, 1 BLUE gives BLUE.
        int red = 0;
        int blue = 0;
        for (Match.Participant participant : match.participants().values()) {
            if (participant.team == Team.RED) {
                red++;
            } else if (participant.team == Team.BLUE) {
                blue++;
            }
        }
        if (red != blue) {
            return red < blue ? Team.RED : Team.BLUE;
        }
        // Tie example: 1 and 1 with RED assigned last gives BLUE. When lastAssignedTeam is
        // anything but RED, including before the first assignment, the tie goes to RED.
        return match.lastAssignedTeam == Team.RED ? Team.BLUE : Team.RED;
    }

    /**
     * The settings are applied whether the team was just created or already existed.
     */
    private static PlayerTeam getOrCreate(MinecraftServer server, Team team, boolean friendlyFire) {
        Scoreboard scoreboard = server.getScoreboard();
        String name = scoreboardName(team);
        PlayerTeam vanilla = scoreboard.getPlayerTeam(name);
        if (vanilla == null) {
            vanilla = scoreboard.addPlayerTeam(name);
        }
        vanilla.setDisplayName(displayName(team));
        vanilla.setColor(color(team));
        vanilla.setAllowFriendlyFire(friendlyFire);
        vanilla.setSeeFriendlyInvisibles(true);
        vanilla.setNameTagVisibility(net.minecraft.world.scores.Team.Visibility.ALWAYS);
        return vanilla;
    }

    public static Set<UUID> members(Match match, Team team) {
        // Keeps the order participants() iterates in; a team with nobody on it gives an empty set.
        Set<UUID> members = new LinkedHashSet<>();
        match.participants().forEach((uuid, participant) -> {
            if (participant.team == team) {
                members.add(uuid);
            }
        });
        return members;
    }

    /**
     * Take a player back off their arena team and delete the team if it is now
     * empty. Safe to call for a player who is not on one.
     */
    public static void leave(ServerPlayer player) {
        remove(player.server, player.getScoreboardName());
    }

    public static void teardown(Match match) {
        for (Match.Participant participant : match.participants().values()) {
            if (participant.scoreboardName != null) {
                remove(match.server, participant.scoreboardName);
                // Cleared so a second teardown skips the removal.
                participant.scoreboardName = null;
            }
        }

        // Also deletes a prefixed team that ended up empty without any removal here. A team that
        // still holds players stays.
        Scoreboard scoreboard = match.server.getScoreboard();
        for (Team team : Team.values()) {
            deleteIfEmpty(scoreboard, scoreboard.getPlayerTeam(scoreboardName(team)));
        }
    }

    private static void remove(MinecraftServer server, String scoreboardName) {
        Scoreboard scoreboard = server.getScoreboard();
        PlayerTeam current = scoreboard.getPlayersTeam(scoreboardName);
        if (current == null || !current.getName().startsWith(PREFIX)) {
            // Never touch a team this class did not create.
            return;
        }
        scoreboard.removePlayerFromTeam(scoreboardName, current);
        deleteIfEmpty(scoreboard, current);
    }

    private static void deleteIfEmpty(Scoreboard scoreboard, @Nullable PlayerTeam team) {
        if (team != null && team.getPlayers().isEmpty()) {
            scoreboard.removePlayerTeam(team);
        }
    }

    @SubscribeEvent
    public static void onServerStarted(ServerStartedEvent event) {
        Scoreboard scoreboard = event.getServer().getScoreboard();
        // Copied first because removing teams from the live collection while looping over it would
        // change it mid-iteration.
        for (PlayerTeam team : new ArrayList<>(scoreboard.getPlayerTeams())) {
            // Removed even when players are still listed, since any prefixed team at startup is
            // left over from a previous session.
            if (team.getName().startsWith(PREFIX)) {
                scoreboard.removePlayerTeam(team);
            }
        }
    }
}
