// Stand-in for NeoForge's event bus: the bus itself (listeners by priority, dispatch by event type).
package net.neoforged.bus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.ICancellableEvent;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;

public class EventBus implements IEventBus {
    private record Listener(EventPriority priority, boolean receiveCanceled, Class<?> type, Consumer<Event> call, Object owner) {}

    private static final Pattern CAST = Pattern.compile("cannot be cast to (?:class )?([\\w.$]+)");
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    @Override
    public void register(Object target) {
        boolean isClass = target instanceof Class<?>;
        Class<?> cls = isClass ? (Class<?>) target : target.getClass();
        for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                SubscribeEvent sub = m.getAnnotation(SubscribeEvent.class);
                if (sub == null) continue;
                if (Modifier.isStatic(m.getModifiers()) != isClass)
                    throw new IllegalArgumentException("@SubscribeEvent method " + m + (isClass
                            ? " must be static: register() was called with a class" : " must not be static: register() was called with an instance"));
                addMethod(m, isClass ? null : target, sub.priority(), sub.receiveCanceled(), target);
            }
            if (isClass) break;
        }
    }

    /** stand-in: subscribes one @SubscribeEvent method (null instance for a static one); the mod loader routes methods one by one. */
    public void addMethod(Method m, Object instance, EventPriority priority, boolean receiveCanceled, Object owner) {
        Class<?>[] params = m.getParameterTypes();
        if (params.length != 1 || !Event.class.isAssignableFrom(params[0]))
            throw new IllegalArgumentException("@SubscribeEvent method " + m + " must take exactly one Event argument");
        m.setAccessible(true);
        add(new Listener(priority, receiveCanceled, params[0], event -> {
            try {
                m.invoke(instance, event);
            } catch (InvocationTargetException e) {
                throw EventBus.<RuntimeException>sneaky(e.getCause());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }, owner));
    }

    @Override
    public void unregister(Object object) {
        listeners.removeIf(l -> l.owner == object);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(EventPriority priority, boolean receiveCanceled, Class<T> eventType, Consumer<T> consumer) {
        add(new Listener(priority, receiveCanceled, eventType, (Consumer<Event>) consumer, consumer));
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(EventPriority priority, boolean receiveCanceled, Consumer<T> consumer) {
        // NeoForge reads the event type from the consumer's generic signature without calling it;
        // this stub instead runs the consumer once on a Probe event, so a consumer of plain Event
        // runs its body on that probe, and when no type is found it falls back to Event and every
        // posted event reaches the consumer.
        addListener(priority, receiveCanceled, (Class<T>) typeOf(consumer), consumer);
    }

    /** A lambda or method reference compiled as Consumer<X> casts its argument to X: feed it a probe and read X from the cast failure. */
    @SuppressWarnings("unchecked")
    private static Class<?> typeOf(Consumer<?> consumer) {
        try {
            ((Consumer<Object>) consumer).accept(new Probe());
        } catch (ClassCastException e) {
            Matcher m = CAST.matcher(String.valueOf(e.getMessage()));
            if (m.find()) {
                try {
                    Class<?> type = Class.forName(m.group(1), false, consumer.getClass().getClassLoader());
                    if (Event.class.isAssignableFrom(type)) return type;
                } catch (ClassNotFoundException ignored) {
                }
            }
        } catch (RuntimeException ignored) {
        }
        return Event.class;
    }

    private static final class Probe extends Event {}

    private void add(Listener listener) {
        int i = listeners.size();
        while (i > 0 && listeners.get(i - 1).priority.ordinal() > listener.priority.ordinal()) i--;
        listeners.add(i, listener);
    }

    @Override
    public <T extends Event> T post(T event) {
        for (Listener l : listeners) {
            if (!l.type.isInstance(event)) continue;
            if (!l.receiveCanceled && event instanceof ICancellableEvent c && c.isCanceled()) continue;
            l.call.accept(event);
        }
        return event;
    }

    /** stand-in: whether any listener would receive an event of this type (the loader posts some events only if listened). */
    public boolean hasListener(Class<? extends Event> type) {
        return listeners.stream().anyMatch(l -> l.type.isAssignableFrom(type));
    }

    @SuppressWarnings("unchecked")
    private static <E extends Throwable> E sneaky(Throwable t) throws E {
        throw (E) t;
    }
}
