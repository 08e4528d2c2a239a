// Stand-in for Minecraft's net.minecraft.world.entity.ai.navigation.PathNavigation: straight-line travel to a point, fed to the move control each tick.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.PathType;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public abstract class PathNavigation {
    /** Ticks allowed without getting closer before the move is given up as stuck. */
    private static final int STUCK_TICKS = 60;

    protected final Mob mob;
    protected final Level level;
    protected double speedModifier;
    @Nullable
    private Vec3 target;
    private double bestDistance;
    private int ticksWithoutProgress;

    protected PathNavigation(Mob mob, Level level) {
        this.mob = mob;
        this.level = level;
    }

    /** Starts moving to the point; false if the point is somewhere this mob refuses to go. */
    public boolean moveTo(double x, double y, double z, double speed) {
        Vec3 goal = new Vec3(x, y, z);
        if (!canEnter(BlockPos.containing(x, y, z))) {
            return false;
        }
        this.target = goal;
        this.speedModifier = speed;
        this.bestDistance = Double.MAX_VALUE;
        this.ticksWithoutProgress = 0;
        return true;
    }

    /** Starts moving to where the entity is now. */
    public boolean moveTo(Entity entity, double speed) {
        return moveTo(entity.getX(), entity.getY(), entity.getZ(), speed);
    }

    public void stop() {
        this.target = null;
    }

    public boolean isDone() {
        return target == null;
    }

    public void setSpeedModifier(double speed) {
        this.speedModifier = speed;
    }

    public void setCanFloat(boolean canFloat) {
    }

    /** Steers one more tick toward the target, ending the move on arrival or when stuck. */
    public void tick() {
        Vec3 goal = target;
        if (goal == null) {
            return;
        }
        if (hasArrived(goal)) {
            stop();
            return;
        }
        double distance = mob.position().distanceTo(goal);
        if (distance < bestDistance - 0.1) {
            bestDistance = distance;
            ticksWithoutProgress = 0;
        } else if (++ticksWithoutProgress > STUCK_TICKS) {
            stop();
            return;
        }
        mob.getMoveControl().setWantedPosition(goal.x, goal.y, goal.z, speedModifier);
    }

    /** How close the mob's feet must come to the target, across. */
    protected double reach() {
        return Math.max(0.5, mob.getBbWidth() * 0.5 + 0.25);
    }

    protected abstract boolean hasArrived(Vec3 goal);

    /** A fluid spot counts as water; a mob with a negative water malus never heads into one. */
    private boolean canEnter(BlockPos pos) {
        if (!level.getFluidState(pos).isEmpty()) {
            return mob.getPathfindingMalus(PathType.WATER) >= 0.0F;
        }
        return true;
    }
}
