package com.vallaren.ulicraftmod.parkour;

import com.vallaren.ulicraftmod.pvparena.MatchManager;
import com.vallaren.ulicraftmod.uligames.GameEvent;
import com.vallaren.ulicraftmod.uligames.GameEvents;
import com.vallaren.ulicraftmod.uligames.RunFinishEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.BossEvent;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import org.jetbrains.annotations.Nullable;

/**
 * The single owner of everything that happens between crossing the start of a
 * course and hitting its finish.
 */
@EventBusSubscriber(modid = "ulicraftmod")
public class RunManager {

    /**
     * Per-player run state. startTick and the splits are game ticks; each split is the elapsed
     * time when a checkpoint was crossed.
     */
    private static class Run {
        final String course;
        final long startTick;
        final ServerBossEvent bar;
        final List<Long> splits = new ArrayList<>();
        /** Index of the next checkpoint to cross; 0 right after start. */
        int nextCheckpoint = 0;
        /** True once the player has walked out of the start region - re-entering it restarts the run. */
        boolean leftStart = false;
        /** The game-time until which a reset cannot fire again. */
        long resetGraceUntil = 0;
        /** Resets counted since {@link #resetWindowStart} - a runaway counter for misconfigured courses. */
        int recentResets = 0;
        /**
         * Game time when the current reset-counting window opened.
         */
        long resetWindowStart = 0;
        /** When the player first stood in a bail-out region (0 = not standing in one). */
        long bailStart = 0;

        Run(String course, long startTick, ServerBossEvent bar) {
            this.course = course;
            this.startTick = startTick;
            this.bar = bar;
        }
    }

    /** True if the movement from {@code from} to {@code to} ends inside or passes through the box. */
    private static boolean crossed(AABB box, Vec3 from, Vec3 to) {
        // contains(to) catches a move that ends inside the box; clip catches a fast move that
        // passes through a thin box within one tick and ends beyond it.
        return box.contains(to) || box.clip(from, to).isPresent();
    }

    /**
     * Keyed by player UUID, so a player has at most one run at a time; start() replaces any
     * earlier entry.
     */
    private static final Map<UUID, Run> ACTIVE = new HashMap<>();
    /** Course a player may not restart until they leave its start region. */
    private static final Map<UUID, String> BLOCKED = new HashMap<>();

    /** Five seconds at 20 TPS in a bail-out region before the run is dropped. */
    private static final int BAIL_TICKS = 100;
    /** Ticks after a reset during which reset regions are ignored. */
    private static final int RESET_GRACE = 20;
    /** More resets than this within {@link #RESET_WINDOW} ticks means a misconfigured course. */
    private static final int RESET_RUNAWAY = 5;
    /**
     * 100 ticks is five seconds at 20 TPS, so a sixth reset inside five seconds aborts the run.
     */
    private static final int RESET_WINDOW = 100;

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        ServerLevel level = player.serverLevel();
        CourseData data = CourseData.get(level);
        // A running player still ticks when no courses exist, so a removed course aborts the run.
        if (data.courses.isEmpty() && !ACTIVE.containsKey(player.getUUID())) return;

        Vec3 pos = player.position();
        // The segment from the last tick's position to this one covers this tick's movement, which
        // crossed() tests.
        Vec3 previous = new Vec3(player.xo, player.yo, player.zo);

        Run run = ACTIVE.get(player.getUUID());
        if (run != null) tickRun(player, level, data, run, previous, pos);
        else tickIdle(player, level, data, previous, pos);
    }

    private static void tickRun(ServerPlayer player, ServerLevel level, CourseData data, Run run,
                                Vec3 previous, Vec3 pos) {
        Course course = data.course(run.course);
        if (course == null || !course.isRunnable()) {
            abort(player, "ulicraftmod.parkour.abort_gone", "Your course was removed; run aborted.");
            return;
        }
        long elapsed = level.getGameTime() - run.startTick;

        // Standing in the bail region overrides everything else - including a reset
        // region that happens to overlap it.
        if (tickBailOut(player, level, course, run, pos)) return;

        run.bar.setName(Component.translatableWithFallback(
                "ulicraftmod.parkour.bar", "%s - %s", course.name, TimeUtil.format(elapsed)));
        int total = course.checkpoints.size();
        // With 2 of 4 checkpoints crossed the bar shows 0.5. A course with no checkpoints shows a
        // full bar, and min() stops it overflowing if the course lost checkpoints mid-run.
        run.bar.setProgress(total == 0 ? 1f : (float) Math.min(run.nextCheckpoint, total) / total);

        // A reset region sends the player back to the last checkpoint, not back to the start.
        if (hitResetRegion(player, level, course, run, previous, pos)) return;

        if (course.start.contains(pos)) {
            // A player who never left the start is still lining up, not restarting.
            if (run.leftStart) {
                clear(player);
                // start() replaces the Run, so return before the old one is used again.
                start(player, level, course);
                return;
            }
        } else {
            run.leftStart = true;
        }

        // Checkpoints count only in order and at most one per tick. The return also keeps finish
        // from being checked until every checkpoint is crossed, so the earliest finish is the tick
        // after the last checkpoint.
        if (run.nextCheckpoint < total) {
            if (crossed(course.checkpoints.get(run.nextCheckpoint), previous, pos)) {
                run.nextCheckpoint++;
                run.splits.add(elapsed);
                player.displayClientMessage(Component.translatableWithFallback(
                        "ulicraftmod.parkour.checkpoint", "Checkpoint %s/%s - %s",
                        run.nextCheckpoint, total, TimeUtil.format(elapsed)), true);
            }
            return;
        }

        if (crossed(course.finish, previous, pos)) finish(player, course, run, elapsed);
    }

    /**
     * @return true while the player is standing in the bail region (or has just bailed out),
     *         so the run never reaches the reset/finish logic.
     */
    private static boolean tickBailOut(ServerPlayer player, ServerLevel level, Course course, Run run, Vec3 pos) {
        boolean inside = false;
        for (AABB region : course.bails) {
            if (region.contains(pos)) {
                inside = true;
                break;
            }
        }
        if (!inside) {
            if (run.bailStart != 0) {
                run.bailStart = 0;
                run.bar.setColor(BossEvent.BossBarColor.GREEN);
            }
            return false;
        }
        long now = level.getGameTime();
        if (run.bailStart == 0) {
            run.bailStart = now;
            run.bar.setColor(BossEvent.BossBarColor.RED);
        }
        // Entering at tick 1000 and now at 1040 gives remaining 60. The label shows (60+19)/20 = 3
        // seconds, rounded up, and the bar shows 0.6.
        long remaining = BAIL_TICKS - (now - run.bailStart);
        if (remaining <= 0) {
            clear(player);
            // Without the block the player could stand in the start region and begin a fresh run
            // straight away.
            BLOCKED.put(player.getUUID(), course.name);
            player.sendSystemMessage(Component.translatableWithFallback(
                    "ulicraftmod.parkour.bailed", "Left %s - no time recorded", course.name));
            return true;
        }
        run.bar.setName(Component.translatableWithFallback(
                "ulicraftmod.parkour.bail_countdown", "Bailing out in %s...", (remaining + 19) / 20));
        run.bar.setProgress(remaining / (float) BAIL_TICKS);
        return true;
    }

    private static boolean hitResetRegion(ServerPlayer player, ServerLevel level, Course course, Run run,
                                          Vec3 previous, Vec3 pos) {
        long now = level.getGameTime();
        // The grace window keeps a reset region overlapping the teleport target from firing again
        // on the next tick.
        if (course.resets.isEmpty() || now < run.resetGraceUntil) return false;

        boolean hit = false;
        for (AABB region : course.resets) {
            if (crossed(region, previous, pos)) {
                hit = true;
                break;
            }
        }
        if (!hit) return false;

        returnToCheckpoint(player, level, course, run, "ulicraftmod.parkour.reset", "Back to checkpoint %s");
        return true;
    }

    /**
     * Sends the player back to their last checkpoint (or restarts the run from the start if
     * none was reached yet) and opens the grace window.
     */
    private static void returnToCheckpoint(ServerPlayer player, ServerLevel level, Course course, Run run,
                                           String key, String fallback) {
        long now = level.getGameTime();
        // Once more than RESET_WINDOW ticks have passed since the window opened, a new window
        // starts and the count restarts at zero.
        if (now - run.resetWindowStart > RESET_WINDOW) {
            run.resetWindowStart = now;
            run.recentResets = 0;
        }
        // Checked before teleporting, so a runaway course never teleports the player again.
        if (++run.recentResets > RESET_RUNAWAY) {
            abort(player, "ulicraftmod.parkour.reset_runaway",
                    "This course looks misconfigured - a reset region overlaps a respawn point. Run aborted.");
            return;
        }
        run.resetGraceUntil = now + RESET_GRACE;
        // Clamped because the course may have fewer checkpoints than when the run began.
        run.nextCheckpoint = Math.min(run.nextCheckpoint, course.checkpoints.size());
        if (run.nextCheckpoint == 0) {
            // clear() hides the old bar; start() then restarts the timer and splits from zero.
            clear(player);
            teleportTo(player, level, course.start);
            start(player, level, course);
            // The fresh run keeps the grace window and the runaway count.
            Run fresh = ACTIVE.get(player.getUUID());
            fresh.resetGraceUntil = run.resetGraceUntil;
            fresh.recentResets = run.recentResets;
            fresh.resetWindowStart = run.resetWindowStart;
            return;
        }
        // nextCheckpoint - 1 is the last checkpoint crossed.
        teleportTo(player, level, course.checkpoints.get(run.nextCheckpoint - 1));
        player.displayClientMessage(Component.translatableWithFallback(
                key, fallback, run.nextCheckpoint), true);
    }

    private static void teleportTo(ServerPlayer player, ServerLevel level, AABB box) {
        Vec3 centre = box.getCenter();
        // Lands on the floor of the box at its horizontal centre and keeps the player's facing.
        player.teleportTo(level, centre.x, box.minY, centre.z, player.getYRot(), player.getXRot());
        player.setDeltaMovement(Vec3.ZERO);
        // Zero velocity and zero fall distance stop the momentum and fall damage from before the
        // teleport carrying over. hurtMarked has the new velocity sent to the client.
        player.hurtMarked = true;
        player.fallDistance = 0f;
    }

    private static void tickIdle(ServerPlayer player, ServerLevel level, CourseData data, Vec3 previous, Vec3 pos) {
        // Players in a PvP match never start a run.
        if (MatchManager.isInMatch(player.getUUID())) return;

        // The block holds only while the player is still inside the blocked course's start. It is
        // removed on the first tick they are not.
        String blocked = BLOCKED.get(player.getUUID());
        boolean stillBlocked = false;
        for (Course course : data.courses.values()) {
            if (!course.isRunnable() || !course.dimension.equals(level.dimension())) continue;
            if (!crossed(course.start, previous, pos)) continue;
            // Standing in the start of a blocked course is not a new start.
            if (course.name.equals(blocked)) {
                stillBlocked = true;
                // Continue rather than return, so an overlapping start of another course can still
                // begin a run.
                continue;
            }
            start(player, level, course);
            return;
        }
        if (blocked != null && !stillBlocked) BLOCKED.remove(player.getUUID());
    }

    // ------------------------------------------------------------------ lifecycle

    private static void start(ServerPlayer player, ServerLevel level, Course course) {
        // One bar per run, shown only to this player.
        ServerBossEvent bar = new ServerBossEvent(Component.literal(course.name),
                BossEvent.BossBarColor.GREEN, BossEvent.BossBarOverlay.PROGRESS);
        bar.addPlayer(player);
        ACTIVE.put(player.getUUID(), new Run(course.name, level.getGameTime(), bar));
        // Starting a run lifts any block.
        BLOCKED.remove(player.getUUID());
        player.displayClientMessage(Component.translatableWithFallback(
                "ulicraftmod.parkour.started", "Run started: %s", course.name), false);
    }

    private static void finish(ServerPlayer player, Course course, Run run, long elapsed) {
        // The course stays blocked until the player leaves its start region.
        clear(player);
        BLOCKED.put(player.getUUID(), course.name);
        // elapsed is in game ticks.
        GameEvents.enqueue(new RunFinishEvent(
                player.serverLevel(), CourseData.GAME, course.name, GameEvent.Actor.of(player), elapsed));

        if (!run.splits.isEmpty()) {
            StringJoiner joined = new StringJoiner(" | ");
            for (long split : run.splits) joined.add(TimeUtil.format(split));
            player.sendSystemMessage(Component.translatableWithFallback(
                    "ulicraftmod.parkour.splits", "Splits: %s", joined.toString()));
        }
    }

    public static boolean isRunning(UUID uuid) {
        return ACTIVE.containsKey(uuid);
    }

    @Nullable
    public static String courseOf(UUID uuid) {
        Run run = ACTIVE.get(uuid);
        return run == null ? null : run.course;
    }

    /** Abandons the run without a time, and without re-arming the course. */
    @Nullable
    public static String cancel(ServerPlayer player) {
        // Returns the abandoned course name, or null if no run was active.
        Run run = ACTIVE.get(player.getUUID());
        if (run == null) return null;
        clear(player);
        BLOCKED.put(player.getUUID(), run.course);
        return run.course;
    }

    /** Blocks the player from restarting this course until they leave its start region. */
    public static void block(ServerPlayer player, String course) {
        clear(player);
        BLOCKED.put(player.getUUID(), course);
    }

    private static void abort(ServerPlayer player, String key, String fallback) {
        // Only tell the player if something actually happened - abort() is also called
        // for the dimension change that fires every single world switch.
        if (cancel(player) != null)
            player.displayClientMessage(Component.translatableWithFallback(key, fallback), false);
    }

    /**
     * Takes a Player so the logout handler can call it.
     */
    private static void clear(Player player) {
        Run run = ACTIVE.remove(player.getUUID());
        if (run != null) {
            run.bar.removeAllPlayers();
            run.bar.setVisible(false);
        }
    }

    /**
     * Turns damage that would kill a running player into a return to their last checkpoint.
     */
    @SubscribeEvent
    public static void onLethalDamage(LivingDamageEvent.Pre event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // Damage during a match is left alone.
        if (MatchManager.isInMatch(player.getUUID())) return;
        Run run = ACTIVE.get(player.getUUID());
        if (run == null) return;
        // Only damage that would kill the player is intercepted.
        if (event.getNewDamage() < player.getHealth()) return;

        ServerLevel level = player.serverLevel();
        Course course = CourseData.get(level).course(run.course);
        // If the course is gone the damage goes through, and onDeath then aborts the run.
        if (course == null || !course.isRunnable()) return;

        event.setNewDamage(0f);
        player.setHealth(player.getMaxHealth());
        player.clearFire();
        player.setRemainingFireTicks(0);
        // This can still abort on a runaway reset, but the player has already been healed.
        returnToCheckpoint(player, level, course, run, "ulicraftmod.parkour.reset_death",
                "You died - back to checkpoint %s");
    }

    // ------------------------------------------------------------------ abort conditions

    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        // Only reached when onLethalDamage let the damage through, such as during a match or on a
        // removed course.
        if (event.getEntity() instanceof ServerPlayer player) abort(player, "ulicraftmod.parkour.abort_death", "You died; run aborted.");
    }

    @SubscribeEvent
    public static void onLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        clear(event.getEntity());
        // onLoggedIn sets the block again if the player logs back in inside a start region.
        BLOCKED.remove(event.getEntity().getUUID());
        CourseSelection.clear(event.getEntity().getUUID());
    }

    @SubscribeEvent
    public static void onChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity() instanceof ServerPlayer player)
            abort(player, "ulicraftmod.parkour.abort_dimension", "You changed dimension; run aborted.");
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        // Drop all per-player state when the server stops.
        ACTIVE.clear();
        // The maps are static, so without this they would carry over into the next server started
        // in the same process.
        BLOCKED.clear();
        CourseSelection.clearAll();
    }

    @SubscribeEvent
    public static void onLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // Logging in inside a start region is not starting a run.
        CourseData data = CourseData.get(player.serverLevel());
        Vec3 pos = player.position();
        for (Course course : data.courses.values()) {
            // start is null-checked here because runnability is not checked.
            if (course.dimension.equals(player.serverLevel().dimension()) && course.start != null && course.start.contains(pos)) {
                BLOCKED.put(player.getUUID(), course.name);
                return;
            }
        }
    }
}
