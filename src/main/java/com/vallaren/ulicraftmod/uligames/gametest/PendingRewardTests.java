package com.vallaren.ulicraftmod.uligames.gametest;

import com.vallaren.ulicraftmod.pvparena.gametest.PvpArenaTests;
import com.vallaren.ulicraftmod.uligames.Reward;
import com.vallaren.ulicraftmod.uligames.Rewards;
import com.vallaren.ulicraftmod.uligames.ScoreData;

import java.util.List;
import java.util.UUID;

import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * Rewards that cannot be delivered now are queued with their components,
 * survive a save, and are delivered exactly once.
 */
@GameTestHolder("ulicraftmod")
@PrefixGameTestTemplate(false)
public class PendingRewardTests {

    /** A reward for a player who is not online is not delivered now but owed later. */
    @GameTest(template = "empty", batch = UligamesTests.BATCH)
    public static void anOfflinePlayersRewardQueuesWithItsComponents(GameTestHelper helper) {
        ScoreData data = new ScoreData();
        UUID winner = UUID.randomUUID();
        Reward reward = new Reward("crown", 500, List.of(
                PvpArenaTests.decoratedSword(helper.getLevel()),
                new ItemStack(Items.GOLD_INGOT, 3)));

        // No player with this UUID is in the level, so delivery cannot happen. Only the queue and
        // the points are touched.
        helper.assertFalse(Rewards.grant(data, helper.getLevel(), winner, "Winner", reward),
                "an offline player's reward cannot have been delivered");

        // Points go to the career counter straight away. Only the items wait in the queue.
        helper.assertValueEqual(data.pending.get(winner).size(), 2, "both stacks are owed");
        helper.assertValueEqual(data.career(winner).counter("points"), 500L,
                "points are credited immediately");

        // The data is saved and read back. Registry access is needed to encode the item
        // components.
        ScoreData restarted = UligamesTests.roundTrip(data, helper.getLevel().registryAccess());
        List<ItemStack> owed = restarted.pending.get(winner);
        helper.assertTrue(owed != null && owed.size() == 2, "the queue must survive a restart");
        // matches compares item, count and components, so enchantments or names lost in the save
        // fail here.
        helper.assertTrue(ItemStack.matches(owed.get(0), PvpArenaTests.decoratedSword(helper.getLevel())),
                "components survived the queue: got " + PvpArenaTests.describe(owed.get(0)));
        helper.succeed();
    }

    /**
     * Every slot taken: nothing fits, so nothing is forced. What did not fit is
     * kept in the queue rather than dropped.
     */
    @GameTest(template = "empty", batch = UligamesTests.BATCH)
    public static void whatDoesNotFitQueuesInsteadOfDropping(GameTestHelper helper) {
        PvpArenaTests.withPlayer(helper, player -> {
            ScoreData data = new ScoreData();
            fillInventory(player);

            Reward reward = new Reward("pair", 0, List.of(
                    new ItemStack(Items.GOLD_INGOT), new ItemStack(Items.EMERALD)));

            helper.assertFalse(Rewards.grant(data, player, reward), "nothing fits, so nothing was delivered");
            helper.assertValueEqual(data.pending.get(player.getUUID()).size(), 2, "both stacks are owed");
            // occupied counts every container slot, armour and offhand included. Exactly 36
            // therefore means nothing spilled into those slots either.
            helper.assertValueEqual(occupied(player), Inventory.INVENTORY_SIZE,
                    "and none of them was forced into an inventory that had no room");

            // Make room for one: the other must wait.
            player.getInventory().setItem(0, ItemStack.EMPTY);
            // The queue is emptied so the next count reflects only the second grant, not the two
            // stacks already owed.
            data.pending.clear();

            // Gold comes first in the list and takes the freed slot. The emerald has nowhere to
            // go.
            helper.assertFalse(Rewards.grant(data, player, reward), "a partial delivery is still not a full one");
            helper.assertValueEqual(data.pending.get(player.getUUID()).size(), 1, "only what did not fit is owed");
            helper.assertTrue(ItemStack.matches(player.getInventory().getItem(0), new ItemStack(Items.GOLD_INGOT)),
                    "what did fit went in");
        });
        helper.succeed();
    }

    /**
     * The drain hands over exactly once: a second drain must find nothing
     * waiting.
     */
    @GameTest(template = "empty", batch = UligamesTests.BATCH)
    public static void theDrainDeliversExactlyOnce(GameTestHelper helper) {
        PvpArenaTests.withPlayer(helper, player -> {
            ScoreData data = new ScoreData();
            data.queuePending(player.getUUID(),
                    List.of(new ItemStack(Items.DIAMOND, 3), PvpArenaTests.decoratedSword(helper.getLevel())));

            helper.assertValueEqual(Rewards.deliverPending(data, player), 2, "both were delivered");
            // Three diamonds make one stack and the sword takes one slot, so two slots in all.
            helper.assertValueEqual(occupied(player), 2, "and both are in the inventory");
            helper.assertTrue(data.pending.getOrDefault(player.getUUID(), List.of()).isEmpty(),
                    "the queue is empty afterwards");

            // A second drain must find nothing, not give the reward a second time.
            helper.assertValueEqual(Rewards.deliverPending(data, player), 0, "a second drain has nothing to deliver");
            helper.assertValueEqual(occupied(player), 2, "and must not have handed over a second copy");
        });
        helper.succeed();
    }

    /**
     * A sign-in with no room must not lose the reward: what does not fit is put
     * back in the queue, not lost and not appended a second time.
     */
    @GameTest(template = "empty", batch = UligamesTests.BATCH)
    public static void whatStillDoesNotFitIsRequeuedNotAppended(GameTestHelper helper) {
        PvpArenaTests.withPlayer(helper, player -> {
            ScoreData data = new ScoreData();
            fillInventory(player);
            data.queuePending(player.getUUID(), List.of(new ItemStack(Items.DIAMOND, 3)));

            // Three sign-ins with no room: the queue must hold exactly one stack each time.
            for (int login = 0; login < 3; login++) {
                // Each failed drain must put back only what it took out. Appending again would
                // grow the queue by one stack per login.
                helper.assertValueEqual(Rewards.deliverPending(data, player), 0,
                        "a full inventory takes nothing, login " + login);
                helper.assertValueEqual(data.pending.get(player.getUUID()).size(), 1,
                        "the queue must hold exactly what it held, login " + login);
            }

            // And it is still there to collect once there is room.
            player.getInventory().clearContent();
            helper.assertValueEqual(Rewards.deliverPending(data, player), 1, "and it is still there to collect once there is room");
            // One slot holding the three diamonds. A repeated delivery would fill more slots.
            helper.assertValueEqual(occupied(player), 1, "delivered once, not four times");
            helper.assertTrue(data.pending.getOrDefault(player.getUUID(), List.of()).isEmpty(),
                    "the queue is empty afterwards");
        });
        helper.succeed();
    }

    // ── Plumbing ────────────────────────────────────────────────────────────

    private static void fillInventory(ServerPlayer player) {
        Inventory inventory = player.getInventory();
        inventory.clearContent();
        // Fill the 36 main slots with full stacks.
        for (int i = 0; i < Inventory.INVENTORY_SIZE; i++) inventory.setItem(i, new ItemStack(Items.DIRT, 64));
    }

    private static int occupied(ServerPlayer player) {
        Inventory inventory = player.getInventory();
        int count = 0;
        // Walks the whole container, not just the 36 main slots.
        for (int i = 0; i < inventory.getContainerSize(); i++) if (!inventory.getItem(i).isEmpty()) count++;
        return count;
    }
}
