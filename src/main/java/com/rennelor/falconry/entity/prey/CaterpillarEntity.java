package com.rennelor.falconry.entity.prey;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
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
 * Caterpillar: a slow leaf crawler of the canopy, snatched by sparrows and
 * small raptors. It spawns on top of leaves, inches about, is too slow to flee
 * anything, and shrugs off falls.
 */
public class CaterpillarEntity extends PreyAnimal {

    public CaterpillarEntity(EntityType<? extends CaterpillarEntity> type, Level level) {
        super(type, level, "caterpillar");
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Mob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 1.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.05D);
    }

    /**
     * Spawns only into an empty block on top of leaves. Its placement uses the heightmap that
     * counts leaves, so the spot is the top of the canopy.
     */
    public static boolean checkCaterpillarSpawnRules(EntityType<CaterpillarEntity> type, ServerLevelAccessor level,
                                                      MobSpawnType spawnType, BlockPos pos, RandomSource random) {
        // The leaves test runs first, so anything else below skips the empty-block check.
        return level.getBlockState(pos.below()).is(BlockTags.LEAVES) && level.isEmptyBlock(pos);
    }

    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.goalSelector.addGoal(5, new WaterAvoidingRandomStrollGoal(this, 1.0D));
    }

    @Override
    public boolean causeFallDamage(float fallDistance, float multiplier, DamageSource source) {
        // Light enough to drop from a branch unharmed.
        return false;
    }

    @Override
    public boolean removeWhenFarAway(double distanceSq) {
        // Always despawnable once far from players, like the other small insects.
        return true;
    }

    @Override
    protected float getSoundVolume() {
        return 0.2F;
    }
}
