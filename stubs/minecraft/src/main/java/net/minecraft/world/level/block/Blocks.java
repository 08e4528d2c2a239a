// Stand-in for Minecraft's net.minecraft.world.level.block.Blocks: the vanilla blocks the mod names (plus water and lava), registered in BuiltInRegistries.BLOCK.
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.material.MapColor;

public final class Blocks {
    public static final Block AIR = register("air", new AirBlock(Properties.of().replaceable().noCollission().air()));
    /**
     * This is a plain Block here, so it never ticks, spreads or turns to dirt, unlike Minecraft's
     * GrassBlock.
     */
    public static final Block GRASS_BLOCK = register("grass_block",
            new Block(Properties.of().mapColor(MapColor.DIRT).strength(0.6F).sound(SoundType.GRASS)));
    public static final Block STONE = register("stone",
            new Block(Properties.of().mapColor(MapColor.STONE).strength(1.5F)));
    /**
     * This is a plain Block here, unlike Minecraft's LeavesBlock, so these leaves keep no distance
     * or persistence state and never decay.
     */
    public static final Block OAK_LEAVES = register("oak_leaves",
            new Block(Properties.of().strength(0.2F).sound(SoundType.GRASS).noOcclusion()));
    public static final Block DIRT = register("dirt",
            new Block(Properties.of().mapColor(MapColor.DIRT).strength(0.5F).sound(SoundType.GRAVEL)));
    public static final Block COARSE_DIRT = register("coarse_dirt",
            new Block(Properties.of().mapColor(MapColor.DIRT).strength(0.5F).sound(SoundType.GRAVEL)));
    /**
     * Sand and red sand are plain blocks in this stub and never fall, unlike Minecraft, where they
     * are falling blocks.
     */
    public static final Block SAND = register("sand",
            new Block(Properties.of().mapColor(MapColor.SAND).strength(0.5F).sound(SoundType.SAND)));
    public static final Block RED_SAND = register("red_sand",
            new Block(Properties.of().mapColor(MapColor.COLOR_ORANGE).strength(0.5F).sound(SoundType.SAND)));
    public static final Block SUSPICIOUS_SAND = register("suspicious_sand",
            new Block(Properties.of().mapColor(MapColor.SAND).strength(0.25F).sound(SoundType.SAND)));
    public static final Block SUSPICIOUS_GRAVEL = register("suspicious_gravel",
            new Block(Properties.of().mapColor(MapColor.STONE).strength(0.25F).sound(SoundType.GRAVEL)));
    public static final Block OAK_LOG = register("oak_log", log(MapColor.WOOD));
    public static final Block SPRUCE_LOG = register("spruce_log", log(MapColor.PODZOL));
    public static final Block BIRCH_LOG = register("birch_log", log(MapColor.SAND));
    public static final Block JUNGLE_LOG = register("jungle_log", log(MapColor.DIRT));
    public static final Block ACACIA_LOG = register("acacia_log", log(MapColor.COLOR_ORANGE));
    public static final Block DARK_OAK_LOG = register("dark_oak_log", log(MapColor.COLOR_BROWN));
    public static final Block STRIPPED_OAK_LOG = register("stripped_oak_log", log(MapColor.WOOD));
    public static final Block STRIPPED_SPRUCE_LOG = register("stripped_spruce_log", log(MapColor.PODZOL));
    public static final Block STRIPPED_BIRCH_LOG = register("stripped_birch_log", log(MapColor.SAND));
    public static final Block STRIPPED_JUNGLE_LOG = register("stripped_jungle_log", log(MapColor.DIRT));
    public static final Block STRIPPED_ACACIA_LOG = register("stripped_acacia_log", log(MapColor.COLOR_ORANGE));
    public static final Block STRIPPED_DARK_OAK_LOG = register("stripped_dark_oak_log", log(MapColor.COLOR_BROWN));
    public static final Block WATER = register("water",
            new LiquidBlock(Fluids.WATER, Properties.of().replaceable().noCollission().strength(100.0F)));
    public static final Block LAVA = register("lava",
            new LiquidBlock(Fluids.LAVA, Properties.of().replaceable().noCollission().strength(100.0F)));
    public static final Block WHITE_WOOL = register("white_wool",
            new Block(Properties.of().mapColor(MapColor.SNOW).strength(0.8F)));
    /**
     * Both chests are plain blocks with no block entity or facing here, unlike Minecraft's
     * ChestBlock and TrappedChestBlock.
     */
    public static final Block CHEST = register("chest",
            new Block(Properties.of().mapColor(MapColor.WOOD).strength(2.5F).sound(SoundType.WOOD)));
    public static final Block TRAPPED_CHEST = register("trapped_chest",
            new Block(Properties.of().mapColor(MapColor.WOOD).strength(2.5F).sound(SoundType.WOOD)));
    public static final Block VINE = register("vine",
            new Block(Properties.of().replaceable().noCollission().strength(0.2F).sound(SoundType.GRASS)));
    public static final Block SNOW = register("snow",
            new SnowLayerBlock(Properties.of().mapColor(MapColor.SNOW).replaceable().strength(0.1F).sound(SoundType.SNOW)));
    public static final Block SNOW_BLOCK = register("snow_block",
            new Block(Properties.of().mapColor(MapColor.SNOW).strength(0.2F).sound(SoundType.SNOW)));
    public static final Block ANCIENT_DEBRIS = register("ancient_debris",
            new Block(Properties.of().mapColor(MapColor.COLOR_BROWN).strength(30.0F)));
    /**
     * This is a plain block with no block entity or facing, unlike Minecraft's BarrelBlock.
     */
    public static final Block BARREL = register("barrel",
            new Block(Properties.of().mapColor(MapColor.WOOD).strength(2.5F).sound(SoundType.WOOD)));
    public static final Block COCOA = register("cocoa",
            new Block(Properties.of().strength(0.2F).sound(SoundType.WOOD).noOcclusion()));

    private Blocks() {
    }

    private static Block log(MapColor color) {
        return new RotatedPillarBlock(Properties.of().mapColor(color).strength(2.0F).sound(SoundType.WOOD));
    }

    private static Block register(String name, Block block) {
        return Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.fromNamespaceAndPath("minecraft", name), block);
    }
}
