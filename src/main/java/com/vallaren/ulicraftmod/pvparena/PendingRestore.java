package com.vallaren.ulicraftmod.pvparena;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/**
 * Crash insurance for {@link Arena} matches. The player's inventory is snapshotted into persisted
 * {@link ArenaData} and cleared; the snapshot is dropped only once it has been restored. If the server
 * dies mid-match, the snapshot is still there, so the player's inventory is restored the first time they
 * log back in.
 */
@EventBusSubscriber(modid = "ulicraftmod")
public final class PendingRestore {
    private PendingRestore() {
    }

    public static boolean has(ServerPlayer player) {
        // Looked up by UUID in the level's ArenaData, which persists across restarts.
        return ArenaData.get(player.serverLevel()).pendingRestore(player.getUUID()) != null;
    }

    /** Snapshots + clears the player's inventory, recording how to get back. Does nothing and returns
     * false when a snapshot is already stored, so an existing insurance is never overwritten. */
    public static boolean stash(ServerPlayer player) {
        ArenaData data = ArenaData.get(player.serverLevel());
        // A second stash would capture the already-cleared inventory and lose the real one.
        if (data.pendingRestore(player.getUUID()) != null) return false;
        // Capture must run before clear, or the stored snapshot would be empty.
        data.putPendingRestore(player.getUUID(), InventorySnapshot.capture(player));
        InventorySnapshot.clear(player);
        return true;
    }

    /** Restores the player's inventory (and clears the insurance). Returns true if there was one. */
    public static boolean restore(ServerPlayer player) {
        ArenaData data = ArenaData.get(player.serverLevel());
        CompoundTag snapshot = data.pendingRestore(player.getUUID());
        if (snapshot == null) return false;
        InventorySnapshot.apply(player, snapshot);
        // Cleared only after apply, so a crash in between leaves the snapshot for the next login.
        data.clearPendingRestore(player.getUUID());
        return true;
    }

    /** Restores the inventory AND puts the player back where they were when stashed. Returns true if
     * there was an insurance to restore. */
    public static boolean restoreAndReturn(ServerPlayer player) {
        ArenaData data = ArenaData.get(player.serverLevel());
        CompoundTag snapshot = data.pendingRestore(player.getUUID());
        if (snapshot == null) return false;
        InventorySnapshot.apply(player, snapshot);
        // The result is ignored. If the dimension is gone the player stays where they are, yet the
        // insurance is still cleared.
        InventorySnapshot.returnTo(player, snapshot);
        data.clearPendingRestore(player.getUUID());
        return true;
    }

    /** A crash mid-match means the next login restores the real inventory. */
    @SubscribeEvent
    public static void onLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        // Skips any non-server player entity.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // Nothing pending means no message.
        if (!restoreAndReturn(player)) return;
        player.sendSystemMessage(Component.translatableWithFallback("ulicraftmod.pvparena.restored",
                "Your match was interrupted - your inventory has been restored")
                .withStyle(ChatFormatting.GREEN));
    }
}
