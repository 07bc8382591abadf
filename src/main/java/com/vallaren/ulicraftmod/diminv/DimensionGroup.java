package com.vallaren.ulicraftmod.diminv;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;

/**
 * A set of dimensions that share one inventory, provided by a datapack entry in the
 * {@link DimensionGroups#KEY} registry.
 *
 * <pre>{@code
 * {
 *   "dimensions": ["example:arena_a", "example:arena_b"],
 *   "respawn": { "dimension": "example:arena_a", "x": 0, "y": 64, "z": 0, "yaw": 0 }
 * }
 * }</pre>
 *
 * {@code respawn} is optional. It is the fixed spawn used when a player dies
 * inside this group; omit it to fall back to the shared spawn point of the dimension
 * the player died in. Dimensions absent from every group are bucketed into the
 * built-in default group (see {@link DimensionGroups#DEFAULT}).
 */
public record DimensionGroup(List<ResourceLocation> dimensions, Optional<Respawn> respawn) {

    /**
     * "dimensions" is required and "respawn" is optional. A group that decodes here can still fail
     * validationError().
     */
    public static final Codec<DimensionGroup> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            ResourceLocation.CODEC.listOf().fieldOf("dimensions").forGetter(DimensionGroup::dimensions),
            Respawn.CODEC.optionalFieldOf("respawn").forGetter(DimensionGroup::respawn)
    ).apply(instance, DimensionGroup::new));

    /**
     * Where a player is sent when they die inside the group.
     *
     * @param dimension destination dimension id
     * @param x x coordinate
     * @param y y coordinate
     * @param z z coordinate
     * @param yaw facing, in degrees
     */
    public record Respawn(ResourceLocation dimension, double x, double y, double z, float yaw) {

        public static final Codec<Respawn> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                ResourceLocation.CODEC.fieldOf("dimension").forGetter(Respawn::dimension),
                Codec.DOUBLE.fieldOf("x").forGetter(Respawn::x),
                Codec.DOUBLE.fieldOf("y").forGetter(Respawn::y),
                Codec.DOUBLE.fieldOf("z").forGetter(Respawn::z),
                Codec.FLOAT.optionalFieldOf("yaw", 0f).forGetter(Respawn::yaw)
        ).apply(instance, Respawn::new));

        /** The destination as a level key, for the respawn event and lookups. */
        public ResourceKey<Level> dimensionKey() {
            return ResourceKey.create(Registries.DIMENSION, dimension);
        }
    }

    /**
     * A non-empty reason this group can't be used as written, or empty when it is fine.
     */
    public Optional<String> validationError() {
        // An empty list is rejected because the group would cover no dimension.
        if (dimensions.isEmpty()) {
            return Optional.of("no dimensions listed");
        }
        // A respawn outside the group's own dimensions would send a dying player into a different
        // group.
        if (respawn.isPresent() && !dimensions.contains(respawn.get().dimension())) {
            return Optional.of("respawn dimension " + respawn.get().dimension()
                    + " is not one of the group's dimensions");
        }
        return Optional.empty();
    }
}
