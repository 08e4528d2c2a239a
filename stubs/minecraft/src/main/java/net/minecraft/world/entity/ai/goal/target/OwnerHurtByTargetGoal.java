// Stand-in for Minecraft's net.minecraft.world.entity.ai.goal.target.OwnerHurtByTargetGoal: a pet targets whoever hurt its owner.
package net.minecraft.world.entity.ai.goal.target;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;

import org.jetbrains.annotations.Nullable;

public class OwnerHurtByTargetGoal extends TargetGoal {
    private final TamableAnimal tameAnimal;
    @Nullable
    private LivingEntity ownerLastHurtBy;
    /** The attacker this goal last answered, so one attack is answered once. */
    @Nullable
    private LivingEntity answered;

    public OwnerHurtByTargetGoal(TamableAnimal tameAnimal) {
        super(tameAnimal, false);
        this.tameAnimal = tameAnimal;
    }

    @Override
    public boolean canUse() {
        if (!tameAnimal.isTame() || tameAnimal.isOrderedToSit()) {
            return false;
        }
        LivingEntity owner = tameAnimal.getOwner();
        if (owner == null) {
            return false;
        }
        ownerLastHurtBy = owner.getLastHurtByMob();
        if (ownerLastHurtBy == null) {
            answered = null;
            return false;
        }
        // The same attacker hitting again is not answered again here, whereas Minecraft's goal
        // compares the hit's timestamp, so each new hit counts.
        return ownerLastHurtBy != answered && canAttack(ownerLastHurtBy)
                && tameAnimal.wantsToAttack(ownerLastHurtBy, owner);
    }

    @Override
    public void start() {
        super.start();
        answered = ownerLastHurtBy;
        mob.setTarget(ownerLastHurtBy);
    }
}
