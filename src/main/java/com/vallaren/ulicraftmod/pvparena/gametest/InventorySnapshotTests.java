package com.vallaren.ulicraftmod.pvparena.gametest;

import com.vallaren.ulicraftmod.pvparena.InventorySnapshot;

import net.minecraft.core.NonNullList;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * Capturing and restoring a player's inventory, health, food and game mode.
 */
@GameTestHolder("ulicraftmod")
@PrefixGameTestTemplate(false)
public class InventorySnapshotTests {

    /** Inventory indices of the helmet and offhand slots. */
    private static final int HELMET_SLOT = 39;
    /**
     * These are vanilla Inventory indices: 0-35 are the main inventory, 36-39 are armor from boots
     * to helmet, and 40 is the offhand.
     */
    private static final int OFFHAND_SLOT = 40;

    /**
     * Items must come back with their components, not as plain items, along with
     * health, food and game mode.
     */
    @GameTest(template = "empty", batch = "pvparena")
    public static void roundTripKeepsItemsAndComponents(GameTestHelper helper) {
        PvpArenaTests.withPlayer(helper, player -> {
            player.setGameMode(GameType.SURVIVAL);
            // The decorated sword carries components, which a plain-item restore would lose.
            player.getInventory().setItem(0, PvpArenaTests.decoratedSword(helper.getLevel()));
            player.getInventory().setItem(4, new ItemStack(Items.GOLDEN_APPLE, 12));
            player.getInventory().setItem(HELMET_SLOT, new ItemStack(Items.NETHERITE_HELMET));
            player.getInventory().setItem(OFFHAND_SLOT, new ItemStack(Items.SHIELD));
            // Health, food and saturation are set to non-default values. A restore that ignored
            // them would leave something else behind and fail below.
            player.setHealth(13.5f);
            player.getFoodData().setFoodLevel(7);
            player.getFoodData().setSaturation(2.5f);

            // The expected contents are recorded before capture, from the same state the snapshot
            // is taken of.
            NonNullList<ItemStack> before = PvpArenaTests.snapshotOf(player);
            CompoundTag snapshot = InventorySnapshot.capture(player);

            // Restoring has to replace, not merge: wreck everything first.
            InventorySnapshot.clear(player);
            // Slots 0 and 9 get stacks that are not in the snapshot. A merging restore would leave
            // the dirt in slot 9.
            player.getInventory().setItem(0, new ItemStack(Items.WOODEN_SWORD));
            player.getInventory().setItem(9, new ItemStack(Items.DIRT, 64));
            player.setHealth(2.0f);
            player.getFoodData().setFoodLevel(20);
            player.getFoodData().setSaturation(5.0f);
            // Creative differs from the captured survival, so the game-mode assertion only passes
            // if apply sets it.
            player.setGameMode(GameType.CREATIVE);

            InventorySnapshot.apply(player, snapshot);

            PvpArenaTests.assertSameInventory(helper, before, PvpArenaTests.snapshotOf(player), "restored inventory");
            helper.assertValueEqual(player.getHealth(), 13.5f, "restored health");
            helper.assertValueEqual(player.getFoodData().getFoodLevel(), 7, "restored food");
            helper.assertValueEqual(player.getFoodData().getSaturationLevel(), 2.5f, "restored saturation");
            helper.assertValueEqual(player.gameMode.getGameModeForPlayer(), GameType.SURVIVAL,
                    "restored game mode");
        });
        helper.succeed();
    }

    /** Restoring the same snapshot twice must overwrite, never duplicate. */
    @GameTest(template = "empty", batch = "pvparena")
    public static void restoringTwiceDoesNotDuplicate(GameTestHelper helper) {
        PvpArenaTests.withPlayer(helper, player -> {
            player.getInventory().setItem(0, PvpArenaTests.decoratedSword(helper.getLevel()));
            player.getInventory().setItem(1, new ItemStack(Items.DIAMOND, 5));
            NonNullList<ItemStack> before = PvpArenaTests.snapshotOf(player);
            CompoundTag snapshot = InventorySnapshot.capture(player);

            InventorySnapshot.apply(player, snapshot);
            InventorySnapshot.apply(player, snapshot); // overwrites, never accumulates

            PvpArenaTests.assertSameInventory(helper, before, PvpArenaTests.snapshotOf(player),
                    "after restoring twice");

            // Counted over every slot, so a dupe anywhere in the inventory shows up here.
            helper.assertValueEqual(countOf(player, Items.DIAMOND), 5, "total diamonds");
            // Together with the diamond count, this catches a duplicate in any slot, not only in
            // the slots compared above.
            helper.assertValueEqual(countOf(player, Items.DIAMOND_SWORD), 1, "total swords");
        });
        helper.succeed();
    }

    /**
     * Capturing puts out fire, the snapshot carries no effects, and restoring does not
     * bring fire back.
     */
    @GameTest(template = "empty", batch = "pvparena")
    public static void captureStripsFireAndEffects(GameTestHelper helper) {
        PvpArenaTests.withPlayer(helper, player -> {
            // 100 ticks is 5 seconds of burning.
            player.setRemainingFireTicks(100);

            CompoundTag snapshot = InventorySnapshot.capture(player);

            // Put out on the player at capture...
            helper.assertValueEqual(player.getRemainingFireTicks(), 0, "fire ticks after capture");

            // ...and no effects stored in the snapshot.
            helper.assertFalse(snapshot.contains("Effects"), "a snapshot must not carry effects");

            // The player is re-ignited after capture, so this checks that apply extinguishes fire,
            // not merely that it restores none.
            player.setRemainingFireTicks(100);
            InventorySnapshot.apply(player, snapshot);
            helper.assertValueEqual(player.getRemainingFireTicks(), 0, "fire ticks after restore");
        });
        helper.succeed();
    }

    /**
     * Restoring a snapshot taken before something went into the inventory must take it
     * back out.
     */
    @GameTest(template = "empty", batch = "pvparena")
    public static void restoreOfAnEmptySnapshotEmptiesThePlayer(GameTestHelper helper) {
        PvpArenaTests.withPlayer(helper, player -> {
            // Captured before the ingots are added, so the snapshot has none to restore.
            CompoundTag snapshot = InventorySnapshot.capture(player);
            player.getInventory().setItem(0, new ItemStack(Items.NETHERITE_INGOT, 64));

            InventorySnapshot.apply(player, snapshot);

            helper.assertValueEqual(countOf(player, Items.NETHERITE_INGOT), 0,
                    "ingots surviving a restore of an empty snapshot");
        });
        helper.succeed();
    }

    /** Sums the stack size of every item of one type across every slot, armor and offhand included. */
    private static int countOf(ServerPlayer player, Item item) {
        int total = 0;
        Inventory inventory = player.getInventory();
        // Only indices below TOTAL_SLOTS are counted. A stack placed outside that range would not
        // show up here.
        for (int i = 0; i < InventorySnapshot.TOTAL_SLOTS; i++) {
            ItemStack stack = inventory.getItem(i);
            if (stack.is(item)) {
                total += stack.getCount();
            }
        }
        return total;
    }
}
