// Stand-in for Minecraft's net.minecraft.world.entity.Entity: anything in a level with an id, position, motion, box, riders, synced data and NBT.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NumericTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.SyncedDataHolder;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public abstract class Entity implements SyncedDataHolder {
    private static final AtomicInteger NEXT_ID = new AtomicInteger();
    /** Damage sources do not depend on the level here, so all entities share one maker. */
    private static final DamageSources DAMAGE_SOURCES = new DamageSources();
    /** Gravity pulls falling bodies down this much per tick. */
    protected static final double GRAVITY = 0.08;

    private final EntityType<?> type;
    private final Level level;
    private int id = NEXT_ID.incrementAndGet();
    private UUID uuid;
    protected final RandomSource random = RandomSource.create();
    protected final SynchedEntityData entityData;

    public int tickCount;
    public double xo;
    public double yo;
    public double zo;
    public float yRotO;
    public float xRotO;
    private float yRot;
    private float xRot;
    private Vec3 position = Vec3.ZERO;
    private BlockPos blockPosition = BlockPos.ZERO;
    private Vec3 deltaMovement = Vec3.ZERO;
    private EntityDimensions dimensions;
    private AABB bb;

    private boolean onGround;
    public boolean horizontalCollision;
    public boolean verticalCollision;
    /** Set when the motion was changed from outside, so clients get the new velocity. */
    public boolean hurtMarked;
    /** Set when the motion was given a push that should take effect at once. */
    public boolean hasImpulse;
    public float fallDistance;
    private float walkedDistance;
    private float nextStep = 1.0F;
    private boolean noGravity;
    private boolean invulnerable;
    private boolean invisible;
    private Pose pose = Pose.STANDING;
    private boolean removed;
    @Nullable
    private Component customName;
    private final Set<String> tags = new LinkedHashSet<>();
    @Nullable
    private Entity vehicle;
    private final List<Entity> passengers = new ArrayList<>();

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.uuid = new UUID(this.random.nextLong(), this.random.nextLong());
        this.dimensions = type.getDimensions();
        this.bb = this.dimensions.makeBoundingBox(0.0, 0.0, 0.0);
        SynchedEntityData.Builder builder = new SynchedEntityData.Builder(this);
        defineSynchedData(builder);
        this.entityData = builder.build();
    }

    /** Declares the entity's synced values with their defaults; subclasses call super first. */
    protected abstract void defineSynchedData(SynchedEntityData.Builder builder);

    /** Reads what the subclass saved in {@link #addAdditionalSaveData}. */
    protected abstract void readAdditionalSaveData(CompoundTag tag);

    /** Writes the subclass's own fields next to the common entity data. */
    protected abstract void addAdditionalSaveData(CompoundTag tag);

    // ---- identity ----

    public EntityType<?> getType() {
        return this.type;
    }

    public int getId() {
        return this.id;
    }

    public UUID getUUID() {
        return this.uuid;
    }

    /** Gives the entity another id, as a client copy takes its server entity's. */
    public void setId(int id) {
        this.id = id;
    }

    public void setUUID(UUID uuid) {
        this.uuid = uuid;
    }

    public Level level() {
        return this.level;
    }

    public RegistryAccess registryAccess() {
        return this.level.registryAccess();
    }

    public RandomSource getRandom() {
        return this.random;
    }

    public SynchedEntityData getEntityData() {
        return this.entityData;
    }

    /** Called whenever a synced value changes. */
    @Override
    public void onSyncedDataUpdated(EntityDataAccessor<?> key) {
    }

    public DamageSources damageSources() {
        return DAMAGE_SOURCES;
    }

    // ---- position and size ----

    public double getX() {
        return this.position.x;
    }

    public double getY() {
        return this.position.y;
    }

    /** The height at this fraction of the body, 0 at the feet and 1 at the top. */
    public double getY(double fraction) {
        return this.position.y + this.dimensions.height() * fraction;
    }

    public double getZ() {
        return this.position.z;
    }

    public int getBlockX() {
        return this.blockPosition.getX();
    }

    public int getBlockY() {
        return this.blockPosition.getY();
    }

    public int getBlockZ() {
        return this.blockPosition.getZ();
    }

    public Vec3 position() {
        return this.position;
    }

    /** The block the entity's feet are in. */
    public BlockPos blockPosition() {
        return this.blockPosition;
    }

    public double getEyeY() {
        return this.position.y + this.dimensions.eyeHeight();
    }

    public Vec3 getEyePosition() {
        return new Vec3(getX(), getEyeY(), getZ());
    }

    /** Moves the entity to the point, carrying its box along. */
    public void setPos(double x, double y, double z) {
        if (this.position.x != x || this.position.y != y || this.position.z != z) {
            this.position = new Vec3(x, y, z);
            this.blockPosition = BlockPos.containing(x, y, z);
        }
        this.bb = this.dimensions.makeBoundingBox(x, y, z);
    }

    public void setPos(Vec3 pos) {
        setPos(pos.x, pos.y, pos.z);
    }

    /** Places the entity and turns it, with no movement between the old and new spot. */
    public void moveTo(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z);
        setYRot(yRot);
        setXRot(xRot);
        this.xo = x;
        this.yo = y;
        this.zo = z;
        this.yRotO = yRot;
        this.xRotO = xRot;
    }

    public AABB getBoundingBox() {
        return this.bb;
    }

    public float getBbWidth() {
        return this.dimensions.width();
    }

    public float getBbHeight() {
        return this.dimensions.height();
    }

    /** The size for the pose; the entity type's size unless a subclass scales it. */
    public EntityDimensions getDimensions(Pose pose) {
        return this.type.getDimensions();
    }

    /** Recomputes the size (for example after growing up) and rebuilds the box around the feet. */
    public void refreshDimensions() {
        this.dimensions = getDimensions(getPose());
        this.bb = this.dimensions.makeBoundingBox(getX(), getY(), getZ());
    }

    public float getYRot() {
        return this.yRot;
    }

    public void setYRot(float yRot) {
        if (Float.isFinite(yRot)) {
            this.yRot = yRot;
        }
    }

    public float getXRot() {
        return this.xRot;
    }

    public void setXRot(float xRot) {
        if (Float.isFinite(xRot)) {
            this.xRot = Mth.clamp(xRot % 360.0F, -90.0F, 90.0F);
        }
    }

    public float distanceTo(Entity other) {
        return (float) Math.sqrt(distanceToSqr(other));
    }

    public double distanceToSqr(Entity other) {
        return distanceToSqr(other.position());
    }

    public double distanceToSqr(Vec3 point) {
        return distanceToSqr(point.x, point.y, point.z);
    }

    public double distanceToSqr(double x, double y, double z) {
        double dx = getX() - x;
        double dy = getY() - y;
        double dz = getZ() - z;
        return dx * dx + dy * dy + dz * dz;
    }

    // ---- motion ----

    public Vec3 getDeltaMovement() {
        return this.deltaMovement;
    }

    public void setDeltaMovement(Vec3 motion) {
        this.deltaMovement = motion;
    }

    public void setDeltaMovement(double x, double y, double z) {
        setDeltaMovement(new Vec3(x, y, z));
    }

    public boolean onGround() {
        return this.onGround;
    }

    /** Sets whether the entity stands on something, as a client copy is told by the server. */
    public void setOnGround(boolean onGround) {
        this.onGround = onGround;
    }

    public boolean isNoGravity() {
        return this.noGravity;
    }

    public void setNoGravity(boolean noGravity) {
        this.noGravity = noGravity;
    }

    /**
     * Moves by the offset, stopped by the collision boxes of the blocks around: first up or down,
     * then along x, then along z. Landing ends a fall, and bumping into something stops the motion
     * along that axis.
     */
    public void move(MoverType type, Vec3 movement) {
        double[] min = {this.bb.minX, this.bb.minY, this.bb.minZ};
        double[] max = {this.bb.maxX, this.bb.maxY, this.bb.maxZ};
        double dy = collide(min, max, 1, movement.y);
        double dx = collide(min, max, 0, movement.x);
        double dz = collide(min, max, 2, movement.z);
        // Blocked sideways while standing (or landing): try the same move lifted by the step
        // height, then set down again, and keep it if it gets further.
        boolean landing = dy != movement.y && movement.y < 0.0;
        if ((dx != movement.x || dz != movement.z) && maxUpStep() > 0.0F && (this.onGround || landing)) {
            double[] stepMin = {this.bb.minX, this.bb.minY, this.bb.minZ};
            double[] stepMax = {this.bb.maxX, this.bb.maxY, this.bb.maxZ};
            double up = collide(stepMin, stepMax, 1, maxUpStep());
            double sx = collide(stepMin, stepMax, 0, movement.x);
            double sz = collide(stepMin, stepMax, 2, movement.z);
            double down = collide(stepMin, stepMax, 1, -up + Math.min(0.0, movement.y));
            if (sx * sx + sz * sz > dx * dx + dz * dz) {
                dx = sx;
                dz = sz;
                dy = up + down;
            }
        }
        this.horizontalCollision = dx != movement.x || dz != movement.z;
        this.verticalCollision = dy != movement.y;
        this.onGround = this.verticalCollision && movement.y < 0.0;
        setPos(getX() + dx, getY() + dy, getZ() + dz);

        BlockPos below = BlockPos.containing(getX(), getY() - 0.2, getZ());
        BlockState stateBelow = this.level.getBlockState(below);
        checkFallDamage(dy, this.onGround, stateBelow, below);
        Vec3 motion = getDeltaMovement();
        setDeltaMovement(dx != movement.x ? 0.0 : motion.x, this.verticalCollision ? 0.0 : motion.y,
                dz != movement.z ? 0.0 : motion.z);
        if (this.onGround && !stateBelow.isAir()) {
            this.walkedDistance += (float) Math.sqrt(dx * dx + dz * dz);
            if (this.walkedDistance > this.nextStep) {
                this.nextStep = this.walkedDistance + 1.0F;
                playStepSound(below, stateBelow);
            }
        }
    }

    /**
     * How far the box (given by its corners) can go along the axis before it hits a block; the box
     * is then shifted by that much.
     */
    private double collide(double[] min, double[] max, int axis, double offset) {
        if (offset == 0.0) {
            return 0.0;
        }
        double[] lo = min.clone();
        double[] hi = max.clone();
        if (offset > 0.0) {
            hi[axis] += offset;
        } else {
            lo[axis] += offset;
        }
        final double eps = 1.0E-7;
        for (int x = Mth.floor(lo[0] - eps) - 1; x <= Mth.floor(hi[0] + eps); x++) {
            for (int y = Mth.floor(lo[1] - eps) - 1; y <= Mth.floor(hi[1] + eps); y++) {
                for (int z = Mth.floor(lo[2] - eps) - 1; z <= Mth.floor(hi[2] + eps); z++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    int[] corner = {x, y, z};
                    for (AABB box : this.level.getBlockState(pos).getCollisionShape(this.level, pos).toAabbs()) {
                        double[] bMin = {box.minX + corner[0], box.minY + corner[1], box.minZ + corner[2]};
                        double[] bMax = {box.maxX + corner[0], box.maxY + corner[1], box.maxZ + corner[2]};
                        if (!overlapsOutside(min, max, bMin, bMax, axis, eps)) {
                            continue;
                        }
                        if (offset > 0.0 && bMin[axis] >= max[axis] - eps) {
                            offset = Math.min(offset, bMin[axis] - max[axis]);
                        } else if (offset < 0.0 && bMax[axis] <= min[axis] + eps) {
                            offset = Math.max(offset, bMax[axis] - min[axis]);
                        }
                    }
                }
            }
        }
        min[axis] += offset;
        max[axis] += offset;
        return offset;
    }

    /** Whether two boxes overlap on the two axes other than the given one. */
    private static boolean overlapsOutside(double[] min, double[] max, double[] bMin, double[] bMax, int axis,
            double eps) {
        for (int i = 0; i < 3; i++) {
            if (i != axis && (bMax[i] <= min[i] + eps || bMin[i] >= max[i] - eps)) {
                return false;
            }
        }
        return true;
    }

    /** Adds up the fall while airborne and hands it to causeFallDamage on landing. */
    protected void checkFallDamage(double y, boolean onGround, BlockState state, BlockPos pos) {
        if (onGround) {
            if (this.fallDistance > 0.0F) {
                causeFallDamage(this.fallDistance, 1.0F, damageSources().fall());
            }
            this.fallDistance = 0.0F;
        } else if (y < 0.0) {
            this.fallDistance -= (float) y;
        }
    }

    /** Takes the damage of a fall; plain entities take none. */
    public boolean causeFallDamage(float fallDistance, float multiplier, DamageSource source) {
        return false;
    }

    /** Footsteps make no sound here; subclasses may still override it. */
    protected void playStepSound(BlockPos pos, BlockState state) {
    }

    /** Sounds are not played in this stand-in. */
    public void playSound(SoundEvent sound, float volume, float pitch) {
    }

    // ---- ticking and removal ----

    public void tick() {
        baseTick();
    }

    /** Remembers the previous position and rotation, and counts the tick. */
    public void baseTick() {
        this.xo = getX();
        this.yo = getY();
        this.zo = getZ();
        this.yRotO = getYRot();
        this.xRotO = getXRot();
        this.tickCount++;
        if (isInWater()) {
            this.fallDistance = 0.0F;
        }
        // Whatever falls far below the world is gone.
        if (getY() < this.level.getMinBuildHeight() - 64) {
            discard();
        }
    }

    public boolean isRemoved() {
        return this.removed;
    }

    /** Removes the entity from the world without a death, dropping riders and leaving any vehicle. */
    public void discard() {
        if (this.removed) {
            return;
        }
        ejectPassengers();
        stopRiding();
        this.removed = true;
    }

    public boolean isAlive() {
        return !isRemoved();
    }

    // ---- damage ----

    /** Plain entities shrug off damage; living entities override this. */
    public boolean hurt(DamageSource source, float amount) {
        if (isInvulnerableTo(source)) {
            return false;
        }
        markHurt();
        return false;
    }

    protected void markHurt() {
        this.hurtMarked = true;
    }

    public boolean isInvulnerableTo(DamageSource source) {
        return isRemoved() || this.invulnerable && !source.is(DamageTypeTags.BYPASSES_INVULNERABILITY);
    }

    /** Called on the killer when it kills; returning true lets the kill's side effects run. */
    public boolean killedEntity(ServerLevel level, LivingEntity victim) {
        return true;
    }

    // ---- state ----

    public Pose getPose() {
        return this.pose;
    }

    public void setPose(Pose pose) {
        this.pose = pose;
    }

    /** How high a step the entity walks up without jumping; plain entities take none. */
    public float maxUpStep() {
        return 0.0F;
    }

    public boolean isCrouching() {
        return this.pose == Pose.CROUCHING;
    }

    public boolean isInvisible() {
        return this.invisible;
    }

    public void setInvisible(boolean invisible) {
        this.invisible = invisible;
    }

    /** Whether the entity's feet are in water. */
    public boolean isInWater() {
        return fluidAtFeet() == Fluids.WATER;
    }

    /** Whether the entity's feet are in lava. */
    public boolean isInLava() {
        return fluidAtFeet() == Fluids.LAVA;
    }

    private Fluid fluidAtFeet() {
        return this.level.getFluidState(this.blockPosition).getType();
    }

    /** Whether other entities can push this one. */
    public boolean isPushable() {
        return false;
    }

    public Set<String> getTags() {
        return this.tags;
    }

    /** Adds a scoreboard-style tag; false if it was already there. */
    public boolean addTag(String tag) {
        return this.tags.add(tag);
    }

    // ---- names ----

    @Nullable
    public Component getCustomName() {
        return this.customName;
    }

    public void setCustomName(@Nullable Component name) {
        this.customName = name;
    }

    public boolean hasCustomName() {
        return this.customName != null;
    }

    /** The custom name, or the type's name. */
    public Component getName() {
        return this.customName != null ? this.customName : getTypeName();
    }

    public Component getDisplayName() {
        return getName();
    }

    protected Component getTypeName() {
        return this.type.getDescription();
    }

    // ---- riding ----

    /** Mounts the vehicle; a forced mount skips the vehicle's consent. Never rides itself or its own rider. */
    public boolean startRiding(Entity vehicle, boolean force) {
        if (vehicle == this.vehicle || vehicle == this) {
            return false;
        }
        for (Entity up = vehicle.vehicle; up != null; up = up.vehicle) {
            if (up == this) {
                return false;
            }
        }
        if (!force && !vehicle.canAddPassenger(this)) {
            return false;
        }
        if (isPassenger()) {
            stopRiding();
        }
        setPose(Pose.STANDING);
        this.vehicle = vehicle;
        vehicle.passengers.add(this);
        vehicle.positionRider(this);
        return true;
    }

    /** Gets off the vehicle, if riding one. */
    public void stopRiding() {
        if (this.vehicle != null) {
            Entity old = this.vehicle;
            this.vehicle = null;
            old.passengers.remove(this);
        }
    }

    public void ejectPassengers() {
        for (Entity passenger : List.copyOf(this.passengers)) {
            passenger.stopRiding();
        }
    }

    protected boolean canAddPassenger(Entity passenger) {
        return this.passengers.isEmpty();
    }

    @Nullable
    public Entity getVehicle() {
        return this.vehicle;
    }

    public boolean isPassenger() {
        return this.vehicle != null;
    }

    public boolean isVehicle() {
        return !this.passengers.isEmpty();
    }

    /** The riders; a read-only view that follows later changes. */
    public List<Entity> getPassengers() {
        return Collections.unmodifiableList(this.passengers);
    }

    /** The rider that steers this entity, if any. */
    @Nullable
    public LivingEntity getControllingPassenger() {
        return null;
    }

    /** Puts the rider at its attachment point on this vehicle. */
    protected void positionRider(Entity passenger) {
        Vec3 at = position().add(getPassengerAttachmentPoint(passenger, getDimensions(getPose()), 1.0F));
        passenger.setPos(at.x, at.y, at.z);
    }

    /** Where a rider sits, relative to the vehicle's feet: on top of it by default. */
    protected Vec3 getPassengerAttachmentPoint(Entity passenger, EntityDimensions dimensions, float scale) {
        return new Vec3(0.0, dimensions.height() * scale, 0.0);
    }

    /** Where a rider ends up when it gets off: on top of the vehicle by default. */
    public Vec3 getDismountLocationForPassenger(LivingEntity passenger) {
        return new Vec3(getX(), getBoundingBox().maxY, getZ());
    }

    // ---- saving ----

    /**
     * Writes the entity (without its type id): position, motion, rotation, flags, UUID, name and
     * tags, then the subclass data.
     */
    public CompoundTag saveWithoutId(CompoundTag tag) {
        tag.put("Pos", doubles(getX(), getY(), getZ()));
        Vec3 motion = getDeltaMovement();
        tag.put("Motion", doubles(motion.x, motion.y, motion.z));
        ListTag rotation = new ListTag();
        rotation.add(FloatTag.valueOf(getYRot()));
        rotation.add(FloatTag.valueOf(getXRot()));
        tag.put("Rotation", rotation);
        tag.putFloat("FallDistance", this.fallDistance);
        tag.putBoolean("OnGround", this.onGround);
        tag.putBoolean("Invulnerable", this.invulnerable);
        tag.putUUID("UUID", this.uuid);
        if (this.customName != null) {
            tag.putString("CustomName", this.customName.getString());
        }
        if (this.noGravity) {
            tag.putBoolean("NoGravity", true);
        }
        if (!this.tags.isEmpty()) {
            ListTag list = new ListTag();
            for (String name : this.tags) {
                list.add(StringTag.valueOf(name));
            }
            tag.put("Tags", list);
        }
        addAdditionalSaveData(tag);
        return tag;
    }

    /** Reads back what saveWithoutId wrote; missing keys leave the current values. */
    public void load(CompoundTag tag) {
        ListTag pos = tag.getList("Pos", Tag.TAG_DOUBLE);
        if (pos.size() == 3) {
            setPos(number(pos, 0), number(pos, 1), number(pos, 2));
            this.xo = getX();
            this.yo = getY();
            this.zo = getZ();
        }
        ListTag motion = tag.getList("Motion", Tag.TAG_DOUBLE);
        if (motion.size() == 3) {
            setDeltaMovement(number(motion, 0), number(motion, 1), number(motion, 2));
        }
        ListTag rotation = tag.getList("Rotation", Tag.TAG_FLOAT);
        if (rotation.size() == 2) {
            setYRot((float) number(rotation, 0));
            setXRot((float) number(rotation, 1));
            this.yRotO = getYRot();
            this.xRotO = getXRot();
        }
        this.fallDistance = tag.getFloat("FallDistance");
        this.onGround = tag.getBoolean("OnGround");
        this.invulnerable = tag.getBoolean("Invulnerable");
        if (tag.hasUUID("UUID")) {
            this.uuid = tag.getUUID("UUID");
        }
        this.customName = tag.contains("CustomName", Tag.TAG_STRING)
                ? Component.literal(tag.getString("CustomName")) : null;
        this.noGravity = tag.getBoolean("NoGravity");
        this.tags.clear();
        for (Tag name : tag.getList("Tags", Tag.TAG_STRING)) {
            this.tags.add(name.getAsString());
        }
        readAdditionalSaveData(tag);
    }

    private static ListTag doubles(double... values) {
        ListTag list = new ListTag();
        for (double value : values) {
            list.add(DoubleTag.valueOf(value));
        }
        return list;
    }

    private static double number(ListTag list, int index) {
        return list.get(index) instanceof NumericTag number ? number.getAsDouble() : 0.0;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + getId() + " at " + getX() + ", " + getY() + ", " + getZ() + "]";
    }
}
