package com.vallaren.ulicraftmod.pvparena.mode;

import com.vallaren.ulicraftmod.parkour.TimeUtil;
import com.vallaren.ulicraftmod.pvparena.Match;
import com.vallaren.ulicraftmod.pvparena.Team;
import com.vallaren.ulicraftmod.pvparena.TeamManager;

import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

import org.jetbrains.annotations.Nullable;

/**
 * {@code TEAM_DEATHMATCH} - a kill is a point for the killer's team.
 *
 * <p>The match ends when a team reaches {@code score_limit} or the clock runs
 * out, decided by score; outside {@code RESPAWN} it also ends when a team has
 * been wiped out.
 */
public class TeamDeathmatchBehaviour implements ModeBehaviour {

    /** Per-team kill counts. */
    private static final class Scores {
        /**
         * Kill counts, stored on Match.modeState and created by state on first use.
         */
        int red;
        int blue;
    }

    @Override
    public Set<String> requiredMarkers() {
        return Set.of("spawn");
    }

    @Override
    public Set<DeathMode> supportedDeathModes() {
        return Set.of(DeathMode.RESPAWN, DeathMode.SPECTATE, DeathMode.ELIMINATE, DeathMode.LOBBY);
    }

    @Override
    public boolean usesTeams() {
        return true;
    }

    /** The scores stored on the match, created on first use. */
    private static Scores state(Match match) {
        if (match.modeState instanceof Scores scores) {
            return scores;
        }
        Scores scores = new Scores();
        match.modeState = scores;
        return scores;
    }

    @Override
    public void onStart(Match match) {
        state(match);
    }

    @Override
    public void onKill(Match match, @Nullable ServerPlayer killer, ServerPlayer victim) {
        if (killer == null) {
            // No killer: the death counts for nothing rather than for either side.
            return;
        }
        Match.Participant scorer = match.participant(killer.getUUID());
        if (scorer == null || scorer.team == null) {
            // No team means no side to credit.
            return;
        }
        Scores scores = state(match);
        // Any non-null team other than RED scores for blue.
        if (scorer.team == Team.RED) {
            scores.red++;
        } else {
            scores.blue++;
        }
    }

    @Override
    public boolean onEliminated(Match match, ServerPlayer player) {
        return match.mode.deathMode() != DeathMode.RESPAWN;
    }

    @Override
    public Optional<Result> checkEnd(Match match) {
        Scores scores = state(match);
        int limit = match.mode.scoreLimit();

        // A limit of 0 or less turns off the score ending. If both teams reach it on the same
        // check, byScore decides, and equal scores are a draw.
        if (limit > 0 && (scores.red >= limit || scores.blue >= limit)) {
            return Optional.of(byScore(match, scores));
        }
        // The time limit ends the match on score, and a tie is a draw.
        if (match.timeExpired()) {
            return Optional.of(byScore(match, scores));
        }

        return byWipe(match);
    }

    @Override
    public Map<String, Integer> scores(Match match) {
        Scores scores = state(match);
        return Map.of(
                Team.RED.getSerializedName(), scores.red,
                Team.BLUE.getSerializedName(), scores.blue);
    }

    private static Result byScore(Match match, Scores scores) {
        if (scores.red == scores.blue) {
            return Result.DRAW;
        }
        return win(match, scores.red > scores.blue ? Team.RED : Team.BLUE);
    }

    /**
     * Ends the match once a team has no one left alive, never under
     * {@code RESPAWN}. If both teams are wiped out at once it is a draw.
     */
    private static Optional<Result> byWipe(Match match) {
        // Under RESPAWN nobody stays out, so a wipe can never happen.
        if (match.mode.deathMode() == DeathMode.RESPAWN) {
            return Optional.empty();
        }
        boolean redAny = false;
        boolean blueAny = false;
        boolean redAlive = false;
        boolean blueAlive = false;
        for (Match.Participant participant : match.participants().values()) {
            if (participant.team == Team.RED) {
                redAny = true;
                redAlive |= !participant.eliminated;
            } else if (participant.team == Team.BLUE) {
                blueAny = true;
                blueAlive |= !participant.eliminated;
            }
        }
        // Both teams must have participants. Otherwise a team that never had anyone would count as
        // wiped out.
        if (!(redAny && blueAny) || (redAlive && blueAlive)) {
            return Optional.empty();
        }
        // Red all eliminated while blue still has players gives a blue win. Both teams out in the
        // same check gives a draw.
        return redAlive ? Optional.of(win(match, Team.RED))
                : Optional.of(blueAlive ? win(match, Team.BLUE) : Result.DRAW);
    }

    private static Result win(Match match, Team team) {
        return new Result(TeamManager.members(match, team));
    }

    @Override
    public Component bossBarText(Match match) {
        Scores scores = state(match);
        if (match.mode.timeLimit() <= 0) {
            // No time limit, so no clock to show.
            return Component.translatableWithFallback("ulicraftmod.pvparena.bar_tdm_open", "RED %s - %s BLUE",
                    scores.red, scores.blue);
        }
        return Component.translatableWithFallback("ulicraftmod.pvparena.bar_tdm", "RED %s - %s BLUE - %s",
                scores.red, scores.blue,
                TimeUtil.format(Math.max(0L, match.mode.timeLimit() - match.elapsed())));
    }

    @Override
    public float bossBarProgress(Match match) {
        // With no score limit, the bar tracks the clock instead.
        if (match.mode.scoreLimit() <= 0) {
            return match.timeFraction();
        }
        // Whichever team is closer to winning: that is the one the bar measures towards.
        Scores scores = state(match);
        // Limit 25 with red 10 and blue 15 gives 0.6. Capped at 1 in case a score goes past the
        // limit.
        return Math.min(1.0f, (float) Math.max(scores.red, scores.blue) / match.mode.scoreLimit());
    }
}
