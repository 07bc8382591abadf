package com.vallaren.ulicraftmod.uligames;

import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;

import org.jetbrains.annotations.Nullable;

/**
 * A binding as the Bind+ window drafts it and as it comes back from the server.
 *
 * <p>{@code threshold} is -1 when the trigger takes no threshold.</p>
 */
public record BindRequest(String game, String scope, String trigger, long threshold,
                          String rewardId, String policy, int dailyMax, int cooldownTicks) {
    /** Sent, and means: takes no threshold. */
    public static final long NO_THRESHOLD = -1;

    /**
     * The field order here is the wire format, and read takes the fields back in the same order.
     */
    public static void write(final FriendlyByteBuf buf, final BindRequest request) {
        buf.writeUtf(request.game);
        buf.writeUtf(request.scope);
        buf.writeUtf(request.trigger);
        buf.writeLong(request.threshold);
        buf.writeUtf(request.rewardId);
        buf.writeUtf(request.policy);
        buf.writeVarInt(request.dailyMax);
        buf.writeVarInt(request.cooldownTicks);
    }

    public static BindRequest read(final FriendlyByteBuf buf) {
        return new BindRequest(buf.readUtf(), buf.readUtf(), buf.readUtf(), buf.readLong(),
                buf.readUtf(), buf.readUtf(), buf.readVarInt(), buf.readVarInt());
    }

    /** A binding that already exists, for the menu to show. */
    public static BindRequest of(final String game, final String scope, final String trigger,
                                 final Binding binding) {
        final Trigger t = Trigger.of(game, trigger);
        // A stored binding keeps threshold 0 when none applies, so it is shown as NO_THRESHOLD for
        // triggers that take none and also when the trigger is no longer known.
        final long threshold = t != null && t.takesThreshold() ? binding.threshold() : NO_THRESHOLD;
        return new BindRequest(game, scope, trigger, threshold, binding.rewardId(),
                binding.policy().getSerializedName(), binding.dailyMax(), binding.cooldownTicks());
    }

    /**
     * Wire it, or say why not.
     *
     * @return {@code null} on success, otherwise the reason, already translated for the player
     */
    @Nullable
    public Component apply(final ScoreData data) {
        // The checks run in order, and only the first failure is reported; nothing is written
        // unless all of them pass.
        final Trigger trig = Trigger.of(game, trigger);
        if (trig == null) {
            // When the game has no triggers of its own, the reply lists every trigger name
            // instead.
            final List<String> valid = Trigger.namesFor(game);
            return Component.translatableWithFallback(
                    "ulicraftmod.uligames.bad_trigger",
                    "No trigger %s for %s; valid: %s", trigger, game,
                    String.join(", ", valid.isEmpty() ? Trigger.names() : valid));
        }
        final Policy pol = Policy.byName(policy);
        if (pol == null)
            return Component.translatableWithFallback(
                    "ulicraftmod.uligames.bad_policy",
                    "No policy %s; valid: %s", policy, String.join(", ", Policy.names()));

        if (data.reward(rewardId) == null)
            return Component.translatableWithFallback(
                    "ulicraftmod.uligames.reward_not_found",
                    "No reward named %s", rewardId);

        // Any negative threshold counts as none, not only NO_THRESHOLD.
        if (trig.takesThreshold() && threshold < 0)
            return Component.translatableWithFallback(
                    "ulicraftmod.uligames.threshold_required",
                    "Refused: %s needs a threshold - /uligames bind %s %s %s <threshold> %s %s",
                    trigger, game, scope, trigger, rewardId, policy);
        if (!trig.takesThreshold() && threshold >= 0)
            return Component.translatableWithFallback(
                    "ulicraftmod.uligames.threshold_unused",
                    "Refused: %s fires or it does not - it takes no threshold", trigger);
        // Only LIMITED demands a positive daily maximum; other policies store whatever dailyMax
        // was sent.
        if (pol == Policy.LIMITED && dailyMax <= 0)
            return Component.translatableWithFallback(
                    "ulicraftmod.uligames.limited_needs_max",
                    "Refused: limited needs a daily maximum - add it after the policy");

        // The key uses the trigger's id. A missing threshold is stored as 0, so -1 becomes 0.
        data.bind(ScoreData.bindingKey(game, scope, trig.id()),
                new Binding(Math.max(threshold, 0), rewardId, pol, cooldownTicks, dailyMax));
        return null;
    }

    /** The confirmation shown once the binding is wired. */
    public Component success() {
        return Component.translatableWithFallback(
                "ulicraftmod.uligames.bound", "%s on %s now pays %s (%s)",
                trigger, scopeLabel(game, scope), rewardId, policy);
    }

    public static String scopeLabel(final String game, final String scope) {
        // Only the literal "*" reads as every scope; for example, game "race" with scope "*"
        // prints "race (every scope)".
        return "*".equals(scope) ? game + " (every scope)" : game + "/" + scope;
    }
}
