package com.vallaren.ulicraftmod.ponders;

import net.createmod.ponder.api.registration.PonderPlugin;
import net.createmod.ponder.api.registration.PonderSceneRegistrationHelper;
import net.createmod.ponder.api.registration.PonderTagRegistrationHelper;
import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.NotNull;

/**
 * Registers the mod's Ponder plugin; it has no scenes or tags yet.
 */
public class ModPonderPlugin implements PonderPlugin {

    @Override
    public @NotNull String getModId() {
        // The mod id Ponder files this plugin under. It matches the id the game tests are held
        // under.
        return "ulicraftmod";
    }

    @Override
    public void registerScenes(PonderSceneRegistrationHelper<ResourceLocation> helper) {
        // no scenes yet
    }

    /**
     * No tags are registered.
     */
    @Override
    public void registerTags(PonderTagRegistrationHelper<ResourceLocation> helper) {
    }
}
