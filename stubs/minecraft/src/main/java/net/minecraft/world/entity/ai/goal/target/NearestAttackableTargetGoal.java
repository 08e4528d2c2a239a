// Stand-in for Minecraft's net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal: now and then targets the nearest entity of a kind.
package net.minecraft.world.entity.ai.goal.target;

import java.util.Comparator;
import java.util.function.Predicate;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

import org.jetbrains.annotations.Nullable;

public class NearestAttackableTargetGoal<T extends LivingEntity> extends TargetGoal {
    protected final Class<T> targetType;
    /**
     * One chance in this many, each time the goal is asked, to look for a target; 0 looks every time.
     * The goal is asked every other tick, so this is half the interval given in ticks.
     */
    protected final int randomInterval;
    @Nullable
    private final Predicate<LivingEntity> targetConditions;
    @Nullable
    protected LivingEntity target;

    /** mustReach is accepted for fit; straight-line navigation treats every target as reachable. */
    public NearestAttackableTargetGoal(Mob mob, Class<T> targetType, int randomInterval, boolean mustSee,
                                       boolean mustReach, @Nullable Predicate<LivingEntity> targetConditions) {
        super(mob, mustSee);
        this.targetType = targetType;
        this.randomInterval = (randomInterval + 1) / 2;
        this.targetConditions = targetConditions;
    }

    @Override
    public boolean canUse() {
        if (randomInterval > 0 && mob.getRandom().nextInt(randomInterval) != 0) {
            return false;
        }
        double range = getFollowDistance();
        target = mob.level().getEntitiesOfClass(targetType, mob.getBoundingBox().inflate(range),
                        other -> mob.distanceToSqr(other) <= range * range && canAttack(other)
                                && (targetConditions == null || targetConditions.test(other)))
                .stream().min(Comparator.comparingDouble(mob::distanceToSqr)).orElse(null);
        return target != null;
    }

    @Override
    public void start() {
        super.start();
        mob.setTarget(target);
    }
}
