// Stand-in for Fabric API's net.fabricmc.fabric.api.event.EventFactory: makes events whose invoker loops over an array of listeners.
package net.fabricmc.fabric.api.event;

import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.function.Function;

public final class EventFactory {

    private EventFactory() {
    }

    /**
     * An event whose invoker is rebuilt by {@code invokerFactory} from the listener array each time
     * a listener registers.
     */
    public static <T> Event<T> createArrayBacked(Class<? super T> type, Function<T[], T> invokerFactory) {
        return new ArrayBackedEvent<>(type, invokerFactory);
    }

    private static final class ArrayBackedEvent<T> extends Event<T> {
        private final Function<T[], T> invokerFactory;
        private T[] listeners;

        @SuppressWarnings("unchecked")
        ArrayBackedEvent(Class<? super T> type, Function<T[], T> invokerFactory) {
            this.invokerFactory = invokerFactory;
            this.listeners = (T[]) Array.newInstance(type, 0);
            this.invoker = invokerFactory.apply(this.listeners);
        }

        @Override
        public synchronized void register(T listener) {
            if (listener == null) {
                throw new NullPointerException("Tried to register a null listener");
            }
            T[] grown = Arrays.copyOf(this.listeners, this.listeners.length + 1);
            grown[this.listeners.length] = listener;
            this.listeners = grown;
            this.invoker = this.invokerFactory.apply(grown);
        }
    }
}
