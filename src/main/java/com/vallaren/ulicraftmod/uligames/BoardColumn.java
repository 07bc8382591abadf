package com.vallaren.ulicraftmod.uligames;

import net.minecraft.nbt.CompoundTag;

import org.jetbrains.annotations.Nullable;

/**
 * One column of a {@link Board}: a metric of a game at a scope, with an optional label.
 */
public record BoardColumn(String game, String scope, String metric, @Nullable String label) {
    /** What the header prints — {@code label} when set, otherwise the metric. */
    public String heading() {
        // A blank label counts as unset, so a label of "  " heads the column with the metric.
        return label != null && !label.isBlank() ? label : metric;
    }

    public CompoundTag save() {
        final CompoundTag tag = new CompoundTag();
        tag.putString("Game", game);
        tag.putString("Scope", scope);
        tag.putString("Metric", metric);
        // Blank labels are not written, so they load back as null.
        if (label != null && !label.isBlank())
            tag.putString("Label", label);
        return tag;
    }

    public static BoardColumn load(final CompoundTag tag) {
        return new BoardColumn(tag.getString("Game"), tag.getString("Scope"),
                tag.getString("Metric"), tag.contains("Label") ? tag.getString("Label") : null);
    }
}
