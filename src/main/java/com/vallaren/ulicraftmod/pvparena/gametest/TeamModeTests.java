/*
 * Plays each team or objective preset end to end with fake players who are logged in on the
 * server, and checks that the outcome reaches the uligames career counters. Each test puts its
 * arena at its own x offset (4000, 3000, 1000 or 2000), so the 40-block regions never overlap.
 * Players are moved by teleport, and the tests call the mode behaviour's hooks (onStart, onTick,
 * onParticipantOut, onEnd) directly instead of waiting for server ticks. The helper `end` checks
 * the verdict and resolves it, and `withPlayers` removes the players and their career entries even
 * when an assertion fails.
 */
package com.vallaren.ulicraftmod.pvparena.gametest;

import com.mojang.authlib.GameProfile;
import com.vallaren.ulicraftmod.pvparena.Arena;
import com.vallaren.ulicraftmod.pvparena.ArenaData;
import com.vallaren.ulicraftmod.pvparena.InventorySnapshot;
import com.vallaren.ulicraftmod.pvparena.Kit;
import com.vallaren.ulicraftmod.pvparena.Marker;
import com.vallaren.ulicraftmod.pvparena.Match;
import com.vallaren.ulicraftmod.pvparena.MatchManager;
import com.vallaren.ulicraftmod.pvparena.Team;
import com.vallaren.ulicraftmod.pvparena.mode.ArenaModes;
import com.vallaren.ulicraftmod.pvparena.mode.ModeBehaviour;
import com.vallaren.ulicraftmod.pvparena.mode.PayloadBehaviour;
import com.vallaren.ulicraftmod.uligames.Career;
import com.vallaren.ulicraftmod.uligames.GameEvents;
import com.vallaren.ulicraftmod.uligames.ScoreData;
import com.vallaren.ulicraftmod.uligames.UligamesExport;
import com.vallaren.ulicraftmod.uligames.gametest.UligamesTests;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.BossEvent;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.vehicle.Minecart;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityMountEvent;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * The four team-and-objective presets ({@code tdm_classic}, {@code koth_classic}, {@code ctf_classic},
 * {@code payload_classic}) played by online players, each ending in the uligames pipeline.
 */
@GameTestHolder("ulicraftmod")
@PrefixGameTestTemplate(false)
public class TeamModeTests {

    /** Joined through the manager: balanced teams on the scoreboard, kills by damage, the clock decides. */
    @GameTest(template = "empty", batch = PvpArenaTests.BATCH)
    public static void teamDeathmatchBalancesTeamsAndTeamKillsDecide(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        ArenaData data = ArenaData.get(level);
        // The region spans x 4000 to 4040, y 60 to 80 and z 0 to 40, and the mode becomes
        // ulicraftmod:tdm_classic.
        Arena arena = arena(level, data.createArena("tdm_test"), 4000, "tdm_classic");
        // The lobby sits at z 50, outside the region's z range of 0 to 40.
        arena.lobby = new Arena.Lobby(level.dimension(), new Vec3(4020, 64, 50), 0);
        // Each team gets one spawn point, red at the west end and blue at the east end of the
        // region.
        arena.addMarker(level.dimension(), "spawn", Marker.point(new Vec3(4005, 64, 20), 0, Team.RED));
        arena.addMarker(level.dimension(), "spawn", Marker.point(new Vec3(4035, 64, 20), 0, Team.BLUE));
        // The kit has the same name as the arena and holds an iron sword in slot 0, with every
        // other slot empty. It is deleted at the end of the test.
        NonNullList<ItemStack> slots = NonNullList.withSize(InventorySnapshot.TOTAL_SLOTS, ItemStack.EMPTY);
        slots.set(0, new ItemStack(Items.IRON_SWORD));
        data.putKit(new Kit("tdm_test", slots));
        withPlayers(helper, 4, p -> {
            for (ServerPlayer player : p) {
                // A null result from join counts as acceptance. The message is only what the
                // assertion reports when it fails.
                helper.assertTrue(MatchManager.join(player, arena) == null, "joining the ready arena is refused");
            }
            Match match = MatchManager.match(arena.name);
            // All four players have joined by this point, so the assertion only checks that the
            // manager now holds a match under the arena's name.
            helper.assertTrue(match != null, "two queued players start the match");
            for (int i = 0; i < 4; i++) {
                // Joiners alternate by index: 0 and 2 go to red, 1 and 3 to blue.
                Team team = i % 2 == 0 ? Team.RED : Team.BLUE;
                helper.assertValueEqual(match.participant(p.get(i).getUUID()).team, team, "balanced team of joiner " + i);
                // The team on the vanilla scoreboard is named "ulicraft_pvp_" plus the team's
                // serialized name.
                helper.assertValueEqual(level.getScoreboard().getPlayersTeam(p.get(i).getScoreboardName()).getName(),
                        "ulicraft_pvp_" + team.getSerializedName(), "scoreboard team of joiner " + i);
            }
            // The test forces the match live and starts the behaviour by hand. Spawn immunity is
            // then cleared so that the hurt calls below actually land.
            match.state = Match.State.LIVE;
            match.behaviour().onStart(match);
            match.participants().values().forEach(state -> state.spawnImmunityUntil = 0);
            // 100 damage is well above a default player's 20 health, so each hit kills. p0 (red)
            // kills p1 (blue), p2 (red) kills p3 (blue), and p0 then kills his own teammate p2.
            p.get(1).hurt(p.get(0).damageSources().playerAttack(p.get(0)), 100);
            p.get(3).hurt(p.get(2).damageSources().playerAttack(p.get(2)), 100);
            p.get(2).hurt(p.get(0).damageSources().playerAttack(p.get(0)), 100);
            // Only the two kills on blue players count toward red's 2. The teamkill adds nothing,
            // so blue stays at 0.
            helper.assertTrue(match.behaviour().bossBarText(match).getString().startsWith("RED 2 - 0 BLUE"),
                    "the bar shows two red kills and no teamkill: " + match.behaviour().bossBarText(match).getString());

            // Moving the start back by the time limit plus one tick leaves the clock expired, so
            // checkEnd returns a result. The expected winners are the red pair p0 and p2.
            match.startGameTime = match.gameTime() - match.mode.timeLimit() - 1;
            end(helper, match, Set.of(p.get(0).getUUID(), p.get(2).getUUID()));
            // p0 landed two killing blows, but the counter shows 1 because the teamkill is not
            // counted as a kill.
            helper.assertValueEqual(counter(helper, p.get(0), "kills"), 1L, "red kill counted");
            helper.assertValueEqual(counter(helper, p.get(1), "deaths"), 1L, "blue death counted");
            // p2 died to a teammate but still shares the red win in the exported snapshot.
            helper.assertTrue(UligamesExport.snapshot(level.getServer(), ScoreData.get(level))
                    .get(UligamesExport.playerKey(p.get(2).getUUID())).contains("\"pvparena.wins\": 1"),
                    "the export carries the team win");
        });
        // These checks run after withPlayers has removed every player, so the match and its
        // scoreboard teams must be gone by then.
        helper.assertFalse(MatchManager.hasMatch(arena.name), "the match is torn down once everyone left");
        helper.assertTrue(level.getScoreboard().getPlayerTeam("ulicraft_pvp_red") == null, "the red team is removed");
        // Arena and kit are removed from the saved ArenaData so that later tests in the batch
        // start without them.
        data.removeArena(arena.name);
        data.deleteKit("tdm_test");
        helper.succeed();
    }

    @GameTest(template = "empty", batch = PvpArenaTests.BATCH)
    public static void kingOfTheHillIsHeldAloneAndContestedByTwo(GameTestHelper helper) {
        // Both players join without a team, so the hill is held by a single player rather than a
        // team.
        withPlayers(helper, 2, p -> {
            Match match = match(helper, 3000, "koth_classic");
            // The hill box spans x 3018 to 3022, y 64 to 67 and z 18 to 22. The king stands at
            // (3020, 20), inside it, and the rival at (3010, 10), outside it.
            match.arena.addMarker(match.arena.dimension, "hill", Marker.box(new AABB(3018, 64, 18, 3022, 67, 22), null));
            ServerPlayer king = join(match, p.get(0), null);
            ServerPlayer rival = join(match, p.get(1), null);
            ModeBehaviour hill = match.behaviour();
            at(king, 3020, 20);
            at(rival, 3010, 10);
            hill.onTick(match);
            helper.assertTrue(hill.bossBarText(match).getString().startsWith(king.getGameProfile().getName() + " leads"),
                    "the lone player holds the hill: " + hill.bossBarText(match).getString());
            // Moving the rival to (3021, 21) puts both players inside the box.
            at(rival, 3021, 21);
            hill.onTick(match);
            helper.assertTrue(hill.bossBarText(match).getString().startsWith("Hill contested"), "two on the hill contest it");
            // Tick count so far: one solo tick, one contested tick, and scoreLimit − 2 solo ticks
            // in this loop. If the contested tick had scored, the hill would already be at the
            // limit. With a limit of 10, for example, that is 1 + 8 solo ticks, and checkEnd stays
            // empty.
            at(rival, 3010, 10);
            for (int i = 2; i < match.mode.scoreLimit(); i++) {
                hill.onTick(match);
            }
            helper.assertTrue(hill.checkEnd(match).isEmpty(), "a contested tick earned nothing");
            // This solo tick reaches the limit, so the king is the only winner.
            hill.onTick(match);
            end(helper, match, Set.of(king.getUUID()));
            helper.assertTrue(counter(helper, king, "hill_capture") > 0, "taking the hill is an objective");
        });
        helper.succeed();
    }

    @GameTest(template = "empty", batch = PvpArenaTests.BATCH)
    public static void flagsAreTakenDroppedReturnedAndCaptured(GameTestHelper helper) {
        withPlayers(helper, 3, p -> {
            ServerLevel level = helper.getLevel();
            // The stands sit at x 1005 (red) and x 1035 (blue), on z 20 and y 64. The defender is
            // red, and the thief and runner are blue.
            Match match = match(helper, 1000, "ctf_classic");
            BlockPos redStand = new BlockPos(1005, 64, 20);
            BlockPos blueStand = new BlockPos(1035, 64, 20);
            match.arena.addMarker(level.dimension(), "flag_stand", Marker.point(Vec3.atBottomCenterOf(redStand), 0, Team.RED));
            match.arena.addMarker(level.dimension(), "flag_stand", Marker.point(Vec3.atBottomCenterOf(blueStand), 0, Team.BLUE));
            ServerPlayer defender = join(match, p.get(0), Team.RED);
            ServerPlayer thief = join(match, p.get(1), Team.BLUE);
            ServerPlayer runner = join(match, p.get(2), Team.BLUE);
            ModeBehaviour ctf = match.behaviour();
            // onStart places a banner in its team's colour on each flag stand.
            ctf.onStart(match);
            helper.assertTrue(level.getBlockState(redStand).is(Blocks.RED_BANNER), "red banner on the red stand");
            helper.assertTrue(level.getBlockState(blueStand).is(Blocks.BLUE_BANNER), "blue banner on the blue stand");

            // A blue player standing on the red stand picks up the red flag on the next tick.
            at(thief, 1005, 20);
            ctf.onTick(match);
            helper.assertTrue(thief.getItemBySlot(EquipmentSlot.HEAD).is(Items.RED_BANNER), "the taken flag is worn");
            helper.assertTrue(level.getBlockState(redStand).isAir(), "the red stand is bare");
            // The carrier is moved to x 1020, marked eliminated and then handed to
            // onParticipantOut. The flag is expected at that spot, one block column at (1020, 64,
            // 20).
            at(thief, 1020, 20);
            match.participant(thief.getUUID()).eliminated = true;
            ctf.onParticipantOut(match, thief);
            helper.assertTrue(level.getBlockState(new BlockPos(1020, 64, 20)).is(Blocks.RED_BANNER), "dropped where the carrier fell");
            helper.assertTrue(thief.getItemBySlot(EquipmentSlot.HEAD).isEmpty(), "the fallen carrier's head is cleared");
            // A red player standing on the dropped red flag sends it back to the red stand.
            at(defender, 1020, 20);
            ctf.onTick(match);
            helper.assertTrue(level.getBlockState(redStand).is(Blocks.RED_BANNER), "walking onto it returns it");

            // Each round, the runner takes the red flag and then reaches the blue stand on the
            // next tick, scoring one capture. The bar and the counter both expect 3, so the test
            // relies on the preset's limit being 3.
            for (int i = 0; i < match.mode.scoreLimit(); i++) {
                at(runner, 1005, 20);
                ctf.onTick(match);
                at(runner, 1035, 20);
                ctf.onTick(match);
            }
            helper.assertTrue(ctf.bossBarText(match).getString().startsWith("RED 0 - 3 BLUE"), "the bar counts the captures");
            // The winners are the whole blue team, including the thief who was eliminated earlier.
            end(helper, match, Set.of(thief.getUUID(), runner.getUUID()));
            helper.assertValueEqual(counter(helper, runner, "flag_capture"), 3L, "each capture is an objective");
            // onEnd runs after the result is resolved, and it must clear the placed banners.
            ctf.onEnd(match);
            helper.assertTrue(level.getBlockState(redStand).isAir(), "the banners go with the match");
        });
        helper.succeed();
    }

    @GameTest(template = "empty", batch = PvpArenaTests.BATCH)
    public static void thePayloadIsPushedContestedAndDelivered(GameTestHelper helper) {
        withPlayers(helper, 2, p -> {
            ServerLevel level = helper.getLevel();
            // The cart spawns at (2010, 64, 20) on a two-point path that runs east to x 2030. The
            // pusher is red and the blocker is blue.
            Match match = match(helper, 2000, "payload_classic");
            match.arena.addMarker(level.dimension(), "cart_spawn", Marker.point(new Vec3(2010, 64, 20), 0, null));
            match.arena.addMarker(level.dimension(), "cart_path", Marker.point(new Vec3(2010, 64, 20), 0, null));
            match.arena.addMarker(level.dimension(), "cart_path", Marker.point(new Vec3(2030, 64, 20), 0, null));
            ServerPlayer pusher = join(match, p.get(0), Team.RED);
            ServerPlayer blocker = join(match, p.get(1), Team.BLUE);
            ModeBehaviour payload = match.behaviour();
            payload.onStart(match);
            // Carts are found by their tag inside the arena region. Exactly one is expected.
            List<Minecart> carts = level.getEntitiesOfClass(Minecart.class, match.arena.region,
                    cart -> cart.getTags().contains(PayloadBehaviour.CART_TAG));
            helper.assertValueEqual(carts.size(), 1, "carts spawned");
            Minecart cart = carts.get(0);
            // The mount event is posted on the NeoForge bus, and the mode must cancel it.
            helper.assertTrue(NeoForge.EVENT_BUS.post(new EntityMountEvent(pusher, cart, level, true)).isCanceled(),
                    "nobody rides the payload");

            // The players stand one block either side of the cart, at z 21 and z 19, so the cart
            // is contested.
            at(pusher, 2010, 21);
            at(blocker, 2010, 19);
            payload.onTick(match);
            helper.assertValueEqual(cart.getX(), 2010.0, "a contested cart stays put");
            // The blocker moves to z 35, 15 blocks away, leaving the pusher alone.
            at(blocker, 2010, 35);
            // The pusher follows the cart's current x each tick. The 1000-tick cap stops a cart
            // that never arrives from hanging the test; the winner check in end then fails
            // instead.
            for (int i = 0; i < 1000 && payload.checkEnd(match).isEmpty(); i++) {
                at(pusher, cart.getX(), 21);
                payload.onTick(match);
            }
            // 2 × 60 × 20 = 2400 ticks, which is two minutes at 20 ticks per second, added to the
            // match time.
            helper.assertValueEqual(match.bonusTimeTicks, 2L * 60 * 20, "both checkpoints added time");
            end(helper, match, Set.of(pusher.getUUID()));
            helper.assertTrue(counter(helper, pusher, "cart_push") > 0, "pushing is an objective");
            payload.onEnd(match);
            helper.assertTrue(cart.isRemoved(), "the cart goes with the match");
        });
        helper.succeed();
    }

    // ---- helpers ----

    /** Players logged in on the server's player list; logged out and forgotten afterwards. */
    private static void withPlayers(GameTestHelper helper, int count, Consumer<List<ServerPlayer>> body) {
        // Each player gets a random UUID and a name such as "team-mode-0", and is logged in
        // through UligamesTests.login so that the server's player list holds it.
        MinecraftServer server = helper.getLevel().getServer();
        List<ServerPlayer> players = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            GameProfile profile = new GameProfile(UUID.randomUUID(), "team-mode-" + i);
            ServerPlayer player = new ServerPlayer(server, helper.getLevel(), profile, ClientInformation.createDefault());
            UligamesTests.login(player);
            players.add(player);
        }
        // The finally block runs even when an assertion throws. This keeps the players and their
        // career entries from leaking into later tests of the batch.
        try {
            body.accept(players);
        } finally {
            ScoreData data = ScoreData.get(helper.getLevel());
            for (ServerPlayer player : players) {
                server.getPlayerList().remove(player);
                data.career.remove(player.getUUID());
                player.discard();
            }
            // The ScoreData is marked dirty once, after all the career entries are removed, so
            // that the removals are saved.
            data.setDirty();
        }
    }

    private static Arena arena(ServerLevel level, Arena arena, int x, String preset) {
        // The region is a 40 × 20 × 40 box whose west edge is at x.
        arena.setRegion(level.dimension(), new AABB(x, 60, 0, x + 40, 80, 40));
        arena.mode = ResourceLocation.fromNamespaceAndPath("ulicraftmod", preset);
        return arena;
    }

    /** A live match of the preset on a fresh arena at {@code x}. */
    private static Match match(GameTestHelper helper, int x, String preset) {
        // The match is built directly on a fresh Arena rather than through MatchManager.join. A
        // preset that ArenaModes cannot find makes orElseThrow fail the test.
        ServerLevel level = helper.getLevel();
        Arena arena = arena(level, new Arena(preset + "_test"), x, preset);
        Match match = new Match(arena, ArenaModes.get(level.getServer(), arena.mode).orElseThrow(), level.getServer(),
                new ServerBossEvent(Component.literal(arena.name), BossEvent.BossBarColor.YELLOW, BossEvent.BossBarOverlay.PROGRESS),
                level.getGameTime());
        // The match is forced live, and setting startGameTime to the current game time starts the
        // clock on this tick.
        match.state = Match.State.LIVE;
        match.startGameTime = level.getGameTime();
        return match;
    }

    private static ServerPlayer join(Match match, ServerPlayer player, Team team) {
        // add returns the participant's state, and its team is set in place. A null team means the
        // player is on no team.
        match.add(player.getUUID()).team = team;
        return player;
    }

    private static void at(ServerPlayer player, double x, double z) {
        // The player stays in the same level at y 64, with yaw and pitch set to 0.
        player.teleportTo(player.serverLevel(), x, 64, z, 0, 0);
    }

    /** The mode's verdict names the winners, and resolving it reaches the career book. */
    private static void end(GameTestHelper helper, Match match, Set<UUID> winners) {
        // orElseThrow fails the test if the mode has not ended yet.
        ModeBehaviour.Result result = match.behaviour().checkEnd(match).orElseThrow();
        helper.assertValueEqual(result.winners(), winners, match.mode.type().getSerializedName() + " winners");
        MatchManager.resolve(match, match.server, result);
        // Draining the queue applies the events that resolve produced, so the career counters
        // below already reflect the match.
        GameEvents.drain();
        // Every participant must show exactly one match played. Wins must be 1 for players in the
        // winner set and 0 for everyone else.
        for (UUID uuid : match.participants().keySet()) {
            Career career = ScoreData.get(helper.getLevel()).career(uuid);
            helper.assertTrue(career != null, "a participant has no career entry");
            helper.assertValueEqual(career.counter(Career.namespaced("pvparena", "played")), 1L, "matches played");
            helper.assertValueEqual(career.counter(Career.namespaced("pvparena", "wins")), winners.contains(uuid) ? 1L : 0L, "wins");
        }
    }

    private static long counter(GameTestHelper helper, ServerPlayer player, String id) {
        // The counter is read under the pvparena namespace. A player with no career entry makes
        // career() return null, and this call then throws.
        return ScoreData.get(helper.getLevel()).career(player.getUUID()).counter(Career.namespaced("pvparena", id));
    }
}
