// Stand-in for Minecraft's net.minecraft.client.model.geom.builders.CubeDeformation: how far a box's faces are pushed outward, per axis, in pixels.
package net.minecraft.client.model.geom.builders;

public class CubeDeformation {
    public static final CubeDeformation NONE = new CubeDeformation(0.0F);

    final float growX;
    final float growY;
    final float growZ;

    public CubeDeformation(float grow) {
        this.growX = grow;
        this.growY = grow;
        this.growZ = grow;
    }
}
