package com.rennelor.falconry.entity.prey;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public class SlothEntity extends PreyAnimal {

    public enum Hold {GROUND, HANGING, CLIMBING}

    private static final EntityDataAccessor<Integer> DATA_HOLD =
            SynchedEntityData.defineId(SlothEntity.class, EntityDataSerializers.INT);

    private static final EntityDataAccessor<Boolean> DATA_MALE =
        SynchedEntityData.defineId(SlothEntity.class, EntityDataSerializers.BOOLEAN);

    private static final String TAG_HOLD = "Hold";
    private static final String TAG_MALE = "Male";

    private static final double STRIDE_LENGTH = 0.4;

    private static final String TAG_SPOT = "Spot";
    private static final double CREEP = 0.008;
    private static final double CLIMB = 0.012;
    private static final double SHIFT = 0.020;
    private static final float TURN = 4f;

    /** Ticks over which a pose change fades. */
    public static final int BLEND_TICKS = 30;

    /** Current hold, or the trunk log while climbing. */
    @Nullable private BlockPos spot;
    /** Where a held glide is taking the sloth; cleared on arrival. */
    @Nullable private Vec3 moveTarget;
    /** Facing the body turns toward gradually, never snapping. */
    private float targetYaw;
    /** Direction of the current climb: up into leaves or down to the ground. */
    private boolean climbingUp;
    private boolean gettingOnTrunk;
    private int restTicks;
    private int groundTicks;

    // Render-side smoothing: the shown hold eases toward the real one, so a
    // pose change blends over BLEND_TICKS instead of snapping.
    private Hold shownHold = Hold.GROUND;
    private Hold fromHold = Hold.GROUND;
    private float holdBlend = 1f; // 0 = old hold, 1 = current
    private float oHoldBlend = 1f;
    private boolean blendReady;

    // Stride phase and moving amount follow the actual movement per tick.
    private float stride, oStride, moving, oMoving;

    public SlothEntity(EntityType<? extends SlothEntity> type, Level level) {
        super(type, level, "sloth");
        // Starts at the current yaw so no turn happens at spawn.
        this.targetYaw = this.getYRot();
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Mob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 10.0)
                .add(Attributes.MOVEMENT_SPEED, 0.025);
    }

    /** Spawns at a hold, or on leaves with a hold somewhere beneath. */
    public static boolean checkSlothSpawnRules(EntityType<SlothEntity> type, ServerLevelAccessor level,
                                               MobSpawnType spawnType, BlockPos pos, RandomSource random) {
        // && binds tighter than ||, so the leaves and hold-below test form one alternative.
        return isHold(level, pos)
                || level.getBlockState(pos.below()).is(BlockTags.LEAVES) && holdBelow(level, pos) != null;
    }

    // region hold detection

    /**
     * A sloth holds under leaves with its feet in air: leaves above, air at the
     * body cell and below it.
     */
    public static boolean isHold(BlockGetter level, BlockPos pos) {
        return level.getBlockState(pos.above()).is(BlockTags.LEAVES)
                && level.getBlockState(pos).isAir()
                && level.getBlockState(pos.below()).isAir();
    }

    /** First hold at or below pos, scanning up to 12 blocks down. */
    @Nullable
    private static BlockPos holdBelow(BlockGetter level, BlockPos pos) {
        // Checks pos itself first, then 11 cells below it.
        for (int dy = 0; dy < 12; dy++) {
            BlockPos candidate = pos.below(dy);
            if (isHold(level, candidate)) {
                return candidate;
            }
        }
        return null;
    }

    // endregion

    // region sync + accessors

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_HOLD, Hold.GROUND.ordinal());
        builder.define(DATA_MALE, false);
    }

    public boolean isMale() {
        return this.entityData.get(DATA_MALE);
    }

    public Hold hold() {
        // floorMod keeps any synced int in range; for example, -1 maps to CLIMBING.
        return Hold.values()[Math.floorMod(this.entityData.get(DATA_HOLD), Hold.values().length)];
    }

    /** The hold eased out of while blending toward {@link #blendTo()}. */
    public Hold blendFrom() {
        return fromHold;
    }

    public Hold blendTo() {
        return shownHold;
    }

    /**
     * Pose blend amount in [0, 1]: 0 = fully the old hold's pose, 1 = fully
     * the current target hold's pose. Lerp or crossfade by it.
     */
    public float blend(float partialTick) {
        return Mth.lerp(partialTick, oHoldBlend, holdBlend);
    }

    // endregion

    // region render-side smoothing

    public float stride(float partialTick) {
        return Mth.lerp(partialTick, oStride, stride);
    }

    public float moving(float partialTick) {
        return Mth.lerp(partialTick, oMoving, moving);
    }

    private void tickStride() {
        this.oStride = this.stride;
        this.oMoving = this.moving;
        double x = this.position().distanceTo(new Vec3(this.xo, this.yo, this.zo));
        // One STRIDE_LENGTH of travel advances the phase by 2π; for example, moving 0.2 blocks in
        // a tick adds π.
        this.stride += (float)(x / STRIDE_LENGTH * (2 * Mth.PI));
        // Both values drop by 100 full turns (100 × 2π ≈ 628.32), so the phase and the
        // partial-tick lerp stay the same while the float keeps its precision.
        if (this.stride > 1000f) { this.stride -= 628.31854f; this.oStride -= 628.31854f; }
        // Movement under 0.002 blocks per tick counts as standing still. The amount moves by 0.06
        // per tick, so a full fade takes about 17 ticks.
        this.moving = Mth.approach(this.moving, x > 0.002 ? 1f : 0f, 0.06f);
    }

    private void tickBlend() {
        Hold now = hold();
        // On the first tick the synced hold is taken without a fade, so a sloth first seen hanging
        // does not blend in from GROUND.
        if (!blendReady) {
            shownHold = now;
            fromHold = now;
            blendReady = true;
        }
        oHoldBlend = holdBlend;
        if (now != shownHold) {
            fromHold = shownHold;
            shownHold = now;
            holdBlend = 0f;
            // The previous value is reset as well, so the partial-tick lerp starts at 0 instead of
            // sweeping down from 1.
            oHoldBlend = 0f;
        } else {
            // Each tick adds 1/30, so a fade completes after BLEND_TICKS ticks.
            holdBlend = Math.min(1f, holdBlend + 1f / BLEND_TICKS);
        }
    }

    // endregion

    // region transitions

    private void setHold(Hold hold) {
        // This clears moveTarget and gettingOnTrunk, so callers must set spot and moveTarget after
        // calling it, never before.
        this.entityData.set(DATA_HOLD, hold.ordinal());
        // Holds other than GROUND turn gravity off, because all movement there goes through setPos
        // glides.
        this.setNoGravity(hold != Hold.GROUND);
        this.setDeltaMovement(Vec3.ZERO);
        this.moveTarget = null;
        this.gettingOnTrunk = false;
    }

    // endregion

    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.goalSelector.addGoal(5, new WaterAvoidingRandomStrollGoal(this, 1.0) {
            @Override
            public boolean canUse() {
                return SlothEntity.this.hold() == Hold.GROUND
                        && !SlothEntity.this.gettingOnTrunk
                        && super.canUse();
            }
        });
    }

    @Nullable
    @Override
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty,
                                        MobSpawnType reason, @Nullable SpawnGroupData spawnGroupData) {
        BlockPos hold = holdBelow(level, this.blockPosition());
        entityData.set(DATA_MALE, this.random.nextBoolean());
        if (hold != null) {
            setHold(Hold.HANGING);
            this.spot = hold;
            this.setPos(hangPosition(hold));
            this.restTicks = 200 + this.random.nextInt(600);
        }
        return super.finalizeSpawn(level, difficulty, reason, spawnGroupData);
    }

    /** Centered in the hold cell with the top of the body at the leaves above. */
    private Vec3 hangPosition(BlockPos hold) {
        // The top of the body sits at the bottom face of the leaves.
        return new Vec3(hold.getX() + 0.5, hold.getY() + 1.0 - this.getBbHeight(), hold.getZ() + 0.5);
    }

    // region ai

    @Override
    public void aiStep() {
        super.aiStep();
        if (this.level().isClientSide) {
            tickBlend();
            tickStride();
            // While held, the body always faces the entity's yaw.
            if (hold() != Hold.GROUND) {
                yBodyRot = this.getYRot();
            }
            return;
        }

        // With no AI, the hold state machine and turning stop on the server.
        if (isNoAi()) return;

        if (gettingOnTrunk) {
            tickGettingOnTrunk();
        } else {
            switch (hold()) {
                case GROUND -> tickGround();
                case HANGING -> tickHanging();
                case CLIMBING -> tickClimbing();
            }
        }

        // Yaw reorientation is gradual.
        if (hold() != Hold.GROUND || gettingOnTrunk) {
            // At 4 degrees per tick, a half turn takes 45 ticks.
            float yaw = Mth.approachDegrees(this.getYRot(), this.targetYaw, TURN);
            this.setYRot(yaw);
            this.setYBodyRot(yaw);
            this.setYHeadRot(yaw);
        }
    }

    /** Capped glide: moves at most speed toward target. Returns true on arrival. */
    private boolean glide(Vec3 target, double speed) {
        Vec3 to = target.subtract(this.position());
        // Within one step the sloth snaps exactly onto the target, so it never overshoots. At
        // CREEP a one-block move takes 125 ticks.
        if (to.length() <= speed) {
            this.setPos(target);
            return true;
        }
        this.setPos(this.position().add(to.normalize().scale(speed)));
        return false;
    }

    private void faceToward(Vec3 target) {
        Vec3 to = target.subtract(this.position());
        if (to.horizontalDistanceSqr() > 0.0025) {
            // Subtracting 90 turns the atan2 angle into entity yaw. Targets within 0.05 blocks
            // horizontally keep the old yaw, which avoids jitter.
            this.targetYaw = (float) (Mth.atan2(to.z, to.x) * Mth.RAD_TO_DEG) - 90f;
        }
    }

    private void tickHanging() {
        this.setDeltaMovement(Vec3.ZERO);
        if (spot == null || !isHold(this.level(), spot)) {
            setHold(Hold.GROUND); // leaves gone or broken: drop and walk
            return;
        }
        if (moveTarget != null) {
            if (glide(moveTarget, CREEP)) {
                moveTarget = null;
                this.restTicks = 300 + this.random.nextInt(900);
            }
            return;
        }
        // restTicks is not read from save data, so it is 0 after loading and a hanging sloth acts
        // on its first tick.
        if (--restTicks > 0) return;

        // A 1-in-12 chance, and only if a trunk log is in reach.
        if (this.random.nextInt(12) == 0 && startClimb(false)) {
            return; // occasionally climb down
        }
        BlockPos next = neighbourHold(spot);
        if (next != null) {
            spot = next;
            moveTarget = hangPosition(next);
            faceToward(moveTarget);
        } else {
            // No neighbour hold was found this time, so it retries after 400 ticks.
            restTicks = 400;
        }
    }

    /** Tries eight random adjacent cells for another hold. */
    @Nullable
    private BlockPos neighbourHold(BlockPos from) {
        // Each axis offset is -1, 0 or 1. Draws can repeat, so eight tries may miss an existing
        // neighbour.
        for (int i = 0; i < 8; i++) {
            BlockPos candidate = from.offset(
                    this.random.nextInt(3) - 1, this.random.nextInt(3) - 1, this.random.nextInt(3) - 1);
            if (!candidate.equals(from) && isHold(this.level(), candidate)) {
                return candidate;
            }
        }
        return null;
    }

    /**
     * Start a climb up or down. Picks the nearest trunk log with an adjacent
     * air cell and glides onto that side. Returns false if no log is in reach.
     */
    public boolean startClimb(boolean up) {
        BlockPos me = this.blockPosition();
        BlockPos bestLog = null;
        Direction bestSide = null;
        double best = Double.MAX_VALUE;
        // Searches x and z within ±2 and y from -2 to +1 around the block position.
        for (BlockPos p : BlockPos.betweenClosed(
                me.offset(-2, -2, -2), me.offset(2, 1, 2))) {
            if (!this.level().getBlockState(p).is(BlockTags.LOGS)) continue;
            for (Direction d : Direction.Plane.HORIZONTAL) {
                BlockPos adj = p.relative(d);
                if (!this.level().getBlockState(adj).isAir()) continue;
                // Ranks candidates by the squared distance to the centre of the air cell. On ties
                // the first one found stays.
                double dist = Vec3.atCenterOf(adj).distanceToSqr(this.position());
                if (dist < best) {
                    best = dist;
                    // betweenClosed reuses one mutable position, so it must be copied before it is
                    // kept.
                    bestLog = p.immutable();
                    bestSide = d;
                }
            }
        }
        if (bestLog == null) return false;

        this.spot = bestLog;
        this.climbingUp = up;
        Vec3 onto = Vec3.atBottomCenterOf(bestLog)
                .add(Vec3.atLowerCornerOf(bestSide.getNormal()).scale(0.5 + this.getBbWidth() * 0.4));
        // Going down, the target is never above the current height and is at most 0.2 above the
        // log's base.
        this.moveTarget = new Vec3(onto.x, up ? this.getY() : Math.min(this.getY(), bestLog.getY() + 0.2),
                onto.z);
        this.targetYaw = bestSide.getOpposite().toYRot();
        this.gettingOnTrunk = true;
        // Stops navigation so the ground stroll does not fight the glide.
        this.getNavigation().stop();
        return true;
    }

    private void tickGettingOnTrunk() {
        this.setDeltaMovement(Vec3.ZERO);
        if (spot == null || moveTarget == null || !this.level().getBlockState(spot).is(BlockTags.LOGS)) {
            gettingOnTrunk = false; // trunk gone: give up
            return;
        }
        boolean there = glide(moveTarget, SHIFT);
        // approachDegrees moves at most TURN degrees per tick, so this check is eventually met
        // once the glide arrives.
        boolean turned = Mth.abs(Mth.wrapDegrees(this.getYRot() - targetYaw)) < TURN;
        if (there && turned) {
            setHold(Hold.CLIMBING);
        }
    }

    private void tickClimbing() {
        this.setDeltaMovement(Vec3.ZERO);
        if (spot == null) {
            setHold(Hold.GROUND);
            return;
        }
        if (moveTarget != null) { // finish a pending glide first
            if (glide(moveTarget, SHIFT)) {
                moveTarget = null;
            }
            return;
        }

        // Looks for the trunk log in the spot column at the body's mid-height.
        BlockPos trunk = BlockPos.containing(
                spot.getX() + 0.5, this.getY() + this.getBbHeight() * 0.5, spot.getZ() + 0.5);
        boolean onTrunk = this.level().getBlockState(trunk).is(BlockTags.LOGS);

        if (climbingUp) {
            BlockPos head = this.blockPosition();
            // Leaves just above the top of the body end the climb up.
            if (this.level().getBlockState(BlockPos.containing(this.getX(),
                            this.getY() + this.getBbHeight() + 0.05, this.getZ())).is(BlockTags.LEAVES)) {
                BlockPos landing = isHold(this.level(), head) ? head : neighbourHold(head);
                if (landing != null) {
                    setHold(Hold.HANGING);
                    spot = landing;
                    moveTarget = hangPosition(landing);
                    restTicks = 400 + this.random.nextInt(800);
                } else {
                    climbingUp = false; // no hold in reach: climb back down
                }
            } else if (!onTrunk || this.getY() > spot.getY() + 40) {
                climbingUp = false; // off the trunk or too high: climb back down
            } else {
                // At CLIMB a block takes about 83 ticks.
                this.setPos(this.getX(), this.getY() + CLIMB, this.getZ());
            }
            return;
        }

        // Descending: until solid ground below, or off the trunk.
        BlockPos under = BlockPos.containing(this.getX(), this.getY() - 0.05, this.getZ());
        // A non-empty collision shape just below the feet means the sloth is standing on
        // something.
        if (!this.level().getBlockState(under).getCollisionShape(this.level(), under).isEmpty()) {
            setHold(Hold.GROUND);
            this.groundTicks = 600 + this.random.nextInt(1200);
        } else if (!onTrunk) {
            setHold(Hold.GROUND); // off the trunk: drop
        } else {
            this.setPos(this.getX(), this.getY() - CLIMB, this.getZ());
        }
    }

    private void tickGround() {
        // Zero means no timer is set, so a new one of 600 to 1799 ticks is rolled.
        if (groundTicks == 0) {
            groundTicks = 600 + this.random.nextInt(1200);
        }
        // startClimb is only tried once the timer has run out and the sloth is on the ground.
        if (--groundTicks <= 0 && this.onGround() && !startClimb(true)) {
            groundTicks = 200; // no trunk in reach: keep walking around
        }
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        boolean hurt = super.hurt(source, amount);
        // A hard hit knocks a held sloth loose.
        if (hurt && hold() != Hold.GROUND && amount >= 4f) {
            setHold(Hold.GROUND);
        }
        return hurt;
    }

    /** The first 20 blocks of a fall do no damage. */
    @Override
    public boolean causeFallDamage(float fallDistance, float multiplier, DamageSource source) {
        // For example, a 25-block fall does the damage of a 5-block one.
        return super.causeFallDamage(Math.max(0, fallDistance - 20f), multiplier, source);
    }

    @Override
    public boolean isPushable() {
        // Held sloths cannot be pushed off their hold.
        return hold() == Hold.GROUND && super.isPushable();
    }

    // endregion

    // region save data

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putInt(TAG_HOLD, hold().ordinal());
        tag.putBoolean(TAG_MALE, isMale());
        if (spot != null) {
            tag.putLong(TAG_SPOT, spot.asLong());
        }
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        this.spot = tag.contains(TAG_SPOT) ? BlockPos.of(tag.getLong(TAG_SPOT)) : null;
        this.entityData.set(DATA_MALE, tag.getBoolean(TAG_MALE));
        // Uses the same wrap as hold(), so a stored ordinal outside the enum still gives a valid
        // hold.
        Hold h = Hold.values()[Math.floorMod(tag.getInt(TAG_HOLD), Hold.values().length)];
        // Never resume mid-climb.
        setHold(h == Hold.CLIMBING ? Hold.GROUND : h);
        // Drops any turn that was pending before the save.
        this.targetYaw = this.getYRot();
    }

    // endregion

    @Override public int getAmbientSoundInterval() { return 1_200; }
}
