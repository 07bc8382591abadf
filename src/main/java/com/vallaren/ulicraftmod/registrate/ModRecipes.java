/*
 * Creates deferred registers for recipe serializers and recipe types in the ulicraftmod namespace;
 * neither register gets any entries here.
 */
package com.vallaren.ulicraftmod.registrate;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModRecipes {
    public static final DeferredRegister<RecipeSerializer<?>> SERIALIZERS =
            DeferredRegister.create(Registries.RECIPE_SERIALIZER, "ulicraftmod");

    public static final DeferredRegister<RecipeType<?>> RECIPE_TYPES =
            DeferredRegister.create(Registries.RECIPE_TYPE, "ulicraftmod");

    public static void register(IEventBus eventBus) {
        // Both registers must be attached to the mod event bus, or nothing registered into them
        // reaches the game registries.
        SERIALIZERS.register(eventBus);
        RECIPE_TYPES.register(eventBus);
    }
}
