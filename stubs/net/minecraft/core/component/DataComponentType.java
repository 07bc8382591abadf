// Stand-in for Minecraft's DataComponentType: a typed item component key with its persistent codec.
package net.minecraft.core.component;

import com.mojang.serialization.Codec;

import net.minecraft.core.registries.BuiltInRegistries;

import org.jetbrains.annotations.Nullable;

public interface DataComponentType<T> {
    static <T> Builder<T> builder() { return new Builder<>(); }

    @Nullable Codec<T> codec();

    default Codec<T> codecOrThrow() {
        Codec<T> codec = codec();
        if (codec == null) throw new IllegalStateException(this + " is not a persistent component");
        return codec;
    }

    default boolean isTransient() { return codec() == null; }

    class Builder<T> {
        private @Nullable Codec<T> codec;

        public Builder<T> persistent(Codec<T> codec) {
            this.codec = codec;
            return this;
        }

        /**
         * Only the persistent codec is kept. Minecraft's builder also takes a network stream
         * codec, which this stub gives no way to set.
         */
        public DataComponentType<T> build() {
            Codec<T> built = codec;
            return new DataComponentType<>() {
                @Override
                public @Nullable Codec<T> codec() { return built; }

                @Override
                public String toString() { return String.valueOf(BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(this)); }
            };
        }
    }
}
