// Stand-in for Minecraft's RecipeSerializer: a recipe codec holder (the mod registers none).
package net.minecraft.world.item.crafting;

/**
 * Unlike vanilla, this declares no codecs.
 */
public interface RecipeSerializer<T> {
}
