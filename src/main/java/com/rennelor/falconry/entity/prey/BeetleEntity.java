/*
 * A small prey mob whose kind and play-dead flag live in synced entity data, so the server sets
 * them and clients read them. finalizeSpawn picks the kind once from the spawn biome. Save and
 * load carry the kind as a plain int, and kind() maps that int back onto the enum for the display
 * name. PlayDeadGoal raises the flag on the server, and on the client aiStep eases flipped toward
 * it each tick, keeping oFlipped as the previous value.
 */
package com.rennelor.falconry.entity.prey;

import java.util.EnumSet;

import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.tags.BiomeTags;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;

import org.jetbrains.annotations.Nullable;

/**
 * Beetle: small ground prey.
 *
 * <p>It wanders, and <b>plays dead</b> while a threat is close and it is on
 * the ground. Three kinds, picked from the biome on spawn: Darkling
 * (badlands/desert), Green (forest/jungle/taiga) and Dung (everywhere else).
 */
public class BeetleEntity extends PreyAnimal {

    public enum Kind implements StringRepresentable {
        DARKLING("darkling"), GREEN("green"), DUNG("dung");

        private final String name;

        Kind(String name) {
            this.name = name;
        }

        @Override
        public String getSerializedName() {
            return this.name;
        }
    }

    /**
     * Holds the Kind ordinal rather than the enum, so saved beetles load by position in Kind and
     * reordering its constants changes what they become.
     */
    private static final EntityDataAccessor<Integer> DATA_KIND =
            SynchedEntityData.defineId(BeetleEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Boolean> DATA_PLAYING_DEAD =
            SynchedEntityData.defineId(BeetleEntity.class, EntityDataSerializers.BOOLEAN);
    private static final String TAG_KIND = "Kind";

    /** Client-side eased flip [0,1] — drives the on-its-back pose. */
    public float flipped;
    /**
     * Previous tick's flipped value, kept so the pose can be interpolated between ticks.
     */
    public float oFlipped;

    public BeetleEntity(EntityType<? extends BeetleEntity> type, Level level) {
        super(type, level, "beetle");
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Mob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 2.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.12D)
                .add(Attributes.ARMOR, 2.0D);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_KIND, 0);
        builder.define(DATA_PLAYING_DEAD, false);
    }

    public Kind kind() {
        Kind[] all = Kind.values();
        // floorMod keeps any stored int inside the enum, so out-of-range or negative values from a
        // save wrap instead of throwing; e.g. 4 gives 4 mod 3 = 1, GREEN, and -1 gives 2, DUNG.
        return all[Math.floorMod(this.entityData.get(DATA_KIND), all.length)];
    }

    public boolean isPlayingDead() {
        return this.entityData.get(DATA_PLAYING_DEAD);
    }

    public void setPlayingDead(boolean playing) {
        this.entityData.set(DATA_PLAYING_DEAD, playing);
    }

    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(0, new FloatGoal(this));
        // Priority 1 outranks the stroll at 5, and the goal's MOVE flag keeps the stroll from
        // running while the beetle plays dead.
        this.goalSelector.addGoal(1, new PlayDeadGoal());
        this.goalSelector.addGoal(5, new WaterAvoidingRandomStrollGoal(this, 1.0D));
    }

    @Override
    public void aiStep() {
        super.aiStep();
        if (this.level().isClientSide) {
            this.oFlipped = this.flipped;
            // Ease toward the flipped or upright pose.
            this.flipped += ((this.isPlayingDead() ? 1.0F : 0.0F) - this.flipped) * 0.4F;
        }
    }

    @Nullable
    @Override
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty,
            MobSpawnType spawnType, @Nullable SpawnGroupData groupData) {
        Holder<Biome> biome = level.getBiome(this.blockPosition());
        Kind kind;
        // The first matching test wins, so a biome tagged both badlands and forest gets DARKLING;
        // a biome that matches neither test falls through to DUNG.
        if (biome.is(BiomeTags.IS_BADLANDS) || biome.is(Biomes.DESERT)) {
            kind = Kind.DARKLING;
        } else if (biome.is(BiomeTags.IS_FOREST) || biome.is(BiomeTags.IS_JUNGLE) || biome.is(BiomeTags.IS_TAIGA)) {
            kind = Kind.GREEN;
        } else {
            kind = Kind.DUNG;
        }
        // A beetle loaded from a save does not come through here; readAdditionalSaveData restores
        // the ordinal instead.
        this.entityData.set(DATA_KIND, kind.ordinal());
        return super.finalizeSpawn(level, difficulty, spawnType, groupData);
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putInt(TAG_KIND, this.entityData.get(DATA_KIND));
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // A tag without Kind gives 0 from getInt, which kind() reads as DARKLING.
        this.entityData.set(DATA_KIND, tag.getInt(TAG_KIND));
    }

    @Override
    protected float getSoundVolume() {
        return 0.3F;
    }

    @Override
    protected Component getTypeName() {
        // Builds keys such as entity.falconry.beetle.green, so each kind needs its own translation
        // entry.
        return Component.translatable("entity.falconry.beetle." + this.kind().getSerializedName());
    }

    class PlayDeadGoal extends Goal {
        private int ticks;

        PlayDeadGoal() {
            this.setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK, Goal.Flag.JUMP));
        }

        @Override
        public boolean canUse() {
            // Only the start needs the beetle on the ground; once running, the goal ignores
            // onGround.
            return nearestThreat(2.5D) != null && BeetleEntity.this.onGround();
        }

        @Override
        public boolean canContinueToUse() {
            return this.ticks > 0;
        }

        @Override
        public void start() {
            // nextInt(80) yields 0 to 79, so the countdown is 100 to 179 ticks.
            this.ticks = 100 + BeetleEntity.this.random.nextInt(80);
            BeetleEntity.this.getNavigation().stop();
            BeetleEntity.this.setPlayingDead(true);
        }

        @Override
        public void stop() {
            BeetleEntity.this.setPlayingDead(false);
        }

        @Override
        public void tick() {
            // Stopping navigation on every tick, not just in start, keeps the beetle from moving
            // for the whole time the goal runs.
            BeetleEntity.this.getNavigation().stop();
            // The countdown pauses on any tick a threat is within 2.5 blocks, so a threat that
            // stays nearby keeps the beetle down; a 120-tick countdown needs 120 threat-free ticks
            // to end.
            if (nearestThreat(2.5D) == null) {
                this.ticks--;
            }
        }
    }
}
