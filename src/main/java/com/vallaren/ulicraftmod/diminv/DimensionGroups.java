package com.vallaren.ulicraftmod.diminv;

import com.vallaren.ulicraftmod.ModConstants;
import com.vallaren.ulicraftmod.UlicraftMod;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;

/**
 * Read access to the {@link DimensionGroup} registry.
 */
public final class DimensionGroups {

    /** The registry that group definition files load into. */
    public static final ResourceKey<Registry<DimensionGroup>> KEY =
            ResourceKey.createRegistryKey(ModConstants.asResource("dimension_group"));

    /** Group for players in dimensions no file claims. */
    public static final ResourceLocation DEFAULT = ModConstants.asResource("default");

    private DimensionGroups() {
    }

    /**
     * Empty when this access has no dimension_group registry. Every caller then treats all
     * dimensions as DEFAULT, returns no respawn, or logs nothing.
     */
    public static Optional<Registry<DimensionGroup>> registry(RegistryAccess access) {
        return access.registry(KEY);
    }

    public static boolean isDefault(ResourceLocation group) {
        return DEFAULT.equals(group);
    }

    /**
     * The group a dimension's storage belongs to, across all valid group files.
     *
     * <p>Group files are taken in registry-key order and the first file claiming a
     * dimension wins, so the result is deterministic when a dimension is claimed twice.
     * {@link #logInvalid} reports such collisions.
     */
    public static ResourceLocation groupOf(RegistryAccess access, ResourceKey<Level> dimension) {
        // The mapping is rebuilt on every call. A dimension that no valid file claims resolves to
        // DEFAULT.
        return mapping(access).getOrDefault(dimension.location(), DEFAULT);
    }

    /** The respawn configuration of a group file, or empty for {@link #DEFAULT} and unknown groups. */
    public static Optional<DimensionGroup.Respawn> respawnFor(RegistryAccess access, ResourceLocation group) {
        // DEFAULT is never looked up as a registry entry, so a group file keyed with that id never
        // supplies a respawn.
        if (isDefault(group)) return Optional.empty();
        return registry(access)
                .map(reg -> reg.get(ResourceKey.create(KEY, group)))
                .filter(spec -> spec != null && spec.validationError().isEmpty())
                .flatMap(DimensionGroup::respawn);
    }

    /**
     * Log every group file that fails validation and every dimension claimed by more than one group.
     *
     * <p>A group that fails validation is dropped wholesale: its dimensions fall back to {@link #DEFAULT}.
     */
    public static void logInvalid(RegistryAccess access) {
        registry(access).ifPresent(reg -> {
            Map<ResourceLocation, ResourceLocation> owner = new LinkedHashMap<>();
            // This must sort the same way as mapping. Otherwise the "keeping" message would name a
            // different group than groupOf returns.
            reg.entrySet().stream()
                    .sorted(Map.Entry.comparingByKey(ResourceKey::compareTo))
                    .forEach(entry -> {
                        ResourceLocation group = entry.getKey().location();
                        Optional<String> invalid = entry.getValue().validationError();
                        if (invalid.isPresent()) {
                            UlicraftMod.LOGGER.error("Dimension group {} is unusable and will be ignored: {}", group, invalid.get());
                            // Invalid files stop before claiming anything, so they can never
                            // become the first owner of a dimension.
                            return;
                        }
                        for (ResourceLocation dim : entry.getValue().dimensions()) {
                            // A dimension listed twice in one file also lands here, logged as
                            // claimed by the same group twice.
                            ResourceLocation first = owner.putIfAbsent(dim, group);
                            if (first != null) {
                                UlicraftMod.LOGGER.error(
                                        "Dimension {} is claimed by both {} and {}; keeping {}", dim, first, group, first);
                            }
                        }
                    });
        });
    }

    private static Map<ResourceLocation, ResourceLocation> mapping(RegistryAccess access) {
        Map<ResourceLocation, ResourceLocation> map = new LinkedHashMap<>();
        // The filter runs before the first-claim pass, so an invalid earlier file cannot shadow a
        // valid later one.
        registry(access).ifPresent(reg -> reg.entrySet().stream()
                .filter(entry -> entry.getValue().validationError().isEmpty())
                .sorted(Map.Entry.comparingByKey(ResourceKey::compareTo))
                .forEach(entry -> {
                    ResourceLocation group = entry.getKey().location();
                    for (ResourceLocation dim : entry.getValue().dimensions()) {
                        // The earliest key wins, e.g. with a:x and b:x both claiming a dimension,
                        // a:x keeps it.
                        map.putIfAbsent(dim, group);
                    }
                }));

        return map;
    }
}
