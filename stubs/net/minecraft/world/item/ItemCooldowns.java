// Stand-in for Minecraft's ItemCooldowns: per-item use cooldowns, counted in ticks.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

/**
 * Stores a start and end tick for each item; tick advances the counter and drops finished entries.
 */
public class ItemCooldowns {
    private final Map<Item, int[]> cooldowns = new HashMap<>();
    private int tickCount;

    public boolean isOnCooldown(Item item) { return getCooldownPercent(item, 0.0F) > 0.0F; }

    public float getCooldownPercent(Item item, float partialTicks) {
        int[] range = cooldowns.get(item);
        if (range == null) return 0.0F;
        float total = range[1] - range[0];
        float left = range[1] - (tickCount + partialTicks);
        return Math.max(0.0F, Math.min(1.0F, left / total));
    }

    public void tick() {
        tickCount++;
        cooldowns.values().removeIf(range -> range[1] <= tickCount);
    }

    public void addCooldown(Item item, int ticks) {
        if (ticks > 0) cooldowns.put(item, new int[]{tickCount, tickCount + ticks});
    }
}
