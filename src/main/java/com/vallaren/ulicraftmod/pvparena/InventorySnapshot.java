package com.vallaren.ulicraftmod.pvparena;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;

/**
 * Captures and restores a match-bound player's 41-slot inventory (main, armour, offhand), health,
 * hunger and gamemode, and clears potion effects and fire. Also remembers where each player was, so
 * returning can put them back where they left from.
 *
 * <p>The tag this produces is also what {@link PendingRestore} persists for crash recovery.</p>
 */
public final class InventorySnapshot {
    /** 36 main + 4 armour + 1 offhand. */
    public static final int TOTAL_SLOTS = 41;

    private InventorySnapshot() {}

    /**
     * Captures the player's current state and then strips transient effects (potion effects, fire);
     * the stripped effects are not part of the snapshot and are not restored.
     */
    public static CompoundTag capture(ServerPlayer player) {
        CompoundTag tag = new CompoundTag();
        tag.put("Inventory", saveInventory(player));
        tag.putFloat("Health", player.getHealth());
        tag.putInt("Food", player.getFoodData().getFoodLevel());
        tag.putFloat("Saturation", player.getFoodData().getSaturationLevel());
        // Stored as the numeric id; apply maps it back with GameType.byId.
        tag.putInt("GameMode", player.gameMode.getGameModeForPlayer().getId());
        CompoundTag home = new CompoundTag();
        // Stored as a "namespace:path" string, which returnTo and dimensionOf parse back.
        home.putString("Dimension", player.level().dimension().location().toString());
        home.putDouble("X", player.getX());
        home.putDouble("Y", player.getY());
        home.putDouble("Z", player.getZ());
        home.putFloat("Yaw", player.getYRot());
        home.putFloat("Pitch", player.getXRot());
        tag.put("Return", home);
        // Runs last, so every captured value is read before any effect is removed.
        stripTransient(player);
        return tag;
    }

    /** Wipes the player to a clean state: empty inventory, no effects, no fire. */
    public static void clear(ServerPlayer player) {
        player.getInventory().clearContent();
        stripTransient(player);
        // Pushes the emptied slots to the client's inventory screen.
        player.inventoryMenu.broadcastChanges();
    }

    /** Restores a captured snapshot over the player's current state. */
    public static void apply(ServerPlayer player, CompoundTag tag) {
        // loadInventory overwrites all 41 slots anyway; clearing first also strips effects and
        // fire.
        clear(player);
        loadInventory(player, tag.getCompound("Inventory"));
        // Each stat is optional. A missing key leaves the player's current value in place.
        if (tag.contains("Health")) player.setHealth(tag.getFloat("Health"));
        if (tag.contains("Food")) player.getFoodData().setFoodLevel(tag.getInt("Food"));
        if (tag.contains("Saturation")) player.getFoodData().setSaturation(tag.getFloat("Saturation"));
        if (tag.contains("GameMode")) {
            GameType mode = GameType.byId(tag.getInt("GameMode"));
            player.setGameMode(mode);
        }
        player.inventoryMenu.broadcastChanges();
    }

    /**
     * Teleports the player to the position saved in a snapshot. Returns false when the dimension no
     * longer loads, leaving the player where they are rather than stranding them in the void.
     */
    public static boolean returnTo(ServerPlayer player, CompoundTag tag) {
        if (!tag.contains("Return")) return false;
        CompoundTag home = tag.getCompound("Return");
        ResourceLocation id = ResourceLocation.tryParse(home.getString("Dimension"));
        MinecraftServer server = player.getServer();
        // tryParse gives null for a malformed id; without a server no level can be looked up.
        if (id == null || server == null) return false;
        ServerLevel level = server.getLevel(ResourceKey.create(Registries.DIMENSION, id));
        // The dimension is not loaded on this server, so the player stays put.
        if (level == null) return false;
        player.teleportTo(level, home.getDouble("X"), home.getDouble("Y"), home.getDouble("Z"),
                home.getFloat("Yaw"), home.getFloat("Pitch"));
        return true;
    }

    /** The dimension to return to; the overworld when the snapshot has none or it doesn't parse. */
    public static ResourceKey<Level> dimensionOf(CompoundTag tag) {
        String raw = tag.contains("Return") ? tag.getCompound("Return").getString("Dimension") : "";
        // An empty or malformed id falls back to the overworld.
        ResourceLocation id = raw.isEmpty() ? null : ResourceLocation.tryParse(raw);
        return id == null ? Level.OVERWORLD : ResourceKey.create(Registries.DIMENSION, id);
    }

    private static void stripTransient(ServerPlayer player) {
        player.removeAllEffects();
        player.clearFire();
        player.setRemainingFireTicks(0);
    }

    /**
     * Stores the container's slots directly with {@link ContainerHelper}, slot-for-slot, so loading
     * puts every stack back into the exact slot it came from.
     */
    static CompoundTag saveInventory(ServerPlayer player) {
        Inventory inventory = player.getInventory();
        NonNullList<ItemStack> slots = NonNullList.withSize(TOTAL_SLOTS, ItemStack.EMPTY);
        // Bounded by both sizes. The copy keeps later changes to the live inventory out of the
        // snapshot.
        for (int i = 0; i < TOTAL_SLOTS && i < inventory.getContainerSize(); i++) {
            slots.set(i, inventory.getItem(i).copy());
        }
        // ContainerHelper writes only non-empty stacks, each with its slot index.
        return ContainerHelper.saveAllItems(new CompoundTag(), slots, player.registryAccess());
    }

    static void loadInventory(ServerPlayer player, CompoundTag tag) {
        NonNullList<ItemStack> slots = readSlots(tag, player.registryAccess());
        Inventory inventory = player.getInventory();
        for (int i = 0; i < TOTAL_SLOTS && i < inventory.getContainerSize(); i++) {
            // Sets every slot, including empty ones, so leftover items in those slots are
            // overwritten.
            inventory.setItem(i, slots.get(i));
        }
    }

    static NonNullList<ItemStack> readSlots(CompoundTag tag, HolderLookup.Provider registries) {
        // Pre-sized to 41 so stacks are placed by their saved slot index. Indices outside 0..40
        // are skipped by loadAllItems.
        NonNullList<ItemStack> slots = NonNullList.withSize(TOTAL_SLOTS, ItemStack.EMPTY);
        ContainerHelper.loadAllItems(tag, slots, registries);
        return slots;
    }
}
