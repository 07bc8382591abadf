package com.vallaren.ulicraftmod.diminv;

import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

/**
 * Marshals a player's live inventory to/from a stored {@link CompoundTag} and
 * clears it. An empty tag stands for an empty inventory, which is how a
 * first-ever visit and an unstashed group both start.
 *
 * <p>Only the main inventory (hotbar + main, 0-35) and armor/offhand (36-40) are
 * stored by slot. Curios is handled by {@link CuriosSupport}.
 */
final class DimGroupInventory {

    /** Main inventory (36) + armor (4) + offhand (1). */
    private static final int TOTAL_SLOTS = 41;

    private DimGroupInventory() {}

    /** The stored form of an empty group. */
    static CompoundTag emptyTag() {
        return new CompoundTag();
    }

    /** Captures the player's live tracked inventory + curios into a tag. */
    static CompoundTag capture(ServerPlayer player) {
        CompoundTag tag = new CompoundTag();
        Inventory inv = player.getInventory();
        NonNullList<ItemStack> items = NonNullList.withSize(TOTAL_SLOTS, ItemStack.EMPTY);
        // Bounded by both sizes so a smaller container is never indexed past its end. Slots from
        // index 41 on are never captured.
        for (int i = 0; i < TOTAL_SLOTS && i < inv.getContainerSize(); i++) {
            // Copies, so later changes to the live stacks can't alter what gets saved into the
            // tag.
            items.set(i, inv.getItem(i).copy());
        }
        tag.put("Inventory", ContainerHelper.saveAllItems(new CompoundTag(), items, player.registryAccess()));
        CuriosSupport.captureInto(tag, player);
        return tag;
    }

    /** Empties the player's tracked inventory + curios and broadcasts the change. */
    static void clear(ServerPlayer player) {
        player.getInventory().clearContent();
        CuriosSupport.clear(player);
        // Pushes the emptied slots to the client.
        player.inventoryMenu.broadcastChanges();
    }

    /** Clears the live inventory then restores items and curios from a tag. */
    static void apply(ServerPlayer player, CompoundTag tag) {
        // Clearing first means any slot the tag leaves empty ends up empty, not still holding the
        // previous item.
        clear(player);

        NonNullList<ItemStack> items = NonNullList.withSize(TOTAL_SLOTS, ItemStack.EMPTY);
        // A tag without "Inventory", such as emptyTag(), reads as an empty compound, so every slot
        // stays empty.
        ContainerHelper.loadAllItems(tag.getCompound("Inventory"), items, player.registryAccess());
        Inventory inv = player.getInventory();
        for (int i = 0; i < TOTAL_SLOTS && i < inv.getContainerSize(); i++) {
            inv.setItem(i, items.get(i));
        }

        // Runs after the slot loop. It clears curios again and applies its own data independently
        // of the main inventory.
        CuriosSupport.applyFrom(tag, player);
        player.inventoryMenu.broadcastChanges();
    }
}
