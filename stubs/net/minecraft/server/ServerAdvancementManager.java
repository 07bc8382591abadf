// Stand-in for Minecraft's advancement manager: the advancements loaded from data/*/advancement/**.json.
package net.minecraft.server;

import com.google.gson.JsonElement;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.JsonOps;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.core.HolderLookup;
import net.minecraft.resources.ResourceLocation;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServerAdvancementManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(ServerAdvancementManager.class);
    private final HolderLookup.Provider registries;
    private Map<ResourceLocation, AdvancementHolder> advancements = Map.of();

    public ServerAdvancementManager(HolderLookup.Provider registries) { this.registries = registries; }

    /** stand-in for the reload listener's apply: decodes every advancement JSON by id, logging and skipping bad ones. */
    public void apply(Map<ResourceLocation, JsonElement> jsons) {
        Map<ResourceLocation, AdvancementHolder> loaded = new LinkedHashMap<>();
        jsons.forEach((id, json) -> {
            // Parses with plain JsonOps rather than the registry-aware ops Minecraft uses, and
            // builds no advancement tree.
            DataResult<Advancement> result = Advancement.CODEC.parse(JsonOps.INSTANCE, json);
            result.result().ifPresentOrElse(advancement -> loaded.put(id, new AdvancementHolder(id, advancement)),
                    () -> LOGGER.error("Parsing error loading advancement {}: {}", id, result.error().map(e -> e.message()).orElse("?")));
        });
        advancements = loaded;
        LOGGER.info("Loaded {} advancements", loaded.size());
    }

    @Nullable
    public AdvancementHolder get(ResourceLocation id) { return advancements.get(id); }
}
