package com.rennelor.falconry.worldgen;

import com.rennelor.falconry.Falconry;
import com.rennelor.falconry.block.NestBlock;
import com.rennelor.falconry.block.TreeHollowBlock;
import com.rennelor.falconry.entity.RaptorEntity;
import com.rennelor.falconry.platform.Services;
import com.rennelor.falconry.registry.ModBlocks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;

import org.jetbrains.annotations.Nullable;

/**
 * Nest placement, one feature per nest type. Each finds its own kind of spot near the origin, a
 * treetop, a rock ledge by a drop, a tree trunk, bare ground or snow, then places one wild nest there.
 *
 * <p>Each placement has a matching {@code nests/*} biome tag.
 */
public final class NestFeatures {

    /**
     * Placement ids for placed() and biomes(); they differ from the feature names below, for
     * example treetop_nest_woods and treetop_nest_open against treetop_nest.
     */
    public static final List<String> PLACEMENTS = List.of("treetop_nest_woods", "treetop_nest_open", "crag_nest",
            "tree_hollow_woods", "tree_hollow_open", "ledge_scrape", "burrow", "snow_scrape");
    public static final Supplier<Feature<NoneFeatureConfiguration>> TREETOP_NEST = register("treetop_nest",
            TreetopNest::new);
    public static final Supplier<Feature<NoneFeatureConfiguration>> CRAG_NEST = register("crag_nest", CragNest::new);
    public static final Supplier<Feature<NoneFeatureConfiguration>> TREE_HOLLOW = register("tree_hollow",
            TreeHollow::new);
    public static final Supplier<Feature<NoneFeatureConfiguration>> LEDGE_SCRAPE = register("ledge_scrape",
            LedgeScrape::new);
    public static final Supplier<Feature<NoneFeatureConfiguration>> BURROW = register("burrow", Burrow::new);
    public static final Supplier<Feature<NoneFeatureConfiguration>> SNOW_SCRAPE = register("snow_scrape",
            SnowScrape::new);

    private NestFeatures() {}

    /** Forces class loading so the features above get registered. */
    public static void init() {}

    private static Supplier<Feature<NoneFeatureConfiguration>> register(String name,
            Supplier<Feature<NoneFeatureConfiguration>> factory) {
        // Registered under this name in the feature registry through the platform service.
        return Services.PLATFORM.register(BuiltInRegistries.FEATURE, name, factory);
    }

    public static ResourceKey<PlacedFeature> placed(String placement) {
        return ResourceKey.create(Registries.PLACED_FEATURE, Falconry.id(placement));
    }

    public static TagKey<Biome> biomes(String placement) {
        return TagKey.create(Registries.BIOME, Falconry.id("nests/" + placement));
    }

    /** Tries every column within {@code RADIUS} of the origin in random order and places at the
     *  first one that fits; finding none is a normal outcome. */
    abstract static class NestFeature extends Feature<NoneFeatureConfiguration> {

        /**
         * A radius of 7 gives a 15 by 15 square, at most 225 columns per placement.
         */
        private static final int RADIUS = 7;

        NestFeature() {
            super(NoneFeatureConfiguration.CODEC);
        }

        @Override
        public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> context) {
            List<int[]> spots = new ArrayList<>();
            for (int dx = -RADIUS; dx <= RADIUS; dx++) {
                for (int dz = -RADIUS; dz <= RADIUS; dz++) {
                    spots.add(new int[] {dx, dz});
                }
            }
            RandomSource random = context.random();
            // Collections.shuffle needs a java.util.Random; seeding it from the context's random
            // keeps the order tied to that source.
            Collections.shuffle(spots, new Random(random.nextLong()));
            BlockPos origin = context.origin();
            for (int[] spot : spots) {
                // The first column that fits ends the search, so one call places at most one nest.
                if (tryAt(context.level(), origin.getX() + spot[0], origin.getZ() + spot[1], random)) {
                    return true;
                }
            }
            return false;
        }

        /** @return whether a nest went down at this column. */
        abstract boolean tryAt(WorldGenLevel level, int x, int z, RandomSource random);

        /** The given nest block's randomly rolled wild state. */
        static BlockState wild(Supplier<Block> nest, RandomSource random) {
            // Every supplier passed here must yield a NestBlock, or the cast throws.
            return ((NestBlock) nest.get()).wildState(random);
        }

        /** True when a column up to two steps away in any horizontal direction has its surface
         *  {@code drop} or more below {@code top}. */
        static boolean edge(WorldGenLevel level, int x, int z, int top, int drop) {
            // Checks the four horizontal directions at one and two steps, eight columns in all.
            for (Direction direction : Direction.Plane.HORIZONTAL) {
                for (int step = 1; step <= 2; step++) {
                    int ground = level.getHeight(
                            Heightmap.Types.WORLD_SURFACE,
                            x + direction.getStepX() * step,
                            z + direction.getStepZ() * step);
                    // For example, top 90 and drop 6 match any neighbouring surface at 84 or
                    // lower.
                    if (ground <= top - drop) {
                        return true;
                    }
                }
            }
            return false;
        }

        /** Whether the position and the one above it are empty. */
        static boolean clear(WorldGenLevel level, BlockPos at) {
            // Needs a two-block-high empty space.
            return level.isEmptyBlock(at) && level.isEmptyBlock(at.above());
        }

        /** The surface position over rock or a snow block, stepping down into a snow layer if there
         *  is one, or null if the ground doesn't fit or the space above isn't empty. */
        @Nullable
        static BlockPos onRock(WorldGenLevel level, int x, int z) {
            // The WORLD_SURFACE height is the first y above the topmost block, so this is the cell
            // resting on the ground.
            BlockPos at = new BlockPos(x, level.getHeight(Heightmap.Types.WORLD_SURFACE, x, z), z);
            if (level.getBlockState(at.below()).is(Blocks.SNOW)) {
                // a snow layer on top: place in it rather than above it
                at = at.below();
            }
            BlockState ground = level.getBlockState(at.below());
            // Ground must match RaptorEntity.BONE_BREAKING_ROCK or be a full snow block.
            boolean rock = ground.is(RaptorEntity.BONE_BREAKING_ROCK) || ground.is(Blocks.SNOW_BLOCK);
            // Only the cell above is checked; this cell is empty by the heightmap, or is the snow
            // layer that setBlock replaces.
            return rock && level.isEmptyBlock(at.above()) ? at : null;
        }
    }

    /** Treetop: on the leaves of a tall enough tree with a trunk. */
    static final class TreetopNest extends NestFeature {

        @Override
        boolean tryAt(WorldGenLevel level, int x, int z, RandomSource random) {
            // MOTION_BLOCKING counts leaves, so top sits on the canopy.
            int top = level.getHeight(Heightmap.Types.MOTION_BLOCKING, x, z);
            BlockPos perch = new BlockPos(x, top, z);
            if (!level.getBlockState(perch.below()).is(BlockTags.LEAVES) || !clear(level, perch)) {
                return false;
            }
            // walk down through the tree to find its height and whether this column hits a trunk
            int ground = top - 1;
            boolean trunk = false;
            // Air, leaves, vines and cocoa are passed through and any log marks a trunk; the first
            // other block is taken as the ground.
            while (ground > level.getMinBuildHeight()) {
                BlockState at = level.getBlockState(new BlockPos(x, ground, z));
                if (at.is(BlockTags.LOGS)) {
                    trunk = true;
                } else if (!at.is(BlockTags.LEAVES) && !at.isAir() && !at.is(Blocks.VINE) && !at.is(Blocks.COCOA)) {
                    break;
                }
                ground--;
            }
            // For example, top 80 over ground 71 spans 9 and passes; fewer than 8 fails.
            if (top - ground < 8) {
                return false; // too short for a nest tree
            }
            for (Direction direction : Direction.Plane.HORIZONTAL) {
                // Only runs when the column had no log, looking 2 to 5 blocks below each
                // neighbour; the !trunk test stops it once one is found.
                for (int depth = 2; depth <= 5 && !trunk; depth++) {
                    trunk = level.getBlockState(perch.relative(direction).below(depth)).is(BlockTags.LOGS);
                }
            }
            if (!trunk) {
                return false;
            }
            // Flag 2 sends the change to clients without neighbour updates.
            level.setBlock(perch, wild(ModBlocks.STICK_NEST, random), 2);
            return true;
        }
    }

    /** Crag: high rock above y 80, next to a drop of six or more. */
    static final class CragNest extends NestFeature {

        @Override
        boolean tryAt(WorldGenLevel level, int x, int z, RandomSource random) {
            BlockPos perch = onRock(level, x, z);
            // Strictly above y 80, with a drop of at least 6 within two blocks.
            if (perch == null || perch.getY() <= 80 || !edge(level, x, z, perch.getY(), 6)) {
                return false;
            }
            level.setBlock(perch, wild(ModBlocks.STICK_NEST, random), 2);
            return true;
        }
    }

    /** Every log our tree hollows can be cut from, with its wood name. */
    private static final Map<Block, String> HOLLOW_LOGS = Map.of(
            Blocks.OAK_LOG, "oak",
            Blocks.BIRCH_LOG, "birch",
            Blocks.SPRUCE_LOG, "spruce",
            Blocks.JUNGLE_LOG, "jungle",
            Blocks.ACACIA_LOG, "acacia",
            Blocks.DARK_OAK_LOG, "dark_oak");

    /** Tree hollow: low in an upright trunk of at least three logs, facing an open side. */
    static final class TreeHollow extends NestFeature {

        @Override
        boolean tryAt(WorldGenLevel level, int x, int z, RandomSource random) {
            // NO_LEAVES puts top just above the highest non-leaf block, so top - 1 is normally the
            // top log.
            int top = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
            // Logs not in HOLLOW_LOGS are skipped.
            String wood = HOLLOW_LOGS.get(level.getBlockState(new BlockPos(x, top - 1, z)).getBlock());
            if (wood == null) {
                return false; // not one of our kinds of tree
            }
            int ground = top - 1;
            // Counts any mix of the listed logs; the wood check below rejects a trunk cell of
            // another wood.
            while (ground > level.getMinBuildHeight()
                    && HOLLOW_LOGS.containsKey(level.getBlockState(new BlockPos(x, ground, z)).getBlock())) {
                ground--;
            }
            // For example, top 70 with ground 66 gives 3 logs, at y 67 to 69.
            int height = top - 1 - ground;
            if (height < 3) {
                return false; // trunk too short
            }
            // Picks one of the lowest three logs and never the top one; height of at least 3 keeps
            // the bound at 2 or more.
            int hollowY = ground + 1 + random.nextInt(Math.min(3, height - 1));
            BlockPos trunk = new BlockPos(x, hollowY, z);
            BlockState at = level.getBlockState(trunk);
            // The chosen log must be the same wood as the top log and stand upright on the Y axis.
            if (!wood.equals(HOLLOW_LOGS.get(at.getBlock()))
                    || at.getValue(RotatedPillarBlock.AXIS) != Direction.Axis.Y) {
                return false;
            }
            List<Direction> faces = new ArrayList<>(Direction.Plane.HORIZONTAL.stream().toList());
            // Random order, so the first open side is not always the same direction.
            Collections.shuffle(faces, new Random(random.nextLong()));
            for (Direction face : faces) { // the hollow must face an open side
                BlockState window = level.getBlockState(trunk.relative(face));
                // Open means air, or a replaceable block that is neither leaves nor holding fluid.
                if (window.isAir()
                        || (window.canBeReplaced()
                                && !window.is(BlockTags.LEAVES)
                                && window.getFluidState().isEmpty())) {
                    // TREE_HOLLOWS must have an entry for every wood name in HOLLOW_LOGS.
                    level.setBlock(
                            trunk,
                            wild(ModBlocks.TREE_HOLLOWS.get(wood), random).setValue(TreeHollowBlock.FACING, face),
                            2);
                    return true;
                }
            }
            return false;
        }
    }

    /** Ledge scrape: rock next to a drop of four or more. */
    static final class LedgeScrape extends NestFeature {

        @Override
        boolean tryAt(WorldGenLevel level, int x, int z, RandomSource random) {
            BlockPos scrape = onRock(level, x, z);
            if (scrape == null || !edge(level, x, z, scrape.getY(), 4)) {
                return false;
            }
            level.setBlock(scrape, wild(ModBlocks.GROUND_SCRAPE, random), 2);
            return true;
        }
    }

    /** Every kind of ground a burrow can be dug into. */
    private static final Map<Block, String> BURROW_GROUNDS = Map.of(
            Blocks.SAND, "sand",
            Blocks.RED_SAND, "red_sand",
            Blocks.COARSE_DIRT, "coarse_dirt",
            Blocks.GRASS_BLOCK, "dirt",
            Blocks.DIRT, "dirt");

    /** Burrow: dug into sand or earth with room above and no air beneath. */
    static final class Burrow extends NestFeature {

        @Override
        boolean tryAt(WorldGenLevel level, int x, int z, RandomSource random) {
            int top = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
            BlockPos ground = new BlockPos(x, top - 1, z);
            // Grass and dirt both map to "dirt"; BURROWS must have an entry for every value in
            // BURROW_GROUNDS.
            String earth = BURROW_GROUNDS.get(level.getBlockState(ground).getBlock());
            // The ground block itself becomes the burrow, so it needs two empty blocks above and
            // something other than air below.
            if (earth == null || !clear(level, ground.above()) || level.getBlockState(ground.below()).isAir()) {
                return false;
            }
            level.setBlock(ground, wild(ModBlocks.BURROWS.get(earth), random), 2);
            return true;
        }
    }

    /** Snow scrape: in a snow layer or on top of a snow block, over a sturdy floor. */
    static final class SnowScrape extends NestFeature {

        @Override
        boolean tryAt(WorldGenLevel level, int x, int z, RandomSource random) {
            // WORLD_SURFACE makes top - 1 the topmost block, which here must be a snow layer or a
            // snow block.
            int top = level.getHeight(Heightmap.Types.WORLD_SURFACE, x, z);
            BlockPos ground = new BlockPos(x, top - 1, z);
            BlockState at = level.getBlockState(ground);
            if (at.is(Blocks.SNOW_BLOCK)) {
                ground = ground.above(); // snow block: the scrape goes on top of it
            } else if (!at.is(Blocks.SNOW)) {
                return false; // not snow
            }
            BlockPos floor = ground.below();
            // For a layer the floor is the block under it; for a snow block the floor is the snow
            // block itself.
            if (!level.getBlockState(floor).isFaceSturdy(level, floor, Direction.UP)
                    || !level.isEmptyBlock(ground.above())) {
                return false;
            }
            level.setBlock(ground, wild(ModBlocks.SNOW_SCRAPE, random), 2);
            return true;
        }
    }
}
