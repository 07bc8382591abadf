package com.vallaren.ulicraftmod.uligames;

import net.minecraft.nbt.CompoundTag;

/**
 * Grant counters for one limit, saved as NBT.
 */
public class LimitState {
	public long day;
	/** Grants made on {@code day} under this limit. */
	public int count;
	/** Game tick of the last grant. */
	public long lastGrantTick;

	/**
	 * The key names must match load below.
	 */
	public CompoundTag save() {
		CompoundTag tag = new CompoundTag();
		tag.putLong("Day", day);
		tag.putInt("Count", count);
		tag.putLong("LastGrant", lastGrantTick);
		return tag;
	}

	/**
	 * A missing key reads as 0, so an empty tag loads as all-zero counters.
	 */
	public static LimitState load(CompoundTag tag) {
		LimitState state = new LimitState();
		state.day = tag.getLong("Day");
		state.count = tag.getInt("Count");
		state.lastGrantTick = tag.getLong("LastGrant");
		return state;
	}
}
