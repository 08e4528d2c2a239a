// Stand-in for Minecraft's net.minecraft.world.entity.ai.navigation.GroundPathNavigation: navigation for mobs that walk.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class GroundPathNavigation extends PathNavigation {
    public GroundPathNavigation(Mob mob, Level level) {
        super(mob, level);
    }

    /** Close across and within a block up or down, as a walker can't rise to points in the air. */
    @Override
    protected boolean hasArrived(Vec3 goal) {
        double dx = goal.x - mob.getX();
        double dz = goal.z - mob.getZ();
        double reach = reach();
        return dx * dx + dz * dz < reach * reach && Math.abs(goal.y - mob.getY()) < 1.0;
    }
}
