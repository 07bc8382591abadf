package com.vallaren.ulicraftmod.pvparena.gametest;

import com.mojang.authlib.GameProfile;
import com.vallaren.ulicraftmod.pvparena.InventorySnapshot;
import com.vallaren.ulicraftmod.uligames.gametest.UligamesTests;

import io.netty.channel.ChannelHandler;
import io.netty.channel.embedded.EmbeddedChannel;

import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.core.Holder;
import net.minecraft.core.NonNullList;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.CommonListenerCookie;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;

/**
 * Shared wiring for the PvP arena GameTests.
 *
 * <p>{@link #withPlayer(GameTestHelper, Consumer)} builds a real {@link ServerPlayer} behind a
 * detached {@link ServerGamePacketListenerImpl} over a real {@link Connection}, with an
 * {@link EmbeddedChannel} as the transport, so nothing crosses a socket.
 */
public final class PvpArenaTests {

    /** The batch every pvparena game test is registered under. */
    public static final String BATCH = "pvparena";

    /**
     * Static helpers only; never instantiated.
     */
    private PvpArenaTests() {
    }

    /**
     * Runs {@code body} against a real detached server player. The player is {@code discard()}ed and
     * its channel closed on return, also when the body throws.
     */
    public static void withPlayer(GameTestHelper helper, Consumer<ServerPlayer> body) {
        ServerLevel level = helper.getLevel();
        // A fresh random UUID makes every call a distinct player, even though they all share the
        // same name.
        GameProfile profile = new GameProfile(UUID.randomUUID(), "test-mock-player");
        CommonListenerCookie cookie = CommonListenerCookie.createInitial(profile, false);
        ServerPlayer player = new ServerPlayer(level.getServer(), level, profile, cookie.clientInformation());

        Connection connection = new Connection(PacketFlow.SERVERBOUND);
        // Registering the Connection as the channel's handler gives it an active in-memory
        // channel. Packets sent to the player go there instead of to a socket.
        EmbeddedChannel channel = new EmbeddedChannel(new ChannelHandler[]{connection});
        // Kept only for the constructor's side effect of attaching the listener to the player and
        // the connection.
        new ServerGamePacketListenerImpl(level.getServer(), connection, player, cookie);

        try {
            body.accept(player);
        } finally {
            // This runs even when an assertion in the body throws, so a failed test does not leave
            // the player or the channel behind.
            player.discard();
            channel.close();
        }
    }

    /** A player logged in through the player list, as a client joins; {@code getPlayerList().remove} logs it out. */
    public static ServerPlayer online(GameTestHelper helper, GameProfile profile) {
        ServerLevel level = helper.getLevel();
        ServerPlayer player = new ServerPlayer(level.getServer(), level, profile, ClientInformation.createDefault());
        UligamesTests.login(player);
        return player;
    }

    /** {@link UligamesTests#run} as the player, with operator rights, from where it stands now. */
    public static int op(ServerPlayer player, String command) {
        // Level 4 is the highest vanilla permission level, so permission checks cannot be the
        // reason a command fails.
        return UligamesTests.run(player.createCommandSourceStack().withPermission(4), command);
    }

    /**
     * A sword with a custom name, partial wear, and an enchantment carrying an integer level, all
     * present on one stack.
     */
    public static ItemStack decoratedSword(ServerLevel level) {
        ItemStack sword = new ItemStack(Items.DIAMOND_SWORD);
        sword.set(DataComponents.CUSTOM_NAME, Component.literal("Excalibur"));
        // Every component gets a non-default value, so a copy or restore that drops any one of
        // them shows up as a mismatch.
        sword.setDamageValue(37);
        Holder<Enchantment> sharpness = level.registryAccess()
                .registryOrThrow(Registries.ENCHANTMENT)
                .getHolderOrThrow(Enchantments.SHARPNESS);
        sword.enchant(sharpness, 3);
        return sword;
    }

    /** Copies of the first 41 slots of a player's inventory. */
    public static NonNullList<ItemStack> snapshotOf(ServerPlayer player) {
        // Each stack is copied, so later changes to the live inventory do not alter the snapshot.
        NonNullList<ItemStack> slots = NonNullList.withSize(InventorySnapshot.TOTAL_SLOTS, ItemStack.EMPTY);
        Inventory inventory = player.getInventory();
        for (int i = 0; i < slots.size(); i++) {
            slots.set(i, inventory.getItem(i).copy());
        }
        return slots;
    }

    /**
     * Compares slot by slot with {@link ItemStack#matches}, since {@link ItemStack#equals} compares by
     * reference and is false for two identical stacks.
     */
    public static void assertSameInventory(
            GameTestHelper helper, NonNullList<ItemStack> expected, NonNullList<ItemStack> actual, String what) {
        // Iterates over expected, so actual must have at least as many slots or the index throws.
        for (int i = 0; i < expected.size(); i++) {
            helper.assertTrue(ItemStack.matches(expected.get(i), actual.get(i)),
                    what + ": slot " + i + " is " + describe(actual.get(i)) + ", expected " + describe(expected.get(i)));
        }
    }

    public static String describe(ItemStack stack) {
        return stack.isEmpty() ? "empty" : stack.getCount() + "x" + stack.getItem() + stack.getComponents();
    }
}
