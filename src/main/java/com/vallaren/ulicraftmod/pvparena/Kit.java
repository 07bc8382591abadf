/*
 * Copies a player's 41-slot inventory into a named kit, writes it back slot-for-slot, and
 * round-trips it through a CompoundTag. capture and apply both walk indexes up to the smaller of
 * the kit size and the container size. apply wipes the player through InventorySnapshot.clear
 * before filling slots. save adds a "Name" entry beside the item data, and load reads the slots
 * back through InventorySnapshot.readSlots.
 */
package com.vallaren.ulicraftmod.pvparena;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

/** A saved loadout: a full 41-slot inventory copy (main + armour + offhand). */
public class Kit {
    public final String name;
    private final NonNullList<ItemStack> slots;

    public Kit(String name, NonNullList<ItemStack> slots) {
        this.name = name;
        this.slots = slots;
    }

    public static Kit capture(String name, ServerPlayer player) {
        NonNullList<ItemStack> slots = NonNullList.withSize(InventorySnapshot.TOTAL_SLOTS, ItemStack.EMPTY);
        Inventory inventory = player.getInventory();
        // Slots the inventory lacks stay EMPTY. Each stack is copied, so later inventory changes
        // never alter the kit.
        for (int i = 0; i < slots.size() && i < inventory.getContainerSize(); i++) {
            slots.set(i, inventory.getItem(i).copy());
        }
        return new Kit(name, slots);
    }

    /** True when every slot of the kit is empty. */
    public boolean isEmpty() {
        return slots.stream().allMatch(ItemStack::isEmpty);
    }

    /** Overwrites the player's loadout with this kit, slot-for-slot so items never stack-merge. */
    public void apply(ServerPlayer player) {
        // Clearing first empties every slot the kit doesn't cover and also strips effects and
        // fire.
        InventorySnapshot.clear(player);
        Inventory inventory = player.getInventory();
        for (int i = 0; i < slots.size() && i < inventory.getContainerSize(); i++) {
            // Copying again keeps the kit's own stacks from being handed to the inventory, so the
            // kit can be applied repeatedly.
            inventory.setItem(i, slots.get(i).copy());
        }
        player.inventoryMenu.broadcastChanges();
    }

    public CompoundTag save(HolderLookup.Provider registries) {
        CompoundTag tag = ContainerHelper.saveAllItems(new CompoundTag(), slots, registries);
        tag.putString("Name", name);
        return tag;
    }

    public static Kit load(CompoundTag tag, HolderLookup.Provider registries) {
        return new Kit(tag.getString("Name"), InventorySnapshot.readSlots(tag, registries));
    }
}
