// Stand-in for Registrate's RegistrateBlockstateProvider: blockstate data gen, kept as names only (nothing is generated).
package com.tterrag.registrate.providers;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

public class RegistrateBlockstateProvider {
    private final ModelFiles models = new ModelFiles();

    public ModelFiles models() {
        return models;
    }

    public void horizontalBlock(Block block, ModelFile model) {
    }

    // stand-in: NeoForge's client model generator types (BlockModelProvider / ModelFile), reduced to what the mod calls.
    public static class ModelFiles {
        public ModelFile cubeAll(String name, ResourceLocation texture) {
            return new ModelFile(name);
        }
    }

    // stand-in: see ModelFiles.
    public record ModelFile(String name) {
    }
}
