/*
 * A small prey mob that appears only on dirt and, once it starts burrowing, counts a synced burrow
 * value up each server tick until it removes itself. The spawn rule admits it in rain or for spawn
 * types that skip light rules. aiStep starts burrowing at random in dry daylight on dirt. The
 * stroll goal is gated on burrow() being 0, so starting to burrow also ends wandering.
 */
package com.rennelor.falconry.entity.prey;

import net.minecraft.core.BlockPos;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

/**
 * Earthworm: small dirt creature that comes up in the rain. In dry daylight,
 * while on dirt, it may start to burrow; after {@value #BURROW_TICKS} ticks
 * it disappears into the soil (discarded).
 */
public class EarthwormEntity extends PreyAnimal {

    /**
     * 0 means above ground and 1 to BURROW_TICKS means burrowing; this class never writes the
     * value to save data.
     */
    private static final EntityDataAccessor<Integer> DATA_BURROW =
            SynchedEntityData.defineId(EarthwormEntity.class, EntityDataSerializers.INT);

    public static final int BURROW_TICKS = 50;

    public EarthwormEntity(EntityType<? extends EarthwormEntity> type, Level level) {
        super(type, level, "earthworm");
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Mob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 1.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.05D);
    }

    /** Spawn only in rain (or for spawn types that ignore light requirements), on dirt. */
    public static boolean checkWormSpawnRules(EntityType<EarthwormEntity> type, ServerLevelAccessor level,
                                               MobSpawnType spawnType, BlockPos pos, RandomSource random) {
        // All three must hold: rain or a light-ignoring spawn type, a dirt-tagged block below, and
        // an empty block at the spawn position itself.
        return (level.getLevel().isRaining() || MobSpawnType.ignoresLightRequirements(spawnType))
                && level.getBlockState(pos.below()).is(BlockTags.DIRT)
                && level.isEmptyBlock(pos);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_BURROW, 0);
    }

    /** Burrow progress (0 = above ground). */
    public int burrow() {
        return this.entityData.get(DATA_BURROW);
    }

    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(0, new FloatGoal(this));
        // The override only keeps a new stroll from starting; a stroll already under way is halted
        // by aiStep stopping navigation on each burrowing tick.
        this.goalSelector.addGoal(5, new WaterAvoidingRandomStrollGoal(this, 1.0D) {
            @Override
            public boolean canUse() {
                // Stop wandering once burrowing has started.
                return burrow() == 0 && super.canUse();
            }
        });
    }

    @Override
    public void aiStep() {
        super.aiStep();
        if (this.level().isClientSide || this.isNoAi()) {
            return;
        }

        int burrow = this.burrow();
        if (burrow > 0) {
            // Wriggling into the soil; remove once fully underground.
            this.getNavigation().stop();
            // Counting starts at 1 and reaches 50 after 49 increments, and the worm is discarded
            // on the following tick, 50 ticks after burrowing began.
            if (burrow >= BURROW_TICKS) {
                this.discard();
            } else {
                this.entityData.set(DATA_BURROW, burrow + 1);
            }
        } else if (!this.level().isRaining() && this.level().isDay()
                && this.onGround() && this.random.nextInt(300) == 0
                && this.level().getBlockState(this.blockPosition().below()).is(BlockTags.DIRT)) {
            // Each eligible tick has a 1 in 300 chance, so in dry daylight on dirt burrowing
            // starts after about 300 ticks on average.
            this.entityData.set(DATA_BURROW, 1);
        }
    }

    @Override
    public boolean removeWhenFarAway(double distanceSq) {
        // Returning true regardless of distanceSq leaves the worm open to normal far-away
        // despawning.
        return true;
    }
}
