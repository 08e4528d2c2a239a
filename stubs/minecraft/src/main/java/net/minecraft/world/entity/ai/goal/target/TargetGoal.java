// Stand-in for Minecraft's net.minecraft.world.entity.ai.goal.target.TargetGoal: picks the mob's attack target and drops it when it is lost.
package net.minecraft.world.entity.ai.goal.target;

import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.player.Player;

import org.jetbrains.annotations.Nullable;

public abstract class TargetGoal extends Goal {
    /** Checks in a row a target may stay out of sight before it is dropped. */
    private static final int UNSEEN_MEMORY = 60;

    protected final Mob mob;
    protected final boolean mustSee;
    private int unseenChecks;

    protected TargetGoal(Mob mob, boolean mustSee) {
        this.mob = mob;
        this.mustSee = mustSee;
        setFlags(EnumSet.of(Flag.TARGET));
    }

    /** Keeps the target while it lives, stays attackable, within follow range and not long out of sight. */
    @Override
    public boolean canContinueToUse() {
        LivingEntity target = mob.getTarget();
        if (target == null || !isAttackable(target)) {
            return false;
        }
        double range = getFollowDistance();
        if (mob.distanceToSqr(target) > range * range) {
            return false;
        }
        if (mustSee && !mob.hasLineOfSight(target)) {
            return ++unseenChecks <= UNSEEN_MEMORY;
        }
        unseenChecks = 0;
        return true;
    }

    @Override
    public void start() {
        unseenChecks = 0;
    }

    @Override
    public void stop() {
        mob.setTarget(null);
    }

    protected double getFollowDistance() {
        return mob.getAttributeValue(Attributes.FOLLOW_RANGE);
    }

    /** A new target must be attackable, and in sight when that is required. */
    protected boolean canAttack(@Nullable LivingEntity target) {
        return target != null && isAttackable(target) && (!mustSee || mob.hasLineOfSight(target));
    }

    /** Alive, not the mob itself, and not a spectator or creative player. */
    private boolean isAttackable(LivingEntity target) {
        if (target == mob || !target.isAlive()) {
            return false;
        }
        return !(target instanceof Player player && (player.isSpectator() || player.getAbilities().instabuild));
    }
}
