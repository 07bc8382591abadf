// Stand-in for catnip's LangBuilder: builds a component from translation keys of one namespace.
package net.createmod.catnip.lang;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

public class LangBuilder {
    private final String namespace;
    private MutableComponent component;

    public LangBuilder(String namespace) {
        this.namespace = namespace;
    }

    /** Appends the translatable {@code <namespace>.<langKey>}; LangBuilder arguments become their components. */
    public LangBuilder translate(String langKey, Object... args) {
        Object[] resolved = args.clone();
        for (int k = 0; k < resolved.length; k++) {
            if (resolved[k] instanceof LangBuilder builder) {
                resolved[k] = builder.component();
            }
        }
        return add(Component.translatable(namespace + "." + langKey, resolved));
    }

    public LangBuilder add(MutableComponent other) {
        component = component == null ? other : component.append(other);
        return this;
    }

    public MutableComponent component() {
        // Nothing added gives an empty component here; catnip throws instead.
        return component == null ? Component.empty() : component;
    }
}
