package com.rennelor.falconry.block;

import com.rennelor.falconry.breeding.Breeding;
import com.rennelor.falconry.entity.RaptorEntity;
import com.rennelor.falconry.falconer.Falconer;
import com.rennelor.falconry.registry.ModBlockEntities;
import com.rennelor.falconry.registry.ModEntities;
import com.rennelor.falconry.registry.ModItems;
import com.rennelor.falconry.species.NestSite;
import com.rennelor.falconry.species.NestType;
import com.rennelor.falconry.species.RaptorSpecies;
import com.rennelor.falconry.trust.FalconryTuning;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.BooleanOp;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

/**
 * A nest in one of several styles: a place for eggs and a brooding pair, and for the feathers and
 * pellets its birds leave behind.
 *
 * <p>Wild nests may take in a resident bird now and then, which sometimes comes with a mate and a
 * clutch of its own.
 */
public class NestBlock extends Block implements RoostBlock, EntityBlock {

    /**
     * The kind is written by its enum constant name, so renaming a Kind constant changes what this
     * codec reads and writes.
     */
    public static final MapCodec<NestBlock> CODEC = RecordCodecBuilder.mapCodec(instance -> instance
            .group(Codec.STRING.xmap(Kind::valueOf, Enum::name).fieldOf("kind").forGetter(NestBlock::kind),
                    propertiesCodec())
            .apply(instance, NestBlock::new));

    /** Marks a wild nest. */
    public static final BooleanProperty WILD = BooleanProperty.create("wild");
    /** Wild nests only: whether a resident bird lives here. */
    public static final BooleanProperty OCCUPIED = BooleanProperty.create("occupied");
    /**
     * The upper bound of 2 here and on PELLETS must stay equal to MAX_LEFT, because molt counts up
     * to MAX_LEFT and setting a value outside the property's range throws.
     */
    public static final IntegerProperty FEATHERS = IntegerProperty.create("feathers", 0, 2);
    public static final IntegerProperty PELLETS = IntegerProperty.create("pellets", 0, 2);
    /** Most feathers or pellets a nest collects. */
    public static final int MAX_LEFT = 2;

    /**
     * Several kinds share a nest type: a tree hollow counts as a nest box, and a burrow or snow
     * scrape counts as a ground scrape for nestType().
     */
    public enum Kind {
        STICK_NEST(NestType.STICK_NEST),
        NEST_BOX(NestType.NEST_BOX),
        GROUND_SCRAPE(NestType.GROUND_SCRAPE),
        TREE_HOLLOW(NestType.NEST_BOX),
        BURROW(NestType.GROUND_SCRAPE),
        SNOW_SCRAPE(NestType.GROUND_SCRAPE);

        public final NestType type;

        Kind(NestType type) {
            this.type = type;
        }
    }

    // shapes per kind; the tree hollow is a full block
    private static final VoxelShape STICK_NEST = Shapes.or(
            Block.box(1, 0, 1, 15, 2, 15),
            Block.box(1, 2, 1, 15, 5, 2.5), Block.box(1, 2, 13.5, 15, 5, 15),
            Block.box(1, 2, 2.5, 2.5, 5, 13.5), Block.box(13.5, 2, 2.5, 15, 5, 13.5));
    private static final VoxelShape NEST_BOX = Block.box(2, 0, 2, 14, 14, 14);
    private static final VoxelShape GROUND_SCRAPE = Block.box(1, 0, 1, 15, 1, 15);
    /**
     * A full block with an 8 by 8 pit cut from height 10 to the top, so a bird stands in the pit
     * at 10/16 = 0.625.
     */
    private static final VoxelShape BURROW = Shapes.join(Shapes.block(),
            Block.box(4, 10, 4, 12, 16, 12), BooleanOp.ONLY_FIRST);
    private static final VoxelShape SNOW_SCRAPE = Block.box(0, 0, 0, 16, 2, 16);

    private final Kind kind;

    public NestBlock(Kind kind, BlockBehaviour.Properties properties) {
        super(properties);
        this.kind = kind;
        registerDefaultState(stateDefinition.any()
                .setValue(WILD, false)
                .setValue(OCCUPIED, false)
                .setValue(FEATHERS, 0)
                .setValue(PELLETS, 0));
    }

    public Kind kind() {
        return this.kind;
    }

    public NestType nestType() {
        return this.kind.type;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(WILD, OCCUPIED, FEATHERS, PELLETS);
    }

    @Override
    public boolean isPerchSpot() {
        return false;
    }

    @Override
    public double roostHeight(BlockState state) {
        // Heights are in block units and match the standing surface of each shape: 2/16 = 0.125
        // for the stick nest floor and the snow scrape top, 14/16 = 0.875 for the box top, 1 for
        // the full-block tree hollow's top, 1/16 = 0.0625 for the scrape, and 10/16 = 0.625 for
        // the burrow pit.
        return switch (this.kind) {
            case STICK_NEST, SNOW_SCRAPE -> 0.125;
            case NEST_BOX -> 0.875;
            case TREE_HOLLOW -> 1.0;
            case GROUND_SCRAPE -> 0.0625;
            case BURROW -> 0.625;
        };
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    // holds the eggs, their warmth, the parents and the chicks
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new NestBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(Level level, BlockState state,
            BlockEntityType<T> type) {
        // ticks only on the server, where the eggs are warmed
        return level.isClientSide || type != ModBlockEntities.NEST.get() ? null
                : (tickLevel, tickPos, tickState, blockEntity) ->
                NestBlockEntity.serverTick(tickLevel, tickPos, tickState, (NestBlockEntity) blockEntity);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return switch (this.kind) {
            case STICK_NEST -> STICK_NEST;
            case NEST_BOX -> NEST_BOX;
            case GROUND_SCRAPE -> GROUND_SCRAPE;
            case TREE_HOLLOW -> Shapes.block();
            case BURROW -> BURROW;
            case SNOW_SCRAPE -> SNOW_SCRAPE;
        };
    }

    /** A wild nest state, occupied half the time; an occupied one starts with a feather. */
    public BlockState wildState(RandomSource random) {
        // Unoccupied wild nests start with no feathers, so only occupied ones have anything to
        // collect at first.
        boolean occupied = random.nextBoolean();
        return defaultBlockState()
                .setValue(WILD, true)
                .setValue(OCCUPIED, occupied)
                .setValue(FEATHERS, occupied ? 1 : 0);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
            BlockHitResult hit) {
        // a bird on the glove is set down on the nest, the same way as on a perch
        if (Falconer.hasGloveBird(player)) {
            Vec3 spot = RoostBlock.standingSpot(level, pos);
            // Without a free standing spot, the bird is set down at the bottom center of the nest
            // block.
            return PerchBlock.setDownGloveBird(level, pos, player, spot == null ? Vec3.atBottomCenterOf(pos) : spot);
        }
        int feathers = state.getValue(FEATHERS);
        int pellets = state.getValue(PELLETS);
        // An empty nest passes, so the click can go on to other handling.
        if (feathers == 0 && pellets == 0) {
            return InteractionResult.PASS;
        }
        // Items are handed out only on the server; the client still reports success, so both sides
        // agree the click was used.
        if (!level.isClientSide) {
            for (ItemStack stack : contents(state, level.getRandom())) {
                // Whatever does not fit in the inventory is dropped at the player.
                if (!player.getInventory().add(stack)) {
                    player.drop(stack, false);
                }
            }
            // Both counts reset after the handout, so a second click on the same nest yields
            // nothing.
            level.setBlockAndUpdate(pos, state.setValue(FEATHERS, 0).setValue(PELLETS, 0));
            level.playSound(null, pos, SoundEvents.ITEM_PICKUP, SoundSource.BLOCKS, 0.6f, 1.0f);
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    /**
     * Each feather level gives 1 or 2 feathers, so FEATHERS = 2 yields 2 to 4 feathers; pellets
     * are one per level. The amount is rolled anew on every call.
     */
    private static List<ItemStack> contents(BlockState state, RandomSource random) {
        List<ItemStack> stacks = new ArrayList<>();
        int feathers = 0;
        for (int i = 0; i < state.getValue(FEATHERS); i++) {
            feathers += 1 + random.nextInt(2);
        }
        if (feathers > 0) {
            stacks.add(new ItemStack(Items.FEATHER, feathers));
        }
        if (state.getValue(PELLETS) > 0) {
            stacks.add(new ItemStack(ModItems.OWL_PELLET.get(), state.getValue(PELLETS)));
        }
        return stacks;
    }

    @Override
    protected void spawnAfterBreak(BlockState state, ServerLevel level, BlockPos pos, ItemStack tool,
            boolean dropExperience) {
        super.spawnAfterBreak(state, level, pos, tool, dropExperience);
        // The block state still holds its counts here, so breaking a nest drops the same kind of
        // loot as emptying it by hand.
        for (ItemStack stack : contents(state, level.getRandom())) {
            popResource(level, pos, stack);
        }
    }

    /**
     * A bird moulted at the nest: adds a feather, or for owls often a pellet, up to {@link #MAX_LEFT},
     * rather than dropping items into the world.
     */
    public static void molt(Level level, BlockPos pos, boolean owl) {
        BlockState state = level.getBlockState(pos);
        if (!(state.getBlock() instanceof NestBlock)) {
            return;
        }
        // Owls leave a pellet 60% of the time; other birds always leave a feather.
        boolean pellet = owl && level.getRandom().nextFloat() < 0.6f;
        IntegerProperty property = pellet ? PELLETS : FEATHERS;
        // If the chosen count is already full nothing is added, even when the other count has
        // room.
        if (state.getValue(property) < MAX_LEFT) {
            level.setBlockAndUpdate(pos, state.setValue(property, state.getValue(property) + 1));
        }
    }

    // only wild nests tick randomly
    @Override
    protected boolean isRandomlyTicking(BlockState state) {
        // Non-wild nests never get random ticks; randomTick still checks WILD as well.
        return state.getValue(WILD);
    }

    @Override
    protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        if (!state.getValue(WILD)) {
            return;
        }
        if (!state.getValue(OCCUPIED)) {
            // an empty wild nest is now and then taken again
            if (random.nextInt(40) == 0) {
                level.setBlockAndUpdate(pos, state.setValue(OCCUPIED, true));
            }
            return;
        }
        // No resident appears while mob spawning is off or a player is within 24 blocks of the
        // nest center.
        if (!level.getGameRules().getBoolean(GameRules.RULE_DOMOBSPAWNING)
                || level.hasNearbyAlivePlayer(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, 24)) {
            return;
        }
        // no new resident while a bird still calls this nest home
        if (!level.getEntitiesOfClass(RaptorEntity.class, new AABB(pos).inflate(64, 32, 64),
                bird -> pos.equals(bird.homePos())).isEmpty()) {
            return;
        }
        RaptorSpecies species = resident(level, pos, state, random);
        Vec3 spot = RoostBlock.standingSpot(level, pos);
        // With no species or standing spot the nest stays occupied but birdless, and later random
        // ticks try again.
        if (species == null || spot == null) {
            return;
        }
        RaptorEntity bird = ModEntities.raptor(species).create(level);
        if (bird == null) {
            return;
        }
        bird.moveTo(spot.x, spot.y, spot.z, random.nextFloat() * 360f, 0);
        bird.finalizeSpawn(level, level.getCurrentDifficultyAt(pos), MobSpawnType.NATURAL, null);
        bird.setHome(pos);
        level.addFreshEntity(bird);
        if (random.nextInt(3) == 0) {
            wildFamily(level, pos, bird, spot, random);
        }
    }

    /**
     * Gives a new resident a mate and a clutch: the pair is bonded and nesting at once, and the eggs
     * are either partly warmed or already hatched.
     */
    private void wildFamily(ServerLevel level, BlockPos pos, RaptorEntity resident, Vec3 spot, RandomSource random) {
        if (!(level.getBlockEntity(pos) instanceof NestBlockEntity brood) || !brood.isFree()) {
            return;
        }
        RaptorEntity mate = ModEntities.raptor(resident.species()).create(level);
        if (mate == null) {
            return;
        }
        mate.moveTo(spot.x + 0.4, spot.y, spot.z + 0.3, random.nextFloat() * 360f, 0);
        mate.finalizeSpawn(level, level.getCurrentDifficultyAt(pos), MobSpawnType.NATURAL, null);
        // The mate is the opposite sex of the resident, whatever finalizeSpawn chose.
        mate.setFemale(!resident.isFemale());
        mate.setHome(pos);
        level.addFreshEntity(mate);

        RaptorEntity female = resident.isFemale() ? resident : mate;
        RaptorEntity male = resident.isFemale() ? mate : resident;
        for (RaptorEntity parent : new RaptorEntity[]{ female, male }) {
            // Zero juvenile ticks makes both parents adults, and persistence keeps them from
            // despawning while they raise the brood.
            parent.setJuvenileTicks(0);
            parent.setPersistenceRequired();
        }
        // Claiming must come before the eggs, since addEgg refuses a nest with no species;
        // claiming also resets the eggs and warmth to zero.
        brood.claim(female, male);
        female.startNesting(pos, male.getUUID(), 0);
        male.startNesting(pos, female.getUUID(), 0);

        // addEgg stops at MAX_EGGS, so a larger clutch size still leaves at most 3 eggs.
        int eggs = Breeding.clutchSize(resident.species(), random);
        for (int i = 0; i < eggs; i++) {
            brood.addEgg();
        }
        // half the time the eggs are still warming, otherwise they have hatched and the chicks are partly grown
        if (random.nextBoolean()) {
            // A warmth of 0 to 19199 stays below the 24000 that hatches eggs, so these eggs are
            // partway warmed.
            brood.warm(random.nextInt(19200));
        } else {
            Breeding.hatch(level, pos, brood);
            // Ages run from -72000 up to -72000 + 64799 = -7201, so each chick has between 7201
            // and 72000 ticks left before it grows up.
            int growth = FalconryTuning.CHICK_GROWTH_TICKS;
            // Only babies within 2 blocks whose home is this nest are aged.
            for (RaptorEntity chick : level.getEntitiesOfClass(RaptorEntity.class, new AABB(pos).inflate(2),
                    bird -> bird.isBaby() && pos.equals(bird.homePos()))) {
                chick.setAge(-growth + random.nextInt(growth * 9 / 10));
            }
        }
    }

    /**
     * @return a species that nests at this site and spawns in this biome, picked by spawn weight, or null
     * if none fits
     */
    public static @Nullable RaptorSpecies resident(ServerLevel level, BlockPos pos, BlockState state, RandomSource random) {
        // Weighted pick: with weights 10 and 30 the total is 40, so a roll of 0 to 9 picks the
        // first species and 10 to 39 picks the second.
        NestSite site = NestSite.at(level, pos, state);
        List<RaptorSpecies> candidates = new ArrayList<>();
        int total = 0;
        for (RaptorSpecies species : RaptorSpecies.ALL) {
            if (NestSite.of(species).contains(site) && level.getBiome(pos).is(species.spawnBiomes())) {
                candidates.add(species);
                total += species.rarity().spawnWeight;
            }
        }
        // The total is zero when no species fits both the site and the biome.
        if (total == 0) {
            return null;
        }
        int pick = random.nextInt(total);
        for (RaptorSpecies species : candidates) {
            pick -= species.rarity().spawnWeight;
            if (pick < 0) {
                return species;
            }
        }
        return null;
    }

    /** Marks an occupied wild nest as empty again. */
    public static void vacate(Level level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        // Only a wild, occupied nest is changed; any other block or state is left alone.
        if (state.getBlock() instanceof NestBlock && state.getValue(WILD) && state.getValue(OCCUPIED)) {
            level.setBlockAndUpdate(pos, state.setValue(OCCUPIED, false));
        }
    }
}
