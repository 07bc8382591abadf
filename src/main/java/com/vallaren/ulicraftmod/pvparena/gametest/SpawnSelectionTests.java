package com.vallaren.ulicraftmod.pvparena.gametest;

import com.vallaren.ulicraftmod.pvparena.Arena;
import com.vallaren.ulicraftmod.pvparena.Marker;
import com.vallaren.ulicraftmod.pvparena.Match;
import com.vallaren.ulicraftmod.pvparena.MatchManager;
import com.vallaren.ulicraftmod.pvparena.Team;
import com.vallaren.ulicraftmod.pvparena.mode.ArenaMode;
import com.vallaren.ulicraftmod.pvparena.mode.DeathMode;
import com.vallaren.ulicraftmod.pvparena.mode.ModeType;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.world.BossEvent;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * {@link MatchManager#chooseSpawn} keeps fights from starting (or restarting) on top of someone.
 * These tests pin the properties that make its pick a good one:
 *
 * <ul>
 *   <li>the far spawn wins over the one with someone standing on it,
 *   <li>eliminated players do not count as threats,
 *   <li>teammates do not push you away from your own spawn,
 *   <li>spawns tagged with another team are not candidates for your side,
 *   <li>and an arena that put no spawns down yields "no preference" rather than blow up.
 * </ul>
 */
@GameTestHolder("ulicraftmod")
@PrefixGameTestTemplate(false)
public class SpawnSelectionTests {

    /**
     * The two spawns are 60 blocks apart along x and both centred on a block. The test region (-8
     * to 80) contains both.
     */
    private static final Vec3 NEAR = new Vec3(0.5, 1, 0.5);
    private static final Vec3 FAR = new Vec3(60.5, 1, 0.5);

    /** With one enemy standing on the near spawn, the far one is picked - then the enemy moves. */
    @GameTest(template = "empty", batch = PvpArenaTests.BATCH)
    public static void picksTheSpawnFurthestFromEnemies(GameTestHelper helper) {
        // Neither marker carries a team tag, so both are candidates for any player.
        Arena arena = arena(helper, Marker.point(NEAR, 0, null), Marker.point(FAR, 0, null));
        Match match = match(helper, arena, ModeType.FFA);
        UUID me = join(match);
        UUID enemy = join(match);

        Map<UUID, Vec3> positions = new HashMap<>();
        // The enemy is 1.5 blocks from NEAR and 58.5 from FAR.
        positions.put(enemy, new Vec3(2, 1, 0.5));

        // Only the enemy has a position; the lookup returns null for everyone else, including the
        // player who is spawning.
        Marker chosen = MatchManager.chooseSpawn(match, me, positions::get);
        helper.assertTrue(chosen != null, "no spawn was chosen at all");
        helper.assertValueEqual(chosen.pos(), FAR, "chosen spawn with an enemy standing on the near one");

        // The enemy is now 2.5 from FAR and 57.5 from NEAR, so the expected pick flips.
        positions.put(enemy, new Vec3(58, 1, 0.5));
        chosen = MatchManager.chooseSpawn(match, me, positions::get);
        helper.assertValueEqual(chosen.pos(), NEAR, "chosen spawn once the enemy moved to the far one");
        helper.succeed();
    }

    /** A dead enemy is not a reason to avoid a spawn. */
    @GameTest(template = "empty", batch = PvpArenaTests.BATCH)
    public static void eliminatedPlayersDoNotCount(GameTestHelper helper) {
        Arena arena = arena(helper, Marker.point(NEAR, 0, null), Marker.point(FAR, 0, null));
        Match match = match(helper, arena, ModeType.FFA);
        UUID me = join(match);
        UUID ghost = join(match);
        // The ghost keeps a position next to NEAR; only the eliminated flag should remove it as a
        // threat.
        match.participant(ghost).eliminated = true;

        Map<UUID, Vec3> positions = Map.of(ghost, new Vec3(2, 1, 0.5));
        Marker chosen = MatchManager.chooseSpawn(match, me, positions::get);
        // With no threat counted, nothing separates the spawns, so this also pins NEAR as the pick
        // when there is no enemy.
        helper.assertValueEqual(chosen.pos(), NEAR, "chosen spawn with only an eliminated player nearby");
        helper.succeed();
    }

    /** In a team mode a teammate standing on a spawn must not count against it. */
    @GameTest(template = "empty", batch = PvpArenaTests.BATCH)
    public static void teamModesMeasureAgainstEnemiesNotTeammates(GameTestHelper helper) {
        Arena arena = arena(helper, Marker.point(NEAR, 0, null), Marker.point(FAR, 0, null));
        Match match = match(helper, arena, ModeType.TEAM_DEATHMATCH);
        UUID me = join(match);
        UUID mate = join(match);
        UUID enemy = join(match);
        match.participant(me).team = Team.RED;
        match.participant(mate).team = Team.RED;
        match.participant(enemy).team = Team.BLUE;

        // The teammate is 0.5 from NEAR and the enemy is 2.5 from FAR, so only the enemy may push
        // the choice to NEAR.
        Map<UUID, Vec3> positions = Map.of(
                mate, new Vec3(1, 1, 0.5),
                enemy, new Vec3(58, 1, 0.5));
        Marker chosen = MatchManager.chooseSpawn(match, me, positions::get);
        helper.assertValueEqual(chosen.pos(), NEAR, "a teammate on a spawn must not push the player away from it");

        // Swap the roles and the choice must flip: the enemy, not the teammate, sits on a spawn.
        positions = Map.of(
                mate, new Vec3(58, 1, 0.5),
                enemy, new Vec3(1, 1, 0.5));
        chosen = MatchManager.chooseSpawn(match, me, positions::get);
        helper.assertValueEqual(chosen.pos(), FAR, "an enemy on a spawn must push the player away from it");
        helper.succeed();
    }

    /** A spawn tagged with your team is the only spawn in play for your side. */
    @GameTest(template = "empty", batch = PvpArenaTests.BATCH)
    public static void teamTaggedSpawnsRestrictTheCandidates(GameTestHelper helper) {
        // NEAR is tagged RED and FAR is tagged BLUE, so a RED player has exactly one candidate.
        Arena arena = arena(helper, Marker.point(NEAR, 0, Team.RED), Marker.point(FAR, 0, Team.BLUE));
        Match match = match(helper, arena, ModeType.TEAM_DEATHMATCH);
        UUID me = join(match);
        UUID enemy = join(match);
        match.participant(me).team = Team.RED;
        match.participant(enemy).team = Team.BLUE;

        // The enemy stands on the only spawn a RED player may take; it must still win the choice.
        Map<UUID, Vec3> positions = Map.of(enemy, new Vec3(1, 1, 0.5));
        Marker chosen = MatchManager.chooseSpawn(match, me, positions::get);
        helper.assertValueEqual(chosen.pos(), NEAR, "a RED player must take the RED spawn even with an enemy on it");
        helper.succeed();
    }

    @GameTest(template = "empty", batch = PvpArenaTests.BATCH)
    public static void noSpawnsYieldsNull(GameTestHelper helper) {
        // An arena with a region but no spawn markers.
        Arena arena = arena(helper);
        Match match = match(helper, arena, ModeType.FFA);
        // The lookup knows no positions, and the only participant is the one who is spawning.
        helper.assertTrue(
                MatchManager.chooseSpawn(match, join(match), u -> null) == null,
                "an arena with no spawn markers must return null");
        helper.succeed();
    }

    // ---- helpers ----

    private static UUID join(Match match) {
        UUID uuid = UUID.randomUUID();
        match.add(uuid);
        return uuid;
    }

    private static Arena arena(GameTestHelper helper, Marker... spawns) {
        Arena arena = new Arena("spawn_math");
        // setRegion and addMarker return null when they accept the input; anything else fails the
        // test before chooseSpawn runs.
        helper.assertTrue(
                arena.setRegion(
                                Level.OVERWORLD,
                                new AABB(-8, -8, -8, 80, 40, 80))
                        == null,
                "the test region was refused");
        for (Marker spawn : spawns) {
            helper.assertTrue(
                    arena.addMarker(Level.OVERWORLD, "spawn", spawn) == null, "a test spawn marker was refused");
        }
        return arena;
    }

    private static Match match(GameTestHelper helper, Arena arena, ModeType type) {
        ArenaMode mode = new ArenaMode(
                type, 6000, 0, 2, 8, DeathMode.RESPAWN, 60, true, 0, 40, 0, true, GameType.ADVENTURE, true);
        // The start time is 0 and the state is left as the constructor sets it, because
        // chooseSpawn is called directly.
        return new Match(
                arena,
                mode,
                helper.getLevel().getServer(),
                new ServerBossEvent(
                        Component.literal(arena.name),
                        BossEvent.BossBarColor.YELLOW,
                        BossEvent.BossBarOverlay.PROGRESS),
                0);
    }
}
