/*
 * Tests the guards around arenas, kits and player records, each on an ArenaData, Arena or
 * ScoreData built in memory. They check that createArena refuses a taken name and removeArena
 * reports a miss. They check that usableKits filters an allowlist against the kit library, and
 * that problems words an emptied allowlist differently from an empty library. They check that
 * problems names each missing piece until the arena is complete, and that addMarker and setRegion
 * refuse bad geometry without partial changes. The last two tests cover ScoreData lookups by name
 * or UUID string, and show that reads leave the backing maps empty.
 */
package com.vallaren.ulicraftmod.pvparena.gametest;

import com.vallaren.ulicraftmod.ModConstants;
import com.vallaren.ulicraftmod.pvparena.Arena;
import com.vallaren.ulicraftmod.pvparena.ArenaData;
import com.vallaren.ulicraftmod.pvparena.Marker;
import com.vallaren.ulicraftmod.pvparena.Team;
import com.vallaren.ulicraftmod.uligames.Career;
import com.vallaren.ulicraftmod.uligames.ScoreData;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.RegistryAccess;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * Edge cases: recreating an arena, deleting a kit an arena allows, looking up
 * an offline player, and reads that must not create entries.
 */
@GameTestHolder("ulicraftmod")
@PrefixGameTestTemplate(false)
public class ArenaEdgeCaseTests {

    @GameTest(template = "empty", batch = "pvparena")
    public static void duplicateArenaNamesAreRefused(GameTestHelper helper) {
        ArenaData data = new ArenaData();
        helper.assertTrue(data.createArena("twice") != null, "the first create must succeed");

        // The second create returns null instead of replacing the first, and the map size stays at
        // one.
        helper.assertTrue(data.createArena("twice") == null,
                "a second arena with the same name must be refused - the name is its identity");
        helper.assertValueEqual(data.arenas.size(), 1, "arena count after a duplicate create");

        // removeArena returns true when the name was present and removed, and false when nothing
        // matched.
        helper.assertTrue(data.removeArena("twice"), "removing an arena that exists");
        helper.assertFalse(data.removeArena("twice"), "removing it again reports the miss");
        helper.succeed();
    }

    @GameTest(template = "empty", batch = "pvparena")
    public static void deletingAnAllowedKitDegradesGracefully(GameTestHelper helper) {
        // A bare Arena built directly, not through ArenaData, because only its kit lists are used.
        Arena arena = new Arena("kits");
        arena.allowedKits.add("archer");
        arena.allowedKits.add("tank");

        // usableKits keeps only allowlisted names that are also in the given library. mage is in
        // the library but not allowed, so it is dropped.
        helper.assertValueEqual(arena.usableKits(Set.of("archer", "tank", "mage")), List.of("archer", "tank"),
                "an allowlist restricts to itself");

        // "tank" is gone from the library while this arena still allows it;
        // it must be skipped, not fatal.
        helper.assertValueEqual(arena.usableKits(Set.of("archer", "mage")), List.of("archer"),
                "a deleted kit must be skipped, not fatal");
        helper.assertTrue(arena.usableKits(Set.of("mage")).isEmpty(),
                "with every allowed kit gone there is nothing usable");

        // With the library holding only mage, both allowed kits are gone, and problems reports
        // that with its own message.
        helper.assertTrue(problems(helper, arena, Set.of("mage")).stream()
                        .anyMatch(problem -> problem.contains("none of its allowed kits still exist")),
                "arena info must name the missing kits");

        // An empty allowlist means "all of them".
        Arena open = new Arena("open");
        // With no allowlist, every library kit is usable. The expected list is alphabetical
        // although Set.of has no fixed order, so usableKits must order its result: the set b, a
        // yields a, b.
        helper.assertValueEqual(open.usableKits(Set.of("b", "a")), List.of("a", "b"),
                "an empty allowlist means every kit in the library");
        // An open arena with an empty library reports that no kits exist, a different message from
        // the emptied allowlist above.
        helper.assertTrue(problems(helper, open, Set.of()).stream()
                        .anyMatch(problem -> problem.contains("no kits exist")),
                "an empty library reads differently from an emptied allowlist");
        helper.succeed();
    }

    @GameTest(template = "empty", batch = "pvparena")
    public static void infoNamesEveryMissingPieceAndThenGoesQuiet(GameTestHelper helper) {
        Arena arena = new Arena("half_built");
        // A new Arena has no region, lobby or mode, and each gap has its own problem string.
        List<String> bare = problems(helper, arena, Set.of("archer"));
        helper.assertTrue(bare.stream().anyMatch(p -> p.contains("no region set")), "missing region");
        helper.assertTrue(bare.stream().anyMatch(p -> p.contains("no lobby set")), "missing lobby");
        helper.assertTrue(bare.stream().anyMatch(p -> p.contains("no mode set")), "missing mode");

        // The returns of setRegion and addMarker are not checked in this test. The later asserts
        // on problems show whether they took effect.
        arena.setRegion(Level.OVERWORLD, new AABB(0, 0, 0, 16, 8, 16));
        arena.lobby = new Arena.Lobby(Level.OVERWORLD, new Vec3(8, 1, 8), 0f);
        arena.mode = ModConstants.asResource("duel_classic");

        // Once duel_classic resolves, problems names each marker key that mode needs. Here the
        // exact string is missing marker `spawn`.
        helper.assertTrue(problems(helper, arena, Set.of("archer")).stream()
                        .anyMatch(p -> p.equals("missing marker `spawn`")),
                "a resolved mode must surface its required markers");

        // One untagged spawn point is enough to clear every problem for duel_classic with archer
        // in the library.
        arena.addMarker(Level.OVERWORLD, "spawn", Marker.point(new Vec3(2, 1, 2), 0f, null));
        helper.assertTrue(problems(helper, arena, Set.of("archer")).isEmpty(),
                "a fully built arena must report ready: " + String.join("; ", problems(helper, arena, Set.of("archer"))));
        // isReady is checked against the same inputs as problems, so the two must agree on a
        // complete arena.
        helper.assertTrue(arena.isReady(registries(helper), Set.of("archer")), "isReady agrees");

        // The cart spawn override is optional: spawns and a path make a payload arena ready.
        arena.mode = ModConstants.asResource("payload_classic");
        // The earlier spawn marker stays. Two cart_path points are added and no cart_spawn marker,
        // yet the arena must still report ready.
        arena.addMarker(Level.OVERWORLD, "cart_path", Marker.point(new Vec3(4, 1, 4), 0f, null));
        arena.addMarker(Level.OVERWORLD, "cart_path", Marker.point(new Vec3(12, 1, 4), 0f, null));
        helper.assertTrue(problems(helper, arena, Set.of("archer")).isEmpty(),
                "a payload arena without cart_spawn must report ready: " + String.join("; ", problems(helper, arena, Set.of("archer"))));
        helper.succeed();
    }

    @GameTest(template = "empty", batch = "pvparena")
    public static void geometryGuardsRefuseRatherThanWarn(GameTestHelper helper) {
        Arena arena = new Arena("guards");

        // Refused calls return a non-null value and accepted ones return null; every assert here
        // reads that way.
        helper.assertTrue(arena.addMarker(Level.OVERWORLD, "spawn", Marker.point(new Vec3(1, 1, 1), 0f, null)) != null,
                "a marker on an arena with no region must be refused");

        helper.assertTrue(arena.setRegion(Level.OVERWORLD, new AABB(0, 0, 0, 16, 8, 16)) == null,
                "the first region must be accepted");

        // The point at 100, 1, 100 lies outside the 0 to 16 box.
        helper.assertTrue(arena.addMarker(Level.OVERWORLD, "spawn", Marker.point(new Vec3(100, 1, 100), 0f, null)) != null,
                "a marker outside the region must be refused");
        // Same coordinates as the accepted marker below but given in the Nether, so the dimension
        // alone causes the refusal.
        helper.assertTrue(arena.addMarker(Level.NETHER, "spawn", Marker.point(new Vec3(2, 1, 2), 0f, null)) != null,
                "a marker measured in another dimension must be refused");
        helper.assertTrue(arena.addMarker(Level.OVERWORLD, "spawn", Marker.point(new Vec3(2, 1, 2), 0f, Team.RED)) == null,
                "a marker inside it is fine");

        // The new box starts at 8 on X and Z, which would leave the RED spawn at 2, 1, 2 outside
        // it.
        helper.assertTrue(arena.setRegion(Level.OVERWORLD, new AABB(8, 0, 8, 16, 8, 16)) != null,
                "a region that would strand an existing marker must be refused");
        // The region still equals the first box, so the refused call changed nothing.
        helper.assertValueEqual(arena.region, new AABB(0, 0, 0, 16, 8, 16),
                "a refused region must not have been half-applied");
        // Only the one accepted marker remains after the three refused ones.
        helper.assertValueEqual(arena.markers("spawn").size(), 1, "marker count after the refusals");
        helper.succeed();
    }

    @GameTest(template = "empty", batch = "pvparena")
    public static void offlinePlayersAreLookedUpByCachedNameOrUuid(GameTestHelper helper) {
        ScoreData data = new ScoreData();
        UUID uuid = UUID.randomUUID();
        // careerForWrite creates the record with the name snapshot Absentee, and the test puts 4
        // in its wins counter.
        data.careerForWrite(uuid, "Absentee").counters.put("pvparena.wins", 4L);

        Map.Entry<UUID, Career> byName = data.careerByName("Absentee");
        helper.assertTrue(byName != null, "an offline player must be findable by their name snapshot");
        helper.assertValueEqual(byName.getKey(), uuid, "uuid resolved from the name");

        // A lowercase query still finds Absentee, and the UUID's string form resolves the same
        // record.
        helper.assertTrue(data.careerByName("absentee") != null, "the name lookup is case insensitive");
        helper.assertTrue(data.careerByName(uuid.toString()) != null, "a raw UUID also resolves");
        helper.assertTrue(data.careerByName("NeverPlayed") == null, "an unknown name resolves to nothing");

        // A garbage query is a miss, not a crash.
        helper.assertTrue(data.careerByName("not-a-uuid-at-all") == null,
                "an unparseable query must report a miss, not throw");

        // A blank name must not clobber the stored one.
        data.careerForWrite(uuid, null);
        // The stored name is unchanged after a null name is passed, and again after an empty one.
        helper.assertValueEqual(data.career(uuid).name, "Absentee", "a null name must leave the stored one alone");
        data.careerForWrite(uuid, "");
        helper.assertValueEqual(data.career(uuid).name, "Absentee", "an empty name must leave the stored one alone");
        helper.succeed();
    }

    @GameTest(template = "empty", batch = "pvparena")
    public static void readingStatsDoesNotCreateAnEntry(GameTestHelper helper) {
        ArenaData data = new ArenaData();
        // If a read created an entry, every lookup would grow the save.
        helper.assertValueEqual(data.preferredKit(UUID.randomUUID()), "",
                "a player who has never chosen a kit reads as none");
        // The test reads the preferredKits map directly, so its emptiness shows preferredKit did
        // not insert a default.
        helper.assertTrue(data.preferredKits.isEmpty(), "a read must not have created an entry");

        ScoreData scores = new ScoreData();
        // career returns null for an unknown UUID, whereas careerForWrite, used above, creates the
        // record.
        helper.assertTrue(scores.career(UUID.randomUUID()) == null,
                "a player who has never played reads as nothing");
        helper.assertTrue(scores.career.isEmpty(), "a read must not have created an entry");
        helper.succeed();
    }

    /**
     * Supplies the level's registry access, so each call passes only the arena and the kit
     * library.
     */
    private static List<String> problems(GameTestHelper helper, Arena arena, Set<String> kits) {
        return arena.problems(registries(helper), kits);
    }

    private static RegistryAccess registries(GameTestHelper helper) {
        return helper.getLevel().registryAccess();
    }
}
