// Stand-in for Minecraft's criteria trigger list (only the impossible trigger: nothing here fires criteria by itself).
package net.minecraft.advancements;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.advancements.critereon.ImpossibleTrigger;
import net.minecraft.resources.ResourceLocation;

public class CriteriaTriggers {
    private static final Map<ResourceLocation, CriterionTrigger<?>> TRIGGERS = new LinkedHashMap<>();
    public static final ImpossibleTrigger IMPOSSIBLE = register("impossible", new ImpossibleTrigger());

    /** stand-in: vanilla keeps triggers in BuiltInRegistries.TRIGGER_TYPES and codes them by name. */
    public static final Codec<CriterionTrigger<?>> CODEC = ResourceLocation.CODEC.flatXmap(
            id -> TRIGGERS.containsKey(id) ? DataResult.success(TRIGGERS.get(id)) : DataResult.error(() -> "No criterion trigger " + id),
            trigger -> TRIGGERS.entrySet().stream().filter(e -> e.getValue() == trigger).findFirst()
                    .map(e -> DataResult.success(e.getKey())).orElseGet(() -> DataResult.error(() -> "Unregistered trigger " + trigger)));

    public static <T extends CriterionTrigger<?>> T register(String name, T trigger) {
        TRIGGERS.put(ResourceLocation.withDefaultNamespace(name), trigger);
        return trigger;
    }
}
