// Stand-in for Minecraft's BuiltInRegistries: the game's registries, open for registration at any time.
package net.minecraft.core.registries;

import com.mojang.serialization.Lifecycle;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.RegistrationInfo;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Instrument;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;

public final class BuiltInRegistries {
    private static final MappedRegistry<Registry<?>> WRITABLE_REGISTRY =
            new MappedRegistry<>(ResourceKey.createRegistryKey(ResourceLocation.withDefaultNamespace("root")), Lifecycle.stable());
    public static final Registry<? extends Registry<?>> REGISTRY = WRITABLE_REGISTRY;

    /**
     * BLOCK, ITEM and ENTITY_TYPE are plain mapped registries here; Minecraft builds them as
     * defaulted registries (air, air and pig), whose lookups fall back to that default entry for
     * an unknown id.
     */
    public static final Registry<Block> BLOCK = internalRegister(Registries.BLOCK, new MappedRegistry<>(Registries.BLOCK, Lifecycle.stable()));
    public static final Registry<Item> ITEM = internalRegister(Registries.ITEM, new MappedRegistry<>(Registries.ITEM, Lifecycle.stable()));
    public static final Registry<EntityType<?>> ENTITY_TYPE = internalRegister(Registries.ENTITY_TYPE, new MappedRegistry<>(Registries.ENTITY_TYPE, Lifecycle.stable()));
    public static final Registry<BlockEntityType<?>> BLOCK_ENTITY_TYPE = internalRegister(Registries.BLOCK_ENTITY_TYPE, new MappedRegistry<>(Registries.BLOCK_ENTITY_TYPE, Lifecycle.stable()));
    public static final Registry<SoundEvent> SOUND_EVENT = internalRegister(Registries.SOUND_EVENT, new MappedRegistry<>(Registries.SOUND_EVENT, Lifecycle.stable()));
    public static final Registry<MobEffect> MOB_EFFECT = internalRegister(Registries.MOB_EFFECT, new MappedRegistry<>(Registries.MOB_EFFECT, Lifecycle.stable()));
    public static final Registry<Instrument> INSTRUMENT = internalRegister(Registries.INSTRUMENT, new MappedRegistry<>(Registries.INSTRUMENT, Lifecycle.stable()));
    public static final Registry<CreativeModeTab> CREATIVE_MODE_TAB = internalRegister(Registries.CREATIVE_MODE_TAB, new MappedRegistry<>(Registries.CREATIVE_MODE_TAB, Lifecycle.stable()));
    public static final Registry<RecipeType<?>> RECIPE_TYPE = internalRegister(Registries.RECIPE_TYPE, new MappedRegistry<>(Registries.RECIPE_TYPE, Lifecycle.stable()));
    public static final Registry<RecipeSerializer<?>> RECIPE_SERIALIZER = internalRegister(Registries.RECIPE_SERIALIZER, new MappedRegistry<>(Registries.RECIPE_SERIALIZER, Lifecycle.stable()));
    public static final Registry<DataComponentType<?>> DATA_COMPONENT_TYPE = internalRegister(Registries.DATA_COMPONENT_TYPE, new MappedRegistry<>(Registries.DATA_COMPONENT_TYPE, Lifecycle.stable()));

    private BuiltInRegistries() {}

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static <T, R extends MappedRegistry<T>> R internalRegister(ResourceKey<? extends Registry<T>> key, R registry) {
        WRITABLE_REGISTRY.register((ResourceKey) key, registry, RegistrationInfo.BUILT_IN);
        return registry;
    }
}
