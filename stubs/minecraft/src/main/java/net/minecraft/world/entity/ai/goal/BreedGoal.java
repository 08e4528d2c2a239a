// Stand-in for Minecraft's net.minecraft.world.entity.ai.goal.BreedGoal: an animal in love walks to a partner in love and they breed.
package net.minecraft.world.entity.ai.goal;

import java.util.Comparator;
import java.util.EnumSet;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.animal.Animal;

import org.jetbrains.annotations.Nullable;

public class BreedGoal extends Goal {
    /** Ticks the pair spends together before the baby comes. */
    private static final int LOVE_TIME = 60;
    private static final double SEARCH_RANGE = 8.0;

    protected final Animal animal;
    private final double speedModifier;
    @Nullable
    protected Animal partner;
    private int loveTime;

    public BreedGoal(Animal animal, double speedModifier) {
        this.animal = animal;
        this.speedModifier = speedModifier;
        setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean canUse() {
        if (!animal.isInLove()) {
            return false;
        }
        // Minecraft also holds partners to eight blocks distance; here the box corners reach
        // further.
        partner = animal.level().getEntitiesOfClass(animal.getClass(), animal.getBoundingBox().inflate(SEARCH_RANGE),
                        other -> other != animal && animal.canMate(other))
                .stream().min(Comparator.comparingDouble(animal::distanceToSqr)).orElse(null);
        return partner != null;
    }

    @Override
    public boolean canContinueToUse() {
        return partner != null && partner.isAlive() && partner.isInLove() && loveTime < LOVE_TIME;
    }

    @Override
    public void stop() {
        partner = null;
        loveTime = 0;
    }

    @Override
    public void tick() {
        if (partner == null) {
            return;
        }
        // The pitch limit passed is the head's yaw limit; Minecraft passes the mob's maximum head
        // pitch here.
        animal.getLookControl().setLookAt(partner, 10.0F, animal.getMaxHeadYRot());
        animal.getNavigation().moveTo(partner, speedModifier);
        loveTime++;
        // 9 is 3 blocks squared: the pair must be together when the time is up.
        if (loveTime >= LOVE_TIME && animal.distanceToSqr(partner) < 9.0
                && animal.level() instanceof ServerLevel level) {
            animal.spawnChildFromBreeding(level, partner);
        }
    }
}
