package com.rennelor.falconry.entity.prey;

import com.rennelor.falconry.entity.RaptorEntity;
import com.rennelor.falconry.registry.ModSounds;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.AvoidEntityGoal;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.Cat;
import net.minecraft.world.entity.animal.Fox;
import net.minecraft.world.entity.animal.Ocelot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * Base for small prey animals a raptor can hunt.
 *
 * <p>The shared behaviour here is defensive — they watch for and flee wild
 * raptors (or tamed ones targeting them), cats, ocelots, foxes, and players who
 * are not sneaking — plus shared boilerplate (no breeding food, offspring,
 * sounds looked up by sound id).
 */
public abstract class PreyAnimal extends Animal {

    private final String soundId;

    protected PreyAnimal(EntityType<? extends PreyAnimal> type, Level level, String soundId) {
        super(type, level);
        this.soundId = soundId;
    }

    /**
     * Add the flee-from-threat goals. Distances are in blocks; players are
     * fled at a slightly lower speed.
     */
    protected void addFleeGoals(int priority, float fleeRadius, float playerRadius,
                                 double speed, double sprintSpeed) {
        // Uses the same raptor rule as nearestThreat: wild raptors, or tamed ones targeting this
        // prey.
        this.goalSelector.addGoal(priority, new AvoidEntityGoal<>(this, RaptorEntity.class, fleeRadius,
                speed, sprintSpeed, e -> e instanceof RaptorEntity raptor
                        && (!raptor.isTame() || raptor.getTarget() == this)));
        // Cats, ocelots and foxes are fled at 80% of the raptor radius.
        this.goalSelector.addGoal(priority, new AvoidEntityGoal<>(this, Cat.class, fleeRadius * 0.8F, speed, sprintSpeed));
        this.goalSelector.addGoal(priority, new AvoidEntityGoal<>(this, Ocelot.class, fleeRadius * 0.8F, speed, sprintSpeed));
        this.goalSelector.addGoal(priority, new AvoidEntityGoal<>(this, Fox.class, fleeRadius * 0.8F, speed, sprintSpeed));
        // Player avoidance goes one priority number lower than the other threats, and its speeds
        // are 90% of theirs.
        this.goalSelector.addGoal(priority + 1, new AvoidEntityGoal<>(this, Player.class, playerRadius,
                speed * 0.9D, sprintSpeed * 0.9D, PreyAnimal::isNotSneaking));
    }

    protected static boolean isNotSneaking(LivingEntity entity) {
        // Sneaking players, spectators and players with instant build (creative) are not treated
        // as threats.
        return !entity.isCrouching() && !(entity instanceof Player player
                && (player.isSpectator() || player.getAbilities().instabuild));
    }

    /**
     * The nearest threat this prey should be wary of, or null. Players only
     * count when not sneaking and within a smaller radius.
     */
    @Nullable
    protected LivingEntity nearestThreat(double radius) {
        LivingEntity best = null;
        // The search box is only a broad filter. Starting the best distance at radius squared
        // means only entities strictly inside the sphere count.
        double bestDist = radius * radius;
        for (LivingEntity other : this.level().getEntitiesOfClass(LivingEntity.class,
                this.getBoundingBox().inflate(radius))) {
            // A tamed raptor is a threat only while it is targeting this prey. A wild one always
            // is.
            boolean threat = other instanceof RaptorEntity raptor
                    ? (!raptor.isTame() || raptor.getTarget() == this)
                    : other instanceof Cat || other instanceof Fox || other instanceof Ocelot
                            || (other instanceof Player player && isNotSneaking(player)
                                    && this.distanceToSqr(player) < radius * radius * 0.6);
            double dist = this.distanceToSqr(other);
            if (threat && dist < bestDist) {
                bestDist = dist;
                best = other;
            }
        }
        return best;
    }

    @Override
    public boolean isFood(ItemStack stack) {
        // No item counts as food, so prey can't be bred by feeding.
        return false;
    }

    @Nullable
    @Override
    public AgeableMob getBreedOffspring(ServerLevel level, AgeableMob otherParent) {
        // The child is a fresh entity of the same type. If that type doesn't create an AgeableMob,
        // there is no child.
        return this.getType().create(level) instanceof AgeableMob child ? child : null;
    }

    @Nullable
    @Override
    protected SoundEvent getAmbientSound() {
        return ModSounds.prey(this.soundId).ambient().get();
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return ModSounds.prey(this.soundId).hurt().get();
    }

    @Override
    protected SoundEvent getDeathSound() {
        return ModSounds.prey(this.soundId).death().get();
    }

    @Override
    protected void playStepSound(BlockPos pos, BlockState state) {
        // Prey makes no step sounds.
    }
}
