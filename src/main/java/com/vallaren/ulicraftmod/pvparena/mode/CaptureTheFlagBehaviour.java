/*
 * Runs capture the flag for two teams, keeping one Flag per team in a Flags object that flags()
 * lazily stores in match.modeState, where every callback reads it. onStart puts each team's banner
 * on its stand. Each onTick first sends home dropped flags whose timer ran out, then checks every
 * active, online participant inside the arena's dimension for a capture, a return or a pickup, in
 * that order. onParticipantOut drops a carried flag where the player stands, and onEnd restores
 * helmets and removes the banners. Captures are tallied per team and drive checkEnd, scores and
 * the boss bar.
 */
package com.vallaren.ulicraftmod.pvparena.mode;

import com.vallaren.ulicraftmod.parkour.TimeUtil;
import com.vallaren.ulicraftmod.pvparena.Arena;
import com.vallaren.ulicraftmod.pvparena.Marker;
import com.vallaren.ulicraftmod.pvparena.Match;
import com.vallaren.ulicraftmod.pvparena.MatchManager;
import com.vallaren.ulicraftmod.pvparena.Team;
import com.vallaren.ulicraftmod.pvparena.TeamManager;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.BannerBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * {@link ModeType#CAPTURE_THE_FLAG CAPTURE_THE_FLAG}: each team has a
 * {@code flag_stand} with a banner on it. The carrier wears the taken flag
 * in the helmet slot and glows.
 *
 * <p>A flag can be taken when it sits on its stand or was dropped, returned
 * when a teammate walks onto it, and captured when the carrier brings it to
 * the own stand &mdash; which only counts while the own flag is at base. A
 * carrier who is out drops it where they stand; a dropped flag that nobody
 * returns comes back to its stand after {@link #RETURN_TICKS}.</p>
 */
public class CaptureTheFlagBehaviour implements ModeBehaviour {

	/**
	 * Marker name shared by requiredMarkers, markerProblems and standOf, so renaming it changes
	 * all three lookups together.
	 */
	private static final String MARKER = "flag_stand";
	/**
	 * Objective id reported to MatchManager.produceObjective once per capture.
	 */
	private static final String OBJECTIVE = "flag_capture";

	/** How long a dropped flag waits before it is sent home by itself. */
	private static final int RETURN_TICKS = 300;

	/** Pickup and capture radius, squared. */
	private static final double REACH_SQR = 4.0D;

	/**
	 * Glow length per refresh; with the 40-tick threshold a carrier's glow is renewed to 100 about
	 * every 60 ticks instead of every tick.
	 */
	private static final int GLOW_TICKS = 100;
	/** The glow is only refreshed when it is nearly gone, not every tick. */
	private static final int GLOW_REFRESH_TICKS = 40;

	/**
	 * AT_BASE goes to CARRIED on pickUp; CARRIED goes to DROPPED on drop, or back to AT_BASE via
	 * home; DROPPED goes to CARRIED on a pickup or to AT_BASE via sendHome.
	 */
	private enum Status { AT_BASE, CARRIED, DROPPED }

	/**
	 * Mutable state for one team's flag, changed only from this class's callbacks.
	 */
	private static final class Flag {
		/**
		 * Stand position resolved in onStart; stays null when the arena has no stand for this
		 * team, and then no banner is ever placed at base.
		 */
		@Nullable BlockPos base;
		Status status = Status.AT_BASE;
		/**
		 * Set only while CARRIED; compared with UUID.equals against a player's id, so a null
		 * carrier never matches.
		 */
		@Nullable UUID carrier;
		/**
		 * Where this flag's banner currently stands, whether on the stand or at a drop spot; null
		 * while carried or after place refused the spot, which makes removeBlock a no-op.
		 */
		@Nullable BlockPos blockPos;
		/**
		 * Block state that place overwrote, put back by removeBlock; null means air is restored.
		 */
		@Nullable BlockState replaced;
		/**
		 * Game time of the drop. onTick sends the flag home once now - droppedAt reaches
		 * RETURN_TICKS, e.g. dropped at 1000, home at 1300.
		 */
		long droppedAt;
		/** What used to be on the carrier's head while the flag waves there. */
		ItemStack displacedHelmet = ItemStack.EMPTY;
		/**
		 * Score of the team that owns this entry: capture increments the scorer's own Flag, not
		 * the stolen one.
		 */
		int captures;
	}

	private static final class Flags {
		final Map<Team, Flag> byTeam = new EnumMap<>(Team.class);

		/**
		 * Fills an entry for every Team up front, so byTeam.get never returns null anywhere in
		 * this class.
		 */
		Flags() {
			for (Team team : Team.values()) {
				byTeam.put(team, new Flag());
			}
		}
	}

	@Override
	public Set<String> requiredMarkers() {
		// At least one stand makes the type recognisable; markerProblems then demands exactly one
		// per team.
		return Set.of("spawn", MARKER);
	}

	@Override
	public Set<DeathMode> supportedDeathModes() {
		// All four modes are allowed; onEliminated and byWipe treat RESPAWN apart from the other
		// three.
		return Set.of(DeathMode.RESPAWN, DeathMode.SPECTATE, DeathMode.ELIMINATE, DeathMode.LOBBY);
	}

	@Override
	public boolean usesTeams() {
		// Flags, captures and win results are all keyed by team.
		return true;
	}

	/**
	 * {@link #requiredMarkers()} only needs one stand for the type to be
	 * known; a match needs exactly one per team, which is checked here.
	 */
	@Override
	public List<String> markerProblems(Arena arena) {
		List<Marker> stands = arena.markers(MARKER);
		// With no stands at all this returns empty rather than one "found 0" per team.
		if (stands.isEmpty()) {
			return List.of();
		}
		List<String> problems = new ArrayList<>();
		for (Team team : Team.values()) {
			// Stands tagged with another team or none are not counted. Example: two RED stands and
			// no BLUE one yield two problems, "found 2" and "found 0".
			long found = stands.stream().filter(marker -> marker.team() == team).count();
			if (found != 1) {
				problems.add("needs exactly one `" + MARKER + "` tagged "
						+ team.getSerializedName() + " (found " + found + ")");
			}
		}
		return problems;
	}

	private static Flags flags(Match match) {
		// Any other object in modeState is replaced by a fresh Flags, and later calls reuse that
		// same instance.
		if (match.modeState instanceof Flags existing) {
			return existing;
		}
		Flags flags = new Flags();
		match.modeState = flags;
		return flags;
	}

	@Override
	public void onStart(Match match) {
		Flags flags = flags(match);
		ServerLevel level = level(match);
		for (Team team : Team.values()) {
			Flag flag = flags.byTeam.get(team);
			// base is stored even when the level is missing, so later checks still know the stand
			// position.
			flag.base = standOf(match.arena, team);
			if (level == null || flag.base == null) {
				continue;
			}
			// Clears a leftover banner so it does not block place, which then records the cleared
			// state as replaced.
			sweep(level, flag.base);
			flag.status = Status.AT_BASE;
			place(level, flag, flag.base, banner(team));
		}
	}

	@Nullable
	private static BlockPos standOf(Arena arena, Team team) {
		for (Marker marker : arena.markers(MARKER)) {
			if (marker.team() == team) {
				// containing floors each coordinate, e.g. a marker at (10.7, 64.0, -3.2) becomes
				// block (10, 64, -4).
				return BlockPos.containing(marker.pos());
			}
		}
		return null;
	}

	@Override
	public void onTick(Match match) {
		Flags flags = flags(match);
		ServerLevel level = level(match);
		if (level == null) {
			return;
		}

		long now = level.getGameTime();
		for (Team team : Team.values()) {
			Flag flag = flags.byTeam.get(team);
			// Auto-return runs before the player loop, so a timed-out flag is back on its stand
			// before anyone can pick it up at its old drop spot this tick.
			if (flag.status == Status.DROPPED && now - flag.droppedAt >= RETURN_TICKS) {
				sendHome(match, level, flag, team);
			}
		}

		for (Map.Entry<UUID, Match.Participant> entry : match.participants().entrySet()) {
			Match.Participant participant = entry.getValue();
			// Eliminated or teamless participants cannot interact with flags.
			if (participant.eliminated || participant.team == null) {
				continue;
			}
			ServerPlayer player = match.online(entry.getKey());
			if (player == null
					|| !player.level().dimension().equals(match.arena.dimension)) {
				continue;
			}
			Team own = participant.team;
			Flag ownFlag = flags.byTeam.get(own);
			Flag enemyFlag = flags.byTeam.get(other(own));

			// The carrier is handled first and always ends with continue, so a carrier cannot also
			// return or take a flag in the same tick. A capture needs the own flag AT_BASE with a
			// known stand.
			if (player.getUUID().equals(enemyFlag.carrier)) {
				keepGlowing(player);
				if (ownFlag.status == Status.AT_BASE
						&& ownFlag.base != null
						&& within(player, ownFlag.base)) {
					capture(match, level, player, own, enemyFlag, ownFlag);
				}
				continue;
			}

			// A dropped own flag is returned by walking onto it; a capture
			// only counts once it is back at base.
			if (ownFlag.status == Status.DROPPED
					&& ownFlag.blockPos != null
					&& within(player, ownFlag.blockPos)) {
				// continue stops the returning player from also taking the enemy flag this tick.
				sendHome(match, level, ownFlag, own);
				continue;
			}

			if (enemyFlag.status == Status.CARRIED) {
				continue; // already held by a teammate
			}
			// An AT_BASE flag is reached at its stand even if placing its banner failed; a DROPPED
			// flag is reached at its drop spot.
			BlockPos at = enemyFlag.status == Status.AT_BASE ? enemyFlag.base : enemyFlag.blockPos;
			if (at != null && within(player, at)) {
				// other(own) is the flag's owner, which sets the banner colour worn on the head.
				pickUp(match, level, player, other(own), enemyFlag);
			}
		}
	}

	private static void pickUp(Match match, ServerLevel level, ServerPlayer player, Team team, Flag flag) {
		// Restores whatever the banner replaced, on the stand or at the drop spot.
		removeBlock(level, flag);
		flag.status = Status.CARRIED;
		flag.carrier = player.getUUID();
		// The helmet is copied before the banner overwrites the slot, so release can put it back.
		flag.displacedHelmet = player.getItemBySlot(EquipmentSlot.HEAD).copy();
		player.setItemSlot(EquipmentSlot.HEAD, new ItemStack(banner(team).getBlock()));
		keepGlowing(player);
		MatchManager.announce(match, match.server, Component.translatableWithFallback(
				"ulicraftmod.pvparena.ctf_taken",
				"%s took the %s flag",
				player.getGameProfile().getName(),
				TeamManager.displayName(team)));
	}

	private static void capture(Match match, ServerLevel level, ServerPlayer player,
			Team scoring, Flag enemyFlag, Flag ownFlag) {
		Team stolen = other(scoring);
		// home releases the carrier, putting the helmet back and clearing the glow, and re-places
		// the stolen banner on its stand before the score goes up.
		home(match, level, enemyFlag, stolen);
		ownFlag.captures++;
		// Marks the match for an end check, since this capture may have reached the score limit.
		match.endCheckRequested = true;
		MatchManager.produceObjective(match, player, OBJECTIVE, 1, scoring);
		MatchManager.announce(match, match.server, Component.translatableWithFallback(
				"ulicraftmod.pvparena.ctf_captured",
				"%s captured the %s flag for %s",
				player.getGameProfile().getName(),
				TeamManager.displayName(stolen),
				TeamManager.displayName(scoring)));
	}

	private static void sendHome(Match match, ServerLevel level, Flag flag, Team team) {
		home(match, level, flag, team);
		MatchManager.announce(match, match.server, Component.translatableWithFallback(
				"ulicraftmod.pvparena.ctf_returned",
				"The %s flag was returned",
				TeamManager.displayName(team)));
	}

	private static void home(Match match, ServerLevel level, Flag flag, Team team) {
		// An offline carrier cannot be looked up, so release only clears the flag's carrier and
		// helmet fields.
		release(flag, flag.carrier == null ? null : match.online(flag.carrier));
		removeBlock(level, flag);
		flag.status = Status.AT_BASE;
		if (flag.base != null) {
			// If the stand cannot take the banner, place leaves blockPos null while status is
			// still AT_BASE.
			place(level, flag, flag.base, banner(team));
		}
	}

	private static void drop(Match match, ServerLevel level, ServerPlayer player, Flag flag, Team team) {
		// Release first, so the helmet is restored whether the flag lands here or goes home.
		release(flag, player);
		BlockPos at = player.blockPosition();
		// The drop spot is the player's block position; outside the arena's bounds or a refused
		// placement both fall back to sendHome.
		if (!match.arena.containsPos(level.dimension(), Vec3.atCenterOf(at))
				|| !place(level, flag, at, banner(team))) {
			// Outside the arena or no room for a banner: sent home instead.
			sendHome(match, level, flag, team);
			return;
		}
		// Only a successful placement sets DROPPED and starts the return timer.
		flag.status = Status.DROPPED;
		flag.droppedAt = level.getGameTime();
		MatchManager.announce(match, match.server, Component.translatableWithFallback(
				"ulicraftmod.pvparena.ctf_dropped",
				"The %s flag was dropped",
				TeamManager.displayName(team)));
	}

	@Override
	public void onParticipantOut(Match match, ServerPlayer player) {
		// Does not create state: before onStart has run there is nothing to drop.
		if (!(match.modeState instanceof Flags flags)) {
			return;
		}
		ServerLevel level = level(match);
		for (Team team : Team.values()) {
			Flag flag = flags.byTeam.get(team);
			if (player.getUUID().equals(flag.carrier)) {
				// Without a level no banner can be placed, so the flag is just marked AT_BASE with
				// no block.
				if (level == null) {
					release(flag, player);
					flag.status = Status.AT_BASE;
				} else {
					drop(match, level, player, flag, team);
				}
			}
		}
	}

	@Override
	public void onEnd(Match match) {
		if (!(match.modeState instanceof Flags flags)) {
			return;
		}
		ServerLevel level = level(match);
		for (Flag flag : flags.byTeam.values()) {
			// Carriers still online get their helmets back and lose the glow.
			release(flag, flag.carrier == null ? null : match.online(flag.carrier));
			if (level != null) {
				removeBlock(level, flag);
			}
			// Cleared explicitly because removeBlock, which also clears them, is skipped when the
			// level is missing; captures are left untouched.
			flag.blockPos = null;
			flag.replaced = null;
			flag.status = Status.AT_BASE;
		}
	}

	/** Gives the helmet slot back and removes the glow the flag applied. */
	private static void release(Flag flag, @Nullable ServerPlayer carrier) {
		if (carrier != null) {
			// Restores the saved stack even when it is empty, which simply clears the banner from
			// the head.
			carrier.setItemSlot(EquipmentSlot.HEAD, flag.displacedHelmet);
			carrier.removeEffect(MobEffects.GLOWING);
		}
		flag.displacedHelmet = ItemStack.EMPTY;
		flag.carrier = null;
	}

	/**
	 * @return false if the spot is taken, holds a fluid, or the state cannot
	 *         survive there.
	 */
	private static boolean place(ServerLevel level, Flag flag, BlockPos pos, BlockState state) {
		BlockState existing = level.getBlockState(pos);
		if (!existing.canBeReplaced()
				|| !existing.getFluidState().isEmpty()
				|| !state.canSurvive(level, pos)) {
			// On refusal any earlier position is forgotten, so a later removeBlock touches
			// nothing.
			flag.blockPos = null;
			flag.replaced = null;
			return false;
		}
		flag.replaced = existing;
		// Stores an immutable copy so a mutable pos argument cannot move the recorded spot later.
		flag.blockPos = pos.immutable();
		// UPDATE_CLIENTS sends the change to clients without the neighbour-update flag.
		level.setBlock(pos, state, Block.UPDATE_CLIENTS);
		return true;
	}

	/** Only ever removes a banner. */
	private static void removeBlock(ServerLevel level, Flag flag) {
		if (flag.blockPos == null) {
			return;
		}
		// If the banner was broken or swapped meanwhile, the block now there is kept; the tracking
		// is cleared either way.
		if (level.getBlockState(flag.blockPos).getBlock() instanceof BannerBlock) {
			level.setBlock(flag.blockPos,
					flag.replaced == null ? Blocks.AIR.defaultBlockState() : flag.replaced,
					Block.UPDATE_CLIENTS);
		}
		flag.blockPos = null;
		flag.replaced = null;
	}

	/** Clears a banner already standing on the stand before the match places its own. */
	private static void sweep(ServerLevel level, BlockPos pos) {
		// Any block other than a banner is left on the stand.
		if (level.getBlockState(pos).getBlock() instanceof BannerBlock) {
			level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
		}
	}

	private static BlockState banner(Team team) {
		// Every team other than RED gets a blue banner.
		return (team == Team.RED ? Blocks.RED_BANNER : Blocks.BLUE_BANNER).defaultBlockState();
	}

	@Nullable
	private static ServerLevel level(Match match) {
		// Null when the arena has no dimension or the server has no such level; callers then skip
		// block changes.
		return match.arena.dimension == null ? null : match.server.getLevel(match.arena.dimension);
	}

	private static Team other(Team team) {
		// Maps RED to BLUE and every other team to RED.
		return team == Team.RED ? Team.BLUE : Team.RED;
	}

	private static boolean within(ServerPlayer player, BlockPos pos) {
		// Within 2 blocks of the block centre: a player 1.5 blocks off horizontally gives 2.25, a
		// hit; 2.5 blocks off gives 6.25, a miss.
		return player.position().distanceToSqr(Vec3.atCenterOf(pos)) <= REACH_SQR;
	}

	/** Keeps the carrier glowing, refreshing the effect only when it runs low. */
	private static void keepGlowing(ServerPlayer player) {
		MobEffectInstance glow = player.getEffect(MobEffects.GLOWING);
		// Re-adds 100 ticks at amplifier 0 with ambient, particles and icon all off, once the glow
		// is missing or below 40 ticks.
		if (glow == null || glow.getDuration() < GLOW_REFRESH_TICKS) {
			player.addEffect(new MobEffectInstance(MobEffects.GLOWING, GLOW_TICKS, 0, false, false, false));
		}
	}

	@Override
	public boolean onEliminated(Match match, ServerPlayer player) {
		// Returns false only under RESPAWN.
		return match.mode.deathMode() != DeathMode.RESPAWN;
	}

	@Override
	public Optional<Result> checkEnd(Match match) {
		Flags flags = flags(match);
		int red = flags.byTeam.get(Team.RED).captures;
		int blue = flags.byTeam.get(Team.BLUE).captures;
		int limit = match.mode.scoreLimit();

		// Example with limit 3: RED 3, BLUE 1 gives a RED win; time running out at 2-2 gives DRAW.
		if ((limit > 0 && (red >= limit || blue >= limit)) || match.timeExpired()) {
			if (red == blue) {
				return Optional.of(Result.DRAW);
			}
			return Optional.of(win(match, red > blue ? Team.RED : Team.BLUE));
		}
		return byWipe(match);
	}

	/** Last team with living players wins; nobody wins if both are wiped. */
	private static Optional<Result> byWipe(Match match) {
		// Under RESPAWN no wipe is checked.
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
		// A team with no participants at all gives no result here, so a match with only one team
		// present is not decided by a wipe.
		if (!redAny || !blueAny || (redAlive && blueAlive)) {
			return Optional.empty();
		}
		if (redAlive) {
			return Optional.of(win(match, Team.RED));
		}
		// Both teams wiped gives DRAW.
		return Optional.of(blueAlive ? win(match, Team.BLUE) : Result.DRAW);
	}

	private static Result win(Match match, Team team) {
		// The winners are the team's members as TeamManager.members reports them.
		return new Result(TeamManager.members(match, team));
	}

	@Override
	public Map<String, Integer> scores(Match match) {
		Flags flags = flags(match);
		// Keys are the team serialized names, with the same counts checkEnd compares.
		return Map.of(
				Team.RED.getSerializedName(), flags.byTeam.get(Team.RED).captures,
				Team.BLUE.getSerializedName(), flags.byTeam.get(Team.BLUE).captures);
	}

	@Override
	public Component bossBarText(Match match) {
		Flags flags = flags(match);
		Flag red = flags.byTeam.get(Team.RED);
		Flag blue = flags.byTeam.get(Team.BLUE);

		// Without a time limit there is no countdown to show.
		if (match.mode.timeLimit() <= 0) {
			// Untimed presets show only scores and flag states, with no remaining time.
			return Component.translatableWithFallback("ulicraftmod.pvparena.bar_ctf_open",
					"RED %s - %s BLUE (R %s / B %s)",
					red.captures, blue.captures, stateOf(red), stateOf(blue));
		}
		return Component.translatableWithFallback("ulicraftmod.pvparena.bar_ctf",
				"RED %s - %s BLUE - %s (R %s / B %s)",
				red.captures, blue.captures,
				TimeUtil.format(Math.max(0L, match.mode.timeLimit() - match.elapsed())),
				stateOf(red), stateOf(blue));
	}

	private static Component stateOf(Flag flag) {
		// The switch covers every Status, so each flag always has a label.
		return switch (flag.status) {
			case AT_BASE -> Component.translatableWithFallback(
					"ulicraftmod.pvparena.ctf_state_home", "home");
			case CARRIED -> Component.translatableWithFallback(
					"ulicraftmod.pvparena.ctf_state_taken", "taken");
			case DROPPED -> Component.translatableWithFallback(
					"ulicraftmod.pvparena.ctf_state_dropped", "dropped");
		};
	}

	@Override
	public float bossBarProgress(Match match) {
		int limit = match.mode.scoreLimit();
		// Without a score limit the bar follows time instead of captures.
		if (limit <= 0) {
			return match.timeFraction();
		}
		Flags flags = flags(match);
		int best = Math.max(flags.byTeam.get(Team.RED).captures, flags.byTeam.get(Team.BLUE).captures);
		// The leading team's captures over the limit, capped at 1, e.g. limit 5 and best 2 gives
		// 0.4.
		return Math.min(1F, (float) best / limit);
	}
}
