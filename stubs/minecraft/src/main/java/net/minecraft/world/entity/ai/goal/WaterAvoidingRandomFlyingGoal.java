// Stand-in for Minecraft's net.minecraft.world.entity.ai.goal.WaterAvoidingRandomFlyingGoal: flies to random dry spots in the air near the ground.
package net.minecraft.world.entity.ai.goal;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public class WaterAvoidingRandomFlyingGoal extends WaterAvoidingRandomStrollGoal {
    public WaterAvoidingRandomFlyingGoal(PathfinderMob mob, double speedModifier) {
        super(mob, speedModifier);
    }

    /** Open air up to three blocks above dry ground, within 8 blocks across and 7 up or down. */
    @Nullable
    @Override
    protected Vec3 getPosition() {
        Level level = mob.level();
        RandomSource random = mob.getRandom();
        BlockPos origin = mob.blockPosition();
        for (int attempt = 0; attempt < 10; attempt++) {
            BlockPos column = origin.offset(random.nextInt(17) - 8, 0, random.nextInt(17) - 8);
            BlockPos ground = standingSpot(level, column, 7);
            if (ground == null || !level.getFluidState(ground.below()).isEmpty()) {
                continue;
            }
            BlockPos air = ground.above(random.nextInt(4));
            if (isOpen(level, air) && level.getFluidState(air).isEmpty()) {
                return Vec3.atBottomCenterOf(air);
            }
        }
        return null;
    }
}
