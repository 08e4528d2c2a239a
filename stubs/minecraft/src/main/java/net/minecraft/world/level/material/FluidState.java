// Stand-in for Minecraft's net.minecraft.world.level.material.FluidState: the fluid in a block space (a still source here), or none.
package net.minecraft.world.level.material;

public final class FluidState {
    private final Fluid type;

    FluidState(Fluid type) {
        this.type = type;
    }

    public Fluid getType() {
        return this.type;
    }

    public boolean isEmpty() {
        return this.type == Fluids.EMPTY;
    }

    @Override
    public String toString() {
        return "FluidState{" + this.type + "}";
    }
}
