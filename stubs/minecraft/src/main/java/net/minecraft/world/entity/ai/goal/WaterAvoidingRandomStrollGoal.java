// Stand-in for Minecraft's net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal: strolls to random dry spots.
package net.minecraft.world.entity.ai.goal;

import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public class WaterAvoidingRandomStrollGoal extends RandomStrollGoal {
    public WaterAvoidingRandomStrollGoal(PathfinderMob mob, double speedModifier) {
        super(mob, speedModifier);
    }

    /** A dry spot; a mob in water takes any land it can reach. */
    @Nullable
    @Override
    protected Vec3 getPosition() {
        return landPos(mob, 10, 7, !mob.isInWater());
    }
}
