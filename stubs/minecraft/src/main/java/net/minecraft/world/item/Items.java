// Stand-in for Minecraft's net.minecraft.world.item.Items: the vanilla items the mod names, registered under minecraft ids.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/**
 * Registers a short list of vanilla items under minecraft ids as the class initializes, with AIR
 * first; Minecraft registers every vanilla item.
 */
public final class Items {
    /** What an empty stack holds. */
    public static final Item AIR = register("air", new Item(new Item.Properties()));
    public static final Item BARRIER = register("barrier", new Item(new Item.Properties()));
    public static final Item BEETROOT_SEEDS = register("beetroot_seeds", new Item(new Item.Properties()));
    public static final Item BONE = register("bone", new Item(new Item.Properties()));
    public static final Item BUCKET = register("bucket", new Item(new Item.Properties().stacksTo(16)));
    public static final Item CHICKEN = register("chicken", new Item(new Item.Properties()));
    public static final Item COD = register("cod", new Item(new Item.Properties()));
    public static final Item FEATHER = register("feather", new Item(new Item.Properties()));
    public static final Item FILLED_MAP = register("filled_map", new Item(new Item.Properties()));
    public static final Item LEATHER = register("leather", new Item(new Item.Properties()));
    public static final Item MELON_SEEDS = register("melon_seeds", new Item(new Item.Properties()));
    public static final Item PUMPKIN_SEEDS = register("pumpkin_seeds", new Item(new Item.Properties()));
    public static final Item RABBIT = register("rabbit", new Item(new Item.Properties()));
    public static final Item ROTTEN_FLESH = register("rotten_flesh", new Item(new Item.Properties()));
    public static final Item SALMON = register("salmon", new Item(new Item.Properties()));
    public static final Item SPYGLASS = register("spyglass", new Item(new Item.Properties().stacksTo(1)));
    public static final Item WATER_BUCKET = register("water_bucket", new Item(new Item.Properties().stacksTo(1)));
    /**
     * These stones, bars, logs, planks, slabs, leaves, sand and terracotta are plain Items here,
     * so using one on a block passes and places nothing, while in Minecraft they are BlockItems.
     */
    public static final Item ANDESITE = register("andesite", new Item(new Item.Properties()));
    public static final Item COPPER_INGOT = register("copper_ingot", new Item(new Item.Properties()));
    public static final Item DIORITE = register("diorite", new Item(new Item.Properties()));
    public static final Item GRANITE = register("granite", new Item(new Item.Properties()));
    public static final Item IRON_BARS = register("iron_bars", new Item(new Item.Properties()));
    public static final Item MOSSY_COBBLESTONE = register("mossy_cobblestone", new Item(new Item.Properties()));
    public static final Item SANDSTONE = register("sandstone", new Item(new Item.Properties()));
    public static final Item STONE = register("stone", new Item(new Item.Properties()));
    public static final Item STRING = register("string", new Item(new Item.Properties()));
    public static final Item WHEAT_SEEDS = register("wheat_seeds", new Item(new Item.Properties()));
    /**
     * Only a stack size of 1 is set here; Minecraft also gives the iron axe its tier's durability
     * and attack attributes.
     */
    public static final Item IRON_AXE = register("iron_axe", new AxeItem(new Item.Properties().stacksTo(1)));
    public static final Item OAK_LOG = register("oak_log", new Item(new Item.Properties()));
    public static final Item SPRUCE_LOG = register("spruce_log", new Item(new Item.Properties()));
    public static final Item BIRCH_LOG = register("birch_log", new Item(new Item.Properties()));
    public static final Item JUNGLE_LOG = register("jungle_log", new Item(new Item.Properties()));
    public static final Item ACACIA_LOG = register("acacia_log", new Item(new Item.Properties()));
    public static final Item DARK_OAK_LOG = register("dark_oak_log", new Item(new Item.Properties()));
    public static final Item MANGROVE_LOG = register("mangrove_log", new Item(new Item.Properties()));
    public static final Item CHERRY_LOG = register("cherry_log", new Item(new Item.Properties()));
    public static final Item OAK_PLANKS = register("oak_planks", new Item(new Item.Properties()));
    public static final Item OAK_SLAB = register("oak_slab", new Item(new Item.Properties()));
    public static final Item OAK_LEAVES = register("oak_leaves", new Item(new Item.Properties()));
    public static final Item SAND = register("sand", new Item(new Item.Properties()));
    public static final Item TERRACOTTA = register("terracotta", new Item(new Item.Properties()));

    private Items() {
    }

    private static Item register(String name, Item item) {
        return Registry.register(BuiltInRegistries.ITEM, ResourceLocation.withDefaultNamespace(name), item);
    }
}
