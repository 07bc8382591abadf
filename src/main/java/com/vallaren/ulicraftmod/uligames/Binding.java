package com.vallaren.ulicraftmod.uligames;

import net.minecraft.nbt.CompoundTag;

/**
 * A wire between what happened and the reward that pays for it.
 */
public record Binding(long threshold, String rewardId, Policy policy, int cooldownTicks,
                      int dailyMax) {
    /** A binding with no threshold, cooldown or daily maximum. */
    public static Binding of(final String rewardId, final Policy policy) {
        // Zero threshold, cooldown and daily maximum all mean none.
        return new Binding(0, rewardId, policy, 0, 0);
    }

    public CompoundTag save() {
        final CompoundTag tag = new CompoundTag();
        tag.putLong("Threshold", threshold);
        tag.putString("Reward", rewardId);
        tag.putString("Policy", policy.getSerializedName());
        tag.putInt("Cooldown", cooldownTicks);
        tag.putInt("DailyMax", dailyMax);
        return tag;
    }

    public static Binding load(final CompoundTag tag) {
        // An unknown or missing policy name loads as REPEAT instead of failing; absent numbers
        // load as 0 and an absent reward as an empty string.
        final Policy pol = Policy.byName(tag.getString("Policy"));
        return new Binding(tag.getLong("Threshold"), tag.getString("Reward"),
                pol != null ? pol : Policy.REPEAT, tag.getInt("Cooldown"), tag.getInt("DailyMax"));
    }
}
