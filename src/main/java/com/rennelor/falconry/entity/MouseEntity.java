/*
 * Defines a small passive animal that breeds on and is tempted by wheat seeds. It flees raptors,
 * cats, foxes and any player who is not crouching, and makes quiet squeaks with no footstep
 * sounds. Spawning adds no rules beyond the standard animal check, and offspring are a fresh
 * instance of the registered mouse type.
 */
package com.rennelor.falconry.entity;

import com.rennelor.falconry.Falconry;
import com.rennelor.falconry.registry.ModEntities;
import com.rennelor.falconry.registry.ModSounds;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.AvoidEntityGoal;
import net.minecraft.world.entity.ai.goal.BreedGoal;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.PanicGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.TemptGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.Cat;
import net.minecraft.world.entity.animal.Fox;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public class MouseEntity extends Animal {

    /**
     * Names the biome tag at path spawns/mouse in the mod's namespace.
     */
    public static final TagKey<Biome> SPAWN_BIOMES = TagKey.create(Registries.BIOME, Falconry.id("spawns/mouse"));

    public MouseEntity(EntityType<? extends MouseEntity> type, Level level) {
        super(type, level);
    }

    /**
     * Three health points is one and a half hearts.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Mob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 3.0)
                .add(Attributes.MOVEMENT_SPEED, 0.23);
    }

    public static boolean checkMouseSpawnRules(EntityType<MouseEntity> type, ServerLevelAccessor level, MobSpawnType spawnType, BlockPos pos, RandomSource random) {
        // Adds no condition of its own beyond the vanilla animal spawn rules.
        return Animal.checkAnimalSpawnRules(type, level, spawnType, pos, random);
    }

    @Override
    protected void registerGoals() {
        // Lower numbers take precedence. The three flee goals share priority 2, so none of them
        // overrides another.
        goalSelector.addGoal(0, new FloatGoal(this));
        goalSelector.addGoal(1, new PanicGoal(this, 1.5));
        // Raptors are noticed from 10 blocks, which is farther than cats and foxes at 8. The mouse
        // flees at 1.35 times speed, rising to 1.65 when the threat is close.
        goalSelector.addGoal(2, new AvoidEntityGoal<>(this, RaptorEntity.class, 10.0F, 1.35, 1.65));
        goalSelector.addGoal(2, new AvoidEntityGoal<>(this, Cat.class, 8.0F, 1.35, 1.65));
        goalSelector.addGoal(2, new AvoidEntityGoal<>(this, Fox.class, 8.0F, 1.35, 1.65));
        // Crouching players pass the filter, so sneaking lets a player approach without scaring
        // the mouse off.
        goalSelector.addGoal(3, new AvoidEntityGoal<>(this, Player.class, 6.0F, 1.25, 1.5, player -> !player.isCrouching()));
        goalSelector.addGoal(4, new BreedGoal(this, 1.0));
        // The final true makes the mouse stop following when the tempting player moves abruptly.
        goalSelector.addGoal(5, new TemptGoal(this, 1.0, this::isFood, true));
        goalSelector.addGoal(6, new WaterAvoidingRandomStrollGoal(this, 1.0));
        goalSelector.addGoal(7, new RandomLookAroundGoal(this));
    }

    @Override
    public boolean isFood(ItemStack stack) {
        // The same check drives both breeding and the tempt goal.
        return stack.is(Items.WHEAT_SEEDS);
    }

    @Nullable
    @Override
    public AgeableMob getBreedOffspring(ServerLevel level, AgeableMob otherParent) {
        // create can return null, which is why the method is marked Nullable.
        return ModEntities.MOUSE.get().create(level);
    }

    @Override
    protected SoundEvent getAmbientSound() {
        return ModSounds.MOUSE_SQUEAK.get();
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return ModSounds.MOUSE_HURT.get();
    }

    @Override
    protected SoundEvent getDeathSound() {
        return ModSounds.MOUSE_DEATH.get();
    }

    @Override
    protected float getSoundVolume() {
        return 0.4F;
    }

    @Override
    public int getAmbientSoundInterval() {
        // At 20 ticks a second, 240 ticks means squeaks come about every 12 seconds on average.
        return 240;
    }

    /**
     * The empty body silences footsteps.
     */
    @Override
    protected void playStepSound(BlockPos pos, BlockState state) {
    }
}
