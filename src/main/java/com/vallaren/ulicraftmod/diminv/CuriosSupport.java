package com.vallaren.ulicraftmod.diminv;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.items.IItemHandlerModifiable;

import top.theillusivec4.curios.api.CuriosApi;

/**
 * Optional-mod (curios) inventory capture, kept in one class so the rest of the
 * feature stays curios-free. Every method is safe to call when curios
 * isn't installed: the {@code PRESENT} flag gates everything.
 */
final class CuriosSupport {

    private static final String KEY = "Curios";
    /**
     * Read once when the class loads. Every method below returns early when it is false, before
     * any curios API call is reached.
     */
    private static final boolean PRESENT = ModList.get().isLoaded("curios");

    private CuriosSupport() {}

    /** Writes the player's curios inventory into the tag under {@code KEY}. */
    static void captureInto(CompoundTag tag, ServerPlayer player) {
        if (!PRESENT) return;
        // A player without a curios inventory gets no KEY entry, which applyFrom treats the same
        // as an empty curios inventory.
        CuriosApi.getCuriosInventory(player).ifPresent(handler -> tag.put(KEY, handler.writeTag()));
    }

    /** Clears every equipped curios slot. */
    static void clear(ServerPlayer player) {
        if (!PRESENT) return;
        CuriosApi.getCuriosInventory(player).ifPresent(handler -> {
            IItemHandlerModifiable equipped = handler.getEquippedCurios();
            for (int i = 0; i < equipped.getSlots(); i++) {
                equipped.setStackInSlot(i, ItemStack.EMPTY);
            }
        });
    }

    /** Clears then restores the curios inventory from a payload; a no-op on absence. */
    static void applyFrom(CompoundTag tag, ServerPlayer player) {
        if (!PRESENT) return;
        // Clears before the key check, so a payload with no curios entry leaves every equipped
        // slot empty rather than keeping what was worn.
        clear(player);
        if (!tag.contains(KEY)) return;
        Tag stored = tag.get(KEY);
        CuriosApi.getCuriosInventory(player).ifPresent(handler -> handler.readTag(stored));
    }
}
