// Stand-in for Minecraft's EntityType: the kinds of entity used here, with their sizes.
package net.minecraft.world.entity;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.vehicle.Minecart;

/**
 * Registers three entity kinds, each with a fixed width, height and eye height.
 */
public class EntityType<T extends Entity> {
    public static final EntityType<Player> PLAYER = register("player", "Player", 0.6F, 1.8F, 1.62F);
    public static final EntityType<ItemEntity> ITEM = register("item", "Item", 0.25F, 0.25F, 0.2125F);
    public static final EntityType<Minecart> MINECART = register("minecart", "Minecart", 0.98F, 0.7F, 0.595F);

    private final String descriptionId;
    private final String englishName;
    private final float width;
    private final float height;
    private final float eyeHeight;

    private EntityType(String descriptionId, String englishName, float width, float height, float eyeHeight) {
        this.descriptionId = descriptionId;
        this.englishName = englishName;
        this.width = width;
        this.height = height;
        this.eyeHeight = eyeHeight;
    }

    private static <T extends Entity> EntityType<T> register(String id, String english, float width, float height, float eye) {
        return Registry.register(BuiltInRegistries.ENTITY_TYPE, ResourceLocation.withDefaultNamespace(id),
                new EntityType<T>("entity.minecraft." + id, english, width, height, eye));
    }

    public String getDescriptionId() { return descriptionId; }

    /**
     * Falls back to the English name here, while vanilla returns a plain translatable component
     * with no fallback.
     */
    public Component getDescription() { return Component.translatableWithFallback(descriptionId, englishName); }

    public float getWidth() { return width; }

    public float getHeight() { return height; }

    float eyeHeight() { return eyeHeight; }

    @Override
    public String toString() { return descriptionId; }
}
