// Stand-in for Minecraft's Items: the vanilla items named here, registered in BuiltInRegistries.ITEM.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Blocks;

/**
 * Registers each named item under its vanilla id in BuiltInRegistries.ITEM when the class loads.
 * Unlike vanilla, TNT, bell, bread, golden apple, arrow, the armour pieces and the shield are
 * plain Items here, with no block, food, armour or shield behaviour of their own. Only stack size
 * and durability follow vanilla values.
 */
public class Items {
    public static final Item AIR = register("air", new Item(new Item.Properties()));
    public static final Item STICK = register("stick", new Item(new Item.Properties()));
    public static final Item DIRT = register("dirt", new Item(new Item.Properties()));
    public static final Item COBBLESTONE = register("cobblestone", new Item(new Item.Properties()));
    public static final Item TNT = register("tnt", new Item(new Item.Properties()));
    public static final Item BELL = register("bell", new Item(new Item.Properties()));
    public static final Item CLOCK = register("clock", new Item(new Item.Properties()));
    public static final Item ARROW = register("arrow", new Item(new Item.Properties()));
    public static final Item BREAD = register("bread", new Item(new Item.Properties()));
    public static final Item GOLDEN_APPLE = register("golden_apple", new Item(new Item.Properties()));
    public static final Item DIAMOND = register("diamond", new Item(new Item.Properties()));
    public static final Item EMERALD = register("emerald", new Item(new Item.Properties()));
    public static final Item IRON_INGOT = register("iron_ingot", new Item(new Item.Properties()));
    public static final Item COPPER_INGOT = register("copper_ingot", new Item(new Item.Properties()));
    public static final Item GOLD_INGOT = register("gold_ingot", new Item(new Item.Properties()));
    public static final Item NETHERITE_INGOT = register("netherite_ingot", new Item(new Item.Properties()));
    public static final Item WOODEN_SWORD = register("wooden_sword", sword(Tiers.WOOD));
    public static final Item STONE_SWORD = register("stone_sword", sword(Tiers.STONE));
    public static final Item GOLDEN_SWORD = register("golden_sword", sword(Tiers.GOLD));
    public static final Item IRON_SWORD = register("iron_sword", sword(Tiers.IRON));
    public static final Item DIAMOND_SWORD = register("diamond_sword", sword(Tiers.DIAMOND));
    public static final Item NETHERITE_SWORD = register("netherite_sword", sword(Tiers.NETHERITE));
    public static final Item DIAMOND_BOOTS = register("diamond_boots", new Item(new Item.Properties().durability(429)));
    public static final Item NETHERITE_HELMET = register("netherite_helmet", new Item(new Item.Properties().durability(407)));
    public static final Item SHIELD = register("shield", new Item(new Item.Properties().durability(336)));
    public static final Item RED_BANNER = register("red_banner", new BlockItem(Blocks.RED_BANNER, new Item.Properties().stacksTo(16)));
    public static final Item BLUE_BANNER = register("blue_banner", new BlockItem(Blocks.BLUE_BANNER, new Item.Properties().stacksTo(16)));

    private static Item sword(Tier tier) { return new SwordItem(tier, new Item.Properties().durability(tier.getUses())); }

    private static Item register(String name, Item item) {
        return Registry.register(BuiltInRegistries.ITEM, ResourceLocation.withDefaultNamespace(name), item);
    }
}
