/*
 * Decides a one-on-one fight from the match's living players: none left is a draw, a lone survivor
 * wins, and the fight goes on while time remains. Once time expires, the player with the most
 * health wins, and health values within a small tolerance count as a tie and give a draw. The boss
 * bar names both fighters and adds a countdown when the mode has a time limit. Health and names
 * come from online players, so an offline player counts as zero health and shows as "?".
 */
package com.vallaren.ulicraftmod.pvparena.mode;

import com.vallaren.ulicraftmod.parkour.TimeUtil;
import com.vallaren.ulicraftmod.pvparena.Match;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * Two players, one fight, until one of them goes down. With a time limit, the player with more
 * health when the clock runs out wins.
 */
public class DuelBehaviour implements ModeBehaviour {
    /**
     * Tolerance for treating two float health values as equal, so rounding noise cannot decide the
     * winner.
     */
    private static final float HEALTH_TIE_EPSILON = 0.0001F;

    @Override
    public Set<String> requiredMarkers() {
        return Set.of("spawn");
    }

    @Override
    public Set<DeathMode> supportedDeathModes() {
        return Set.of(DeathMode.ELIMINATE, DeathMode.SPECTATE, DeathMode.LOBBY);
    }

    @Override
    public boolean hasIntrinsicEnd() {
        return true;
    }

    @Override
    public boolean requeueWinner() {
        return true;
    }

    @Override
    public boolean onEliminated(Match match, ServerPlayer player) {
        return true;
    }

    @Override
    public Optional<Result> checkEnd(Match match) {
        List<UUID> living = match.living();

        if (living.isEmpty()) {
            return Optional.of(Result.DRAW);
        }
        if (living.size() == 1) {
            return Optional.of(Result.of(living.get(0)));
        }
        // Reached only with two or more living players, so an untimed fight between them keeps
        // going.
        if (!match.timeExpired()) {
            return Optional.empty();
        }

        // Timed out: the fuller health bar advances. Equal bars are a draw.
        float best = -1.0F;
        // Players whose health lies within the tolerance of the best share the lead. Example: 20.0
        // then 19.99995 sets best to 20, and the second passes the lower bound but not the upper
        // one, so two leaders give a draw.
        List<UUID> leaders = new ArrayList<>();
        for (UUID uuid : living) {
            float health = health(match, uuid);
            if (health > best + HEALTH_TIE_EPSILON) {
                best = health;
                leaders.clear();
                leaders.add(uuid);
            } else if (health >= best - HEALTH_TIE_EPSILON) {
                leaders.add(uuid);
            }
        }
        return Optional.of(leaders.size() == 1 ? Result.of(leaders.get(0)) : Result.DRAW);
    }

    @Override
    public Component bossBarText(Match match) {
        List<UUID> living = match.living();
        // Any other count, such as the moment one fighter falls, leaves the bar text empty.
        if (living.size() != 2) {
            return Component.empty();
        }
        if (match.mode.timeLimit() <= 0) {
            return Component.translatableWithFallback("ulicraftmod.pvparena.bar_duel_open",
                    "%s vs %s", name(match, living.get(0)), name(match, living.get(1)));
        }
        return Component.translatableWithFallback("ulicraftmod.pvparena.bar_duel",
                "%s vs %s - %s",
                name(match, living.get(0)), name(match, living.get(1)),
                TimeUtil.format(remaining(match)));
    }

    private static float health(Match match, UUID uuid) {
        ServerPlayer player = match.online(uuid);
        return player == null ? 0 : player.getHealth();
    }

    private static String name(Match match, UUID uuid) {
        ServerPlayer player = match.online(uuid);
        return player == null ? "?" : player.getGameProfile().getName();
    }

    /**
     * Clamped at zero so the countdown never goes negative once elapsed passes the limit.
     */
    private static long remaining(Match match) {
        return Math.max(0, match.mode.timeLimit() - match.elapsed());
    }
}
