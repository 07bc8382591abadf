// Stand-in for Minecraft's criterion trigger instance: the conditions of one criterion.
package net.minecraft.advancements;

public interface CriterionTriggerInstance {}
