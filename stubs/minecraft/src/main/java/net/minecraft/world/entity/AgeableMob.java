// Stand-in for Minecraft's net.minecraft.world.entity.AgeableMob: a mob with an age; negative ages are babies growing up.
package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

import org.jetbrains.annotations.Nullable;

public abstract class AgeableMob extends PathfinderMob {
    /** Ticks a newborn takes to grow up. */
    static final int BABY_START_AGE = -24000;
    private static final EntityDataAccessor<Boolean> DATA_BABY_ID =
            SynchedEntityData.defineId(AgeableMob.class, EntityDataSerializers.BOOLEAN);

    /** Negative: ticks until grown. Positive: ticks until it may breed again. */
    protected int age;

    protected AgeableMob(EntityType<? extends AgeableMob> type, Level level) {
        super(type, level);
    }

    @Nullable
    public abstract AgeableMob getBreedOffspring(ServerLevel level, AgeableMob otherParent);

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_BABY_ID, false);
    }

    /** After the first member of a spawned group, each further one may come out a baby. */
    @Nullable
    @Override
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty,
                                        MobSpawnType spawnType, @Nullable SpawnGroupData groupData) {
        if (groupData == null) {
            groupData = new AgeableMobGroupData(0.05F);
        }
        if (groupData instanceof AgeableMobGroupData group) {
            if (group.size > 0 && getRandom().nextFloat() <= group.babyChance) {
                setAge(BABY_START_AGE);
            }
            group.size++;
        }
        return super.finalizeSpawn(level, difficulty, spawnType, groupData);
    }

    /** The real age on the server; on a client only its sign is known. */
    public int getAge() {
        if (level().isClientSide) {
            return entityData.get(DATA_BABY_ID) ? -1 : 1;
        }
        return age;
    }

    public void setAge(int age) {
        int before = getAge();
        this.age = age;
        if ((before < 0) != (age < 0)) {
            entityData.set(DATA_BABY_ID, age < 0);
            ageBoundaryReached();
        }
    }

    @Override
    public boolean isBaby() {
        return getAge() < 0;
    }

    /** Called when the age crosses zero, that is when a baby grows up or a mob becomes a baby. */
    protected void ageBoundaryReached() {
    }

    @Override
    public void onSyncedDataUpdated(EntityDataAccessor<?> key) {
        if (DATA_BABY_ID.equals(key)) {
            refreshDimensions();
        }
        super.onSyncedDataUpdated(key);
    }

    /** Babies grow one tick older each tick; adults count their breeding pause down. */
    @Override
    public void aiStep() {
        super.aiStep();
        if (!level().isClientSide && isAlive()) {
            int now = getAge();
            if (now < 0) {
                setAge(now + 1);
            } else if (now > 0) {
                setAge(now - 1);
            }
        }
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putInt("Age", getAge());
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        setAge(tag.getInt("Age"));
    }

    /** Shared by one spawned group: how many have spawned and how likely a later one is a baby. */
    public static class AgeableMobGroupData implements SpawnGroupData {
        private int size;
        private final float babyChance;

        public AgeableMobGroupData(float babyChance) {
            this.babyChance = babyChance;
        }
    }
}
