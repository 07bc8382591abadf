/*
 * Applies or deletes one binding in the score data on the server, on behalf of an operator using
 * the Bind+ window. The codec carries the request followed by a delete flag. The handle method
 * checks the player's permission and per-player cooldown, and records the attempt. It then either
 * removes the binding and reports whether anything was removed, or lets the request apply itself
 * and replies with a refusal or success line.
 */
package com.vallaren.ulicraftmod.uligames;

import com.vallaren.ulicraftmod.ModConstants;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

/**
 * Apply or delete one binding from the Bind+ window. Runs the shared wiring rules in
 * {@link BindRequest#apply}. Rate limited per player.
 */
public record BindApplyPayload(BindRequest request, boolean delete) implements CustomPacketPayload {
    public static final Type<BindApplyPayload> TYPE =
            new Type<>(ModConstants.asResource("bind_apply"));

    public static final StreamCodec<RegistryFriendlyByteBuf, BindApplyPayload> STREAM_CODEC =
            StreamCodec.of((buf, payload) -> {
                // The reader takes the request first and the flag second, so this write order must
                // match it.
                BindRequest.write(buf, payload.request);
                buf.writeBoolean(payload.delete);
            }, buf -> new BindApplyPayload(BindRequest.read(buf), buf.readBoolean()));

    /** One apply-or-delete per this many ticks, per player. */
    private static final long COOLDOWN_TICKS = 5;
    /**
     * Game tick of each player's last accepted request, keyed by UUID.
     */
    private static final Map<UUID, Long> LAST_APPLY = new HashMap<>();

    public static void handle(final ServerPlayer player, final BindApplyPayload payload) {
        // Players below level 2 are dropped silently, with no reply and no cooldown recorded.
        if (!player.hasPermissions(2))
            return;
        final long now = player.serverLevel().getGameTime();
        final Long last = LAST_APPLY.get(player.getUUID());
        // With the last request at tick 100, a request at tick 104 gives 4 < 5 and is ignored,
        // while tick 105 passes.
        if (last != null && now - last < COOLDOWN_TICKS)
            return;
        // Recorded before any work, so a delete that finds nothing still uses up the cooldown.
        LAST_APPLY.put(player.getUUID(), now);

        final ScoreData data = ScoreData.get(player.serverLevel());
        final BindRequest request = payload.request;

        if (payload.delete) {
            // Only game, scope, trigger and reward id matter for a delete; the request's other
            // fields are ignored.
            final String key = ScoreData.bindingKey(request.game(), request.scope(), request.trigger());
            final boolean removed = data.unbind(key, request.rewardId());
            player.sendSystemMessage(removed
                    ? Component.translatableWithFallback(
                            "ulicraftmod.uligames.unbound_one", "%s on %s no longer pays %s",
                            request.trigger(), BindRequest.scopeLabel(request.game(), request.scope()),
                            request.rewardId())
                    : Component.translatableWithFallback(
                            "ulicraftmod.uligames.not_bound", "Nothing is bound to %s on %s",
                            request.trigger(), BindRequest.scopeLabel(request.game(), request.scope())));
            return;
        }

        // A null result means the binding was applied.
        final Component refusal = request.apply(data);
        player.sendSystemMessage(refusal != null ? refusal : request.success());
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
