/*
 * Pays configured rewards when game events fire. resolve sorts each event into one or more
 * triggers, and pay picks the satisfied binding with the lowest threshold. pay then checks that
 * binding's ONCE or LIMITED payout policy against per-player state in ScoreData, delivers the
 * reward, records the payout and logs it. Points always go to the store. Items go into the
 * inventory of an online player, and whatever does not fit, or every item when the player is
 * offline, is queued in ScoreData. The login handler retries that queue, and anything still left
 * over is queued again.
 */
package com.vallaren.ulicraftmod.uligames;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

import org.jetbrains.annotations.Nullable;

/**
 * Applies {@link Binding}s when a {@link GameEvent} fires.
 *
 * <p>Bindings are looked up for the event's game and scope, and for the game
 * with the {@code *} scope. Among the bindings whose threshold is satisfied, the
 * one with the <b>lowest</b> threshold pays.</p>
 *
 * <p>Reward items go into the recipient's inventory when online; whatever does
 * not fit, or everything when offline, is queued in {@link ScoreData} and handed
 * over at next login.</p>
 */
@EventBusSubscriber(modid = "ulicraftmod")
public final class Rewards {

    /**
     * One day is 86,400,000 ms. dayOf divides by it, so days roll over at UTC midnight:
     * epochMillis 90,000,000 falls on day 1.
     */
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    /**
     * Static-only holder; no instances.
     */
    private Rewards() {
    }

    /** Resolve a fired event against the level's score store. */
    public static void resolve(GameEvent event) {
        resolve(ScoreData.get(event.level), event);
    }

    /** Resolve against an explicit store. */
    public static void resolve(ScoreData data, GameEvent event) {
        // Event subtypes not listed here are ignored and pay nothing.
        if (event instanceof RunFinishEvent r) {
            resolveRunFinish(data, r);
        } else if (event instanceof MatchEndEvent m) {
            resolveMatchEnd(data, m);
        } else if (event instanceof KillEvent k) {
            resolveKill(data, k);
        } else if (event instanceof ObjectiveEvent o) {
            resolveObjective(data, o);
        }
    }

    /** A run finished: fire its milestones and the time-based trigger. */
    private static void resolveRunFinish(ScoreData data, RunFinishEvent e) {
        // Each check fires independently, so one run can pay PB, FIRST_FINISH, RECORD and SUB_TIME
        // together.
        if (e.pb) {
            fire(data, e, Trigger.PB, e.actor, 0);
        }
        if (e.firstTime) {
            fire(data, e, Trigger.FIRST_FINISH, e.actor, 0);
        }
        // RECORD needs both flags: a rank-1 run that is not a personal best does not fire it.
        if (e.pb && e.rank == 1) {
            fire(data, e, Trigger.RECORD, e.actor, 0);
        }
        // Fired on every run; bindings whose threshold this run does not satisfy are skipped.
        fire(data, e, Trigger.SUB_TIME, e.actor, e.ticks);
    }

    private static void resolveMatchEnd(ScoreData data, MatchEndEvent e) {
        // Winners are looped separately, so a winner who is also listed as a participant gets both
        // PARTICIPATE and WIN.
        for (GameEvent.Actor a : e.participants) {
            fire(data, e, Trigger.PARTICIPATE, a, 0);
        }
        for (GameEvent.Actor w : e.winners) {
            fire(data, e, Trigger.WIN, w, 0);
            // Flawless is matched by UUID and only checked for winners, so a flawless non-winner
            // gets nothing.
            if (e.flawless.contains(w.uuid())) {
                fire(data, e, Trigger.FLAWLESS, w, 0);
            }
        }
    }

    private static void resolveKill(ScoreData data, KillEvent e) {
        // A first-blood event with no killer actor is skipped.
        if (e.firstBlood && e.killer != null) {
            fire(data, e, Trigger.FIRST_BLOOD, e.killer, 0);
        }
    }

    private static void resolveObjective(ScoreData data, ObjectiveEvent e) {
        // Only zero is skipped; negative amounts still reach the OBJECTIVE bindings as the value.
        if (e.amount != 0) {
            fire(data, e, Trigger.OBJECTIVE, e.actor, e.amount);
        }
    }

    /**
     * Copies level, game, scope, tick and wall-clock time from the event. The boolean result is
     * dropped by every resolver above.
     */
    private static boolean fire(ScoreData data, GameEvent e, Trigger trigger, GameEvent.Actor who, long score) {
        return pay(data, e.level, e.game, e.scope, trigger, who, score, e.tick, e.epochMillis);
    }

    /**
     * Settle one concrete outcome: find the binding, check the payout policy,
     * and grant. Returns whether anything was granted.
     */
    public static boolean pay(ScoreData data, ServerLevel level, String game, String scope,
                              Trigger trigger, GameEvent.Actor actor, long value, long tick, long epochMillis) {
        // Order matters: a missing or empty reward returns before the policy check. The policy
        // state is written by note only after grant, so failed lookups never use up a ONCE or
        // LIMITED allowance.
        Matched match = best(data, game, scope, trigger, value);
        if (match == null) {
            return false;
        }
        Reward reward = data.reward(match.binding().rewardId());
        if (reward == null || reward.isEmpty()) {
            return false;
        }
        if (!allowed(data, actor.uuid(), match, tick, epochMillis)) {
            return false;
        }
        // The return of grant (whether every item fitted) is ignored, so queued items still count
        // as paid for policy purposes.
        grant(data, level, actor.uuid(), actor.name(), reward);
        note(data, actor.uuid(), match, tick, epochMillis);
        EventLog.reward(level, game, scope, trigger, actor, reward, epochMillis);
        return true;
    }

    /** A satisfied binding together with its bookkeeping id. */
    private record Matched(String id, Binding binding) {
    }

    /**
     * The binding that pays, or {@code null}. Collects satisfied bindings for the
     * given scope and for {@code *}; the lowest threshold wins.
     */
    @Nullable
    private static Matched best(ScoreData data, String game, String scope, Trigger trigger, long value) {
        // Scope-specific and wildcard bindings are pooled into one list. Example: satisfied
        // thresholds 100 (scoped) and 50 (wildcard) means the wildcard binding with 50 pays.
        List<Matched> hits = new ArrayList<>();
        collect(data, game, scope, trigger, value, hits);
        collect(data, game, ScoreData.ANY_SCOPE, trigger, value, hits);
        return hits.isEmpty() ? null : hits.stream().min(Comparator.comparingLong(m -> m.binding().threshold())).get();
    }

    private static void collect(ScoreData data, String game, String scope, Trigger trigger, long value,
                                List<Matched> into) {
        String key = ScoreData.bindingKey(game, scope, trigger.id());
        // Which bindings count as satisfied is decided entirely by trigger.matches for this value
        // and threshold.
        for (Binding binding : data.bindings(key)) {
            if (trigger.matches(value, binding.threshold())) {
                into.add(new Matched(bookkeepingId(key, binding), binding));
            }
        }
    }

    /**
     * The id combines game, scope, trigger and reward id. Wildcard and scoped bindings keep
     * separate ONCE/LIMITED state, while two bindings under the same key with the same reward id
     * share one.
     */
    private static String bookkeepingId(String key, Binding b) {
        return key + "#" + b.rewardId();
    }

    private static boolean allowed(ScoreData data, UUID uuid, Matched m, long now, long nowMillis) {
        Binding b = m.binding();
        return switch (b.policy()) {
            case REPEAT -> true;
            // ONCE allows only if this id is absent from the player's granted set. REPEAT never
            // checks anything.
            case ONCE -> !data.granted.getOrDefault(uuid, Set.of()).contains(m.id());
            case LIMITED -> withinLimit(data, uuid, m, now, nowMillis);
        };
    }

    private static boolean withinLimit(ScoreData data, UUID uuid, Matched m, long now, long nowMillis) {
        LimitState state = data.limits.getOrDefault(uuid, Map.of()).get(m.id());
        // No state yet means the player was never paid under this id, so the first payout is
        // always allowed.
        if (state == null) {
            return true;
        }
        Binding b = m.binding();
        // A stored count from an earlier day is treated as 0. Example: dailyMax 3 with count 3 on
        // the same day blocks the payout, and on the next day it passes.
        int today = state.day == dayOf(nowMillis) ? state.count : 0;
        if (b.dailyMax() > 0 && today >= b.dailyMax()) {
            return false;
        }
        // A cooldown of 0 or less disables the check. Example: cooldownTicks 200, last grant at
        // tick 1000, now 1150: 150 < 200, so the payout is blocked.
        return !(b.cooldownTicks() > 0 && now - state.lastGrantTick < b.cooldownTicks());
    }

    private static void note(ScoreData data, UUID uuid, Matched m, long now, long nowMillis) {
        switch (m.binding().policy()) {
            case ONCE -> {
                // setDirty marks the saved data so the new state is persisted with the level.
                data.granted.computeIfAbsent(uuid, u -> new HashSet<>()).add(m.id());
                data.setDirty();
            }
            case LIMITED -> {
                LimitState state = data.limits.computeIfAbsent(uuid, u -> new HashMap<>())
                        .computeIfAbsent(m.id(), id -> new LimitState());
                long today = dayOf(nowMillis);
                // Rolls the counter over to the new day before incrementing, matching how
                // withinLimit reads it.
                if (state.day != today) {
                    state.day = today;
                    state.count = 0;
                }
                state.count++;
                state.lastGrantTick = now;
                data.setDirty();
            }
            // REPEAT keeps no bookkeeping.
            default -> {
            }
        }
    }

    private static long dayOf(long epochMillis) {
        return epochMillis / DAY_MILLIS;
    }

    // ---- granting -------------------------------------------------------

    /**
     * Deliver a reward: points go to the score store, items into the player's
     * inventory if online - otherwise they are queued for next login.
     */
    public static boolean grant(ScoreData data, ServerLevel level, UUID uuid, @Nullable String name, Reward reward) {
        // getPlayer gives null for an offline player, which sends every item to the pending queue.
        return deliver(data, uuid, name, level.getServer().getPlayerList().getPlayer(uuid), reward);
    }

    /** Grant to an online player. */
    public static boolean grant(ScoreData data, ServerPlayer player, Reward reward) {
        return deliver(data, player.getUUID(), player.getGameProfile().getName(), player, reward);
    }

    public static boolean grant(ServerPlayer player, Reward reward) {
        return grant(ScoreData.get(player.serverLevel()), player, reward);
    }

    private static boolean deliver(ScoreData data, UUID uuid, @Nullable String name, @Nullable ServerPlayer online,
                                   Reward reward) {
        // Points are credited whether or not the player is online.
        if (reward.points() != 0) {
            Scores.bump(data, uuid, name, Career.POINTS, reward.points());
        }
        List<ItemStack> leftovers = new ArrayList<>();
        for (ItemStack item : reward.items()) {
            // Inventory.add shrinks the stack it is given by what it stores, so a copy keeps the
            // reward's own item stacks intact. The shrunken remainder is what gets queued.
            ItemStack stack = item.copy();
            if (online != null) {
                online.getInventory().add(stack);
            }
            // When offline the copy is never added, so it stays full and is queued whole.
            if (!stack.isEmpty()) {
                leftovers.add(stack);
            }
        }
        // Called even when the leftover list is empty.
        data.queuePending(uuid, leftovers);
        if (online != null) {
            online.inventoryMenu.broadcastChanges();
            Broadcast.of(Audience.ACTOR).to(online)
                    .text(Channels.CHAT, granted(reward).withStyle(ChatFormatting.GREEN))
                    .toast(Toasts.REWARD).send();
            if (!leftovers.isEmpty()) {
                online.sendSystemMessage(Component.translatableWithFallback(
                                "ulicraftmod.uligames.reward_queued",
                                "%s reward item(s) did not fit - you will get them when you next log in",
                                leftovers.size())
                        .withStyle(ChatFormatting.YELLOW));
            }
        }
        // True only when every item landed in the inventory.
        return leftovers.isEmpty();
    }

    private static MutableComponent granted(Reward reward) {
        // The points variant is used for any non-zero amount, negative included.
        return reward.points() == 0
                ? Component.translatableWithFallback(
                "ulicraftmod.uligames.reward_granted", "Reward: %s", reward.id())
                : Component.translatableWithFallback(
                "ulicraftmod.uligames.reward_granted_points", "Reward: %s (+%s points)",
                reward.id(), reward.points());
    }

    /** Hand over everything queued for this player; returns how many entries were delivered. */
    public static int deliverPending(ServerPlayer player) {
        return deliverPending(ScoreData.get(player.serverLevel()), player);
    }

    public static int deliverPending(ScoreData data, ServerPlayer player) {
        List<ItemStack> pending = data.takePending(player.getUUID());
        if (pending.isEmpty()) {
            return 0;
        }
        List<ItemStack> leftovers = new ArrayList<>();
        for (ItemStack item : pending) {
            // Pending stacks are inserted directly, not copied; a partly stored stack keeps its
            // remaining count and is queued again below.
            player.getInventory().add(item);
            if (!item.isEmpty()) {
                leftovers.add(item);
            }
        }
        data.queuePending(player.getUUID(), leftovers);
        player.inventoryMenu.broadcastChanges();
        // Counts entries fully placed. Example: 3 pending stacks where one only partly fits gives
        // delivered = 2 and 1 leftover.
        int delivered = pending.size() - leftovers.size();
        if (delivered > 0) {
            Broadcast.of(Audience.ACTOR).to(player)
                    .text(Channels.CHAT, Component.translatableWithFallback(
                                    "ulicraftmod.uligames.pending_delivered",
                                    "You collected %s reward item(s) you were owed", delivered)
                            .withStyle(ChatFormatting.GREEN))
                    .toast(Toasts.REWARD).send();
        }
        if (!leftovers.isEmpty()) {
            player.sendSystemMessage(Component.translatableWithFallback(
                            "ulicraftmod.uligames.pending_remaining",
                            "%s more are waiting - make room in your inventory and log back in",
                            leftovers.size())
                    .withStyle(ChatFormatting.YELLOW));
        }
        return delivered;
    }

    /** Delivers queued reward items at login. */
    @SubscribeEvent(priority = EventPriority.LOW)
    public static void onLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        // Only server-side players have pending items to hand over; other entities are ignored.
        if (event.getEntity() instanceof ServerPlayer player) {
            deliverPending(player);
        }
    }
}
