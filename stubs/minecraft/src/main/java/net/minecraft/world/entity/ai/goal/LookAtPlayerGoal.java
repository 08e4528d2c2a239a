// Stand-in for Minecraft's net.minecraft.world.entity.ai.goal.LookAtPlayerGoal: now and then watches a nearby entity of a kind for a while.
package net.minecraft.world.entity.ai.goal;

import java.util.Comparator;
import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;

import org.jetbrains.annotations.Nullable;

/**
 * The chance is fixed at 0.02 here; Minecraft's class also has constructors taking a probability
 * and a horizontal-only flag.
 */
public class LookAtPlayerGoal extends Goal {
    /** Chance, each time the goal is asked, to start watching. */
    private static final float PROBABILITY = 0.02F;

    protected final Mob mob;
    protected final Class<? extends LivingEntity> lookAtType;
    protected final float lookDistance;
    @Nullable
    protected LivingEntity lookAt;
    private int lookTime;

    public LookAtPlayerGoal(Mob mob, Class<? extends LivingEntity> lookAtType, float lookDistance) {
        this.mob = mob;
        this.lookAtType = lookAtType;
        this.lookDistance = lookDistance;
        setFlags(EnumSet.of(Flag.LOOK));
    }

    /** Watches its target if it has one, else the nearest entity of the kind within range. */
    @Override
    public boolean canUse() {
        if (mob.getRandom().nextFloat() >= PROBABILITY) {
            return false;
        }
        if (mob.getTarget() != null) {
            lookAt = mob.getTarget();
        } else if (lookAtType == Player.class) {
            lookAt = mob.level().getNearestPlayer(mob, lookDistance);
        } else {
            double range = lookDistance;
            lookAt = mob.level().getEntitiesOfClass(lookAtType, mob.getBoundingBox().inflate(range, 3.0, range),
                            other -> other != mob && mob.distanceToSqr(other) <= range * range)
                    .stream().min(Comparator.comparingDouble(mob::distanceToSqr)).orElse(null);
        }
        return lookAt != null;
    }

    @Override
    public boolean canContinueToUse() {
        return lookAt != null && lookAt.isAlive() && lookTime > 0
                && mob.distanceToSqr(lookAt) <= (double) lookDistance * lookDistance;
    }

    @Override
    public void start() {
        lookTime = 40 + mob.getRandom().nextInt(40);
    }

    @Override
    public void stop() {
        lookAt = null;
    }

    @Override
    public void tick() {
        if (lookAt != null && lookAt.isAlive()) {
            // Minecraft looks at the target's eye height with the look control's default turn
            // speed and pitch limit.
            mob.getLookControl().setLookAt(lookAt, 10.0F, mob.getMaxHeadYRot());
            lookTime--;
        }
    }
}
