// Stand-in for Minecraft's net.minecraft.world.entity.WalkAnimationState: the limb-swing phase and speed of a walking body.
package net.minecraft.world.entity;

public class WalkAnimationState {
    private float speed;
    private float position;

    /** Sets the swing speed outright, with no easing. */
    public void setSpeed(float speed) {
        this.speed = speed;
    }

    /** Eases the speed toward the target by the factor, then advances the swing phase by it. */
    public void update(float targetSpeed, float factor) {
        this.speed += (targetSpeed - this.speed) * factor;
        this.position += this.speed;
    }

    public float speed() {
        return this.speed;
    }

    public float position() {
        return this.position;
    }
}
