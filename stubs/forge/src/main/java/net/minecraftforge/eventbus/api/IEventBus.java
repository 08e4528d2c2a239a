// Stand-in for Forge's net.minecraftforge.eventbus.api.IEventBus: listeners added by type, events posted to them.
package net.minecraftforge.eventbus.api;

import java.util.function.Consumer;

public interface IEventBus {
    /** Adds a listener for the event type its parameter names. */
    <T extends Event> void addListener(Consumer<T> listener);

    /**
     * Adds every {@link SubscribeEvent} method of the target: the static ones when it is a
     * {@code Class}, the instance ones when it is an object.
     */
    void register(Object target);

    /** Hands the event to every listener of its type and its supertypes; returns it. */
    <T extends Event> T post(T event);
}
