// Stand-in for Minecraft's net.minecraft.world.entity.EntityDimensions: the width and height of an entity's box.
package net.minecraft.world.entity;

import net.minecraft.world.phys.AABB;

public record EntityDimensions(float width, float height) {

    public EntityDimensions scale(float factor) {
        return factor == 1.0F ? this : new EntityDimensions(this.width * factor, this.height * factor);
    }

    /** Eyes sit a little below the top of the box. */
    public float eyeHeight() {
        return this.height * 0.85F;
    }

    /** The box centred on x and z, standing on y. */
    public AABB makeBoundingBox(double x, double y, double z) {
        double half = this.width / 2.0;
        return new AABB(x - half, y, z - half, x + half, y + this.height, z + half);
    }
}
