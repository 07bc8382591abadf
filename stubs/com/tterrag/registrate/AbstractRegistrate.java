// Stand-in for Registrate's AbstractRegistrate: eager registration of blocks, items and block entities, plus their generated data.
package com.tterrag.registrate;

import com.tterrag.registrate.builders.BlockBuilder;
import com.tterrag.registrate.builders.BlockEntityBuilder;
import com.tterrag.registrate.builders.ItemBuilder;
import com.tterrag.registrate.providers.RegistrateBlockstateProvider;
import com.tterrag.registrate.providers.RegistrateItemModelProvider;
import com.tterrag.registrate.util.nullness.NonNullConsumer;
import com.tterrag.registrate.util.nullness.NonNullFunction;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataGenerator;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.data.event.GatherDataEvent;

public abstract class AbstractRegistrate<S extends AbstractRegistrate<S>> {
    private final String modid;
    private final Map<String, String> lang = new TreeMap<>();
    private final List<NonNullConsumer<RegistrateBlockstateProvider>> blockstates = new ArrayList<>();
    private final List<NonNullConsumer<RegistrateItemModelProvider>> itemModels = new ArrayList<>();
    private final Map<ResourceLocation, Set<ResourceLocation>> blockTags = new TreeMap<>();
    private final Set<ResourceLocation> blockLoot = new TreeSet<>();
    private ResourceKey<CreativeModeTab> defaultCreativeTab;
    private IEventBus modEventBus;

    protected AbstractRegistrate(String modid) {
        this.modid = modid;
    }

    @SuppressWarnings("unchecked")
    protected S self() {
        return (S) this;
    }

    public String getModid() {
        return modid;
    }

    /** Registration is eager (on each builder's register()); the data run gets what the builders handed over. */
    public S registerEventListeners(IEventBus bus) {
        this.modEventBus = bus;
        bus.addListener(GatherDataEvent.class, event -> {
            DataGenerator generator = event.getGenerator();
            PackOutput output = generator.getPackOutput();
            generator.addProvider(event.includeClient(), provider("Blockstates", files -> {
                RegistrateBlockstateProvider prov = new RegistrateBlockstateProvider(modid, output, files);
                blockstates.forEach(c -> c.accept(prov));
            }));
            generator.addProvider(event.includeClient(), provider("Item models", files -> {
                RegistrateItemModelProvider prov = new RegistrateItemModelProvider(modid, output, files);
                itemModels.forEach(c -> c.accept(prov));
            }));
            generator.addProvider(event.includeClient(), provider("Lang (en_us)", files -> {
                JsonObject json = new JsonObject();
                lang.forEach(json::addProperty);
                files.put(output.getOutputFolder(PackOutput.Target.RESOURCE_PACK).resolve(modid + "/lang/en_us.json"), json);
            }));
            generator.addProvider(event.includeServer(), provider("Tags for minecraft:block", files -> blockTags.forEach((tag, ids) -> {
                JsonArray values = new JsonArray();
                ids.forEach(id -> values.add(id.toString()));
                JsonObject json = new JsonObject();
                json.add("values", values);
                files.put(output.createPathProvider(PackOutput.Target.DATA_PACK, "tags/block").json(tag), json);
            })));
            generator.addProvider(event.includeServer(), provider("Loot tables", files -> blockLoot.forEach(id -> files.put(
                    output.createPathProvider(PackOutput.Target.DATA_PACK, "loot_table").json(blockLootId(id)), dropSelf(id)))));
        });
        return self();
    }

    /** A provider writing the files {@code generate} fills in, each JSON pretty and key-sorted. */
    private static DataProvider provider(String name, Consumer<Map<Path, JsonElement>> generate) {
        return new DataProvider() {
            @Override
            public CompletableFuture<?> run(CachedOutput output) {
                Map<Path, JsonElement> files = new TreeMap<>();
                generate.accept(files);
                files.forEach((path, json) -> DataProvider.saveStable(output, json, path));
                return CompletableFuture.completedFuture(null);
            }

            @Override
            public String getName() {
                return name;
            }
        };
    }

    private static ResourceLocation blockLootId(ResourceLocation block) {
        return ResourceLocation.fromNamespaceAndPath(block.getNamespace(), "blocks/" + block.getPath());
    }

    /** Registrate's default block loot: one roll of the block itself, if it survives the explosion. */
    private static JsonObject dropSelf(ResourceLocation block) {
        JsonObject condition = new JsonObject();
        condition.addProperty("condition", "minecraft:survives_explosion");
        JsonArray conditions = new JsonArray();
        conditions.add(condition);
        JsonObject entry = new JsonObject();
        entry.addProperty("type", "minecraft:item");
        entry.addProperty("name", block.toString());
        JsonArray entries = new JsonArray();
        entries.add(entry);
        JsonObject pool = new JsonObject();
        pool.addProperty("bonus_rolls", 0.0);
        pool.add("conditions", conditions);
        pool.add("entries", entries);
        pool.addProperty("rolls", 1.0);
        JsonArray pools = new JsonArray();
        pools.add(pool);
        JsonObject json = new JsonObject();
        json.addProperty("type", "minecraft:block");
        json.add("pools", pools);
        json.addProperty("random_sequence", blockLootId(block).toString());
        return json;
    }

    public S defaultCreativeTab(ResourceKey<CreativeModeTab> tab) {
        // Only stored here and never read, whereas Registrate also adds each item built afterwards
        // to this tab.
        this.defaultCreativeTab = tab;
        return self();
    }

    public <T extends Block> BlockBuilder<T, S> block(String name, NonNullFunction<BlockBehaviour.Properties, T> factory) {
        return new BlockBuilder<>(this, self(), name, factory);
    }

    public <T extends Item> ItemBuilder<T, S> item(String name, NonNullFunction<Item.Properties, T> factory) {
        return new ItemBuilder<>(this, self(), name, factory);
    }

    public <T extends BlockEntity> BlockEntityBuilder<T, S> blockEntity(String name, BlockEntityBuilder.BlockEntityFactory<T> factory) {
        return new BlockEntityBuilder<>(this, self(), name, factory);
    }

    public MutableComponent addRawLang(String key, String value) {
        lang.put(key, value);
        return Component.translatable(key);
    }

    // stand-in: Registrate's setDataGenerator and its tag / loot providers, one call per kind of data the builders hand over.
    public void blockstate(NonNullConsumer<RegistrateBlockstateProvider> cons) {
        blockstates.add(cons);
    }

    public void itemModel(NonNullConsumer<RegistrateItemModelProvider> cons) {
        itemModels.add(cons);
    }

    public void blockTag(TagKey<Block> tag, ResourceLocation block) {
        blockTags.computeIfAbsent(tag.location(), t -> new TreeSet<>()).add(block);
    }

    public void blockLoot(ResourceLocation block) {
        blockLoot.add(block);
    }

    // stand-in: called by ItemBuilder after an item is registered (Registrate does this through its callbacks).
    public void onItemRegistered(Item item) {
    }
}
