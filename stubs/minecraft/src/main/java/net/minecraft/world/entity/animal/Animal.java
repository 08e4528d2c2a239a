// Stand-in for Minecraft's net.minecraft.world.entity.animal.Animal: an ageable mob that is fed into love and breeds.
package net.minecraft.world.entity.animal;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Blocks;

import org.jetbrains.annotations.Nullable;

public abstract class Animal extends AgeableMob {
    /** Ticks of love after a feeding. */
    private static final int LOVE_TICKS = 600;
    /** Ticks parents wait before they can breed again. */
    private static final int BREED_PAUSE = 6000;
    /** The age of a newborn: ticks until it is grown. */
    private static final int BABY_AGE = -24000;

    private int inLove;
    @Nullable
    private UUID loveCause;

    protected Animal(EntityType<? extends Animal> type, Level level) {
        super(type, level);
    }

    /** Whether this item tempts and breeds the animal. */
    public abstract boolean isFood(ItemStack stack);

    /** Grass with open sky above: where animals appear on their own. */
    public static boolean checkAnimalSpawnRules(EntityType<? extends Animal> type, ServerLevelAccessor level,
                                                MobSpawnType spawnType, BlockPos pos, RandomSource random) {
        return level.getBlockState(pos.below()).is(Blocks.GRASS_BLOCK) && isBrightEnoughToSpawn(level, pos);
    }

    /** Daylight reaches the spot: nothing but air between it and the sky. */
    protected static boolean isBrightEnoughToSpawn(ServerLevelAccessor level, BlockPos pos) {
        return level.getLevel().canSeeSky(pos);
    }

    /** Food makes an adult fall in love, and makes a baby grow a tenth of its remaining way. */
    @Override
    public InteractionResult mobInteract(Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (isFood(stack)) {
            int age = getAge();
            if (!level().isClientSide && age == 0 && canFallInLove()) {
                usePlayerItem(player, stack);
                setInLove(player);
                return InteractionResult.SUCCESS;
            }
            if (isBaby()) {
                usePlayerItem(player, stack);
                if (!level().isClientSide) {
                    setAge(Math.min(0, age - age / 10));
                }
                return InteractionResult.sidedSuccess(level().isClientSide);
            }
            if (level().isClientSide) {
                return InteractionResult.CONSUME;
            }
        }
        return super.mobInteract(player, hand);
    }

    private static void usePlayerItem(Player player, ItemStack stack) {
        if (!player.getAbilities().instabuild) {
            stack.shrink(1);
        }
    }

    public boolean canFallInLove() {
        return inLove <= 0;
    }

    public void setInLove(@Nullable Player player) {
        this.inLove = LOVE_TICKS;
        if (player != null) {
            this.loveCause = player.getUUID();
        }
    }

    public boolean isInLove() {
        return inLove > 0;
    }

    public void resetLove() {
        this.inLove = 0;
    }

    /** Two different animals of the same kind, both in love. */
    public boolean canMate(Animal other) {
        return other != this && other.getClass() == getClass() && isInLove() && other.isInLove();
    }

    /** Spawns a baby between this animal and its mate, and sends both parents into a breeding pause. */
    public void spawnChildFromBreeding(ServerLevel level, Animal mate) {
        AgeableMob child = getBreedOffspring(level, mate);
        if (child == null) {
            return;
        }
        child.setAge(BABY_AGE);
        child.moveTo(getX(), getY(), getZ(), 0.0F, 0.0F);
        setAge(BREED_PAUSE);
        mate.setAge(BREED_PAUSE);
        resetLove();
        mate.resetLove();
        level.addFreshEntity(child);
    }

    /** Love runs out over time and never lasts in a baby or a pausing parent. */
    @Override
    public void aiStep() {
        super.aiStep();
        if (getAge() != 0) {
            inLove = 0;
        }
        if (inLove > 0) {
            inLove--;
        }
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        boolean hurt = super.hurt(source, amount);
        if (hurt) {
            inLove = 0;
        }
        return hurt;
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putInt("InLove", inLove);
        if (loveCause != null) {
            tag.putUUID("LoveCause", loveCause);
        }
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        inLove = tag.getInt("InLove");
        loveCause = tag.hasUUID("LoveCause") ? tag.getUUID("LoveCause") : null;
    }
}
