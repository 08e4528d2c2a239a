// Stand-in for Minecraft's net.minecraft.world.entity.ai.control.MoveControl: turns a mob toward a wanted position and walks it there.
package net.minecraft.world.entity.ai.control;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;

public class MoveControl {
    protected final Mob mob;
    protected double wantedX;
    protected double wantedY;
    protected double wantedZ;
    protected double speedModifier;
    protected Operation operation = Operation.WAIT;

    public MoveControl(Mob mob) {
        this.mob = mob;
    }

    /** Asks for one tick of movement toward the point; it must be asked again each tick. */
    public void setWantedPosition(double x, double y, double z, double speed) {
        this.wantedX = x;
        this.wantedY = y;
        this.wantedZ = z;
        this.speedModifier = speed;
        this.operation = Operation.MOVE_TO;
    }

    /** Walks toward the wanted position: face it, go forward, and jump up a step in the way. */
    public void tick() {
        if (operation != Operation.MOVE_TO) {
            mob.setZza(0.0F);
            return;
        }
        operation = Operation.WAIT;
        double dx = wantedX - mob.getX();
        double dy = wantedY - mob.getY();
        double dz = wantedZ - mob.getZ();
        double horizontalSqr = dx * dx + dz * dz;
        if (horizontalSqr + dy * dy < 2.5E-7) {
            mob.setZza(0.0F);
            return;
        }
        float yaw = (float) (Mth.atan2(dz, dx) * Mth.RAD_TO_DEG) - 90.0F;
        mob.setYRot(rotlerp(mob.getYRot(), yaw, 90.0F));
        mob.setSpeed((float) (speedModifier * mob.getAttributeValue(Attributes.MOVEMENT_SPEED)));
        boolean blockedOrBelow = mob.horizontalCollision || horizontalSqr < Math.max(1.0, mob.getBbWidth());
        if (dy > 0.5 && blockedOrBelow) {
            mob.getJumpControl().jump();
        }
    }

    /** Turns from one angle toward another by at most maxChange degrees, the short way round. */
    protected float rotlerp(float current, float target, float maxChange) {
        float delta = Mth.clamp(Mth.wrapDegrees(target - current), -maxChange, maxChange);
        return current + delta;
    }

    public enum Operation {
        WAIT,
        MOVE_TO
    }
}
