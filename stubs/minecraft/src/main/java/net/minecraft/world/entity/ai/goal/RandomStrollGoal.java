// Stand-in for Minecraft's net.minecraft.world.entity.ai.goal.RandomStrollGoal: now and then walks to a random nearby spot.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public class RandomStrollGoal extends Goal {
    protected final PathfinderMob mob;
    protected final double speedModifier;
    /** One chance in this many, each time the goal is asked, to set off. */
    protected final int interval;
    protected double wantedX;
    protected double wantedY;
    protected double wantedZ;

    public RandomStrollGoal(PathfinderMob mob, double speedModifier) {
        this(mob, speedModifier, 120);
    }

    public RandomStrollGoal(PathfinderMob mob, double speedModifier, int interval) {
        this.mob = mob;
        this.speedModifier = speedModifier;
        this.interval = interval;
        setFlags(EnumSet.of(Flag.MOVE));
    }

    @Override
    public boolean canUse() {
        if (mob.isVehicle() || mob.getRandom().nextInt(interval) != 0) {
            return false;
        }
        Vec3 pos = getPosition();
        if (pos == null) {
            return false;
        }
        wantedX = pos.x;
        wantedY = pos.y;
        wantedZ = pos.z;
        return true;
    }

    @Override
    public boolean canContinueToUse() {
        return !mob.getNavigation().isDone() && !mob.isVehicle();
    }

    @Override
    public void start() {
        mob.getNavigation().moveTo(wantedX, wantedY, wantedZ, speedModifier);
    }

    @Override
    public void stop() {
        mob.getNavigation().stop();
    }

    /** Where to stroll to, or null to stay put this time. */
    @Nullable
    protected Vec3 getPosition() {
        return landPos(mob, 10, 7, false);
    }

    /**
     * A random spot within range across and up or down where the mob can stand: open, with
     * something solid below. Dry spots only when avoidWater. Null if ten tries find none.
     */
    @Nullable
    static Vec3 landPos(PathfinderMob mob, int horizontal, int vertical, boolean avoidWater) {
        Level level = mob.level();
        RandomSource random = mob.getRandom();
        BlockPos origin = mob.blockPosition();
        for (int attempt = 0; attempt < 10; attempt++) {
            BlockPos column = origin.offset(random.nextInt(2 * horizontal + 1) - horizontal, 0,
                    random.nextInt(2 * horizontal + 1) - horizontal);
            BlockPos spot = standingSpot(level, column, vertical);
            if (spot != null && (!avoidWater || level.getFluidState(spot).isEmpty())) {
                return Vec3.atBottomCenterOf(spot);
            }
        }
        return null;
    }

    /**
     * A random spot like landPos, but one that takes the mob further from the threat than it is
     * now. Null if ten tries find none.
     */
    @Nullable
    static Vec3 landPosAway(PathfinderMob mob, int horizontal, int vertical, Vec3 threat) {
        double now = mob.position().distanceToSqr(threat);
        for (int attempt = 0; attempt < 10; attempt++) {
            Vec3 pos = landPos(mob, horizontal, vertical, true);
            if (pos != null && pos.distanceToSqr(threat) > now) {
                return pos;
            }
        }
        return null;
    }

    /** The highest open spot with solid ground below in the column, within vertical of y; null if none. */
    @Nullable
    static BlockPos standingSpot(Level level, BlockPos column, int vertical) {
        for (int dy = vertical; dy >= -vertical; dy--) {
            BlockPos spot = column.above(dy);
            if (isOpen(level, spot) && !isOpen(level, spot.below())) {
                return spot;
            }
        }
        return null;
    }

    static boolean isOpen(Level level, BlockPos pos) {
        return level.getBlockState(pos).getCollisionShape(level, pos).isEmpty();
    }
}
