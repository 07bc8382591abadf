// Stand-in for NeoForge's event bus: the bus interface.
package net.neoforged.bus.api;

import java.util.function.Consumer;

public interface IEventBus {
    void register(Object target);

    void unregister(Object object);

    <T extends Event> void addListener(EventPriority priority, boolean receiveCanceled, Class<T> eventType, Consumer<T> consumer);

    /** Without a class: the event type is found from the listener's own cast (see EventBus). */
    <T extends Event> void addListener(EventPriority priority, boolean receiveCanceled, Consumer<T> consumer);

    default <T extends Event> void addListener(Consumer<T> consumer) { addListener(EventPriority.NORMAL, false, consumer); }

    default <T extends Event> void addListener(Class<T> eventType, Consumer<T> consumer) { addListener(EventPriority.NORMAL, false, eventType, consumer); }

    default <T extends Event> void addListener(EventPriority priority, Consumer<T> consumer) { addListener(priority, false, consumer); }

    default <T extends Event> void addListener(EventPriority priority, Class<T> eventType, Consumer<T> consumer) { addListener(priority, false, eventType, consumer); }

    default <T extends Event> void addListener(boolean receiveCanceled, Consumer<T> consumer) { addListener(EventPriority.NORMAL, receiveCanceled, consumer); }

    default <T extends Event> void addListener(boolean receiveCanceled, Class<T> eventType, Consumer<T> consumer) { addListener(EventPriority.NORMAL, receiveCanceled, eventType, consumer); }

    <T extends Event> T post(T event);
}
