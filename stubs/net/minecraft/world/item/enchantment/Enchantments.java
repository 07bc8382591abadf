// Stand-in for Minecraft's Enchantments: vanilla enchantment keys, and the registry holding them.
package net.minecraft.world.item.enchantment;

import com.mojang.serialization.Lifecycle;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class Enchantments {
    public static final ResourceKey<Enchantment> PROTECTION = key("protection");
    public static final ResourceKey<Enchantment> SHARPNESS = key("sharpness");
    public static final ResourceKey<Enchantment> KNOCKBACK = key("knockback");
    public static final ResourceKey<Enchantment> FIRE_ASPECT = key("fire_aspect");
    public static final ResourceKey<Enchantment> EFFICIENCY = key("efficiency");
    public static final ResourceKey<Enchantment> UNBREAKING = key("unbreaking");
    public static final ResourceKey<Enchantment> POWER = key("power");
    public static final ResourceKey<Enchantment> INFINITY = key("infinity");
    public static final ResourceKey<Enchantment> MENDING = key("mending");

    private static MappedRegistry<Enchantment> registry;

    private static ResourceKey<Enchantment> key(String name) {
        return ResourceKey.create(Registries.ENCHANTMENT, ResourceLocation.withDefaultNamespace(name));
    }

    /** stand-in: the vanilla enchantments as one registry for every server's RegistryAccess (same holders each run). */
    public static synchronized MappedRegistry<Enchantment> registry() {
        // Holds only these nine; vanilla loads every enchantment from data packs into each
        // server's own registry.
        if (registry == null) {
            registry = new MappedRegistry<>(Registries.ENCHANTMENT, Lifecycle.stable());
            register(PROTECTION, "Protection", 4);
            register(SHARPNESS, "Sharpness", 5);
            register(KNOCKBACK, "Knockback", 2);
            register(FIRE_ASPECT, "Fire Aspect", 2);
            register(EFFICIENCY, "Efficiency", 5);
            register(UNBREAKING, "Unbreaking", 3);
            register(POWER, "Power", 5);
            register(INFINITY, "Infinity", 1);
            register(MENDING, "Mending", 1);
        }
        return registry;
    }

    private static void register(ResourceKey<Enchantment> key, String english, int maxLevel) {
        String id = "enchantment.minecraft." + key.location().getPath();
        // Vanilla gives a plain translatable description; the English fallback here shows when no
        // language file has the key.
        Registry.register(registry, key, new Enchantment(Component.translatableWithFallback(id, english), maxLevel));
    }
}
