// Stand-in for NeoForge's event bus: the base class of every event.
package net.neoforged.bus.api;

public abstract class Event {
    boolean isCanceled;

    protected Event() {}
}
