/*
 * Game tests that run whole matches. Fake players are brought online with `online`, an arena is
 * built through commands, and server ticks move each MatchManager match through COUNTDOWN, LIVE
 * and RESOLVING. The tests check the inventory stash in ArenaData, respawns, bounds and career
 * counters along the way. Each test uses its own arena name and x offset, and ends with done(),
 * which logs the players out and deletes the arena and its same-named kit. Tick counts follow the
 * match's timing: 100 covers the countdown, and 60 or 61 cover the resolve or respawn delay.
 */
package com.vallaren.ulicraftmod.pvparena.gametest;

import static com.vallaren.ulicraftmod.pvparena.gametest.PvpArenaTests.online;
import static com.vallaren.ulicraftmod.pvparena.gametest.PvpArenaTests.op;
import static com.vallaren.ulicraftmod.uligames.gametest.UligamesTests.run;
import static com.vallaren.ulicraftmod.uligames.gametest.UligamesTests.tick;

import com.mojang.authlib.GameProfile;
import com.vallaren.ulicraftmod.diminv.DimInvData;
import com.vallaren.ulicraftmod.diminv.gametest.DimInvTests;
import com.vallaren.ulicraftmod.pvparena.ArenaData;
import com.vallaren.ulicraftmod.pvparena.Match;
import com.vallaren.ulicraftmod.pvparena.MatchManager;
import com.vallaren.ulicraftmod.uligames.Career;
import com.vallaren.ulicraftmod.uligames.ScoreData;

import java.util.Set;
import java.util.UUID;

import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * Matches from the queue to the end, with listed players driven by server ticks: the duel, the
 * free-for-all's respawn and bounds, and the stash that outlives a logout.
 */
@GameTestHolder("ulicraftmod")
@PrefixGameTestTemplate(false)
public class MatchFlowTests {

    /** A ready arena built through the commands at x..x+20: spawns at x+5 and x+15, lobby at x-5, its own kit. */
    private static void build(ServerPlayer op, String name, String mode, int x) {
        // Every command runs as the building player, whose position is what addspawn and setlobby
        // record, so each teleport picks a point; for example the lobby at x 2000 lands at 1995.5,
        // 64, 10.5.
        op(op, "pvparena arena create " + name);
        op(op, "pvparena arena setregion " + name + " " + x + " 60 0 " + (x + 20) + " 70 20");
        op.teleportTo(x + 5.5, 64, 5.5);
        op(op, "pvparena arena addspawn " + name);
        op.teleportTo(x + 15.5, 64, 15.5);
        op(op, "pvparena arena addspawn " + name);
        op(op, "pvparena arena setmode " + name + " ulicraftmod:" + mode);
        op.teleportTo(x - 4.5, 64, 10.5);
        op(op, "pvparena arena setlobby " + name);
        // The kit is made from a single iron sword in slot 0, which is then emptied so the builder
        // joins with nothing of their own there.
        op.getInventory().setItem(0, new ItemStack(Items.IRON_SWORD));
        op(op, "pvparena arenakit create " + name);
        op.getInventory().setItem(0, ItemStack.EMPTY);
        // The kit takes the arena's name, so done() deletes both with one name.
        op(op, "pvparena arena allowkit " + name + " " + name);
    }

    /**
     * Logs each fake player out, then, as the console, removes the arena and the kit that build()
     * named after it.
     */
    private static void done(GameTestHelper helper, String name, ServerPlayer... players) {
        for (ServerPlayer player : players) {
            player.server.getPlayerList().remove(player);
        }
        run(console(helper), "pvparena arena remove " + name);
        run(console(helper), "pvparena arenakit delete " + name);
    }

    private static net.minecraft.commands.CommandSourceStack console(GameTestHelper helper) {
        return helper.getLevel().getServer().createCommandSourceStack();
    }

    /**
     * A fresh random UUID for each call gives players with no stash or career from an earlier run.
     */
    private static ServerPlayer named(GameTestHelper helper, String name) {
        return online(helper, new GameProfile(UUID.randomUUID(), name));
    }

    @GameTest(template = "empty", batch = "pvparena")
    public static void aQueuedDuelCountsDownFightsAndHandsEverythingBack(GameTestHelper helper) {
        ServerPlayer a = named(helper, "t_duel_a");
        ServerPlayer b = named(helper, "t_duel_b");
        build(a, "t_duel", "duel_classic", 2000);
        // Three diamonds in b's slot 7 stand for the player's own gear; they are checked as
        // stashed on joining and handed back after the match.
        b.getInventory().setItem(7, new ItemStack(Items.DIAMOND, 3));

        // Each join returns 1, so the sum is 2; with two players queued, the duel goes straight
        // into its countdown.
        helper.assertValueEqual(op(a, "pvparena join t_duel") + op(b, "pvparena join t_duel"), 2, "both joins");
        Match match = MatchManager.match("t_duel");
        helper.assertTrue(match != null && match.state == Match.State.COUNTDOWN, "two queued players start a countdown");
        helper.assertTrue(b.getInventory().getItem(7).isEmpty(), "joining stashes the player's own items");
        tick(helper, 100);
        helper.assertValueEqual(match.state, Match.State.LIVE, "state after the countdown");

        // 100 damage from a's attack kills b outright, and one tick later the match has moved to
        // RESOLVING with a as the only winner.
        b.hurt(b.damageSources().playerAttack(a), 100);
        tick(helper, 1);
        helper.assertValueEqual(match.state, Match.State.RESOLVING, "state after the kill");
        helper.assertValueEqual(match.result.winners(), Set.of(a.getUUID()), "winners");
        // After the 60-tick resolve delay the match is gone, and b has the diamonds back and
        // stands within 0.1 of the lobby at 2000 - 4.5 = 1995.5.
        tick(helper, 60);
        helper.assertFalse(MatchManager.hasMatch("t_duel"), "the match is torn down after the resolve delay");
        helper.assertValueEqual(b.getInventory().getItem(7).getCount(), 3, "diamonds handed back");
        helper.assertTrue(b.position().distanceTo(new Vec3(1995.5, 64, 10.5)) < 0.1, "the loser is in the lobby");

        // a's UUID is new in this run, so its namespaced wins counter reads exactly 1.
        Career career = ScoreData.get(helper.getLevel()).career(a.getUUID());
        helper.assertValueEqual(career.counter(Career.namespaced("pvparena", "wins")), 1L, "the winner's career wins");
        helper.assertValueEqual(op(b, "pvparena stats t_duel_a"), 1, "stats of the winner by name");
        // stats looks players up by name and returns 0 for a name nobody has.
        helper.assertValueEqual(op(b, "pvparena stats t_nobody"), 0, "stats of a stranger");
        helper.assertTrue(op(b, "pvparena top kills") >= 1, "the kill makes the top list");
        done(helper, "t_duel", a, b);
        helper.succeed();
    }

    @GameTest(template = "empty", batch = "pvparena")
    public static void aFreeForAllRespawnsTheFallenAndPullsStraysBack(GameTestHelper helper) {
        ServerPlayer a = named(helper, "t_ffa_a");
        ServerPlayer b = named(helper, "t_ffa_b");
        build(a, "t_ffa", "ffa_pit", 3000);
        op(a, "pvparena join t_ffa");
        op(b, "pvparena join t_ffa");
        Match match = MatchManager.match("t_ffa");
        tick(helper, 100);

        // In ffa_pit a kill takes effect without a tick: b is eliminated and a spectator at once,
        // and a is credited with one kill.
        b.hurt(b.damageSources().playerAttack(a), 100);
        helper.assertTrue(match.participant(b.getUUID()).eliminated && b.isSpectator(), "the fallen wait as spectators");
        helper.assertValueEqual(match.participant(a.getUUID()).kills, 1, "kill credit");
        // 61 ticks pass the respawn delay, after which b is back in play in adventure mode.
        tick(helper, 61);
        helper.assertFalse(match.participant(b.getUUID()).eliminated, "respawned after the delay");
        helper.assertValueEqual(b.gameMode.getGameModeForPlayer(), GameType.ADVENTURE, "game mode after the respawn");

        // x 3100 is 80 blocks past the region's edge at 3020, and one tick is enough for the match
        // to bring a back inside.
        a.teleportTo(3100, 64, 100);
        tick(helper, 1);
        helper.assertTrue(match.arena.containsPos(a.level().dimension(), a.position()), "a stray is pulled back");
        helper.assertValueEqual(match.state, Match.State.LIVE, "one kill of ten does not end it");
        // Both players leave the still-running match before done() removes the arena.
        op(a, "pvparena leave");
        op(b, "pvparena leave");
        done(helper, "t_ffa", a, b);
        helper.succeed();
    }

    @GameTest(template = "empty", batch = "pvparena")
    public static void aStashOutlivesALogoutMidMatchUntilTheNextLogin(GameTestHelper helper) {
        ServerPlayer a = named(helper, "t_stash_a");
        ServerPlayer b = named(helper, "t_stash_b");
        build(a, "t_stash", "duel_classic", 4000);
        b.getInventory().setItem(7, new ItemStack(Items.DIAMOND, 3));
        op(a, "pvparena join t_stash");
        op(b, "pvparena join t_stash");

        // b logs out during the countdown, so the stash must stay in ArenaData until the same
        // profile logs in again, and is dropped once it has been handed back.
        b.server.getPlayerList().remove(b);
        ArenaData data = ArenaData.get(helper.getLevel());
        helper.assertTrue(data.pendingRestore(b.getUUID()) != null, "the stash stays after a logout mid-match");
        // Logging in with b's GameProfile creates a new ServerPlayer with the same UUID, so later
        // checks use back rather than b.
        ServerPlayer back = online(helper, b.getGameProfile());
        helper.assertValueEqual(back.getInventory().getItem(7).getCount(), 3, "diamonds restored at the next login");
        helper.assertTrue(data.pendingRestore(b.getUUID()) == null, "the restored stash is dropped");

        // The debug commands test the stash itself: a second stash is refused while one is held,
        // and unstash puts the three diamonds back in slot 7.
        helper.assertValueEqual(op(back, "pvparena debug stash"), 1, "debug stash");
        helper.assertValueEqual(op(back, "pvparena debug stash"), 0, "a second stash never overwrites the first");
        helper.assertTrue(back.getInventory().getItem(7).isEmpty(), "stashing empties the inventory");
        helper.assertValueEqual(op(back, "pvparena debug unstash"), 1, "debug unstash");
        helper.assertValueEqual(back.getInventory().getItem(7).getCount(), 3, "diamonds after the unstash");
        tick(helper, 61);
        done(helper, "t_stash", a, back);
        helper.succeed();
    }

    @GameTest(template = "empty", batch = "pvparena")
    public static void aMatchNobodyCanEnterIsDroppedNotStartedAgainForEver(GameTestHelper helper) {
        ServerPlayer a = named(helper, "t_none_a");
        ServerPlayer b = named(helper, "t_none_b");
        ServerPlayer c = named(helper, "t_none_c");
        build(a, "t_none", "duel_classic", 5000);
        // a takes a debug stash after joining, so a is still queued but already holds a stash when
        // the others join.
        op(a, "pvparena join t_none");
        op(a, "pvparena debug stash");
        op(b, "pvparena join t_none");
        op(c, "pvparena join t_none");
        tick(helper, 100);
        // b kills c, which ends the duel with b as the winner.
        c.hurt(c.damageSources().playerAttack(b), 100);
        // The arena's only allowed kit is deleted while the match resolves, so the next match has
        // nothing to hand out. After 61 ticks no match may remain, and b and a are the 2 still
        // queued.
        run(console(helper), "pvparena arenakit delete t_none");
        tick(helper, 61);
        helper.assertFalse(MatchManager.hasMatch("t_none"), "no match is left when nobody could be put in");
        helper.assertValueEqual(MatchManager.queued("t_none"), 2, "the winner and the stashed player still wait");
        // a's debug stash is undone before cleanup so the diamonds-free test leaves no stash
        // behind.
        op(a, "pvparena debug unstash");
        done(helper, "t_none", a, b, c);
        helper.succeed();
    }

    @GameTest(template = "empty", batch = "pvparena")
    public static void leavingForALobbyInAnotherDimensionGroupKeepsTheGear(GameTestHelper helper) {
        ServerPlayer a = named(helper, "t_dim_a");
        ServerPlayer b = named(helper, "t_dim_b");
        // Runs the body with a dimension inventory group "demo:nether" that covers
        // minecraft:the_nether.
        DimInvTests.withGroups(helper, () -> {
            // a builds the arena while standing in the nether, so its spawns are there; the lobby
            // is then reset from the overworld at 5995.5, 64, 10.5.
            a.teleportTo(helper.getLevel().getServer().getLevel(Level.NETHER), 0, 64, 0, 0, 0);
            build(a, "t_dim", "duel_classic", 6000);
            a.teleportTo(helper.getLevel(), 5995.5, 64, 10.5, 0, 0);
            op(a, "pvparena arena setlobby t_dim");
            b.getInventory().setItem(7, new ItemStack(Items.DIAMOND, 5));
            op(a, "pvparena join t_dim");
            op(b, "pvparena join t_dim");
            tick(helper, 100);
            // b leaves mid-match and arrives in the overworld lobby with all 5 diamonds, and
            // DimInvData holds no stash for b under the nether group.
            op(b, "pvparena leave");
            helper.assertValueEqual(b.getInventory().countItem(Items.DIAMOND), 5, "diamonds in the overworld lobby");
            helper.assertTrue(b.position().distanceTo(new Vec3(5995.5, 64, 10.5)) < 0.1, "in the lobby");
            helper.assertTrue(DimInvData.get(helper.getLevel()).stash(b.getUUID(), "demo:nether") == null, "no nether stash");
            done(helper, "t_dim", a, b);
        }, "demo:nether", "{\"dimensions\": [\"minecraft:the_nether\"]}");
        helper.succeed();
    }
}
