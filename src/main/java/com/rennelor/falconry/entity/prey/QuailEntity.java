/*
 * Defines a small ground-bird prey mob that bursts into a short, low flight away from a threat or
 * attacker and then walks a few blocks further on. `flush()` picks a heading, raises the synced
 * flushing flag and can alert nearby quail. `FlushGoal` reads that heading and `flushTicks` each
 * tick to steer the flight, and it clears the flag when the flight ends. The client reads the same
 * flag in `aiStep` to animate `wingOpen` and `flap`. `CoveyGoal` keeps scattered birds drifting
 * back toward the lowest-id neighbour, and the bird's sex is held in synced data and saved to NBT.
 */
package com.rennelor.falconry.entity.prey;

import java.util.Comparator;
import java.util.EnumSet;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.BreedGoal;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.TemptGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public class QuailEntity extends PreyAnimal {

    /**
     * Synced so the client can animate wings; only `flush()` sets it true and only
     * `FlushGoal.tick` clears it.
     */
    private static final EntityDataAccessor<Boolean> DATA_FLUSHING =
            SynchedEntityData.defineId(QuailEntity.class, EntityDataSerializers.BOOLEAN);
    /**
     * Drawn 50/50 in `finalizeSpawn`, saved under `TAG_MALE`, and restored from it on load;
     * defaults to false.
     */
    private static final EntityDataAccessor<Boolean> DATA_MALE =
            SynchedEntityData.defineId(QuailEntity.class, EntityDataSerializers.BOOLEAN);

    private static final String TAG_MALE = "Male";

    /**
     * Unit horizontal heading chosen by `flush()` and cleared when the flight ends;
     * `FlushGoal.tick` treats null as zero, so the bird rises in place.
     */
    @Nullable
    private Vec3 flushDirection;
    /**
     * Tick counter for the current flight: `flush()` resets it and `FlushGoal.tick` advances it,
     * which drives the flight phases and the flap-sound cadence.
     */
    private int flushTicks;

    /** wing spread 0..1, plus a continuous flap phase, for the client renderer */
    public float wingOpen;
    /**
     * The value of `wingOpen` from the previous client tick.
     */
    public float oWingOpen;
    /**
     * Grows by 1.6 per client tick while flushing and holds still otherwise.
     */
    public float flap;

    public QuailEntity(EntityType<? extends QuailEntity> type, Level level) {
        super(type, level, "quail");
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Mob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 4.0)
                .add(Attributes.MOVEMENT_SPEED, 0.25);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_FLUSHING, false);
        builder.define(DATA_MALE, false);
    }

    public boolean isFlushing() {
        return this.entityData.get(DATA_FLUSHING);
    }

    public boolean isMale() {
        return this.entityData.get(DATA_MALE);
    }

    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(0, new FloatGoal(this));
        // Priority 1 with MOVE, JUMP and LOOK flags, so a running flush takes control over
        // breeding, tempting, covey following and strolling.
        this.goalSelector.addGoal(1, new FlushGoal());
        this.goalSelector.addGoal(3, new BreedGoal(this, 1.0));
        this.goalSelector.addGoal(4, new TemptGoal(this, 1.0, this::isFood, false));
        this.goalSelector.addGoal(5, new CoveyGoal());
        this.goalSelector.addGoal(6, new WaterAvoidingRandomStrollGoal(this, 0.8));
        this.goalSelector.addGoal(7, new RandomLookAroundGoal(this));
    }

    @Override
    public boolean isFood(ItemStack stack) {
        return stack.is(Items.WHEAT_SEEDS) || stack.is(Items.BEETROOT_SEEDS) || stack.is(Items.MELON_SEEDS);
    }

    // FLUSHING -------------------------------------------------------------

    /** Burst into a straight, hedge-hopping flight away from a point. */
    public void flush(Vec3 from, boolean spreadCovey) {
        // The flushing check makes the covey spread stop at birds already in flight; babies ignore
        // half of all flush calls.
        if (isFlushing() || (isBaby() && this.random.nextBoolean())) {
            return; // chicks sometimes stay put instead
        }
        // Horizontal escape vector from the threat, with the vertical part zeroed.
        Vec3 away = this.position().subtract(from).multiply(1, 0, 1);
        // A threat almost exactly on the bird (under 0.01 blocks) would give a zero vector that
        // can't be normalized, so a random heading is used instead.
        if (away.lengthSqr() < 1.0E-4) {
            away = new Vec3(this.random.nextDouble() - 0.5, 0, this.random.nextDouble() - 0.5);
        }
        // Quail scatter: a wide, skittering spray of headings.
        float scatter = (this.random.nextFloat() - 0.5F) * 0.9F;
        // The heading is turned by a random angle in [-0.45, 0.45) radians, about ±26 degrees.
        this.flushDirection = away.normalize().yRot(scatter);
        this.flushTicks = 0;
        this.entityData.set(DATA_FLUSHING, true);
        this.playSound(SoundEvents.PHANTOM_FLAP, 0.6F, 2.0F);

        if (spreadCovey) {
            // Each other quail within 7 blocks is flushed from the same point with `spreadCovey`
            // false, so the alert goes out one level only.
            for (QuailEntity mate : this.level().getEntitiesOfClass(QuailEntity.class,
                    this.getBoundingBox().inflate(7.0), q -> q != this)) {
                mate.flush(from, false);
            }
        }
    }

    // IDLE FLUTTER ---------------------------------------------------------

    @Override
    public void aiStep() {
        super.aiStep();
        // Client side: `wingOpen` closes 35% of the gap to its target each tick, for example 0 →
        // 0.35 → 0.5775 when a flush starts.
        if (this.level().isClientSide) {
            this.oWingOpen = this.wingOpen;
            this.wingOpen += (((this.isFlushing() ? 1F : 0F) - this.wingOpen) * 0.35F);
            this.flap += this.isFlushing() ? 1.6F : 0F;
            return;
        }
        // Server side: while falling outside a flush, vertical speed is cut to 60% each tick,
        // giving a slow fluttering descent.
        if (!this.onGround() && !this.isFlushing() && this.getDeltaMovement().y < 0) {
            this.setDeltaMovement(this.getDeltaMovement().multiply(1, 0.6, 1)); // ground fluttering
        }
    }

    @Override
    public boolean causeFallDamage(float distance, float multiplier, DamageSource source) {
        return false;
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        boolean hit = super.hurt(source, amount);
        // Flees only when damage actually landed, on the server, from a source with an entity that
        // still lives, and alerts the covey around it.
        if (hit && !this.level().isClientSide && source.getEntity() != null && this.isAlive()) {
            this.flush(source.getEntity().position(), true);
        }
        return hit;
    }

    @Override
    @Nullable
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty,
            MobSpawnType spawnType, @Nullable SpawnGroupData groupData) {
        this.entityData.set(DATA_MALE, this.random.nextBoolean());
        return super.finalizeSpawn(level, difficulty, spawnType, groupData);
    }

    // FLUSH FLIGHT AI ------------------------------------------------------

    class FlushGoal extends Goal {
        FlushGoal() {
            this.setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.JUMP, Goal.Flag.LOOK));
        }

        @Override
        public boolean canUse() {
            // Keeps the goal running for flushes started outside it, such as from `hurt()` or a
            // neighbour's alert.
            if (QuailEntity.this.isFlushing()) return true;
            // Babies flush at 4 blocks and adults at 5; `canUse` also starts the flush itself when
            // a threat is found.
            double flushDist = QuailEntity.this.isBaby() ? 4.0 : 5.0;
            LivingEntity threat = QuailEntity.this.nearestThreat(flushDist);
            if (threat != null) {
                QuailEntity.this.flush(threat.position(), true);
                return true;
            }
            return false;
        }

        @Override
        public boolean canContinueToUse() {
            return QuailEntity.this.isFlushing();
        }

        @Override
        public boolean requiresUpdateEveryTick() {
            return true;
        }

        @Override
        public void start() {
            // Stops any current path so navigation doesn't fight the velocity set each tick.
            QuailEntity.this.getNavigation().stop();
        }

        @Override
        public void tick() {
            QuailEntity q = QuailEntity.this;
            Vec3 dir = q.flushDirection == null ? Vec3.ZERO : q.flushDirection;
            q.flushTicks++;
            Vec3 vel = q.getDeltaMovement();
            double y;
            // Ticks 1–5 climb at 0.42 with speed 0.35. Ticks 6–21 glide nearly level at speed
            // 0.62; at tick 10, y = 0.06 + sin(9)·0.02 ≈ 0.068. From tick 22 the bird sinks a
            // further 0.04 per tick, down to -0.18, at speed 0.45.
            if (q.flushTicks < 6) {
                y = 0.42; // the launch rise off the ground / hedge top
            } else if (q.flushTicks < 22) {
                y = 0.06 + Mth.sin(q.flushTicks * 0.9F) * 0.02; // bobbing low
            } else {
                y = Math.max(vel.y - 0.04, -0.18); // settle down
            }
            double speed = q.flushTicks < 6 ? 0.35 : (q.flushTicks < 22 ? 0.62 : 0.45);
            q.setDeltaMovement(dir.x * speed, y, dir.z * speed);

            // Turns the math angle into the game's yaw: a heading of +z gives 0 degrees.
            float yaw = (float) (Mth.atan2(dir.z, dir.x) * Mth.RAD_TO_DEG) - 90.0F;
            q.setYRot(yaw);
            q.setYBodyRot(yaw);
            q.setYHeadRot(yaw);

            // Landing counts only after tick 10, so ground contact during the launch doesn't end
            // the flight; 80 ticks is a hard cap. `dir` is held locally, so it still gives the
            // onward walk target after `flushDirection` is cleared.
            if ((q.flushTicks > 10 && q.onGround()) || q.flushTicks > 80) {
                q.entityData.set(DATA_FLUSHING, false);
                q.flushDirection = null;
                // After the flush, the coveys move off a few blocks.
                Vec3 on = q.position().add(dir.scale(4.0));
                q.getNavigation().moveTo(on.x, on.y, on.z, 1.6);
            }
        }
    }

    @Override
    public void tick() {
        super.tick();
        // Server only: plays a flap every 6 flight ticks, counted by `flushTicks`, which only
        // `FlushGoal` advances.
        if (this.level() instanceof ServerLevel && this.isFlushing() && this.flushTicks % 6 == 0) {
            this.playSound(SoundEvents.PHANTOM_FLAP, 0.3F, 2.0F);
        }
    }

    // COVEY AI --------------------------------------------------------------

    /**
     * Stay near the lowest-id member, so a foraging scatter regroups by itself.
     */
    class CoveyGoal extends Goal {
        /**
         * The quail being followed; it has the lowest id of the quail in range.
         */
        @Nullable
        private QuailEntity leader;
        private int recheck;

        CoveyGoal() {
            this.setFlags(EnumSet.of(Goal.Flag.MOVE));
        }

        @Override
        public boolean canUse() {
            // Scans only every 20–39 ticks; the first call finds `recheck` at 0 and scans at once.
            if (--this.recheck > 0) return false;
            this.recheck = 20 + QuailEntity.this.random.nextInt(20);
            QuailEntity me = QuailEntity.this;
            // Only quail with lower ids are candidates, so the lowest-id bird in the area finds
            // none and never follows.
            this.leader = me.level().getEntitiesOfClass(QuailEntity.class,
                            me.getBoundingBox().inflate(16.0),
                            q -> q != me && q.getId() < me.getId()).stream()
                    .min(Comparator.comparingInt(Entity::getId))
                    .orElse(null);
            // Starts only beyond 4 blocks (squared 16); `canContinueToUse` keeps going until the
            // bird is within 2 blocks (squared 4).
            return this.leader != null && me.distanceToSqr(this.leader) > 4.0 * 4.0;
        }

        @Override
        public boolean canContinueToUse() {
            return this.leader != null && this.leader.isAlive()
                    && QuailEntity.this.distanceToSqr(this.leader) > 4.0
                    && !QuailEntity.this.getNavigation().isDone();
        }

        @Override
        public void start() {
            if (this.leader != null) {
                // Paths once at normal speed; the path is not recomputed while the goal runs.
                QuailEntity.this.getNavigation().moveTo(this.leader, 1.0);
            }
        }
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Only the sex is added here; flight state is not saved.
        tag.putBoolean(TAG_MALE, this.isMale());
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // A missing tag reads as false.
        this.entityData.set(DATA_MALE, tag.getBoolean(TAG_MALE));
    }

    @Override
    public int getAmbientSoundInterval() {
        // Ambient sound interval in ticks.
        return 320;
    }
}
