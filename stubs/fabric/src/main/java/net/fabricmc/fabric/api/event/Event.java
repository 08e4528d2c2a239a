// Stand-in for Fabric API's net.fabricmc.fabric.api.event.Event: listeners of one callback type, called together through the invoker.
package net.fabricmc.fabric.api.event;

public abstract class Event<T> {
    /** Calls every registered listener in registration order; the game holds on to this. */
    protected volatile T invoker;

    /** The callback that runs all listeners registered so far (and any registered later). */
    public final T invoker() {
        return this.invoker;
    }

    public abstract void register(T listener);
}
