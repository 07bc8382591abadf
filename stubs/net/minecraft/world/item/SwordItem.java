// Stand-in for Minecraft's SwordItem: a tiered melee weapon.
package net.minecraft.world.item;

public class SwordItem extends Item {
    private final Tier tier;

    public SwordItem(Tier tier, Item.Properties properties) {
        super(properties);
        this.tier = tier;
    }

    /** stand-in: vanilla's attribute total for a sword hit (1 base + 3 sword + the tier's bonus). */
    public float getAttackDamage() { return 4.0F + tier.getAttackDamageBonus(); }
}
