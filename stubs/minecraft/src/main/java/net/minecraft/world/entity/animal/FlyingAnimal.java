// Stand-in for Minecraft's net.minecraft.world.entity.animal.FlyingAnimal: an animal that can be airborne.
package net.minecraft.world.entity.animal;

public interface FlyingAnimal {
    boolean isFlying();
}
