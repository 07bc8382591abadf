package com.vallaren.ulicraftmod.pvparena.gametest;

import com.vallaren.ulicraftmod.pvparena.Kit;

import net.minecraft.core.NonNullList;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/** Applying a kit: the inventory is cleared before the kit is issued. */
@GameTestHolder("ulicraftmod")
@PrefixGameTestTemplate(false)
public class KitTests {

    /**
     * Issuing must clear first, so nothing the player carried survives applying a kit.
     */
    @GameTest(template = "empty", batch = "pvparena")
    public static void applyClearsBeforeIssuing(GameTestHelper helper) {
        PvpArenaTests.withPlayer(helper, player -> {
            player.getInventory().setItem(0, new ItemStack(Items.IRON_SWORD));
            player.getInventory().setItem(1, new ItemStack(Items.BREAD, 16));
            // The kit is captured from the sword in slot 0 and the bread in slot 1.
            Kit kit = Kit.capture("test_clear", player);

            // Taken right after capture, this is exactly what apply must reproduce.
            NonNullList<ItemStack> expected = PvpArenaTests.snapshotOf(player);

            // Wreck the inventory, then re-arm.
            player.getInventory().setItem(0, ItemStack.EMPTY);
            // Slots 5 and 20 are empty in the kit. If apply merged instead of clearing, the dirt
            // and TNT would survive and the comparison would fail.
            player.getInventory().setItem(5, new ItemStack(Items.DIRT, 64));
            player.getInventory().setItem(20, new ItemStack(Items.TNT, 3));

            kit.apply(player);
            PvpArenaTests.assertSameInventory(helper, expected, PvpArenaTests.snapshotOf(player),
                    "inventory after applying a kit");
        });
        helper.succeed();
    }

    /**
     * {@code apply} must issue copies of the kit's stacks, so wearing out what was issued
     * does not change the kit.
     */
    @GameTest(template = "empty", batch = "pvparena")
    public static void applyIssuesCopiesNotTheLibraryStacks(GameTestHelper helper) {
        PvpArenaTests.withPlayer(helper, player -> {
            player.getInventory().setItem(0, PvpArenaTests.decoratedSword(helper.getLevel()));
            player.getInventory().setItem(1, new ItemStack(Items.BREAD, 16));
            Kit kit = Kit.capture("test_copies", player);

            NonNullList<ItemStack> expected = PvpArenaTests.snapshotOf(player);

            // Wear out exactly the stacks a first apply issues...
            kit.apply(player);
            // Damage on the issued sword and 6 bread left in slot 1. If apply had handed out the
            // kit's own stacks, this wear would change the kit itself.
            player.getInventory().getItem(0).setDamageValue(1500);
            player.getInventory().getItem(1).shrink(10);
            // Slot 2 is not in the kit, so the second apply must clear it.
            player.getInventory().setItem(2, new ItemStack(Items.COBBLESTONE, 5));

            // ...and apply again: the kit, not the wear, defines what comes out.
            kit.apply(player);
            PvpArenaTests.assertSameInventory(helper, expected, PvpArenaTests.snapshotOf(player),
                    "inventory after re-applying a used kit");
        });
        helper.succeed();
    }

    /**
     * A kit captured from an empty inventory reports itself empty; a single item makes it
     * non-empty.
     */
    @GameTest(template = "empty", batch = "pvparena")
    public static void emptyKitReportsItself(GameTestHelper helper) {
        PvpArenaTests.withPlayer(helper, player -> {
            // Clears anything already in the inventory, so the first capture really is of an empty
            // inventory.
            player.getInventory().clearContent();
            helper.assertTrue(Kit.capture("test_empty", player).isEmpty(),
                    "a kit captured from an empty inventory must report itself empty");

            // One slot is enough to make it a kit.
            player.getInventory().setItem(30, new ItemStack(Items.STICK));
            // Slot 30 sits in the main inventory, outside the hotbar, and still makes the kit
            // non-empty.
            helper.assertFalse(Kit.capture("test_partial", player).isEmpty(),
                    "a kit with one item in one slot is partial, not empty");
        });
        helper.succeed();
    }

    /**
     * Slots a kit does not define, armor and offhand included, are left empty on apply.
     */
    @GameTest(template = "empty", batch = "pvparena")
    public static void partialKitLeavesTheRestEmpty(GameTestHelper helper) {
        PvpArenaTests.withPlayer(helper, player -> {
            // The kit: one sword and nothing else.
            player.getInventory().setItem(0, new ItemStack(Items.STONE_SWORD));
            Kit kit = Kit.capture("test_only_sword", player);

            // Wears everything the kit does not mention: boots and a shield.
            player.getInventory().setItem(36, new ItemStack(Items.DIAMOND_BOOTS));
            player.getInventory().setItem(40, new ItemStack(Items.SHIELD));

            // The boots in slot 36 and the shield in slot 40 were added after capture, so the kit
            // has nothing for either slot.
            kit.apply(player);

            helper.assertTrue(player.getInventory().getItem(0).is(Items.STONE_SWORD), "the kit's one item");
            helper.assertTrue(player.getInventory().getItem(36).isEmpty(),
                    "armor the kit does not define must be cleared, not kept");
            helper.assertTrue(player.getInventory().getItem(40).isEmpty(),
                    "offhand the kit does not define must be cleared, not kept");
        });
        helper.succeed();
    }
}
