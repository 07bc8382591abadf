// Stand-in for Registrate's RegistrateItemModelProvider: item model data gen, writing item model JSON.
package com.tterrag.registrate.providers;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.file.Path;
import java.util.Map;

import net.minecraft.data.PackOutput;
import net.minecraft.resources.ResourceLocation;

public class RegistrateItemModelProvider {
    private final String modid;
    private final PackOutput.PathProvider modelPath;
    private final Map<Path, JsonElement> files;

    /** stand-in: the generated files go into {@code files}, by path. */
    public RegistrateItemModelProvider(String modid, PackOutput output, Map<Path, JsonElement> files) {
        this.modid = modid;
        this.modelPath = output.createPathProvider(PackOutput.Target.RESOURCE_PACK, "models");
        this.files = files;
    }

    /** An item model {@code item/<name>} that only names its parent model. */
    public void withExistingParent(String name, ResourceLocation parent) {
        JsonObject json = new JsonObject();
        json.addProperty("parent", parent.toString());
        files.put(modelPath.json(ResourceLocation.fromNamespaceAndPath(modid, "item/" + name)), json);
    }
}
