/*
 * Models a rotting carcass with a facing, a meat count from 0 to 4, a bone count from 0 to 3, and
 * a flag for showing the dead animal. leaveCarcass creates one where a qualifying animal dies.
 * Placing it adds the position to CarcassTracker and starts a scheduled tick that runs
 * CarcassLogic.check and reschedules itself. Random ticks first rot the meat, then crumble the
 * bones, and restart the scheduled tick if it is missing. takeMeat and takeBone let feeders eat
 * from it, and the block disappears once the last bone goes with no meat left.
 */
package com.rennelor.falconry.block;

import com.rennelor.falconry.Falconry;
import com.rennelor.falconry.registry.ModBlocks;
import com.rennelor.falconry.species.Carrion;
import com.rennelor.falconry.trust.FalconryTuning;
import com.mojang.serialization.MapCodec;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A carcass left where an animal died. It is tracked by position in
 * {@link CarcassTracker} and checked by {@link CarcassLogic} on a scheduled
 * tick. Random ticks rot the meat away and then the bones; once nothing is
 * left the block removes itself.
 */
public class CarcassBlock extends HorizontalDirectionalBlock implements EntityBlock {
    public static final MapCodec<CarcassBlock> CODEC = simpleCodec(CarcassBlock::new);

    /** Meat left on the carcass. */
    public static final IntegerProperty MEAT = IntegerProperty.create("meat", 0, 4);
    /** Bones left on the carcass. */
    public static final IntegerProperty BONES = IntegerProperty.create("bones", 0, 3);
    /** Whether the killed animal's body is shown through the block entity. */
    public static final BooleanProperty ANIMAL = BooleanProperty.create("animal");

    /**
     * Must match the upper bounds of MEAT and BONES, since setting a property outside its range
     * throws.
     */
    public static final int MAX_MEAT = 4;
    public static final int MAX_BONES = 3;

    /** Entity types that leave a carcass when they die. */
    public static final TagKey<EntityType<?>> LEAVES_CARCASS =
            TagKey.create(Registries.ENTITY_TYPE, Falconry.id("leaves_carcass"));

    /**
     * Heights of 6, 5 and 3 pixels, chosen in getShape by how much meat is left.
     */
    private static final VoxelShape FRESH = box(2, 0, 2, 14, 6, 14);
    private static final VoxelShape PICKED = box(2, 0, 2, 14, 5, 14);
    private static final VoxelShape BARE = box(2, 0, 2, 14, 3, 14);

    public CarcassBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any()
                .setValue(FACING, Direction.NORTH)
                .setValue(MEAT, MAX_MEAT)
                .setValue(BONES, MAX_BONES)
                .setValue(ANIMAL, false));
    }

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, MEAT, BONES, ANIMAL);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // A block entity exists only for ANIMAL states; a carcass placed by hand has ANIMAL false
        // and gets none.
        return state.getValue(ANIMAL) ? new CarcassBlockEntity(pos, state) : null;
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        // With ANIMAL set, no block model is drawn, and the body is rendered through the block
        // entity instead.
        return state.getValue(ANIMAL) ? RenderShape.ENTITYBLOCK_ANIMATED : RenderShape.MODEL;
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // Turns the player's horizontal facing clockwise, so a player facing north places a
        // carcass facing east, with full meat and bones.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getClockWise());
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        int meat = state.getValue(MEAT);
        // Meat 3 or 4 gives FRESH, meat 1 or 2 gives PICKED, and 0 gives BARE.
        return meat >= 3 ? FRESH : meat > 0 ? PICKED : BARE;
    }

    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        BlockPos ground = pos.below();
        // Needs a sturdy top face on the block below.
        return level.getBlockState(ground).isFaceSturdy(level, ground, Direction.UP);
    }

    @Override
    protected BlockState updateShape(BlockState state, Direction direction, BlockState neighbor,
                                     LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        // Only a change below is checked; losing support turns the carcass into air.
        return direction == Direction.DOWN && !state.canSurvive(level, pos)
                ? Blocks.AIR.defaultBlockState()
                : super.updateShape(state, direction, neighbor, level, pos, neighborPos);
    }

    /**
     * Drops whatever meat (as rotten flesh) and bones are left.
     */
    @Override
    protected List<ItemStack> getDrops(BlockState state, LootParams.Builder params) {
        List<ItemStack> drops = new ArrayList<>();
        // Counts become stack sizes, so a carcass with 2 meat and 3 bones drops 2 rotten flesh and
        // 3 bones; loot tables are not consulted.
        if (state.getValue(MEAT) > 0) {
            drops.add(new ItemStack(Items.ROTTEN_FLESH, state.getValue(MEAT)));
        }
        if (state.getValue(BONES) > 0) {
            drops.add(new ItemStack(Items.BONE, state.getValue(BONES)));
        }
        return drops;
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        // Runs only on the server, and only when a different block was here before, so meat and
        // bone changes do not re-add the position or stack extra ticks.
        if (level instanceof ServerLevel sl && !oldState.is(this)) {
            CarcassTracker.add(sl, pos);
            level.scheduleTick(pos, this, FalconryTuning.CARCASS_CHECK_TICKS);
        }
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // Likewise, the position is dropped only when the carcass is replaced by another block.
        if (level instanceof ServerLevel sl && !newState.is(this)) {
            CarcassTracker.remove(sl, pos);
        }
        super.onRemove(state, level, pos, newState, movedByPiston);
    }

    @Override
    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // Adds the position again on every check, so the tracker picks up a carcass it does not
        // hold.
        CarcassTracker.add(level, pos);
        CarcassLogic.check(level, pos, state, random);
        // Rescheduling keeps the checks going for as long as the block exists.
        level.scheduleTick(pos, this, FalconryTuning.CARCASS_CHECK_TICKS);
    }

    @Override
    protected boolean isRandomlyTicking(BlockState state) {
        // Random ticks are always on, so every carcass keeps rotting while its chunk is loaded.
        return true;
    }

    /**
     * Rots the carcass: meat goes first, then the bones one by one.
     */
    @Override
    protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        CarcassTracker.add(level, pos);
        // Restart the scheduled check if it was lost.
        if (!level.getBlockTicks().hasScheduledTick(pos, this)) {
            level.scheduleTick(pos, this, FalconryTuning.CARCASS_CHECK_TICKS);
        }
        // Bones crumble only once the meat reaches 0, so a carcass with 4 meat and 3 bones needs
        // four successful meat rolls and then three bone rolls before it disappears.
        if (state.getValue(MEAT) > 0) {
            if (random.nextFloat() < FalconryTuning.CARCASS_MEAT_ROT_CHANCE) {
                level.setBlockAndUpdate(pos, state.setValue(MEAT, state.getValue(MEAT) - 1));
            }
        } else if (random.nextFloat() < FalconryTuning.CARCASS_BONE_CRUMBLE_CHANCE) {
            // No sound on this path; on the last bone the block is removed.
            takeBoneQuietly(level, pos, state);
        }
    }

    public static boolean isCarcass(BlockState state) {
        return state.getBlock() instanceof CarcassBlock;
    }

    public static boolean feeds(BlockState state, Carrion carrion) {
        if (!isCarcass(state)) {
            return false;
        }
        // FLESH needs any meat. BONES needs at most 1 meat and some bones, so a carcass with meat
        // 1 and bones 2 feeds both kinds of eater.
        return switch (carrion) {
            case FLESH -> state.getValue(MEAT) > 0;
            // Bones are only on offer once the meat is nearly gone.
            case BONES -> state.getValue(MEAT) <= 1 && state.getValue(BONES) > 0;
            case NONE -> false;
        };
    }

    /** A bite off the meat. @return whether there was any to take. */
    public static boolean takeMeat(Level level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        // Returns false without changing anything if the block is not a carcass or has no meat.
        if (!isCarcass(state) || state.getValue(MEAT) == 0) {
            return false;
        }
        // One meat is removed per bite; at 0 meat the block stays while bones remain and shrinks
        // to BARE.
        level.setBlockAndUpdate(pos, state.setValue(MEAT, state.getValue(MEAT) - 1));
        level.playSound(null, pos, SoundEvents.GENERIC_EAT, SoundSource.NEUTRAL, 0.7F, 0.6F);
        return true;
    }

    /** A bone off the carcass. @return whether there was any to take. */
    public static boolean takeBone(Level level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        if (!isCarcass(state) || state.getValue(BONES) == 0) {
            return false;
        }
        // Plays the sound, then shares the removal step with bones crumbling in randomTick.
        level.playSound(null, pos, SoundEvents.SKELETON_STEP, SoundSource.NEUTRAL, 0.8F, 1.2F);
        takeBoneQuietly(level, pos, state);
        return true;
    }

    private static void takeBoneQuietly(Level level, BlockPos pos, BlockState state) {
        // Math.max below keeps the count at 0 or more if this runs with no bones left but some
        // meat.
        int bones = state.getValue(BONES) - 1;
        // The block is removed only when the last bone goes with no meat left; with meat 2 and
        // bones 1 it becomes meat 2, bones 0 and stays.
        if (bones <= 0 && state.getValue(MEAT) == 0) {
            // removeBlock clears the position without dropping the remaining contents.
            level.removeBlock(pos, false);
        } else {
            level.setBlockAndUpdate(pos, state.setValue(BONES, Math.max(0, bones)));
        }
    }

    /**
     * Leaves a carcass where the animal died, if it qualifies and there is
     * room.
     */
    public static void leaveCarcass(ServerLevel level, LivingEntity animal, DamageSource source) {
        // Only adult animals of types in the LEAVES_CARCASS tag qualify.
        if (!animal.getType().is(LEAVES_CARCASS) || animal.isBaby()) {
            return;
        }
        if (animal.isInWater() || animal.isInLava()) {
            return;
        }
        // Follows the doMobLoot game rule, just like ordinary drops.
        if (!level.getGameRules().getBoolean(GameRules.RULE_DOMOBLOOT)) {
            return;
        }
        // Only natural, non-player kills leave a carcass; fire, drowning,
        // explosions, suffocation and cramming leave nothing.
        if (source.getEntity() instanceof Player
                || animal.getKillCredit() instanceof Player
                || source.is(DamageTypeTags.IS_FIRE)
                || source.is(DamageTypeTags.IS_DROWNING)
                || source.is(DamageTypeTags.IS_EXPLOSION)
                || source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)
                || source.is(DamageTypes.IN_WALL)
                || source.is(DamageTypes.CRAMMING)) {
            return;
        }
        // The block at the animal's feet.
        BlockPos target = animal.blockPosition();
        BlockState existing = level.getBlockState(target);
        // That block must be replaceable and hold no fluid, so a waterlogged spot is refused.
        if (!existing.canBeReplaced() || !level.getFluidState(target).isEmpty()) {
            return;
        }
        // No new carcass within four blocks of an existing one.
        if (CarcassTracker.nearest(level, target.getCenter(), FalconryTuning.CARCASS_SPACING, s -> true) != null) {
            return;
        }
        // Size test on bounding-box width times height: 0.9 by 1.4 gives 1.26, a large body with 4
        // meat, while 0.9 by 0.9 gives 0.81, so only 3 meat. Bones always start at 3.
        boolean large = animal.getBbWidth() * animal.getBbHeight() >= 1.2F;
        // Faces the way the animal was turned, with ANIMAL set so that a block entity is created.
        BlockState carcass = ModBlocks.CARCASS.get().defaultBlockState()
                .setValue(FACING, Direction.fromYRot(animal.getYRot()))
                .setValue(MEAT, large ? MAX_MEAT : MAX_MEAT - 1)
                .setValue(ANIMAL, true);
        // Checked after the state is built, since it needs sturdy ground below the target.
        if (!carcass.canSurvive(level, target)) {
            return;
        }
        // This triggers onPlace, which adds the position to the tracker and schedules the first
        // check.
        level.setBlockAndUpdate(target, carcass);
        // The block entity exists because ANIMAL is true; setAnimal stores the dead animal's type
        // and data for rendering.
        if (level.getBlockEntity(target) instanceof CarcassBlockEntity be) {
            be.setAnimal(animal);
        }
    }
}
