// Stand-in for Minecraft's net.minecraft.world.entity.ai.goal.AvoidEntityGoal: flees from the nearest entity of a kind that comes too close.
package net.minecraft.world.entity.ai.goal;

import java.util.Comparator;
import java.util.EnumSet;
import java.util.function.Predicate;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public class AvoidEntityGoal<T extends LivingEntity> extends Goal {
    /** Within this distance of the threat the mob runs at sprint speed. */
    private static final double SPRINT_DISTANCE = 7.0;

    protected final PathfinderMob mob;
    protected final Class<T> avoidClass;
    protected final float maxDist;
    private final double walkSpeedModifier;
    private final double sprintSpeedModifier;
    private final Predicate<LivingEntity> predicateOnAvoidEntity;
    @Nullable
    protected T toAvoid;
    private Vec3 fleeTo = Vec3.ZERO;

    public AvoidEntityGoal(PathfinderMob mob, Class<T> avoidClass, float maxDist, double walkSpeedModifier,
                           double sprintSpeedModifier) {
        this(mob, avoidClass, maxDist, walkSpeedModifier, sprintSpeedModifier, entity -> true);
    }

    public AvoidEntityGoal(PathfinderMob mob, Class<T> avoidClass, float maxDist, double walkSpeedModifier,
                           double sprintSpeedModifier, Predicate<LivingEntity> predicateOnAvoidEntity) {
        this.mob = mob;
        this.avoidClass = avoidClass;
        this.maxDist = maxDist;
        this.walkSpeedModifier = walkSpeedModifier;
        this.sprintSpeedModifier = sprintSpeedModifier;
        this.predicateOnAvoidEntity = predicateOnAvoidEntity;
        setFlags(EnumSet.of(Flag.MOVE));
    }

    /** A living threat within range (never a spectator or creative player) and a spot further from it. */
    @Override
    public boolean canUse() {
        double range = maxDist;
        toAvoid = mob.level().getEntitiesOfClass(avoidClass, mob.getBoundingBox().inflate(range, 3.0, range),
                        other -> other != mob && other.isAlive() && !exempt(other)
                                && mob.distanceToSqr(other) <= range * range
                                && predicateOnAvoidEntity.test(other))
                .stream().min(Comparator.comparingDouble(mob::distanceToSqr)).orElse(null);
        if (toAvoid == null) {
            return false;
        }
        // Minecraft also requires that a path to the flee spot can be built before the goal
        // starts, and then follows that path; this stub only picks the spot and navigates to its
        // coordinates in start.
        Vec3 pos = RandomStrollGoal.landPosAway(mob, 16, 7, toAvoid.position());
        if (pos == null) {
            return false;
        }
        fleeTo = pos;
        return true;
    }

    private static boolean exempt(LivingEntity entity) {
        return entity instanceof Player player && (player.isSpectator() || player.getAbilities().instabuild);
    }

    @Override
    public boolean canContinueToUse() {
        return !mob.getNavigation().isDone();
    }

    @Override
    public void start() {
        mob.getNavigation().moveTo(fleeTo.x, fleeTo.y, fleeTo.z, walkSpeedModifier);
    }

    @Override
    public void stop() {
        toAvoid = null;
    }

    /** Sprints while the threat is close, walks once there is some room. */
    @Override
    public void tick() {
        if (toAvoid == null) {
            return;
        }
        boolean close = mob.distanceToSqr(toAvoid) < SPRINT_DISTANCE * SPRINT_DISTANCE;
        mob.getNavigation().setSpeedModifier(close ? sprintSpeedModifier : walkSpeedModifier);
    }
}
