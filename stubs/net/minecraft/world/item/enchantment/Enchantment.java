// Stand-in for Minecraft's Enchantment: a data-pack enchantment (name and max level only; no effects here).
package net.minecraft.world.item.enchantment;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public record Enchantment(Component description, int maxLevel) {
    /** By id, resolved in the vanilla enchantment registry ({@link Enchantments#registry()}). */
    public static final Codec<Holder<Enchantment>> CODEC = ResourceLocation.CODEC.flatXmap(
            id -> Enchantments.registry().getHolder(ResourceKey.create(Registries.ENCHANTMENT, id))
                    .<DataResult<Holder<Enchantment>>>map(DataResult::success)
                    .orElseGet(() -> DataResult.error(() -> "Unknown enchantment: " + id)),
            holder -> holder.unwrapKey().map(key -> DataResult.success(key.location()))
                    .orElseGet(() -> DataResult.error(() -> "Unregistered enchantment: " + holder)));
}
