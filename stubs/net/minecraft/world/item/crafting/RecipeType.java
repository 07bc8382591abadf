// Stand-in for Minecraft's RecipeType: a recipe kind key (the mod registers none).
package net.minecraft.world.item.crafting;

public interface RecipeType<T> {
}
