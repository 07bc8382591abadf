// Stand-in for Minecraft's criterion trigger: a kind of criterion with its conditions codec.
package net.minecraft.advancements;

import com.mojang.serialization.Codec;

public interface CriterionTrigger<T extends CriterionTriggerInstance> {
    Codec<T> codec();

    default Criterion<T> createCriterion(T triggerInstance) { return new Criterion<>(this, triggerInstance); }
}
