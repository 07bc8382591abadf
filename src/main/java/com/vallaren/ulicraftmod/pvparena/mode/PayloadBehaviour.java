package com.vallaren.ulicraftmod.pvparena.mode;

import com.vallaren.ulicraftmod.parkour.TimeUtil;
import com.vallaren.ulicraftmod.pvparena.Arena;
import com.vallaren.ulicraftmod.pvparena.Marker;
import com.vallaren.ulicraftmod.pvparena.Match;
import com.vallaren.ulicraftmod.pvparena.MatchManager;
import com.vallaren.ulicraftmod.pvparena.Team;
import com.vallaren.ulicraftmod.pvparena.TeamManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.vehicle.AbstractMinecart;
import net.minecraft.world.entity.vehicle.Minecart;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityMountEvent;

import org.jetbrains.annotations.Nullable;

/**
 * {@code PAYLOAD} - a minecart rides a fixed path laid out by {@code cart_path}
 * markers. Red pushes it to the end, blue stops it.
 *
 * <h2>How the cart moves</h2>
 * The path is a polyline of points the mode walks along, and the cart is
 * <em>teleported</em> to wherever along that line it has currently travelled to.
 * It has gravity off, cannot be mounted or broken, and keeps no velocity - so
 * whether anything can push it is decided entirely by this class.
 *
 * <h2>{@link #checkEnd(Match)} ordering</h2>
 * Delivery is checked before the time limit, so a cart delivered on the last
 * tick still wins.
 */
@EventBusSubscriber(modid = "ulicraftmod")
public class PayloadBehaviour implements ModeBehaviour {

    /** Markers that shape the course. */
    private static final String PATH = "cart_path";
    /** Optional override for where the cart starts. */
    private static final String SPAWN = "cart_spawn";
    /** Objective credited to the players pushing the cart. */
    private static final String OBJECTIVE = "cart_push";

    /**
     * Red is the only team whose nearby players move the cart; every win and credit in this mode
     * is given to this team.
     */
    private static final Team ATTACKERS = Team.RED;
    /**
     * A single blue player within the push radius holds the cart still, whatever the number of red
     * players there.
     */
    private static final Team DEFENDERS = Team.BLUE;

    /** Tag every entity this mode spawns, so a stale cart is findable and removable. */
    public static final String CART_TAG = "ulicraftmod_payload_cart";

    /** Squared, so the push only ever needs the squared distance. */
    private static final double PUSH_RADIUS_SQR = 4.0 * 4.0;
    /** Blocks per tick, per pusher. */
    private static final double PUSH_SPEED = 0.03;
    /** Diminishing returns: a fifth shove does not shove harder than the third. */
    private static final int MAX_COUNTED_PUSHERS = 3;

    /** How many checkpoint rewards there are, at the thirds of the track. */
    private static final int CHECKPOINTS = 2;
    /** Bonus time rewarded once per checkpoint crossed. */
    private static final int CHECKPOINT_BONUS_TICKS = 20 * 60;

    /** Furthest {@code cart_spawn} may be from the first path point. */
    private static final double MAX_SPAWN_DRIFT = 4.0;

    /**
     * Floor for the boss bar fill, so it never reports exactly zero, even before the cart moves.
     */
    private static final float MIN_PROGRESS = 0.001f;

    /** Live cart state, cached on the {@link Match}. */
    private static final class Cart {
        /**
         * Path points in marker order; the cart moves from the first to the last.
         */
        final List<Vec3> path = new ArrayList<>();
        /** {@code nodes[i]} is the distance travelled to reach {@code path[i]}. */
        double[] nodes = new double[0];
        /**
         * Sum of all segment lengths; zero or less means there is no usable track, and the mode
         * then does nothing.
         */
        double total;
        /**
         * Distance along the track, from 0 to total. It only grows, which is why segment only ever
         * moves forward.
         */
        double travelled;
        /** Index into {@link #path}: the segment {@link #travelled} is currently inside. */
        int segment;

        /**
         * The spawned cart's UUID. It is null before the first spawn and after onEnd.
         */
        @Nullable UUID entity;
        /**
         * Recomputed from scratch every tick by count.
         */
        int pushers;
        boolean contested;
        /** Who {@link #pushers} counts, so it can be credited when something happens. */
        final List<UUID> pushing = new ArrayList<>();

        /** Index into the reward thirds crossed; 1-based so it names the checkpoint reached. */
        int nextCheckpoint = 1;
        /**
         * Once true, onTick does nothing more, so delivery is announced and credited only once.
         */
        boolean delivered;
    }

    @Override
    public Set<String> requiredMarkers() {
        return Set.of("spawn", PATH);
    }

    @Override
    public Set<DeathMode> supportedDeathModes() {
        return Set.of(DeathMode.RESPAWN, DeathMode.SPECTATE);
    }

    @Override
    public boolean usesTeams() {
        return true;
    }

    @Override
    public List<String> markerProblems(Arena arena) {
        List<Marker> path = arena.markers(PATH);
        // An empty path adds no problem here, since PATH is already listed in requiredMarkers.
        if (path.isEmpty()) {
            return List.of();
        }
        List<String> problems = new ArrayList<>();
        if (path.size() < 2) {
            problems.add("needs at least 2 `" + PATH + "` points (found " + path.size() + ")");
        }

        List<Marker> spawns = arena.markers(SPAWN);
        if (!spawns.isEmpty()) {
            double drift = spawns.get(0).pos().distanceTo(path.get(0).pos());
            if (drift > MAX_SPAWN_DRIFT) {
                problems.add("`" + SPAWN + "` is " + (int) drift
                        + " blocks from the first `" + PATH + "` point; it must be within "
                        + (int) MAX_SPAWN_DRIFT);
            }
        }
        return problems;
    }

    /** The cart state stored on the match, built from the path markers on first use. */
    private static Cart cart(Match match) {
        // Built once per match; any other state object found there is replaced.
        if (match.modeState instanceof Cart cart) {
            return cart;
        }
        Cart cart = new Cart();
        for (Marker marker : match.arena.markers(PATH)) {
            cart.path.add(marker.pos());
        }

        // nodes[0] stays 0. Points 5 then 3 blocks apart give nodes [0, 5, 8] and total 8.
        cart.nodes = new double[cart.path.size()];
        for (int i = 1; i < cart.path.size(); i++) {
            cart.total += cart.path.get(i).distanceTo(cart.path.get(i - 1));
            cart.nodes[i] = cart.total;
        }
        match.modeState = cart;
        return cart;
    }

    @Override
    public void onStart(Match match) {
        Cart cart = cart(match);
        ServerLevel level = level(match);
        // With fewer than 2 points, or all points on one spot, total is 0 and no cart is spawned.
        if (level == null || cart.total <= 0) {
            return;
        }

        // Sweep before spawning so no leftover cart from an earlier match remains in the arena.
        sweep(level, match.arena.region);
        spawn(match, level, cart);
    }

    @Override
    public void onTick(Match match) {
        Cart cart = cart(match);
        ServerLevel level = level(match);
        if (level == null || cart.total <= 0 || cart.delivered) {
            return;
        }

        Minecart entity = resolve(level, cart);
        if (entity == null) {
            // It has gone: a fresh one is spawned and placed where the cart had reached,
            // and the match carries on.
            entity = spawn(match, level, cart);
            if (entity == null) {
                return;
            }
        }

        // Pushers are counted around the cart's current position, before it moves this tick.
        count(match, entity.position(), cart);

        if (cart.pushers > 0 && !cart.contested) {
            // Each pusher adds 0.03 blocks per tick. Three or more give 0.09 per tick, or 1.8
            // blocks per second at 20 ticks. The clamp stops the cart at the end of the track.
            cart.travelled = Math.min(cart.total, cart.travelled + PUSH_SPEED * Math.min(cart.pushers, MAX_COUNTED_PUSHERS));
            // Checkpoints are only checked on ticks the cart moved, since travelled cannot change
            // otherwise.
            checkpoint(match, cart);
        }

        // Runs even on stalled ticks, so the cart is pinned back to the track and its velocity
        // cleared.
        place(entity, cart);

        if (cart.travelled >= cart.total) {
            cart.delivered = true;
            // Asks for an end check, and checkEnd then sees delivered before the time limit.
            match.endCheckRequested = true;
            creditPushers(match, cart);
            MatchManager.announce(match, match.server, Component.translatableWithFallback(
                    "ulicraftmod.pvparena.payload_delivered", "%s delivered the payload",
                    TeamManager.displayName(ATTACKERS)));
        }
    }

    /** Counts who is close enough to move the cart right now. */
    private static void count(Match match, Vec3 at, Cart cart) {
        cart.pushers = 0;
        cart.contested = false;
        cart.pushing.clear();

        for (var entry : match.participants().entrySet()) {
            Match.Participant participant = entry.getValue();
            // Eliminated or teamless participants neither push nor block.
            if (participant.eliminated || participant.team == null) {
                continue;
            }
            ServerPlayer player = match.online(entry.getKey());
            // Distances are only compared within the arena's dimension.
            if (player == null || !player.level().dimension().equals(match.arena.dimension)
                    || player.position().distanceToSqr(at) > PUSH_RADIUS_SQR) {
                continue;
            }
            // Leaving early can leave pushers partly counted. This has no effect, because
            // contested is checked first in both onTick and bossBarText.
            if (participant.team == DEFENDERS) {
                // One blocker outweighs any number of pushers. Stop here - the cart does not
                // move while it is contested.
                cart.contested = true;
                return;
            }
            cart.pushers++;
            cart.pushing.add(entry.getKey());
        }
    }

    /** Credits the objective to every current pusher who is online. */
    private static void creditPushers(Match match, Cart cart) {
        for (UUID uuid : cart.pushing) {
            ServerPlayer player = match.online(uuid);
            if (player != null) {
                MatchManager.produceObjective(match, player, OBJECTIVE, 1, ATTACKERS);
            }
        }
    }

    /** Pays out each third of the track crossed this tick, exactly once. */
    private static void checkpoint(Match match, Cart cart) {
        // No clock means extra time is worth nothing.
        if (match.mode.timeLimit() <= 0) {
            return;
        }
        // A loop, so one large step that crosses both thirds pays both. With total 30, the
        // thresholds are 10 and 20.
        while (cart.nextCheckpoint <= CHECKPOINTS
                && cart.travelled >= cart.total * cart.nextCheckpoint / (CHECKPOINTS + 1)) {
            int reached = cart.nextCheckpoint++;
            // 1200 ticks, announced as 60 seconds.
            match.bonusTimeTicks += CHECKPOINT_BONUS_TICKS;
            // Credit whoever pushed the cart over the checkpoint.
            creditPushers(match, cart);
            MatchManager.announce(match, match.server, Component.translatableWithFallback(
                    "ulicraftmod.pvparena.payload_checkpoint", "Checkpoint %s of %s - %s seconds added",
                    reached, CHECKPOINTS, CHECKPOINT_BONUS_TICKS / 20));
        }
    }

    /** Walks {@code travelled} down the polyline, moving to the segment it is inside. */
    private static void place(Minecart entity, Cart cart) {
        // segment stops at size - 2, so segment + 1 is always a valid index.
        while (cart.segment < cart.path.size() - 2
                && cart.travelled > cart.nodes[cart.segment + 1]) {
            cart.segment++;
        }

        Vec3 from = cart.path.get(cart.segment);
        Vec3 to = cart.path.get(cart.segment + 1);
        double length = cart.nodes[cart.segment + 1] - cart.nodes[cart.segment];
        // A zero-length segment between two identical points would divide by zero, so it places
        // the cart at its start instead. Example: travelled 6 with nodes [0, 5, 8] gives segment 1
        // and along (6 - 5) / 3 = 0.33.
        double along = length <= 0.0 ? 0.0
                : Mth.clamp((cart.travelled - cart.nodes[cart.segment]) / length, 0.0, 1.0);

        Vec3 at = from.add(to.subtract(from).scale(along));
        entity.setPos(at.x, at.y, at.z);
        entity.setYRot(yaw(from, to));
        // No velocity: only this class moves the cart.
        entity.setDeltaMovement(Vec3.ZERO);
    }

    /** Minecraft yaw, so the cart visibly drives the way it is heading. */
    private static float yaw(Vec3 from, Vec3 to) {
        Vec3 delta = to.subtract(from);
        // Heading along +z gives 0 degrees; heading along +x gives -90.
        return (float) (-Mth.atan2(delta.x, delta.z) * (180.0 / Math.PI));
    }

    /** The live cart entity, or {@code null} if there is none or it has been removed. */
    private static @Nullable Minecart resolve(ServerLevel level, Cart cart) {
        if (cart.entity == null) {
            return null;
        }
        Entity found = level.getEntity(cart.entity);
        // A stale UUID gives null, and onTick then spawns a replacement.
        return found instanceof Minecart m && !m.isRemoved() ? m : null;
    }

    /**
     * Spawns at {@code cart_spawn} when {@code travelled} never advanced, otherwise at the first
     * path point, then places the cart where it had reached.
     */
    private static @Nullable Minecart spawn(Match match, ServerLevel level, Cart cart) {
        // A replacement spawned after the cart has moved uses the first path point. place then
        // moves it to travelled either way.
        Vec3 at = cart.travelled > 0 || match.arena.markers(SPAWN).isEmpty()
                ? cart.path.get(0) : match.arena.markers(SPAWN).get(0).pos();

        Minecart entity = new Minecart(level, at.x, at.y, at.z);
        entity.setInvulnerable(true);
        entity.setNoGravity(true);
        // Keep it off any rails so only this class decides where it goes.
        entity.setCanUseRail(false);
        entity.addTag(CART_TAG);
        // If the entity is refused, cart.entity is left unchanged and onTick tries again next
        // tick.
        if (!level.addFreshEntity(entity)) {
            return null;
        }
        cart.entity = entity.getUUID();
        place(entity, cart);
        return entity;
    }

    /** Removes every leftover cart in the arena region; a no-op without a region to define "here". */
    private static void sweep(ServerLevel level, @Nullable AABB region) {
        if (region == null) {
            return;
        }
        // Matched by tag only, so other minecarts in the region are untouched.
        for (AbstractMinecart stray : level.getEntitiesOfClass(AbstractMinecart.class, region,
                entity -> entity.getTags().contains(CART_TAG))) {
            stray.discard();
        }
    }

    @Override
    public void onEnd(Match match) {
        if (match.modeState instanceof Cart cart) {
            // Remove the cart so it does not linger in the arena after the match.
            ServerLevel level = level(match);
            if (level != null) {
                Minecart entity = resolve(level, cart);
                if (entity != null) {
                    entity.discard();
                }
            }
            // Cleared so resolve returns null for this state after the match.
            cart.entity = null;
        }
    }

    /** Refuses to let anything ride the payload cart. */
    @SubscribeEvent
    public static void onMount(EntityMountEvent event) {
        Entity mounted = event.getEntityBeingMounted();
        // Only mounting is cancelled; dismount events pass through.
        if (event.isMounting() && mounted != null && mounted.getTags().contains(CART_TAG)) {
            event.setCanceled(true);
        }
    }

    @Override
    public boolean onEliminated(Match match, ServerPlayer player) {
        return match.mode.deathMode() != DeathMode.RESPAWN;
    }

    @Override
    public Optional<Result> checkEnd(Match match) {
        Cart cart = cart(match);

        if (cart.delivered) {
            return Optional.of(win(match, ATTACKERS));
        }
        if (match.timeExpired()) {
            return Optional.of(win(match, DEFENDERS));
        }

        // Under RESPAWN, only delivery or the clock can end the match.
        if (match.mode.deathMode() == DeathMode.RESPAWN) {
            return Optional.empty();
        }
        // Wiping the attackers ends the run early; wiping the defenders does not.
        boolean any = false;
        for (Match.Participant participant : match.participants().values()) {
            if (participant.team != ATTACKERS) {
                continue;
            }
            any = true;
            if (!participant.eliminated) {
                return Optional.empty();
            }
        }
        // With no red participants at all, the match does not end early.
        return any ? Optional.of(win(match, DEFENDERS)) : Optional.empty();
    }

    private static Result win(Match match, Team team) {
        return new Result(TeamManager.members(match, team));
    }

    @Override
    public Component bossBarText(Match match) {
        Cart cart = cart(match);
        // Truncated, so 99.9% shows as 99% until the cart actually arrives.
        String progress = (int) (fraction(cart) * 100) + "%";
        // Time left including checkpoint bonuses, or the arena name when there is no clock.
        String clock = match.mode.timeLimit() > 0
                ? TimeUtil.format(Math.max(0L, match.mode.timeLimit() + match.bonusTimeTicks - match.elapsed()))
                : match.arena.name;

        if (cart.contested) {
            return Component.translatableWithFallback("ulicraftmod.pvparena.bar_payload_contested",
                    "Cart contested - %s - %s", progress, clock);
        }
        if (cart.pushers > 0) {
            return Component.translatableWithFallback("ulicraftmod.pvparena.bar_payload_pushing",
                    "%s pushing - %s - %s", TeamManager.displayName(ATTACKERS), progress, clock);
        }
        return Component.translatableWithFallback("ulicraftmod.pvparena.bar_payload_stalled",
                "Cart stalled - %s - %s", progress, clock);
    }

    @Override
    public float bossBarProgress(Match match) {
        // The track, not the clock: the bar fills as the cart advances.
        return Math.max(MIN_PROGRESS, fraction(cart(match)));
    }

    private static float fraction(Cart cart) {
        // Guards against dividing by zero on a track with no length.
        return cart.total <= 0 ? 0.0f : (float) Math.min(1.0, cart.travelled / cart.total);
    }

    private static @Nullable ServerLevel level(Match match) {
        // With no dimension set there is no level, and onStart and onTick then do nothing.
        return match.arena.dimension == null ? null : match.server.getLevel(match.arena.dimension);
    }
}
