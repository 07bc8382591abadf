// Stand-in for NeoForge's RegisterPayloadHandlersEvent: the mod-bus event where payloads are registered.
package net.neoforged.neoforge.network.event;

import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public class RegisterPayloadHandlersEvent extends Event implements IModBusEvent {
    // stand-in: public no-arg constructor for the loader; registrations go to NetworkRegistry
    public RegisterPayloadHandlersEvent() {
    }

    public PayloadRegistrar registrar(String version) { return new PayloadRegistrar(version); }
}
