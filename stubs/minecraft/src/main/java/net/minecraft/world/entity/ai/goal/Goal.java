// Stand-in for Minecraft's net.minecraft.world.entity.ai.goal.Goal: one behaviour a mob may run, holding the controls named by its flags.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

public abstract class Goal {
    private final EnumSet<Flag> flags = EnumSet.noneOf(Flag.class);

    /** Whether the goal should start now. */
    public abstract boolean canUse();

    /** Whether a running goal should keep going; by default, as long as it could start. */
    public boolean canContinueToUse() {
        return canUse();
    }

    public void start() {
    }

    public void stop() {
    }

    /** Goals answering true are ticked every tick; others every other tick. */
    public boolean requiresUpdateEveryTick() {
        return false;
    }

    public void tick() {
    }

    public void setFlags(EnumSet<Flag> flags) {
        this.flags.clear();
        this.flags.addAll(flags);
    }

    public EnumSet<Flag> getFlags() {
        return flags;
    }

    /** The controls a goal can hold; at most one running goal holds each. */
    public enum Flag {
        MOVE,
        LOOK,
        JUMP,
        TARGET
    }
}
