// Stand-in for Minecraft's net.minecraft.world.entity.ai.goal.target.OwnerHurtTargetGoal: a pet targets whatever its owner hurt.
package net.minecraft.world.entity.ai.goal.target;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;

import org.jetbrains.annotations.Nullable;

public class OwnerHurtTargetGoal extends TargetGoal {
    private final TamableAnimal tameAnimal;
    @Nullable
    private LivingEntity ownerLastHurt;
    /** The victim this goal last answered, so one hit is answered once. */
    @Nullable
    private LivingEntity answered;

    public OwnerHurtTargetGoal(TamableAnimal tameAnimal) {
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
        ownerLastHurt = owner.getLastHurtMob();
        if (ownerLastHurt == null) {
            answered = null;
            return false;
        }
        // Hitting the same victim again is not answered again here, whereas Minecraft's goal
        // compares the hit's timestamp, so each new hit counts.
        return ownerLastHurt != answered && canAttack(ownerLastHurt)
                && tameAnimal.wantsToAttack(ownerLastHurt, owner);
    }

    @Override
    public void start() {
        super.start();
        answered = ownerLastHurt;
        mob.setTarget(ownerLastHurt);
    }
}
