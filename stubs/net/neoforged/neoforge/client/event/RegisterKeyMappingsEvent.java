// Stand-in for NeoForge's RegisterKeyMappingsEvent: the mod-bus event where key mappings are registered.
package net.neoforged.neoforge.client.event;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.KeyMapping;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterKeyMappingsEvent extends Event implements IModBusEvent {
    private final List<KeyMapping> registered = new ArrayList<>();

    // stand-in: public no-arg constructor (NeoForge's takes the Options)
    public RegisterKeyMappingsEvent() {
    }

    public void register(KeyMapping key) { registered.add(key); }
}
