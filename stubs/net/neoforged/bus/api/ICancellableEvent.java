// Stand-in for NeoForge's event bus: an event that listeners may cancel.
package net.neoforged.bus.api;

public interface ICancellableEvent {
    default void setCanceled(boolean canceled) { ((Event) this).isCanceled = canceled; }

    default boolean isCanceled() { return ((Event) this).isCanceled; }
}
