// Stand-in for Minecraft's net.minecraft.world.ticks.LevelTickAccess: a level's queue of scheduled ticks.
package net.minecraft.world.ticks;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.core.BlockPos;

/** Scheduled ticks of one kind ({@code T}, e.g. blocks), each due at a game time. */
public class LevelTickAccess<T> {
    private final List<Scheduled<T>> pending = new ArrayList<>();

    public boolean hasScheduledTick(BlockPos pos, T type) {
        for (Scheduled<T> tick : this.pending) {
            if (tick.pos.equals(pos) && tick.type == type) {
                return true;
            }
        }
        return false;
    }

    /** Queues a tick unless the same one is already waiting. */
    public void schedule(BlockPos pos, T type, long dueTime) {
        if (!hasScheduledTick(pos, type)) {
            this.pending.add(new Scheduled<>(pos.immutable(), type, dueTime));
        }
    }

    /** Takes out every tick due at or before {@code time}, in the order they were queued. */
    public List<Scheduled<T>> takeDue(long time) {
        List<Scheduled<T>> due = new ArrayList<>();
        for (Iterator<Scheduled<T>> it = this.pending.iterator(); it.hasNext(); ) {
            Scheduled<T> tick = it.next();
            if (tick.dueTime <= time) {
                due.add(tick);
                it.remove();
            }
        }
        return due;
    }

    public record Scheduled<T>(BlockPos pos, T type, long dueTime) {
    }
}
