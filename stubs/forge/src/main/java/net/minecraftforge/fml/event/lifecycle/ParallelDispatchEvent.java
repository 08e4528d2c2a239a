// Stand-in for Forge's net.minecraftforge.fml.event.lifecycle.ParallelDispatchEvent: a setup event whose listeners may run off the main thread.
package net.minecraftforge.fml.event.lifecycle;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

import net.minecraftforge.eventbus.api.Event;

public abstract class ParallelDispatchEvent extends Event {
    private final Executor mainThread;

    /** {@code mainThread} runs work on the main thread once every listener has had the event. */
    protected ParallelDispatchEvent(Executor mainThread) {
        this.mainThread = mainThread;
    }

    /** Runs the work on the main thread after this event; the future completes when it has run. */
    public CompletableFuture<Void> enqueueWork(Runnable work) {
        return CompletableFuture.runAsync(work, this.mainThread);
    }
}
