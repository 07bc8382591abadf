package com.vallaren.ulicraftmod.uligames;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;

/** One leaderboard row. {@code name} is a snapshot, so a ranked text never shows a bare uuid. */
public record Entry(UUID uuid, String name, long value, long achievedAt) {
    /**
     * Keys must match load(); the achievedAt value is stored under "At".
     */
    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putUUID("Uuid", uuid);
        tag.putString("Name", name);
        tag.putLong("Value", value);
        tag.putLong("At", achievedAt);
        return tag;
    }

    public static Entry load(CompoundTag tag) {
        // The name is read back as it was saved, not looked up again.
        return new Entry(tag.getUUID("Uuid"), tag.getString("Name"),
                tag.getLong("Value"), tag.getLong("At"));
    }
}
