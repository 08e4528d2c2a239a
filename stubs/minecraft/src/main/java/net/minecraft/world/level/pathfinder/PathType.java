// Stand-in for Minecraft's net.minecraft.world.level.pathfinder.PathType: kinds of spot a navigator may weigh or refuse.
package net.minecraft.world.level.pathfinder;

public enum PathType {
    OPEN(0.0F),
    BLOCKED(-1.0F),
    WATER(8.0F),
    DANGER_FIRE(8.0F),
    DAMAGE_FIRE(16.0F),
    COCOA(0.0F);

    private final float malus;

    PathType(float malus) {
        this.malus = malus;
    }

    /** The default cost of this kind of spot; a negative one means it is never entered. */
    public float getMalus() {
        return malus;
    }
}
