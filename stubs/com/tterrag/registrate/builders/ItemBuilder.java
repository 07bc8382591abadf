// Stand-in for Registrate's ItemBuilder: builds an item from its properties and registers it.
package com.tterrag.registrate.builders;

import com.tterrag.registrate.AbstractRegistrate;
import com.tterrag.registrate.providers.DataGenContext;
import com.tterrag.registrate.providers.RegistrateItemModelProvider;
import com.tterrag.registrate.util.entry.ItemEntry;
import com.tterrag.registrate.util.entry.RegistryEntry;
import com.tterrag.registrate.util.nullness.NonNullBiConsumer;
import com.tterrag.registrate.util.nullness.NonNullFunction;
import com.tterrag.registrate.util.nullness.NonNullUnaryOperator;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item;

public class ItemBuilder<T extends Item, P> extends AbstractBuilder<Item, T, P, ItemBuilder<T, P>> {
    private final NonNullFunction<Item.Properties, T> factory;
    private NonNullFunction<Item.Properties, Item.Properties> properties = p -> p;
    private NonNullBiConsumer<DataGenContext<Item, T>, RegistrateItemModelProvider> model;

    public ItemBuilder(AbstractRegistrate<?> owner, P parent, String name, NonNullFunction<Item.Properties, T> factory) {
        super(owner, parent, name, Registries.ITEM, BuiltInRegistries.ITEM);
        this.factory = factory;
    }

    public ItemBuilder<T, P> properties(NonNullUnaryOperator<Item.Properties> func) {
        NonNullFunction<Item.Properties, Item.Properties> before = properties;
        properties = p -> func.apply(before.apply(p));
        return this;
    }

    /** Kept, and handed to the data run's item model provider on register(). */
    public ItemBuilder<T, P> model(NonNullBiConsumer<DataGenContext<Item, T>, RegistrateItemModelProvider> cons) {
        model = cons;
        return this;
    }

    public ItemBuilder<T, P> lang(String name) {
        return lang("item", name);
    }

    @Override
    protected T createEntry() {
        return factory.apply(properties.apply(new Item.Properties()));
    }

    @Override
    protected RegistryEntry<Item, T> createEntryWrapper(ResourceKey<Item> key, T value) {
        return new ItemEntry<>(key, value);
    }

    @Override
    public ItemEntry<T> register() {
        ItemEntry<T> entry = (ItemEntry<T>) super.register();
        // Here an item gets a model only when model() was called; Registrate's builder gives each
        // item a default generated model.
        if (model != null) {
            getOwner().itemModel(prov -> model.accept(new DataGenContext<>(entry, getName()), prov));
        }
        getOwner().onItemRegistered(entry.get());
        return entry;
    }
}
