// Stand-in for Minecraft's net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal: targets whoever last hurt the mob.
package net.minecraft.world.entity.ai.goal.target;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;

import org.jetbrains.annotations.Nullable;

public class HurtByTargetGoal extends TargetGoal {
    /** The attacker this goal last answered, so one attack is answered once. */
    @Nullable
    private LivingEntity answered;

    public HurtByTargetGoal(PathfinderMob mob) {
        super(mob, true);
    }

    @Override
    public boolean canUse() {
        LivingEntity attacker = mob.getLastHurtByMob();
        if (attacker == null) {
            answered = null;
            return false;
        }
        return attacker != answered && canAttack(attacker);
    }

    @Override
    public void start() {
        super.start();
        answered = mob.getLastHurtByMob();
        mob.setTarget(answered);
    }
}
