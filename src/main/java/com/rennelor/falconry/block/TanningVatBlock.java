/*
 * Runs a tanning process kept entirely in block state properties: a water bucket turns EMPTY into
 * WATER, three bark items turn WATER into LIQUOR, leather moves LIQUOR into SOAKING and raises
 * LEATHER by one per hide, and a scheduled tick turns SOAKING into TANNED. Clicking a TANNED vat
 * with or without an item drops all hides as tanned leather and resets the vat to its default
 * state. Every change happens on the server; the client side only returns the matching sided
 * success. Breaking the vat hands back any hides still inside.
 */
package com.rennelor.falconry.block;

import com.rennelor.falconry.registry.ModItems;
import com.rennelor.falconry.trust.FalconryTuning;
import com.mojang.serialization.MapCodec;

import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUtils;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.BooleanOp;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * The tanning vat. Fill it with a water bucket, drop bark in to brew liquor, then drop leather in
 * to soak: a while later the leather comes out as {@link ModItems#TANNED_LEATHER}.
 *
 * <p>State: {@link #CONTENTS} (the brewing stage), {@link #BARK} (progress towards liquor) and
 * {@link #LEATHER} (how many hides are in the vat).</p>
 */
public class TanningVatBlock extends Block {

    /**
     * The codec has no fields beyond block properties, because all progress lives in the block
     * state.
     */
    public static final MapCodec<TanningVatBlock> CODEC = simpleCodec(TanningVatBlock::new);

    public static final EnumProperty<Contents> CONTENTS = EnumProperty.create("contents",
            Contents.class);
    /** How many bark lumps have been stirred into the current water. */
    public static final IntegerProperty BARK = IntegerProperty.create("bark", 0, 3);
    /** How many hides are soaking / cured. */
    public static final IntegerProperty LEATHER = IntegerProperty.create("leather", 0, 8);

    /**
     * When the bark count reaches this value the vat switches to LIQUOR and BARK resets to 0, so
     * the shown code only ever stores BARK as 0, 1 or 2.
     */
    public static final int BARK_NEEDED = 3;
    /**
     * This equals LEATHER's upper bound; checking below it before adding one keeps the new value
     * inside the property's range.
     */
    public static final int MAX_LEATHER = 8;

    /** What the vat holds, in brewing order. */
    public enum Contents implements StringRepresentable {
        /** Nothing in it. */
        EMPTY,
        /** Filled with water; ready for bark. */
        WATER,
        /** Water + bark = liquor; ready for leather. */
        LIQUOR,
        /** Leather is soaking. */
        SOAKING,
        /** Leather is cured and waiting to be taken out. */
        TANNED;

        @Override
        public String getSerializedName() {
            // These lowercase names are the saved property values, so renaming a constant changes
            // how existing vats load.
            return name().toLowerCase(Locale.ROOT);
        }
    }

    /**
     * The outer 14x12x14 box minus an inner 10-wide box starting at y=2 leaves a tub with 2-pixel
     * walls and floor, used for every state.
     */
    private static final VoxelShape SHAPE = Shapes.join(Block.box(1, 0, 1, 15, 12, 15),
            Block.box(3, 2, 3, 13, 12, 13), BooleanOp.ONLY_FIRST);

    public TanningVatBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // New vats start empty, with no bark and no hides.
        registerDefaultState(stateDefinition.any().setValue(CONTENTS, Contents.EMPTY)
                .setValue(BARK, 0).setValue(LEATHER, 0));
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(CONTENTS, BARK, LEATHER);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos,
            CollisionContext context) {
        return SHAPE;
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level,
            BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // Branches are tried in order, and the first one that matches the contents and the held
        // item handles the click.
        Contents contents = state.getValue(CONTENTS);

        // A cured vat: any item clicks the leather out
        if (contents == Contents.TANNED) {
            if (!level.isClientSide) spitOutLeather(state, level, pos);
            return ItemInteractionResult.sidedSuccess(level.isClientSide);
        }

        // Empty vat + water bucket -> fill it
        if (contents == Contents.EMPTY && stack.is(Items.WATER_BUCKET)) {
            if (!level.isClientSide) {
                // Hands back an empty bucket in place of the water bucket.
                player.setItemInHand(hand, ItemUtils.createFilledResult(stack, player,
                        new ItemStack(Items.BUCKET)));
                level.setBlockAndUpdate(pos, state.setValue(CONTENTS, Contents.WATER));
                level.playSound(null, pos, SoundEvents.BUCKET_EMPTY, SoundSource.BLOCKS, 1.0F,
                        1.0F);
            }
            return ItemInteractionResult.sidedSuccess(level.isClientSide);
        }

        // Water + bark -> liquor once enough bark has gone in
        if (contents == Contents.WATER && stack.is(ModItems.BARK.get())) {
            if (!level.isClientSide) {
                // For example, with BARK at 2 this gives 3, which meets BARK_NEEDED and brews the
                // liquor.
                int bark = state.getValue(BARK) + 1;
                consume(player, stack);
                if (bark >= BARK_NEEDED) {
                    level.setBlockAndUpdate(pos,
                            state.setValue(CONTENTS, Contents.LIQUOR).setValue(BARK, 0));
                    level.playSound(null, pos, SoundEvents.BREWING_STAND_BREW, SoundSource.BLOCKS,
                            0.8F, 0.8F);
                    // The cast holds because this branch runs only when the level is not client
                    // side.
                    splash((ServerLevel) level, pos);
                } else {
                    level.setBlockAndUpdate(pos, state.setValue(BARK, bark));
                    level.playSound(null, pos, SoundEvents.GENERIC_SPLASH, SoundSource.BLOCKS,
                            0.4F, 1.2F);
                    // Shows progress in the action bar, such as 1 of 3 after the first bark.
                    player.displayClientMessage(Component.translatable("message.falconry.vat_bark",
                            bark, BARK_NEEDED), true);
                }
            }
            return ItemInteractionResult.sidedSuccess(level.isClientSide);
        }

        // Liquor/soaking + leather -> into the soak (up to 8 hides at once)
        if ((contents == Contents.LIQUOR || contents == Contents.SOAKING)
                && stack.is(Items.LEATHER) && state.getValue(LEATHER) < MAX_LEATHER) {
            if (!level.isClientSide) {
                consume(player, stack);
                // Later hides join an already SOAKING vat without a new tick, so every hide cures
                // when the first hide's timer fires.
                level.setBlockAndUpdate(pos, state
                        .setValue(CONTENTS, Contents.SOAKING)
                        .setValue(LEATHER, state.getValue(LEATHER) + 1));
                // The cure clock only starts with the first hide in the liquor
                if (contents == Contents.LIQUOR) level.scheduleTick(pos, this, FalconryTuning.TANNING_TICKS);
                level.playSound(null, pos, SoundEvents.GENERIC_SPLASH, SoundSource.BLOCKS,
                        0.5F, 0.9F);
            }
            return ItemInteractionResult.sidedSuccess(level.isClientSide);
        }

        // Items that match no step leave the click to the block's default handling.
        return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
            Player player, BlockHitResult hit) {
        // Only a cured vat responds to an empty hand; any other state lets the interaction pass
        // on.
        if (state.getValue(CONTENTS) != Contents.TANNED) return InteractionResult.PASS;
        if (!level.isClientSide) spitOutLeather(state, level, pos);
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    private void spitOutLeather(BlockState state, Level level, BlockPos pos) {
        // One stack holds every hide, so its size is the LEATHER count, from 1 to 8.
        ItemEntity drop = new ItemEntity(level, pos.getX() + 0.5, pos.getY() + 0.9, pos.getZ() + 0.5,
                new ItemStack(ModItems.TANNED_LEATHER.get(), state.getValue(LEATHER)));
        // A small random sideways drift plus a fixed upward push makes the stack pop out of the
        // tub.
        drop.setDeltaMovement(level.random.nextGaussian() * 0.03, 0.25, level.random.nextGaussian() * 0.03);
        drop.setDefaultPickUpDelay();
        level.addFreshEntity(drop);
        // Resetting to the default state clears the contents, bark and leather together, so the
        // vat must be refilled with water before the next batch.
        level.setBlockAndUpdate(pos, defaultBlockState());
        level.playSound(null, pos, SoundEvents.GENERIC_SPLASH, SoundSource.BLOCKS, 0.6F, 1.1F);
    }

    @Override
    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // A tick that arrives when the vat is no longer soaking, for example after it was emptied
        // and refilled, changes nothing.
        if (state.getValue(CONTENTS) == Contents.SOAKING) {
            level.setBlockAndUpdate(pos, state.setValue(CONTENTS, Contents.TANNED));
            level.playSound(null, pos, SoundEvents.BREWING_STAND_BREW, SoundSource.BLOCKS, 0.6F,
                    1.2F);
        }
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos,
            BlockState newState, boolean movedByPiston) {
        // Don't lose the hides: still soaking ones come back raw, cured ones tanned
        if (!newState.is(this)) {
            // Vats in the EMPTY, WATER or LIQUOR states hold no hides, so nothing drops for them.
            int leather = state.getValue(LEATHER);
            Contents contents = state.getValue(CONTENTS);
            if (leather > 0 && contents == Contents.SOAKING) {
                popResource(level, pos, new ItemStack(Items.LEATHER, leather));
            } else if (leather > 0 && contents == Contents.TANNED) {
                popResource(level, pos, new ItemStack(ModItems.TANNED_LEATHER.get(), leather));
            }
        }
        super.onRemove(state, level, pos, newState, movedByPiston);
    }

    private static void consume(Player player, ItemStack stack) {
        // Players in creative mode keep the item they used.
        if (!player.getAbilities().instabuild) stack.shrink(1);
    }

    private static void splash(ServerLevel level, BlockPos pos) {
        // Twelve splash particles are spread about a quarter block sideways just below the rim.
        level.sendParticles(ParticleTypes.SPLASH, pos.getX() + 0.5, pos.getY() + 0.8,
                pos.getZ() + 0.5, 12, 0.25, 0.05, 0.25, 0.1);
    }
}
