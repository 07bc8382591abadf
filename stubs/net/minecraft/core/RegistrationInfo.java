// Stand-in for Minecraft's RegistrationInfo: where a registry entry came from (kept only).
package net.minecraft.core;

import com.mojang.serialization.Lifecycle;

import java.util.Optional;

public record RegistrationInfo(Optional<?> knownPackInfo, Lifecycle lifecycle) {
    public static final RegistrationInfo BUILT_IN = new RegistrationInfo(Optional.empty(), Lifecycle.stable());
}
