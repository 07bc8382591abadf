// Stand-in for Registrate's AbstractBuilder: names an entry, creates it on register() and registers it at once.
package com.tterrag.registrate.builders;

import com.tterrag.registrate.AbstractRegistrate;
import com.tterrag.registrate.util.entry.RegistryEntry;
import com.tterrag.registrate.util.nullness.NonNullConsumer;
import com.tterrag.registrate.util.nullness.NonNullFunction;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractBuilder<R, T extends R, P, S extends AbstractBuilder<R, T, P, S>> {
    private final AbstractRegistrate<?> owner;
    private final P parent;
    private final String name;
    private final ResourceKey<? extends Registry<R>> registryType;
    private final @Nullable Registry<R> registry;
    private final List<NonNullConsumer<? super T>> onRegister = new ArrayList<>();
    private String langKind;
    private String langValue;

    protected AbstractBuilder(AbstractRegistrate<?> owner, P parent, String name,
                              ResourceKey<? extends Registry<R>> registryType, @Nullable Registry<R> registry) {
        this.owner = owner;
        this.parent = parent;
        this.name = name;
        this.registryType = registryType;
        this.registry = registry;
    }

    protected abstract T createEntry();

    protected abstract RegistryEntry<R, T> createEntryWrapper(ResourceKey<R> key, T value);

    @SuppressWarnings("unchecked")
    protected S self() {
        return (S) this;
    }

    public AbstractRegistrate<?> getOwner() {
        return owner;
    }

    public P getParent() {
        return parent;
    }

    public String getName() {
        return name;
    }

    public <S2> S2 transform(NonNullFunction<S, S2> func) {
        return func.apply(self());
    }

    public S onRegister(NonNullConsumer<? super T> callback) {
        onRegister.add(callback);
        return self();
    }

    /** Records the English name under {@code <kind>.<modid>.<name>} when the entry registers. */
    protected S lang(String kind, String value) {
        this.langKind = kind;
        this.langValue = value;
        return self();
    }

    public RegistryEntry<R, T> register() {
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath(owner.getModid(), name);
        T value = createEntry();
        // With no registry the value is never registered, only wrapped and handed to the
        // callbacks, whereas Registrate registers every entry through its registry event.
        if (registry != null) {
            Registry.register(registry, id, value);
        }
        // Lang is recorded only after a lang() call, whereas Registrate's block and item builders
        // otherwise default to an English name made from the registry name.
        if (langValue != null) {
            owner.addRawLang(langKind + "." + owner.getModid() + "." + name, langValue);
        }
        RegistryEntry<R, T> entry = createEntryWrapper(ResourceKey.create(registryType, id), value);
        onRegister.forEach(c -> c.accept(value));
        return entry;
    }
}
