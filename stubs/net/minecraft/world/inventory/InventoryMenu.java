// Stand-in for Minecraft's InventoryMenu: the player's own container view (nothing to sync here).
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;

public class InventoryMenu {
    private final Player owner;

    public InventoryMenu(Inventory inventory, boolean active, Player owner) {
        this.owner = owner;
    }

    /**
     * This sends nothing, unlike vanilla.
     */
    public void broadcastChanges() {
    }
}
