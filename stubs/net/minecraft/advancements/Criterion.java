// Stand-in for Minecraft's advancement criterion: a trigger and its conditions.
package net.minecraft.advancements;

import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonOps;
import com.mojang.serialization.MapCodec;

public record Criterion<T extends CriterionTriggerInstance>(CriterionTrigger<T> trigger, T triggerInstance) {
    public static final Codec<Criterion<?>> CODEC = CriteriaTriggers.CODEC.dispatch("trigger", Criterion::trigger, Criterion::criterionCodec);

    /** Conditions that all have defaults (like the impossible trigger's none) may be left out. */
    private static <T extends CriterionTriggerInstance> MapCodec<Criterion<T>> criterionCodec(CriterionTrigger<T> trigger) {
        MapCodec<T> conditions = trigger.codec().parse(JsonOps.INSTANCE, new JsonObject()).result()
                .map(empty -> trigger.codec().optionalFieldOf("conditions", empty)).orElseGet(() -> trigger.codec().fieldOf("conditions"));
        return conditions.xmap(instance -> new Criterion<>(trigger, instance), Criterion::triggerInstance);
    }
}
