/*
 * A small flying prey mob: on the server it picks goals by priority (fleeing to a perch, breeding,
 * following seed holders, chasing bugs, following a flock leader, wandering), and on the client it
 * eases wing and airborne values for animation. The cover and coverTicks fields link takeCover,
 * which is called from hurt and from TakeCoverGoal.canUse, to TakeCoverGoal.tick, which steers
 * toward that spot until it is reached or time runs out. Sex is a synced boolean that is rolled at
 * spawn and saved under its own tag.
 */
package com.rennelor.falconry.entity.prey;

import java.util.Comparator;
import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.BlockTags;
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
import net.minecraft.world.entity.ai.control.FlyingMoveControl;
import net.minecraft.world.entity.ai.goal.BreedGoal;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.TemptGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomFlyingGoal;
import net.minecraft.world.entity.ai.navigation.FlyingPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.animal.FlyingAnimal;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.pathfinder.PathType;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Sparrow: tiny flocking bird that fears threats, takes cover, and grabs bugs.
 *
 * <p>Behaviors:
 * <ul>
 *   <li><b>Takes cover</b> — when a threat comes near or it is attacked, flies to
 *       elevated cover (leaves/fences/walls/logs).</li>
 *   <li><b>Flocks</b> — loosely follows lower-id sparrows nearby.</li>
 *   <li><b>Snatches bugs</b> — occasionally flies at a {@link CaterpillarEntity}
 *       or {@link CricketEntity}, eating it for a heal.</li>
 *   <li><b>Visuals</b> — procedural flapping/airborne/peck values.</li>
 * </ul>
 */
public class SparrowEntity extends PreyAnimal implements FlyingAnimal {

    /**
     * Synced to clients, defaulting to false in defineSynchedData; it is set in finalizeSpawn and
     * readAdditionalSaveData.
     */
    private static final EntityDataAccessor<Boolean> DATA_MALE =
            SynchedEntityData.defineId(SparrowEntity.class, EntityDataSerializers.BOOLEAN);
    private static final String TAG_MALE = "Male";

    /**
     * A non-null value means a flight to cover is in progress; takeCover ignores new calls while
     * it is set, and TakeCoverGoal clears it on arrival or timeout.
     */
    @Nullable private Vec3 cover;
    /**
     * Ticks spent flying toward the current cover; takeCover resets it each time it picks a new
     * spot.
     */
    private int coverTicks;

    /** Procedural-animation state. */
    public float flap;
    /**
     * flap accumulates flapSpeed without bound; the o-prefixed copies hold the previous tick's
     * values so a renderer can blend between ticks.
     */
    public float flapSpeed;
    public float oFlap;
    public float oFlapSpeed;
    public float airborne;
    public float oAirborne;

    public SparrowEntity(EntityType<? extends SparrowEntity> type, Level level) {
        super(type, level, "sparrow");
        // 20 is the maximum turn per tick; false means it does not hover in place, so gravity
        // returns when it has no wanted position.
        this.moveControl = new FlyingMoveControl(this, 20, false);
        // A malus of -1 makes these cells impassable, so paths avoid fire and water.
        setPathfindingMalus(PathType.DANGER_FIRE, -1.0F);
        setPathfindingMalus(PathType.DAMAGE_FIRE, -1.0F);
        setPathfindingMalus(PathType.WATER, -1.0F);
    }

    public static AttributeSupplier.Builder createAttributes() {
        // Two health points means heal(1.0F) in SnatchGoal restores half of it.
        return Mob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 2.0)
                .add(Attributes.FLYING_SPEED, 0.7)
                .add(Attributes.MOVEMENT_SPEED, 0.2);
    }

    @Override
    protected PathNavigation createNavigation(Level level) {
        FlyingPathNavigation nav = new FlyingPathNavigation(this, level);
        nav.setCanOpenDoors(false);
        nav.setCanFloat(true);
        nav.setCanPassDoors(true);
        return nav;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_MALE, false);
    }

    public boolean isMale() { return this.entityData.get(DATA_MALE); }

    @Override public boolean isFlying() { return !onGround(); }

    @Override
    protected void registerGoals() {
        // Lower numbers win; TakeCoverGoal at 1 can preempt the MOVE-flag goals at 5 and 6 while
        // it runs.
        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.goalSelector.addGoal(1, new TakeCoverGoal());
        this.goalSelector.addGoal(3, new BreedGoal(this, 1.0));
        this.goalSelector.addGoal(4, new TemptGoal(this, 1.0, this::isFood, false));
        this.goalSelector.addGoal(5, new SnatchGoal());
        this.goalSelector.addGoal(6, new FlockGoal());
        this.goalSelector.addGoal(7, new WaterAvoidingRandomFlyingGoal(this, 1.0));
        this.goalSelector.addGoal(8, new RandomLookAroundGoal(this));
    }

    @Override public boolean isFood(ItemStack stack) {
        return stack.is(Items.WHEAT_SEEDS) || stack.is(Items.BEETROOT_SEEDS)
                || stack.is(Items.PUMPKIN_SEEDS);
    }

    // --- take cover -------------------------------------------------------

    public void takeCover(Vec3 from, boolean rallyFlock) {
        // This guard also stops the rally from recursing: a neighbor that is already fleeing
        // returns at once.
        if (cover != null) return;
        cover = findCover(from);
        coverTicks = 0;
        if (rallyFlock) {
            // Alarm call scatters the flock around us too: they take cover
            // without re-rallying their own neighbors, so no cascade.
            playSound(SoundEvents.PHANTOM_FLAP, 0.3F, 2.0F);
            // Neighbors within 8 blocks are called with rallyFlock false, so each alarm reaches
            // one ring of birds only.
            for (SparrowEntity s : level().getEntitiesOfClass(SparrowEntity.class,
                    getBoundingBox().inflate(8.0), o -> o != this)) {
                s.takeCover(from, false);
            }
        }
    }

    private Vec3 findCover(Vec3 from) {
        // Best perch = farthest along the horizontal direction away from the
        // threat, plus its height above us. Falls back to a spot away and up.
        Vec3 away = position().subtract(from).multiply(1, 0, 1);
        // A squared length under 1.0E-4 (under 0.01 blocks horizontally) means the threat is
        // straight above or below, so +x is used instead of normalizing a near-zero vector.
        away = away.lengthSqr() < 1.0E-4 ? new Vec3(1, 0, 0) : away.normalize();
        Vec3 best = null;
        double bestScore = Double.NEGATIVE_INFINITY;
        // 24 random samples spanning -10..10 on x and z and -2..6 on y around the current block;
        // the result varies from call to call.
        for (int i = 0; i < 24; i++) {
            BlockPos p = blockPosition().offset(random.nextInt(21) - 10,
                    random.nextInt(9) - 2, random.nextInt(21) - 10);
            BlockState state = level().getBlockState(p);
            boolean perch = state.is(BlockTags.LEAVES) || state.is(BlockTags.FENCES)
                    || state.is(BlockTags.WALLS) || state.is(BlockTags.LOGS);
            // The block above must be empty so the bird has room to sit on top.
            if (perch && level().isEmptyBlock(p.above())) {
                Vec3 top = Vec3.atBottomCenterOf(p.above());
                // Score is how far the perch lies beyond the threat along away, plus its height
                // above the sparrow; e.g. away (1,0,0), threat x=4, perch top x=12 y=66, sparrow
                // y=64 gives 8 + 2 = 10.
                double score = top.subtract(from).multiply(1, 0, 1).dot(away)
                        + top.y - getY();
                if (score > bestScore) {
                    bestScore = score;
                    best = top;
                }
            }
        }
        // The fallback point, 10 blocks away and 5 up, is not checked for blocks.
        return best != null ? best : position().add(away.scale(10.0)).add(0.0, 5.0, 0.0);
    }

    // --- procedural flap --------------------------------------------------

    @Override
    public void aiStep() {
        super.aiStep();
        // Animation values are only updated on the client; the server branch handles descent.
        if (level().isClientSide) {
            oFlap = flap;
            oFlapSpeed = flapSpeed;
            oAirborne = airborne;
            float targetAir = onGround() ? 0.0F : 1.0F;
            // Eases 30% of the gap each tick: taking off from 0 gives 0.3, 0.51, 0.657, and so on.
            airborne += (targetAir - airborne) * 0.3F;
            // A 14-tick cycle of 10 ticks of fast flapping (2.4) and 4 ticks of gliding (0.2),
            // offset by entity id so nearby birds are out of sync.
            float target = onGround() ? 0.0F : ((tickCount + getId()) % 14 < 10 ? 2.4F : 0.2F);
            flapSpeed += (target - flapSpeed) * 0.3F;
            flap += flapSpeed;
        } else if (!onGround() && getDeltaMovement().y < 0) {
            // Wing parachute: damp downward speed while airborne.
            setDeltaMovement(getDeltaMovement().multiply(1.0, 0.6, 1.0));
        }
    }

    // Wings + parachute: a sparrow never takes fall damage.
    @Override
    public boolean causeFallDamage(float distance, float damageMultiplier, DamageSource damageSource) {
        // Returning false reports that no damage was taken.
        return false;
    }

    @Override
    protected void checkFallDamage(double y, boolean onGround, BlockState state, BlockPos pos) {
        // Deliberately empty: no fall distance is accumulated.
    }

    // --- behavior ---------------------------------------------------------

    @Override
    public boolean hurt(DamageSource source, float amount) {
        boolean hurt = super.hurt(source, amount);
        // Flees only if damage was actually applied, the source has a causing entity, and the
        // sparrow survived; it flees from that entity's position and rallies the flock.
        if (hurt && !level().isClientSide && source.getEntity() != null && isAlive()) {
            takeCover(source.getEntity().position(), true);
        }
        return hurt;
    }

    @Override
    @Nullable
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty,
                                        MobSpawnType spawnType, @Nullable SpawnGroupData groupData) {
        // The sex is rolled before super.finalizeSpawn; loaded entities take theirs from the saved
        // tag instead.
        this.entityData.set(DATA_MALE, random.nextBoolean());
        return super.finalizeSpawn(level, difficulty, spawnType, groupData);
    }

    @Override public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putBoolean(TAG_MALE, isMale());
    }

    @Override public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // A tag with no Male entry reads as false.
        this.entityData.set(DATA_MALE, tag.getBoolean(TAG_MALE));
    }

    @Override protected float getSoundVolume() { return 0.45F; }
    /**
     * Minimum ticks between ambient sounds.
     */
    @Override public int getAmbientSoundInterval() { return 120; }

    /** Fly to cover when threatened. */
    class TakeCoverGoal extends Goal {
        TakeCoverGoal() { setFlags(EnumSet.of(Flag.MOVE)); }

        @Override public boolean canUse() {
            // Returning true while cover is already set lets a flight triggered by hurt start this
            // goal; otherwise any threat within 6 blocks triggers a rallied flight.
            if (cover != null) return true;
            LivingEntity threat = nearestThreat(6.0);
            if (threat != null) { takeCover(threat.position(), true); return true; }
            return false;
        }

        @Override public boolean canContinueToUse() { return cover != null; }

        // A path left by flocking or a bug chase would steer over the wanted position each tick.
        @Override public void start() { getNavigation().stop(); }

        /**
         * Ticking every tick keeps the wanted position refreshed and makes coverTicks count real
         * ticks.
         */
        @Override public boolean requiresUpdateEveryTick() { return true; }

        @Override public void tick() {
            Vec3 c = cover;
            if (c == null) return;
            // Fly straight at the perch at high speed; give up after a timeout.
            getMoveControl().setWantedPosition(c.x, c.y, c.z, 1.6);
            coverTicks++;
            // Gives up after 120 ticks or stops within about 0.71 blocks (0.5 squared); clearing
            // cover ends the goal through canContinueToUse.
            if (coverTicks > 120 || position().distanceToSqr(c) < 0.5) cover = null;
        }
    }

    /** Follow a nearby lower-id (deterministic "leader") sparrow. */
    class FlockGoal extends Goal {
        @Nullable private SparrowEntity leader;
        /**
         * Starts at 0, so the first canUse scans right away.
         */
        private int recheck;

        FlockGoal() { setFlags(EnumSet.of(Flag.MOVE)); }

        @Override public boolean canUse() {
            // Skips scanning until the countdown reaches 0, then rescans only every 30 to 59
            // calls.
            if (--recheck > 0) return false;
            recheck = 30 + random.nextInt(30);
            // Takes the lowest id among lower-id sparrows within 20 blocks, so a group converges
            // on one leader and the lowest-id bird has none; it only starts when that leader is
            // over 6 blocks away (36 squared).
            leader = level().getEntitiesOfClass(SparrowEntity.class, getBoundingBox().inflate(20.0),
                            o -> o != SparrowEntity.this && o.getId() < getId())
                    .stream().min(Comparator.comparingInt(Entity::getId)).orElse(null);
            return leader != null && distanceToSqr(leader) > 36.0;
        }

        @Override public boolean canContinueToUse() {
            // Stops within 3 blocks (9 squared), when the leader dies, or once the path is
            // finished.
            return leader != null && leader.isAlive() && distanceToSqr(leader) > 9.0
                    && !getNavigation().isDone();
        }

        @Override public void start() {
            if (leader != null) {
                // The target is set once at start, ±1.5 blocks horizontally and 0.5 up from the
                // leader, and is not updated as the leader moves.
                Vec3 p = leader.position().add(random.nextDouble() * 3.0 - 1.5, 0.5,
                        random.nextDouble() * 3.0 - 1.5);
                getNavigation().moveTo(p.x, p.y, p.z, 1.0);
            }
        }
    }

    /** Occasionally fly at a nearby caterpillar or cricket and eat it. */
    class SnatchGoal extends Goal {
        @Nullable private LivingEntity bug;

        SnatchGoal() { setFlags(EnumSet.of(Flag.MOVE)); }

        @Override public boolean canUse() {
            // A 1-in-400 chance per canUse call keeps bug hunting rare.
            if (random.nextInt(400) != 0) return false;
            // Takes the first caterpillar or cricket returned within 6 blocks, not the nearest.
            bug = level().getEntitiesOfClass(LivingEntity.class, getBoundingBox().inflate(6.0),
                            e -> e instanceof CaterpillarEntity || e instanceof CricketEntity)
                    .stream().findFirst().orElse(null);
            return bug != null;
        }

        @Override public boolean canContinueToUse() {
            // Abandons the chase once the bug is 10 blocks away (100 squared) or dead.
            return bug != null && bug.isAlive() && distanceToSqr(bug) < 100.0;
        }

        @Override public void tick() {
            if (bug == null) return;
            getNavigation().moveTo(bug, 1.2);
            // Within about 0.89 blocks the bug is removed with discard, not killed, then the bird
            // plays a sound and heals.
            if (distanceToSqr(bug) < 0.8) {
                bug.discard();
                playSound(SoundEvents.GENERIC_EAT, 0.3F, 1.8F);
                heal(1.0F);
                bug = null;
            }
        }
    }

    /** Periodic head-bob "pecking" blend (grounded only). */
    public float peck(float ageInTicks) {
        // Pecking only happens on the ground; in the air the blend is 0.
        if (!onGround()) return 0.0F;
        // A 50-tick cycle offset by id times 13; for the first 8 ticks it traces a half sine, e.g.
        // phase 4 gives sin(π/2) = 1, the peak.
        float phase = ((ageInTicks + getId() * 13) % 50.0F);
        return phase < 8.0F ? Mth.sin(phase / 8.0F * (float) Math.PI) : 0.0F;
    }
}
