// Stand-in for NeoForge's reload listener event, posted when data packs are (re)loaded.
package net.neoforged.neoforge.event;

import net.minecraft.core.RegistryAccess;
import net.neoforged.bus.api.Event;

public class AddReloadListenerEvent extends Event {
    private final RegistryAccess registryAccess;

    /** stand-in: the real one also carries the server's ReloadableServerResources (no listeners are added by the mod). */
    public AddReloadListenerEvent(RegistryAccess registryAccess) { this.registryAccess = registryAccess; }

    public RegistryAccess getRegistryAccess() { return registryAccess; }
}
