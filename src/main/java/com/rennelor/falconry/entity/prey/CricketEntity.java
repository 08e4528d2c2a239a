package com.rennelor.falconry.entity.prey;

import java.util.EnumSet;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Cricket: a chirping, hopping grass insect. It sings at night and is quiet
 * by day; it hops away from nearby threats and otherwise hops about now and then.
 */
public class CricketEntity extends PreyAnimal {

    public CricketEntity(EntityType<? extends CricketEntity> type, Level level) {
        super(type, level, "cricket");
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Mob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 1.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.15D);
    }

    /** Night only — crickets are silent by day. Gates all chirping. */
    public static boolean isSinging(Level level) {
        // Day time keeps growing past 24000, so it is reduced to the time within the current day.
        // Singing runs from 11500 to 23500, exclusive at both ends.
        long time = level.getDayTime() % 24000L;
        return time > 11500L && time < 23500L;
    }

    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.goalSelector.addGoal(1, new HopGoal());
    }

    /** Wandering is short hops, not smooth walking — all the decisions run here. */
    class HopGoal extends Goal {
        private int wait;

        HopGoal() {
            this.setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.JUMP));
        }

        @Override
        public boolean canUse() {
            // canContinueToUse defaults to this check, so the goal stops while the cricket is
            // airborne.
            return CricketEntity.this.onGround();
        }

        @Override
        public void tick() {
            CricketEntity cricket = CricketEntity.this;
            if (!cricket.onGround()) {
                return;
            }

            LivingEntity threat = cricket.nearestThreat(3.5D);
            if (threat != null) {
                cricket.hop(cricket.position().subtract(threat.position()), 0.42D, 0.50D);
                // After a threat leaves, the next lazy-hop decision comes within 10 ticks.
                this.wait = 10;
                return;
            }

            // wait starts at 0, so the first grounded tick without a threat already makes a
            // decision.
            if (--this.wait <= 0) {
                // The next decision comes in 60 to 259 ticks.
                this.wait = 60 + cricket.random.nextInt(200);
                // A short lazy hop while quiet; while singing it mostly stays put.
                if (!isSinging(cricket.level()) || cricket.random.nextInt(3) == 0) {
                    float angle = cricket.random.nextFloat() * Mth.TWO_PI;
                    cricket.hop(new Vec3(Mth.cos(angle), 0, Mth.sin(angle)), 0.22D, 0.38D);
                }
            }
        }
    }

    /** Launch a hop: horizontal distance + jump height, facing the direction. */
    private void hop(Vec3 direction, double horizontal, double vertical) {
        Vec3 flat = direction.multiply(1, 0, 1);
        // A threat standing at the same x/z gives a zero direction, which can't be normalized, so
        // the hop falls back to +x.
        flat = flat.lengthSqr() < 1.0E-4D ? new Vec3(1, 0, 0) : flat.normalize();
        this.setDeltaMovement(flat.x * horizontal, vertical, flat.z * horizontal);
        // Marks the new velocity as an impulse so it takes effect and is sent to clients.
        this.hasImpulse = true;
        // atan2 measures from +x, while yaw 0 faces +z. Subtracting 90 converts between them:
        // direction (0,0,1) gives 90 - 90 = 0.
        float yaw = (float) (Mth.atan2(flat.z, flat.x) * Mth.RAD_TO_DEG) - 90.0F;
        this.setYRot(yaw);
        this.setYBodyRot(yaw);
    }

    @Override
    public boolean causeFallDamage(float fallDistance, float damageMultiplier, DamageSource source) {
        // Crickets never take fall damage, including from their own hops.
        return false;
    }

    @Nullable
    @Override
    protected SoundEvent getAmbientSound() {
        return isSinging(this.level()) ? super.getAmbientSound() : null;
    }

    @Override
    public int getAmbientSoundInterval() {
        return 60;
    }

    @Override
    protected float getSoundVolume() {
        return 0.25F;
    }
}
