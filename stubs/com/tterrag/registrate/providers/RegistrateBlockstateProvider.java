// Stand-in for Registrate's RegistrateBlockstateProvider: blockstate data gen, writing blockstate and block model JSON.
package com.tterrag.registrate.providers;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.file.Path;
import java.util.Map;

import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.data.PackOutput;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

public class RegistrateBlockstateProvider {
    private final String modid;
    private final PackOutput.PathProvider blockstatePath;
    private final Map<Path, JsonElement> files;
    private final ModelFiles models;

    /** stand-in: the generated files go into {@code files}, by path. */
    public RegistrateBlockstateProvider(String modid, PackOutput output, Map<Path, JsonElement> files) {
        this.modid = modid;
        this.blockstatePath = output.createPathProvider(PackOutput.Target.RESOURCE_PACK, "blockstates");
        this.files = files;
        this.models = new ModelFiles(output.createPathProvider(PackOutput.Target.RESOURCE_PACK, "models"));
    }

    public ModelFiles models() {
        return models;
    }

    /** One variant per horizontal facing, the model turned from north (y 0) clockwise. */
    public void horizontalBlock(Block block, ModelFile model) {
        JsonObject variants = new JsonObject();
        // Only the facing property goes into the variant keys, and the block's states are never
        // read, so a block without horizontal facing is not caught in this stub; NeoForge's
        // horizontalBlock builds a variant for each full state of the block, with every property
        // in the key.
        for (Direction facing : BlockStateProperties.HORIZONTAL_FACING.getPossibleValues()) {
            JsonObject variant = new JsonObject();
            variant.addProperty("model", model.location().toString());
            int y = ((int) facing.toYRot() + 180) % 360;
            if (y != 0) variant.addProperty("y", y);
            variants.add(BlockStateProperties.HORIZONTAL_FACING.getName() + "=" + facing.getSerializedName(), variant);
        }
        JsonObject json = new JsonObject();
        json.add("variants", variants);
        files.put(blockstatePath.json(BuiltInRegistries.BLOCK.getKey(block)), json);
    }

    // stand-in: NeoForge's client model generator types (BlockModelProvider / ModelFile), reduced to what the mod calls.
    public class ModelFiles {
        private final PackOutput.PathProvider modelPath;

        ModelFiles(PackOutput.PathProvider modelPath) {
            this.modelPath = modelPath;
        }

        public ModelFile cubeAll(String name, ResourceLocation texture) {
            ResourceLocation location = ResourceLocation.fromNamespaceAndPath(modid, "block/" + name);
            JsonObject textures = new JsonObject();
            textures.addProperty("all", texture.toString());
            JsonObject json = new JsonObject();
            json.addProperty("parent", "minecraft:block/cube_all");
            json.add("textures", textures);
            files.put(modelPath.json(location), json);
            return new ModelFile(location);
        }
    }

    // stand-in: see ModelFiles.
    public record ModelFile(ResourceLocation location) {
    }
}
