package com.vallaren.ulicraftmod.uligames;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.item.ItemStack;

/**
 * A list of item stacks in NBT, with count and components kept.
 */
public final class ItemList {

    private ItemList() {}

    /** The non-empty stacks, in order. */
    public static Tag save(List<ItemStack> stacks, HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        for (ItemStack stack : stacks) {
            if (!stack.isEmpty()) list.add(stack.save(registries));
        }
        return list;
    }

    /** The stacks under {@code key}; an absent key is an empty list. The list is mutable. */
    public static List<ItemStack> load(CompoundTag tag, String key, HolderLookup.Provider registries) {
        List<ItemStack> stacks = new ArrayList<>();
        ListTag list = tag.getList(key, Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            ItemStack.parse(registries, list.getCompound(i)).ifPresent(stacks::add);
        }
        return stacks;
    }
}
