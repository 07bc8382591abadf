// Stand-in for Registrate's BlockEntityBuilder: registers a block entity type for its valid blocks and records its renderer.
package com.tterrag.registrate.builders;

import com.tterrag.registrate.AbstractRegistrate;
import com.tterrag.registrate.util.entry.BlockEntityEntry;
import com.tterrag.registrate.util.entry.RegistryEntry;
import com.tterrag.registrate.util.nullness.NonNullFunction;
import com.tterrag.registrate.util.nullness.NonNullSupplier;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class BlockEntityBuilder<T extends BlockEntity, P>
        extends AbstractBuilder<BlockEntityType<?>, BlockEntityType<T>, P, BlockEntityBuilder<T, P>> {

    @FunctionalInterface
    public interface BlockEntityFactory<T extends BlockEntity> {
        T create(BlockEntityType<T> type, BlockPos pos, BlockState state);
    }

    private final BlockEntityFactory<T> factory;
    private final List<NonNullSupplier<? extends Block>> validBlocks = new ArrayList<>();
    private NonNullSupplier<NonNullFunction<BlockEntityRendererProvider.Context, BlockEntityRenderer<? super T>>> renderer;

    public BlockEntityBuilder(AbstractRegistrate<?> owner, P parent, String name, BlockEntityFactory<T> factory) {
        super(owner, parent, name, Registries.BLOCK_ENTITY_TYPE, BuiltInRegistries.BLOCK_ENTITY_TYPE);
        this.factory = factory;
    }

    @SafeVarargs
    public final BlockEntityBuilder<T, P> validBlocks(NonNullSupplier<? extends Block>... blocks) {
        validBlocks.addAll(List.of(blocks));
        return this;
    }

    public BlockEntityBuilder<T, P> renderer(
            NonNullSupplier<NonNullFunction<BlockEntityRendererProvider.Context, BlockEntityRenderer<? super T>>> renderer) {
        this.renderer = renderer;
        return this;
    }

    @Override
    protected BlockEntityType<T> createEntry() {
        List<BlockEntityType<T>> self = new ArrayList<>(1);
        Block[] blocks = validBlocks.stream().map(Supplier::get).toArray(Block[]::new);
        BlockEntityType<T> type = BlockEntityType.Builder.<T>of((pos, state) -> factory.create(self.getFirst(), pos, state), blocks)
                .build(null);
        self.add(type);
        return type;
    }

    @Override
    protected RegistryEntry<BlockEntityType<?>, BlockEntityType<T>> createEntryWrapper(ResourceKey<BlockEntityType<?>> key,
                                                                                    BlockEntityType<T> value) {
        return new BlockEntityEntry<>(key, value);
    }

    @Override
    @SuppressWarnings("unchecked")
    public BlockEntityEntry<T> register() {
        BlockEntityEntry<T> entry = (BlockEntityEntry<T>) super.register();
        if (renderer != null) {
            // The renderer is registered with BlockEntityRenderers as soon as register() runs in
            // this stub, unlike Registrate, which registers it later from the client's renderer
            // registration event.
            BlockEntityRenderers.register(entry.get(), ctx -> (BlockEntityRenderer<T>) renderer.get().apply(ctx));
        }
        return entry;
    }
}
