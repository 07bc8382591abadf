/*
 * Builds one config spec per side, registers each with the mod container, and forwards NeoForge's
 * load and reload events to the config object whose spec matches. register(context, container)
 * must run before any config event, since it fills CONFIGS and the handlers look for their target
 * only there. serverConfig holds the server instance from registration onward, while server is
 * copied from it only when that spec's Loading event arrives.
 */
package com.vallaren.ulicraftmod.infrastructure.config;

import java.util.EnumMap;
import java.util.Map;
import java.util.function.Supplier;

import net.createmod.catnip.config.ConfigBase;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModLoadingContext;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.neoforge.common.ModConfigSpec;

import org.jetbrains.annotations.Nullable;

/**
 * The mod's configs: {@link ModConfigClient} and {@link ModConfigServer}, each built into its own spec.
 * {@link #server()} is null until the server config has loaded.
 */
@EventBusSubscriber(modid = "ulicraftmod", bus = EventBusSubscriber.Bus.MOD)
public class MConfigs {
    /**
     * An EnumMap keyed by side, so a second config for one side would replace the first.
     */
    private static final Map<ModConfig.Type, ConfigBase> CONFIGS = new EnumMap<>(ModConfig.Type.class);

    private static ModConfigServer serverConfig;
    @Nullable
    private static ModConfigServer server;

    @Nullable
    public static ModConfigServer server() {
        return server;
    }

    private static <T extends ConfigBase> T register(Supplier<T> factory, ModConfig.Type side) {
        ModConfigSpec.Builder builder = new ModConfigSpec.Builder();
        T config = factory.get();
        config.registerAll(builder);
        // The spec is built only after registerAll has added every entry, and the handlers later
        // match events against this exact spec object.
        config.specification = builder.build();
        CONFIGS.put(side, config);
        return config;
    }

    public static void register(ModLoadingContext context, ModContainer container) {
        register(ModConfigClient::new, ModConfig.Type.CLIENT);
        serverConfig = register(ModConfigServer::new, ModConfig.Type.SERVER);

        for (Map.Entry<ModConfig.Type, ConfigBase> pair : CONFIGS.entrySet())
            container.registerConfig(pair.getKey(), pair.getValue().specification);
    }

    @SubscribeEvent
    public static void onLoad(ModConfigEvent.Loading event) {
        for (ConfigBase config : CONFIGS.values()) {
            // This is an identity check, since the event carries the spec object that register
            // built.
            if (config.specification == event.getConfig().getSpec()) {
                config.onLoad();
                if (config == serverConfig) server = serverConfig;
            }
        }
    }

    @SubscribeEvent
    public static void onReload(ModConfigEvent.Reloading event) {
        // Reloads leave server as it is, so it keeps the value set by the first Loading event.
        for (ConfigBase config : CONFIGS.values())
            if (config.specification == event.getConfig().getSpec())
                config.onReload();
    }
}
