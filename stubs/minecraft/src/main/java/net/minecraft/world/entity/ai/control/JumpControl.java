// Stand-in for Minecraft's net.minecraft.world.entity.ai.control.JumpControl: makes a mob jump on the tick after it is asked to.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

public class JumpControl {
    /** Upward speed of a jump from the ground. */
    private static final double JUMP_POWER = 0.42;
    /** Upward push per tick while swimming up. */
    private static final double SWIM_UP = 0.04;

    private final Mob mob;
    private boolean jump;

    public JumpControl(Mob mob) {
        this.mob = mob;
    }

    public void jump() {
        this.jump = true;
    }

    /** Jumps off the ground, or swims upward in water or lava. */
    public void tick() {
        if (!jump) {
            return;
        }
        jump = false;
        Vec3 motion = mob.getDeltaMovement();
        if (mob.isInWater() || mob.isInLava()) {
            mob.setDeltaMovement(motion.x, motion.y + SWIM_UP, motion.z);
        } else if (mob.onGround()) {
            mob.setDeltaMovement(motion.x, Math.max(motion.y, JUMP_POWER), motion.z);
        }
    }
}
