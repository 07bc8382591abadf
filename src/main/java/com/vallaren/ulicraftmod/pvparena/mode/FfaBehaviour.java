/*
 * Runs a free-for-all scored by the kill and death counts kept on each match participant. checkEnd
 * waits until someone reaches a positive score limit or time expires, then ranks everyone by kills
 * and uses deaths as the tiebreak. Two participants equal on both at the top give a draw. The boss
 * bar names the kill leader next to a countdown, or next to the arena name when there is no time
 * limit. Its fill tracks the leader's progress toward the score limit, or elapsed time when there
 * is no limit.
 */
package com.vallaren.ulicraftmod.pvparena.mode;

import com.vallaren.ulicraftmod.parkour.TimeUtil;
import com.vallaren.ulicraftmod.pvparena.Match;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * Free for all: everyone against everyone, and players respawn after death. First to the kill
 * target - or the most kills when the timer runs out - wins. A tie ends in a draw.
 */
public class FfaBehaviour implements ModeBehaviour {
    @Override
    public Set<String> requiredMarkers() {
        return Set.of("spawn");
    }

    @Override
    public Set<DeathMode> supportedDeathModes() {
        return Set.of(DeathMode.RESPAWN);
    }

    @Override
    public Optional<Result> checkEnd(Match match) {
        int limit = match.mode.scoreLimit();
        // A limit of zero or less turns off the kill target, leaving only the timer to end the
        // match.
        boolean reached = limit > 0
                && match.participants().values().stream().anyMatch(participant -> participant.kills >= limit);

        if (!reached && !match.timeExpired()) {
            return Optional.empty();
        }
        return Optional.of(standings(match));
    }

    /** Most kills first; fewer deaths as the tiebreak. Two players identical on both is a draw. */
    private static Result standings(Match match) {
        List<Map.Entry<UUID, Match.Participant>> ranked = new ArrayList<>(match.participants().entrySet());
        // Sorts kills from high to low, then deaths from low to high. Example: 5 kills and 2
        // deaths ranks above 5 and 3, which ranks above 4 and 0.
        ranked.sort((a, b) -> {
            int byKills = Integer.compare(b.getValue().kills, a.getValue().kills);
            return byKills != 0 ? byKills : Integer.compare(a.getValue().deaths, b.getValue().deaths);
        });

        // With no participants there is nobody to credit.
        if (ranked.isEmpty()) {
            return Result.DRAW;
        }
        Match.Participant best = ranked.get(0).getValue();
        // Comparing only the top two is enough because the list is sorted, so any third player
        // equal to the leader sits right behind it. Example: 5/2, 5/2, 3/1 is a draw.
        boolean tied = ranked.size() > 1
                && ranked.get(1).getValue().kills == best.kills
                && ranked.get(1).getValue().deaths == best.deaths;
        return tied ? Result.DRAW : Result.of(ranked.get(0).getKey());
    }

    @Override
    public Component bossBarText(Match match) {
        UUID leader = null;
        // Starting at -1 lets a zero-kill participant become leader, which the check below treats
        // as no kills yet. Only a strictly higher count replaces the leader, so ties keep
        // whichever entry the map yields first.
        int best = -1;
        for (Map.Entry<UUID, Match.Participant> entry : match.participants().entrySet()) {
            if (entry.getValue().kills > best) {
                best = entry.getValue().kills;
                leader = entry.getKey();
            }
        }

        // Without a time limit, the arena name takes the countdown's place in the text.
        String clock = match.mode.timeLimit() > 0
                ? TimeUtil.format(Math.max(0, match.mode.timeLimit() - match.elapsed()))
                : match.arena.name;
        if (leader == null || best <= 0) {
            return Component.translatableWithFallback("ulicraftmod.pvparena.bar_ffa_open",
                    "No kills yet - %s", clock);
        }
        ServerPlayer player = match.online(leader);
        return Component.translatableWithFallback("ulicraftmod.pvparena.bar_ffa",
                "%s leads with %s - %s",
                player == null ? "?" : player.getGameProfile().getName(), best, clock);
    }

    @Override
    public float bossBarProgress(Match match) {
        int limit = match.mode.scoreLimit();
        if (limit <= 0) {
            return match.timeFraction();
        }
        // No participants gives 0, an empty bar. Example: a best of 7 kills against a limit of 10
        // fills 0.7, and the fill is capped at 1.
        int best = match.participants().values().stream().mapToInt(participant -> participant.kills).max().orElse(0);
        return Math.min(1, (float) best / limit);
    }
}
