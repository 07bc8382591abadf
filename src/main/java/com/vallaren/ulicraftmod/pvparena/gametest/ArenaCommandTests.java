/*
 * Game tests that drive the arena authoring flow for a fake player through `op` commands and click
 * events posted on the event bus. Each step checks the command's integer result, which is asserted
 * as 1 on success and 0 on refusal, and then reads the state saved in ArenaData or ScoreData. Each
 * test makes its own t_-prefixed arena, kit or board far from the template and removes it at the
 * end, so nothing it wrote is left in the shared world data for other tests in the "pvparena"
 * batch.
 */
package com.vallaren.ulicraftmod.pvparena.gametest;

import static com.vallaren.ulicraftmod.pvparena.gametest.PvpArenaTests.op;
import static com.vallaren.ulicraftmod.uligames.gametest.UligamesTests.run;
import static com.vallaren.ulicraftmod.uligames.gametest.UligamesTests.tick;
import static com.vallaren.ulicraftmod.pvparena.gametest.PvpArenaTests.withPlayer;

import com.vallaren.ulicraftmod.block.PvpLeaderboardBlockEntity;
import com.vallaren.ulicraftmod.pvparena.Arena;
import com.vallaren.ulicraftmod.pvparena.ArenaData;
import com.vallaren.ulicraftmod.pvparena.InventorySnapshot;
import com.vallaren.ulicraftmod.pvparena.Team;
import com.vallaren.ulicraftmod.registrate.ModBlocks;
import com.vallaren.ulicraftmod.registrate.ModItems;
import com.vallaren.ulicraftmod.uligames.Career;
import com.vallaren.ulicraftmod.uligames.ScoreData;

import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * The authoring side through the commands and clicks: arenas, kits, the wand and the leaderboard block.
 */
@GameTestHolder("ulicraftmod")
@PrefixGameTestTemplate(false)
public class ArenaCommandTests {

    /**
     * Walks one arena from creation to ready. Each refused step (a duplicate name, a spawn before
     * a region or outside it, an unknown team or mode) must return 0 and leave the arena fit for
     * the next step.
     */
    @GameTest(template = "empty", batch = "pvparena")
    public static void arenaCommandsRefuseMistakesAndReportReadiness(GameTestHelper helper) {
        withPlayer(helper, p -> {
            // The modes command's result is asserted as the number of usable modes, 6 here, so
            // adding or removing a mode changes this expectation.
            helper.assertValueEqual(op(p, "pvparena modes"), 6, "usable modes");
            helper.assertValueEqual(op(p, "pvparena arena create t_def"), 1, "create");
            helper.assertValueEqual(op(p, "pvparena arena create t_def"), 0, "a second create of the name");
            helper.assertValueEqual(op(p, "pvparena arena addspawn t_def"), 0, "a spawn before the region");
            // addspawn takes the player's own position, so teleporting to x 5100 puts the spawn
            // outside the region's x range of 5000 to 5020.
            op(p, "pvparena arena setregion t_def 5000 60 0 5020 70 20");
            p.teleportTo(5100, 64, 5);
            helper.assertValueEqual(op(p, "pvparena arena addspawn t_def"), 0, "a spawn outside the region");
            // Back inside the region, the only thing left to refuse is "green", which is neither
            // of Team's two serialized names, red and blue.
            p.teleportTo(5005.5, 64, 5.5);
            helper.assertValueEqual(op(p, "pvparena arena marker addpoint t_def spawn green"), 0, "an unknown team");
            helper.assertValueEqual(op(p, "pvparena arena addspawn t_def"), 1, "a spawn inside");
            helper.assertValueEqual(op(p, "pvparena arena setmode t_def ulicraftmod:nope"), 0, "an unknown mode");
            helper.assertTrue(op(p, "pvparena arena info t_def") >= 2, "info lists the missing mode and lobby");

            // Mode, lobby and an allowed kit complete the arena. The kit is made from a held iron
            // sword, because a kit from an empty inventory is refused (see the next test), and it
            // shares the arena's name.
            op(p, "pvparena arena setmode t_def ulicraftmod:duel_classic");
            op(p, "pvparena arena setlobby t_def");
            p.getInventory().setItem(0, new ItemStack(Items.IRON_SWORD));
            op(p, "pvparena arenakit create t_def");
            helper.assertValueEqual(op(p, "pvparena arena allowkit t_def t_def"), 1, "allowkit");
            ArenaData data = ArenaData.get(helper.getLevel());
            // Readiness is read straight from the saved data, and the failure message carries
            // arenaProblems so a failing run shows which piece is still missing.
            helper.assertTrue(data.isArenaReady(data.arena("t_def"), helper.getLevel().registryAccess()),
                    "ready: " + data.arenaProblems(data.arena("t_def"), helper.getLevel().registryAccess()));
            helper.assertValueEqual(op(p, "pvparena arena remove t_def"), 1, "remove");
            helper.assertValueEqual(op(p, "pvparena arena info t_def"), 0, "info of a removed arena");
            // The kit is deleted on its own after the arena, so neither stays in ArenaData for
            // later tests.
            op(p, "pvparena arenakit delete t_def");
        });
        helper.succeed();
    }

    @GameTest(template = "empty", batch = "pvparena")
    public static void arenakitCreateCapturesEverySlotAndRefusesAnEmptyInventory(GameTestHelper helper) {
        withPlayer(helper, p -> {
            ArenaData data = ArenaData.get(helper.getLevel());
            helper.assertValueEqual(op(p, "pvparena arenakit create t_kit"), 0, "a kit from an empty inventory");
            helper.assertTrue(data.kit("t_kit") == null, "nothing was saved");

            // In the vanilla Inventory layout, slots 0 to 35 are the main inventory, 36 to 39 are
            // armour with 36 the feet, and 40 is the offhand, so these three items cover every
            // section.
            p.getInventory().setItem(3, new ItemStack(Items.IRON_SWORD));
            p.getInventory().setItem(36, new ItemStack(Items.DIAMOND_BOOTS));
            p.getInventory().setItem(40, new ItemStack(Items.SHIELD));
            helper.assertValueEqual(op(p, "pvparena arenakit create t_kit"), 1, "create");
            // The kit is checked by a round trip: snapshot the inventory, clear it, apply the
            // saved kit, and compare the result with the snapshot.
            var held = PvpArenaTests.snapshotOf(p);
            InventorySnapshot.clear(p);
            data.kit("t_kit").apply(p);
            PvpArenaTests.assertSameInventory(helper, held, PvpArenaTests.snapshotOf(p), "the kit");

            helper.assertValueEqual(op(p, "pvparena arenakit select nope"), 0, "selecting a missing kit");
            helper.assertValueEqual(op(p, "pvparena arenakit select t_kit"), 1, "select");
            helper.assertValueEqual(data.preferredKit(p.getUUID()), "t_kit", "the preferred kit");
            helper.assertValueEqual(op(p, "pvparena arenakit delete t_kit"), 1, "delete");
            helper.assertTrue(data.kit("t_kit") == null, "the kit is gone");
            // Overwrites the stored preference so the deleted kit's name does not linger for this
            // player.
            data.setPreferredKit(p.getUUID(), "");
        });
        helper.succeed();
    }

    /**
     * Posts a block click straight onto the NeoForge event bus, without a real client. A right
     * click is aimed at the block's centre on its top face, and a left click is a START action, so
     * any listener for these events, such as the wand handler, runs as if the player had clicked.
     */
    private static void click(ServerPlayer p, BlockPos pos, boolean right) {
        NeoForge.EVENT_BUS.post(right
                ? new PlayerInteractEvent.RightClickBlock(p, InteractionHand.MAIN_HAND, pos,
                        new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false))
                : new PlayerInteractEvent.LeftClickBlock(p, pos, Direction.UP,
                        PlayerInteractEvent.LeftClickBlock.Action.START));
    }

    @GameTest(template = "empty", batch = "pvparena")
    public static void theWandPlacesCyclesTagsAndErases(GameTestHelper helper) {
        withPlayer(helper, p -> {
            op(p, "pvparena arena create t_wand");
            // The wand is put in the main hand and the arena selected so the clicks below edit
            // t_wand.
            p.setItemInHand(InteractionHand.MAIN_HAND, ModItems.PVPARENA_ADMIN.asStack());
            helper.assertValueEqual(op(p, "pvparena select t_wand"), 1, "select");
            click(p, new BlockPos(6000, 60, 0), true);
            click(p, new BlockPos(6020, 70, 20), true);
            Arena arena = ArenaData.get(helper.getLevel()).arena("t_wand");
            // The corners (6000,60,0) and (6020,70,20) give a box ending at 6021,71,21, because
            // each clicked block is counted whole and its far edge lies one past its coordinate.
            helper.assertValueEqual(arena.region, new AABB(6000, 60, 0, 6021, 71, 21), "two clicks make the region");

            BlockPos floor = new BlockPos(6005, 63, 5);
            // Sneaking decides what a click does: sneak with right click changes the tool, a plain
            // left click changes the team tag, a plain right click places, and sneak with left
            // click erases.
            p.setShiftKeyDown(true);
            click(p, floor, true); // region -> spawn
            p.setShiftKeyDown(false);
            click(p, floor, false); // no team -> red
            click(p, floor, true);
            helper.assertValueEqual(arena.markers("spawn").size(), 1, "spawns placed");
            helper.assertValueEqual(arena.markers("spawn").get(0).team(), Team.RED, "the spawn's team");
            // The spawn stands on top of the clicked floor block at (6005,63,5): centred on x and
            // z by +0.5, and one block up at y 64.
            helper.assertValueEqual(arena.markers("spawn").get(0).pos(), new Vec3(6005.5, 64, 5.5), "on the block");
            p.setShiftKeyDown(true);
            click(p, floor, false);
            helper.assertTrue(arena.markers("spawn").isEmpty(), "sneak + left click erases it");
            op(p, "pvparena arena remove t_wand");
        });
        helper.succeed();
    }

    @GameTest(template = "empty", batch = "pvparena")
    public static void theBoardTickerRanksTheBoundMetric(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        BlockPos pos = new BlockPos(7000, 64, 0);
        // Places the leaderboard block so the "board at" commands find a block entity at
        // 7000,64,0.
        level.setBlock(pos, ModBlocks.PVP_LEADERBOARD.getDefaultState(), Block.UPDATE_ALL);
        UUID uuid = UUID.randomUUID();
        // Seeds a career named t_board with a namespaced kills counter of 1,000,000, a count
        // chosen to put it first in the kills ranking.
        ScoreData.get(level).careerForWrite(uuid, "t_board").counters.put(Career.namespaced("pvparena", "kills"), 1_000_000L);
        // Runs as the server console, so the board is bound by position and no player is involved.
        CommandSourceStack console = level.getServer().createCommandSourceStack();

        helper.assertValueEqual(run(console, "pvparena board at 7000 64 0 metric kills"), 1, "bind by position");
        helper.assertValueEqual(run(console, "pvparena board at 7001 64 0 metric kills"), 0, "no board there");
        // The rows are filled by a ticker, so 100 ticks pass before they are read. The expected
        // top row holds the rank, the name, two spaces and the count.
        tick(helper, 100);
        PvpLeaderboardBlockEntity board = (PvpLeaderboardBlockEntity) level.getBlockEntity(pos);
        helper.assertValueEqual(board.getRows().stream().findFirst().orElse("none"), "1. t_board  1000000", "top row");
        run(console, "pvparena board at 7000 64 0 visible false");
        helper.assertFalse(board.isVisibleInWorld(), "hidden");

        // Removes the seeded career and the block so neither shows up in later runs.
        ScoreData.get(level).career.remove(uuid);
        level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
        helper.succeed();
    }
}
