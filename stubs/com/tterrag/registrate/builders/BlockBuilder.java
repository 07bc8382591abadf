// Stand-in for Registrate's BlockBuilder: builds a block from its properties and registers it (plus its BlockItem).
package com.tterrag.registrate.builders;

import com.tterrag.registrate.AbstractRegistrate;
import com.tterrag.registrate.providers.DataGenContext;
import com.tterrag.registrate.providers.RegistrateBlockstateProvider;
import com.tterrag.registrate.util.entry.BlockEntry;
import com.tterrag.registrate.util.entry.RegistryEntry;
import com.tterrag.registrate.util.nullness.NonNullBiConsumer;
import com.tterrag.registrate.util.nullness.NonNullFunction;
import com.tterrag.registrate.util.nullness.NonNullSupplier;
import com.tterrag.registrate.util.nullness.NonNullUnaryOperator;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

public class BlockBuilder<T extends Block, P> extends AbstractBuilder<Block, T, P, BlockBuilder<T, P>> {
    private final NonNullFunction<BlockBehaviour.Properties, T> factory;
    private NonNullSupplier<BlockBehaviour.Properties> initialProperties = BlockBehaviour.Properties::of;
    private NonNullFunction<BlockBehaviour.Properties, BlockBehaviour.Properties> properties = p -> p;
    private NonNullBiConsumer<DataGenContext<Block, T>, RegistrateBlockstateProvider> blockstate;
    private final List<TagKey<Block>> tags = new ArrayList<>();
    private boolean simpleItem;

    public BlockBuilder(AbstractRegistrate<?> owner, P parent, String name, NonNullFunction<BlockBehaviour.Properties, T> factory) {
        super(owner, parent, name, Registries.BLOCK, BuiltInRegistries.BLOCK);
        this.factory = factory;
    }

    public BlockBuilder<T, P> initialProperties(NonNullSupplier<? extends Block> block) {
        initialProperties = () -> BlockBehaviour.Properties.ofFullCopy(block.get());
        return this;
    }

    public BlockBuilder<T, P> properties(NonNullUnaryOperator<BlockBehaviour.Properties> func) {
        NonNullFunction<BlockBehaviour.Properties, BlockBehaviour.Properties> before = properties;
        properties = p -> func.apply(before.apply(p));
        return this;
    }

    /** Kept, and handed to the data run's blockstate provider on register(). */
    public BlockBuilder<T, P> blockstate(NonNullBiConsumer<DataGenContext<Block, T>, RegistrateBlockstateProvider> cons) {
        blockstate = cons;
        return this;
    }

    @SafeVarargs
    public final BlockBuilder<T, P> tag(TagKey<Block>... tags) {
        this.tags.addAll(List.of(tags));
        return this;
    }

    public BlockBuilder<T, P> lang(String name) {
        return lang("block", name);
    }

    public BlockBuilder<T, P> simpleItem() {
        simpleItem = true;
        return this;
    }

    @Override
    protected T createEntry() {
        return factory.apply(properties.apply(initialProperties.get()));
    }

    @Override
    protected RegistryEntry<Block, T> createEntryWrapper(ResourceKey<Block> key, T value) {
        return new BlockEntry<>(key, value);
    }

    @Override
    public BlockEntry<T> register() {
        BlockEntry<T> entry = (BlockEntry<T>) super.register();
        // With no blockstate() call nothing reaches the blockstate provider, whereas Registrate's
        // BlockBuilder by default generates a simple cube-all block model and state.
        if (blockstate != null) {
            getOwner().blockstate(prov -> blockstate.accept(new DataGenContext<>(entry, getName()), prov));
        }
        tags.forEach(tag -> getOwner().blockTag(tag, entry.getId()));
        getOwner().blockLoot(entry.getId());
        if (simpleItem) {
            new ItemBuilder<>(getOwner(), this, getName(), p -> new BlockItem(entry.get(), p))
                    .model((ctx, prov) -> prov.withExistingParent(ctx.getName(),
                            ResourceLocation.fromNamespaceAndPath(getOwner().getModid(), "block/" + ctx.getName())))
                    .register();
        }
        return entry;
    }
}
