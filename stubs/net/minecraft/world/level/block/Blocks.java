// Stand-in for Minecraft's Blocks: the vanilla blocks the mod and the console tries name, registered under vanilla ids.
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.minecraft.world.level.material.MapColor;

/**
 * Registers these blocks under vanilla ids when the class loads, with vanilla hardness and
 * resistance. Unlike vanilla, sand is a plain Block that does not fall, grass and glass have no
 * special class, and banners carry no dye colour.
 */
public class Blocks {
    public static final Block AIR = register("air", new Block(Properties.of().replaceable().noCollission().noLootTable().air()));
    public static final Block STONE = register("stone", new Block(stone(MapColor.STONE, 1.5F, 6.0F)));
    public static final Block ANDESITE = register("andesite", new Block(stone(MapColor.STONE, 1.5F, 6.0F)));
    public static final Block GRASS_BLOCK = register("grass_block", new Block(Properties.of().mapColor(MapColor.GRASS).strength(0.6F)));
    public static final Block DIRT = register("dirt", new Block(Properties.of().mapColor(MapColor.DIRT).strength(0.5F)));
    public static final Block COBBLESTONE = register("cobblestone", new Block(stone(MapColor.STONE, 2.0F, 6.0F)));
    public static final Block OAK_PLANKS = register("oak_planks", new Block(Properties.of().mapColor(MapColor.WOOD).strength(2.0F, 3.0F)));
    public static final Block BEDROCK = register("bedrock", new Block(Properties.of().mapColor(MapColor.STONE).strength(-1.0F, 3600000.0F)));
    public static final Block SAND = register("sand", new Block(Properties.of().mapColor(MapColor.SAND).strength(0.5F)));
    public static final Block GLASS = register("glass", new Block(Properties.of().strength(0.3F).noOcclusion()));
    public static final Block WHITE_WOOL = register("white_wool", new Block(Properties.of().mapColor(MapColor.SNOW).strength(0.8F)));
    public static final Block RED_WOOL = register("red_wool", new Block(Properties.of().mapColor(MapColor.COLOR_RED).strength(0.8F)));
    public static final Block BLUE_WOOL = register("blue_wool", new Block(Properties.of().mapColor(MapColor.COLOR_BLUE).strength(0.8F)));
    public static final Block GOLD_BLOCK = register("gold_block", new Block(stone(MapColor.GOLD, 3.0F, 6.0F)));
    public static final Block IRON_BLOCK = register("iron_block", new Block(stone(MapColor.METAL, 5.0F, 6.0F)));
    public static final Block DIAMOND_BLOCK = register("diamond_block", new Block(stone(MapColor.DIAMOND, 5.0F, 6.0F)));
    public static final Block QUARTZ_BLOCK = register("quartz_block", new Block(stone(MapColor.QUARTZ, 0.8F, 0.8F)));
    public static final Block WHITE_BANNER = register("white_banner", new BannerBlock(banner()));
    public static final Block RED_BANNER = register("red_banner", new BannerBlock(banner()));
    public static final Block BLUE_BANNER = register("blue_banner", new BannerBlock(banner()));

    private static Properties stone(MapColor color, float hardness, float resistance) {
        return Properties.of().mapColor(color).requiresCorrectToolForDrops().strength(hardness, resistance);
    }

    private static Properties banner() {
        return Properties.of().mapColor(MapColor.WOOD).noCollission().strength(1.0F);
    }

    private static Block register(String name, Block block) {
        return Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.withDefaultNamespace(name), block);
    }
}
