// Stand-in for Minecraft's net.minecraft.world.entity.ai.goal.GoalSelector: runs a mob's goals by priority, one goal per control flag.
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GoalSelector {
    private final Set<WrappedGoal> availableGoals = new LinkedHashSet<>();
    private final Map<Goal.Flag, WrappedGoal> lockedFlags = new EnumMap<>(Goal.Flag.class);

    /** A lower priority number wins; goals of equal priority never displace each other. */
    public void addGoal(int priority, Goal goal) {
        availableGoals.add(new WrappedGoal(priority, goal));
    }

    public Set<WrappedGoal> getAvailableGoals() {
        return availableGoals;
    }

    /**
     * The full evaluation: running goals that can't go on stop, then idle goals start, in priority
     * order, where every flag they need is free or held by a goal they outrank (that goal stops);
     * canUse is asked only then. Last, every running goal ticks.
     */
    public void tick() {
        for (WrappedGoal wrapped : availableGoals) {
            if (wrapped.isRunning() && !wrapped.getGoal().canContinueToUse()) {
                wrapped.stop();
            }
        }
        lockedFlags.values().removeIf(holder -> !holder.isRunning());

        List<WrappedGoal> byPriority = new ArrayList<>(availableGoals);
        byPriority.sort(Comparator.comparingInt(WrappedGoal::getPriority));
        for (WrappedGoal wrapped : byPriority) {
            if (wrapped.isRunning() || !canTakeFlags(wrapped) || !wrapped.getGoal().canUse()) {
                continue;
            }
            for (Goal.Flag flag : wrapped.getGoal().getFlags()) {
                WrappedGoal holder = lockedFlags.get(flag);
                if (holder != null) {
                    holder.stop();
                }
                lockedFlags.put(flag, wrapped);
            }
            wrapped.start();
        }
        lockedFlags.values().removeIf(holder -> !holder.isRunning());

        tickRunningGoals(false);
    }

    private boolean canTakeFlags(WrappedGoal wrapped) {
        for (Goal.Flag flag : wrapped.getGoal().getFlags()) {
            WrappedGoal holder = lockedFlags.get(flag);
            if (holder != null && holder.isRunning() && !holder.canBeReplacedBy(wrapped)) {
                return false;
            }
        }
        return true;
    }

    /** Ticks the running goals; with everyTickOnly, just those that ask to tick every tick. */
    public void tickRunningGoals(boolean everyTickOnly) {
        for (WrappedGoal wrapped : availableGoals) {
            if (wrapped.isRunning() && (!everyTickOnly || wrapped.getGoal().requiresUpdateEveryTick())) {
                wrapped.getGoal().tick();
            }
        }
    }
}
