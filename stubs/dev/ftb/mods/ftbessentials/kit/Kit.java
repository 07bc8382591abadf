// Stand-in for FTB Essentials' Kit: a named list of items with a cooldown in seconds (-1 = once).
package dev.ftb.mods.ftbessentials.kit;

import java.util.List;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

public class Kit {
    private final String kitName;
    private final List<ItemStack> items;
    private final long cooldown;
    private final boolean autoGrant;

    public Kit(String kitName, List<ItemStack> items, long cooldown, boolean autoGrant) {
        this.kitName = kitName;
        this.items = items.stream().map(ItemStack::copy).toList();
        this.cooldown = cooldown;
        this.autoGrant = autoGrant;
    }

    public String getKitName() { return kitName; }

    public List<ItemStack> getItems() { return items; }

    public long getCooldown() { return cooldown; }

    /** Puts a copy of every item in the player's inventory, dropping what does not fit. */
    public void giveToPlayer(ServerPlayer player) {
        for (ItemStack item : items) {
            ItemStack copy = item.copy();
            if (!player.getInventory().add(copy) && !copy.isEmpty()) player.drop(copy, false);
        }
    }
}
