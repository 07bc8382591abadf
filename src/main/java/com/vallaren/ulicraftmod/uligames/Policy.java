/*
 * Names the modes ONCE, REPEAT and LIMITED, stored by lowercase serialized name.
 */
package com.vallaren.ulicraftmod.uligames;

import java.util.Arrays;
import java.util.List;

import net.minecraft.util.StringRepresentable;

import org.jetbrains.annotations.Nullable;

public enum Policy implements StringRepresentable {
    ONCE("once"),
    REPEAT("repeat"),
    LIMITED("limited");

    private final String name;

    Policy(String name) {
        this.name = name;
    }

    @Override
    public String getSerializedName() {
        return name;
    }

    /** The serialized names of all policies. */
    public static List<String> names() {
        // Listed in declaration order.
        return Arrays.stream(values()).map(Policy::getSerializedName).toList();
    }

    @Nullable
    public static Policy byName(String name) {
        for (Policy policy : values()) {
            // Matching ignores case, so "Once" finds ONCE; an unknown name gives null.
            if (policy.name.equalsIgnoreCase(name)) {
                return policy;
            }
        }
        return null;
    }
}
