// Stand-in for Minecraft's net.minecraft.world.entity.ai.control.LookControl: turns a mob's head toward a point it is told to look at.
package net.minecraft.world.entity.ai.control;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

public class LookControl {
    /** Default degrees per tick the head turns sideways, and the default pitch limit. */
    private static final float HEAD_TURN_SPEED = 10.0F;
    private static final float MAX_PITCH = 40.0F;

    protected final Mob mob;
    protected double wantedX;
    protected double wantedY;
    protected double wantedZ;
    protected float yMaxRotSpeed;
    protected float xMaxRotAngle;
    /** Ticks the current look still holds; a look must be renewed to last. */
    protected int lookAtCooldown;

    public LookControl(Mob mob) {
        this.mob = mob;
    }

    public void setLookAt(Vec3 pos) {
        setLookAt(pos.x, pos.y, pos.z);
    }

    /** Looks at the entity's eyes, turning at most yMaxRotSpeed degrees a tick and pitching at most xMaxRotAngle. */
    public void setLookAt(Entity entity, float yMaxRotSpeed, float xMaxRotAngle) {
        setLookAt(entity.getX(), eyeY(entity), entity.getZ(), yMaxRotSpeed, xMaxRotAngle);
    }

    public void setLookAt(double x, double y, double z) {
        setLookAt(x, y, z, HEAD_TURN_SPEED, MAX_PITCH);
    }

    public void setLookAt(double x, double y, double z, float yMaxRotSpeed, float xMaxRotAngle) {
        this.wantedX = x;
        this.wantedY = y;
        this.wantedZ = z;
        this.yMaxRotSpeed = yMaxRotSpeed;
        this.xMaxRotAngle = xMaxRotAngle;
        this.lookAtCooldown = 2;
    }

    /** Turns the head toward the look point, or back toward the body when there is none. */
    public void tick() {
        float headYaw = mob.yHeadRot;
        if (lookAtCooldown > 0) {
            lookAtCooldown--;
            double dx = wantedX - mob.getX();
            double dy = wantedY - eyeY(mob);
            double dz = wantedZ - mob.getZ();
            double horizontal = Math.sqrt(dx * dx + dz * dz);
            if (horizontal > 1.0E-5 || Math.abs(dy) > 1.0E-5) {
                float yaw = (float) (Mth.atan2(dz, dx) * Mth.RAD_TO_DEG) - 90.0F;
                float pitch = (float) -(Mth.atan2(dy, horizontal) * Mth.RAD_TO_DEG);
                headYaw = turn(headYaw, yaw, yMaxRotSpeed);
                mob.setXRot(turn(mob.getXRot(), Mth.clamp(pitch, -xMaxRotAngle, xMaxRotAngle), xMaxRotAngle));
            }
        } else {
            headYaw = turn(headYaw, mob.getYRot(), HEAD_TURN_SPEED);
        }
        // The head never turns further from the body than the mob allows.
        float fromBody = Mth.clamp(Mth.wrapDegrees(headYaw - mob.getYRot()),
                -mob.getMaxHeadYRot(), mob.getMaxHeadYRot());
        mob.setYHeadRot(mob.getYRot() + fromBody);
    }

    private static float turn(float current, float target, float maxChange) {
        return current + Mth.clamp(Mth.wrapDegrees(target - current), -maxChange, maxChange);
    }

    private static double eyeY(Entity entity) {
        return entity.getY() + entity.getBbHeight() * 0.85;
    }
}
