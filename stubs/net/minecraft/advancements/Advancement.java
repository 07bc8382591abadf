// Stand-in for Minecraft's advancement: parent, display, criteria and requirements, with its JSON codec and builder.
package net.minecraft.advancements;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import org.jetbrains.annotations.Nullable;

/**
 * This record has no rewards field, so the codec neither reads nor writes "rewards", unlike
 * Minecraft's Advancement.
 */
public record Advancement(Optional<ResourceLocation> parent, Optional<DisplayInfo> display, Map<String, Criterion<?>> criteria,
                          AdvancementRequirements requirements, boolean sendsTelemetryEvent) {
    public static final Codec<Advancement> CODEC = RecordCodecBuilder.create(i -> i.group(
            ResourceLocation.CODEC.optionalFieldOf("parent").forGetter(Advancement::parent),
            DisplayInfo.CODEC.optionalFieldOf("display").forGetter(Advancement::display),
            Codec.unboundedMap(Codec.STRING, Criterion.CODEC).fieldOf("criteria").forGetter(Advancement::criteria),
            AdvancementRequirements.CODEC.optionalFieldOf("requirements").forGetter(a -> Optional.of(a.requirements())),
            Codec.BOOL.optionalFieldOf("sends_telemetry_event", false).forGetter(Advancement::sendsTelemetryEvent)
    ).apply(i, (parent, display, criteria, requirements, telemetry) -> new Advancement(parent, display, criteria,
            requirements.orElseGet(() -> AdvancementRequirements.allOf(criteria.keySet())), telemetry)));

    public static class Builder {
        private Optional<ResourceLocation> parent = Optional.empty();
        private Optional<DisplayInfo> display = Optional.empty();
        private final Map<String, Criterion<?>> criteria = new LinkedHashMap<>();
        private final boolean sendsTelemetryEvent = false;

        /**
         * Telemetry stays false here, because sendsTelemetryEvent is a fixed field; Minecraft's
         * recipeAdvancement() turns it on.
         */
        public static Builder recipeAdvancement() { return new Builder(); }

        public Builder parent(AdvancementHolder parent) {
            this.parent = Optional.of(parent.id());
            return this;
        }

        public Builder display(ItemLike icon, Component title, Component description, @Nullable ResourceLocation background,
                               AdvancementType type, boolean showToast, boolean announceChat, boolean hidden) {
            return display(new DisplayInfo(new ItemStack(icon.asItem()), title, description, Optional.ofNullable(background),
                    type, showToast, announceChat, hidden));
        }

        public Builder display(DisplayInfo display) {
            this.display = Optional.of(display);
            return this;
        }

        public Builder addCriterion(String key, Criterion<?> criterion) {
            if (criteria.putIfAbsent(key, criterion) != null) throw new IllegalArgumentException("Duplicate criterion " + key);
            return this;
        }

        public AdvancementHolder build(ResourceLocation id) {
            return new AdvancementHolder(id, new Advancement(parent, display, new LinkedHashMap<>(criteria),
                    AdvancementRequirements.allOf(criteria.keySet()), sendsTelemetryEvent));
        }
    }
}
