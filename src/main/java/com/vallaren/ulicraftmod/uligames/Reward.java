/*
 * Holds an id, a point count and an item list, and stores them in a CompoundTag under Id, Points
 * and Items for load to read back.
 */
package com.vallaren.ulicraftmod.uligames;

import java.util.List;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

/**
 * Points and items handed over together.
 */
public record Reward(String id, int points, List<ItemStack> items) {

    public Reward {
        // The item list is copied into an unmodifiable list and must not be null.
        items = List.copyOf(items);
    }

    public boolean isEmpty() {
        // Empty only when there are no points and no items, whatever the id.
        return points == 0 && items.isEmpty();
    }

    public CompoundTag save(HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        tag.putString("Id", id);
        tag.putInt("Points", points);
        tag.put("Items", ItemList.save(items, registries));
        return tag;
    }

    public static Reward load(CompoundTag tag, HolderLookup.Provider registries) {
        // The standard tag getters return "" or 0 for missing keys.
        return new Reward(tag.getString("Id"), tag.getInt("Points"), ItemList.load(tag, "Items", registries));
    }
}
