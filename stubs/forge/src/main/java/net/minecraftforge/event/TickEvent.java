// Stand-in for Forge's net.minecraftforge.event.TickEvent: posted on the game bus at the start and end of a tick.
package net.minecraftforge.event;

import net.minecraftforge.eventbus.api.Event;

public abstract class TickEvent extends Event {
    /** Whether the tick is about to run or has just run. */
    public final Phase phase;

    protected TickEvent(Phase phase) {
        this.phase = phase;
    }

    public enum Phase {
        START,
        END
    }

    /** The client's tick: START before {@code Minecraft.tick()}'s work, END after it. */
    public static class ClientTickEvent extends TickEvent {
        public ClientTickEvent(Phase phase) {
            super(phase);
        }
    }
}
