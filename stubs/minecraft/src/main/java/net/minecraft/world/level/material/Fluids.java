// Stand-in for Minecraft's net.minecraft.world.level.material.Fluids: the vanilla fluids, and EMPTY for blocks that hold none.
package net.minecraft.world.level.material;

public final class Fluids {
    public static final Fluid EMPTY = new Fluid("empty");
    public static final Fluid WATER = new Fluid("water");
    public static final Fluid LAVA = new Fluid("lava");

    private Fluids() {
    }
}
