// Stand-in for Registrate's AbstractRegistrate: eager registration of blocks, items and block entities, plus lang entries.
package com.tterrag.registrate;

import com.tterrag.registrate.builders.BlockBuilder;
import com.tterrag.registrate.builders.BlockEntityBuilder;
import com.tterrag.registrate.builders.ItemBuilder;
import com.tterrag.registrate.util.nullness.NonNullFunction;

import com.google.gson.JsonObject;

import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CompletableFuture;

import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceKey;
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

    /** Registration is eager (on each builder's register()); the data run gets the lang provider. */
    public S registerEventListeners(IEventBus bus) {
        this.modEventBus = bus;
        bus.addListener(GatherDataEvent.class, event -> event.getGenerator().addProvider(event.includeClient(), new DataProvider() {
            @Override
            public CompletableFuture<?> run(CachedOutput output) {
                JsonObject json = new JsonObject();
                lang.forEach(json::addProperty);
                return DataProvider.saveStable(output, json, event.getGenerator().getPackOutput()
                        .getOutputFolder(PackOutput.Target.RESOURCE_PACK).resolve(modid + "/lang/en_us.json"));
            }

            @Override
            public String getName() {
                return "Lang (en_us)";
            }
        }));
        return self();
    }

    public S defaultCreativeTab(ResourceKey<CreativeModeTab> tab) {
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

    // stand-in: called by ItemBuilder after an item is registered (Registrate does this through its callbacks).
    public void onItemRegistered(Item item) {
    }
}
