// Stand-in for Minecraft's net.minecraft.world.entity.ai.navigation.FlyingPathNavigation: navigation for mobs that fly straight to a point in the air.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class FlyingPathNavigation extends PathNavigation {
    public FlyingPathNavigation(Mob mob, Level level) {
        super(mob, level);
    }

    public void setCanOpenDoors(boolean canOpenDoors) {
    }

    public void setCanPassDoors(boolean canPassDoors) {
    }

    /** Close in all three directions. */
    @Override
    protected boolean hasArrived(Vec3 goal) {
        double reach = reach();
        return mob.position().distanceToSqr(goal) < reach * reach;
    }
}
