package com.rennelor.falconry.entity.prey;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.BreedGoal;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.PanicGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.TemptGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

/**
 * Rat: a bold, quick ground forager, bigger and tougher than the mouse.
 *
 * <p>It flees raptors, cats, ocelots, foxes and players who are not sneaking
 * ({@link PreyAnimal#addFleeGoals}), panics when hurt, and breeds on seeds.
 * It spawns by the plain animal rules.
 */
public class RatEntity extends PreyAnimal {

    public RatEntity(EntityType<? extends RatEntity> type, Level level) {
        super(type, level, "rat");
    }

    /**
     * Rat stats: 5 health and 0.25 movement speed.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Mob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 5.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.25D);
    }

    @Override
    protected void registerGoals() {
        // Panicking when hurt outranks fleeing, and fleeing outranks breeding, tempting and
        // wandering.
        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.goalSelector.addGoal(1, new PanicGoal(this, 1.5D));
        // Predators at priority 2 from 10 blocks, players at 3 from 6 blocks.
        this.addFleeGoals(2, 10.0F, 6.0F, 1.3D, 1.6D);
        this.goalSelector.addGoal(4, new BreedGoal(this, 1.0D));
        // The true flag lets a fast-moving player scare it out of following.
        this.goalSelector.addGoal(5, new TemptGoal(this, 1.0D, this::isFood, true));
        this.goalSelector.addGoal(6, new WaterAvoidingRandomStrollGoal(this, 1.0D));
        this.goalSelector.addGoal(7, new RandomLookAroundGoal(this));
    }

    @Override
    public boolean isFood(ItemStack stack) {
        // Seeds both tempt the rat and breed it.
        return stack.is(Items.WHEAT_SEEDS) || stack.is(Items.PUMPKIN_SEEDS);
    }

    @Override
    protected float getSoundVolume() {
        return 0.5F;
    }

    @Override
    public int getAmbientSoundInterval() {
        // Longer than the Mob default of 80, so rats squeak now and then rather than constantly.
        return 200;
    }
}
