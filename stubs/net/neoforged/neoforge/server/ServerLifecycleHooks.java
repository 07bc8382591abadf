// Stand-in for NeoForge's server lifecycle hooks: the running server.
package net.neoforged.neoforge.server;

import net.minecraft.server.MinecraftServer;
import org.jetbrains.annotations.Nullable;

public class ServerLifecycleHooks {
    private static MinecraftServer currentServer;

    /** stand-in: set by the loader when the server starts, cleared when it stops. */
    public static void setCurrentServer(@Nullable MinecraftServer server) { currentServer = server; }
}
