package com.rennelor.falconry.entity.ai;

import com.rennelor.falconry.entity.RaptorEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.phys.Vec3;

/**
 * Steering for the bird's two locomotion modes: short, level moves on the
 * ground are walked, everything else is flown.
 */
public class RaptorMoveControl extends MoveControl {

    private static final double ARRIVE = 0.2;

    private final RaptorEntity bird;

    /** Ticks of forced climbing left after taking off from the ground. */
    private int climbOutTicks;

    public RaptorMoveControl(RaptorEntity bird) {
        super(bird);
        this.bird = bird;
    }

    @Override
    public void tick() {
        if (operation != Operation.MOVE_TO) {
            idle();
            return;
        }
        // Reset every tick, so the bird keeps moving only while something sets a wanted position
        // each tick. Otherwise it idles on the next tick.
        operation = Operation.WAIT;

        double dx = wantedX - bird.getX();
        double dy = wantedY - bird.getY();
        double dz = wantedZ - bird.getZ();
        double horizontal = Math.sqrt(dx * dx + dz * dz);
        double distance = Math.sqrt(horizontal * horizontal + dy * dy);

        // Standing close enough to the target counts as arrived
        boolean standingThere = bird.onGround() && horizontal < 0.3 && Math.abs(dy) < 0.6;
        if (distance < ARRIVE || standingThere) {
            idle();
            return;
        }

        // atan2 measures from +X, while yaw 0 faces +Z. For a target straight along +Z, atan2
        // gives 90 and the yaw becomes 0.
        float targetYaw = (float) (Mth.atan2(dz, dx) * Mth.RAD_TO_DEG) - 90.0F;
        // Short, level moves from the ground are walked rather than flown
        if (bird.onGround() && horizontal < 1.5 && Math.abs(dy) < 0.6) {
            walk(targetYaw, horizontal, dy);
        } else {
            fly(targetYaw, horizontal, dy, distance);
        }
    }

    private void idle() {
        // Gravity is restored, so a bird that stops mid-air falls instead of hovering.
        bird.setNoGravity(false);
        bird.setXxa(0.0F);
        bird.setYya(0.0F);
        bird.setZza(0.0F);
        bird.setSpeed(0.0F);
        bird.setXRot(rotlerp(bird.getXRot(), 0.0F, 8.0F));
    }

    private void walk(float targetYaw, double horizontal, double dy) {
        bird.setNoGravity(false);
        bird.setYRot(rotlerp(bird.getYRot(), targetYaw, 20.0F));
        bird.setXRot(rotlerp(bird.getXRot(), 0.0F, 8.0F));
        float speed = (float) (speedModifier * bird.getAttributeValue(Attributes.MOVEMENT_SPEED)) * 0.6F;
        // Slow down within 0.6 blocks to avoid overshooting, but keep at least 35% speed
        speed *= (float) Mth.clamp(horizontal / 0.6, 0.35, 1.0);
        bird.setSpeed(speed);
        bird.setYya(0.0F);
        if (dy > 0.3 && bird.horizontalCollision) {
            bird.getJumpControl().jump();
        }
    }

    private void fly(float targetYaw, double horizontal, double dy, double distance) {
        bird.setNoGravity(true);

        // Close targets are steered by setting velocity directly rather than through speed.
        if (distance < 1.5) {
            finalApproach(targetYaw, horizontal, dy);
            return;
        }

        if (bird.onGround()) {
            // Grounded but needing to fly: hop up and keep climbing for a few ticks
            Vec3 motion = bird.getDeltaMovement();
            // Horizontal drift is halved and upward motion is at least 0.42. Returning here lets
            // the airborne steering take over on a later tick.
            bird.setDeltaMovement(motion.x * 0.5, Math.max(motion.y, 0.42), motion.z * 0.5);
            bird.setSpeed(0.0F);
            bird.setYya(0.0F);
            bird.setYRot(rotlerp(bird.getYRot(), targetYaw, 30.0F));
            // This counts down only in the airborne branch below.
            climbOutTicks = 8;
            return;
        }

        // Turn faster when close to the target
        float turnRate = distance < 3.0 ? 30.0F : 12.0F;
        float newYaw = rotlerp(bird.getYRot(), targetYaw, turnRate);
        bird.setYRot(newYaw);
        // This is the error left after this tick's turn, not before it.
        float yawError = Math.abs(Mth.wrapDegrees(targetYaw - newYaw));

        // Half speed while still facing well away from the target
        double speed = speedModifier * bird.getAttributeValue(Attributes.FLYING_SPEED);
        if (yawError > 60.0F) {
            speed *= 0.5;
        }
        if (distance < 2.5) {
            // Ease off near the target, down to 30%
            speed *= Math.max(0.3, distance / 2.5);
        }
        bird.setSpeed((float) speed);

        // While still far off, aim a block above targets that aren't well overhead
        double aimDy = horizontal > 2.0 && dy < 1.0 ? dy + 1.0 : dy;
        float pitchTarget = (float) -(Mth.atan2(aimDy, horizontal) * Mth.RAD_TO_DEG);
        bird.setXRot(rotlerp(bird.getXRot(), pitchTarget, 6.0F));

        double climb = Mth.clamp(aimDy, -1.0, 1.0);
        if (climbOutTicks > 0) {
            // Keep climbing after takeoff unless the goal is well below
            climbOutTicks--;
            if (dy > -2.0) {
                climb = 1.0;
            }
        } else if (horizontal > 4.0 && dy > -1.5 && clearanceBelow() < 2) {
            // Gain height when cruising a long way close to the ground
            climb = Math.max(climb, 0.6);
        }
        // Vertical input is the climb fraction, from -1 to 1, times the current speed.
        bird.setYya((float) (climb * speed));
    }

    /** Air gap, capped at 3, between the bird and whatever stands below it. */
    private int clearanceBelow() {
        BlockPos pos = bird.blockPosition();
        for (int i = 1; i <= 3; i++) {
            BlockPos below = pos.below(i);
            // For example, a solid block directly beneath gives 0.
            if (!bird.level().getBlockState(below).getCollisionShape(bird.level(), below).isEmpty()) {
                return i - 1;
            }
        }
        return 3;
    }

    /**
     * Settling onto a nearby target: velocity is blended toward a proportional,
     * speed-capped approach instead of flying at it, and pitch levels out.
     */
    private void finalApproach(float targetYaw, double horizontal, double dy) {
        double dx = wantedX - bird.getX();
        double dz = wantedZ - bird.getZ();
        // One block away gives a desired speed of 0.25, capped at 0.3 times speedModifier.
        Vec3 desired = new Vec3(dx, dy, dz).scale(0.25);
        double maxSpeed = 0.3 * speedModifier;
        if (desired.length() > maxSpeed) {
            desired = desired.normalize().scale(maxSpeed);
        }
        // Half the old velocity is kept each tick, so the approach eases in rather than snapping.
        bird.setDeltaMovement(bird.getDeltaMovement().scale(0.5).add(desired.scale(0.5)));
        bird.setSpeed(0.0F);
        bird.setYya(0.0F);
        // When almost directly over the target, tiny offsets would swing atan2 wildly, so yaw is
        // left alone.
        if (horizontal > 0.3) {
            bird.setYRot(rotlerp(bird.getYRot(), targetYaw, 30.0F));
        }
        bird.setXRot(rotlerp(bird.getXRot(), 0.0F, 8.0F));
    }
}
