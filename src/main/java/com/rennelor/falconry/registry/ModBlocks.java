/*
 * Registers every block of the mod with the platform layer while the class initialises, mostly
 * through three helpers that build the block properties and hand a constructor supplier to
 * register. Besides single fields it fills lookup maps: NESTS by nest type, TREE_HOLLOWS and
 * BURROWS keyed by material in list order, and DECOR keyed by full block name. Static fields and
 * static blocks run top to bottom, so each map must be declared above the code that writes to it.
 * allNests returns the complete set only once initialisation has finished, and calling init is
 * what starts it.
 */
package com.rennelor.falconry.registry;

import com.rennelor.falconry.block.BalChatriBlock;
import com.rennelor.falconry.block.BathPanBlock;
import com.rennelor.falconry.block.CarcassBlock;
import com.rennelor.falconry.block.DecorRoostBlock;
import com.rennelor.falconry.block.FalconersWorkbenchBlock;
import com.rennelor.falconry.block.NestBlock;
import com.rennelor.falconry.block.PerchBlock;
import com.rennelor.falconry.block.TanningVatBlock;
import com.rennelor.falconry.block.TreeHollowBlock;
import com.rennelor.falconry.platform.Services;
import com.rennelor.falconry.species.NestType;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;

/** The mod's blocks, registered through the platform layer. */
public final class ModBlocks {

	/**
	 * All three perches share the same wood properties; only the Kind given to PerchBlock differs.
	 */
	public static final Supplier<Block> BLOCK_PERCH = perch("block_perch", PerchBlock.Kind.BLOCK);
	public static final Supplier<Block> BOW_PERCH = perch("bow_perch", PerchBlock.Kind.BOW);
	public static final Supplier<Block> SHELF_PERCH = perch("shelf_perch", PerchBlock.Kind.SHELF);

	/** The bal-chatri. */
	public static final Supplier<Block> BAL_CHATRI = Services.PLATFORM.register(BuiltInRegistries.BLOCK, "bal_chatri", () -> new BalChatriBlock(
			BlockBehaviour.Properties.of().mapColor(MapColor.METAL).strength(1.0f)
					.sound(SoundType.CHAIN).noOcclusion()));

	/** The falconer's workbench. */
	public static final Supplier<Block> FALCONERS_WORKBENCH = Services.PLATFORM.register(
			BuiltInRegistries.BLOCK, "falconers_workbench", () -> new FalconersWorkbenchBlock(
					BlockBehaviour.Properties.of().mapColor(MapColor.WOOD)
							.strength(2.5f).sound(SoundType.WOOD).noOcclusion()));
	/** The tanning vat. */
	public static final Supplier<Block> TANNING_VAT = Services.PLATFORM.register(
			BuiltInRegistries.BLOCK, "tanning_vat", () -> new TanningVatBlock(
					BlockBehaviour.Properties.of().mapColor(MapColor.WOOD)
							.strength(2.0f).sound(SoundType.WOOD).noOcclusion()));
	/** The bath pan. */
	public static final Supplier<Block> BATH_PAN = Services.PLATFORM.register(BuiltInRegistries.BLOCK, "bath_pan", () -> new BathPanBlock(
			BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_ORANGE)
					.strength(1.5f).sound(SoundType.COPPER).noOcclusion()));

	/** A carcass bait. */
	public static final Supplier<Block> CARCASS = Services.PLATFORM.register(BuiltInRegistries.BLOCK, "carcass", () -> new CarcassBlock(
			BlockBehaviour.Properties.of().mapColor(MapColor.TERRACOTTA_RED)
					.strength(0.5f).sound(SoundType.SLIME_BLOCK).noOcclusion().pushReaction(PushReaction.DESTROY)));

	/** Carrion bait: the same block class as the carcass. */
	public static final Supplier<Block> CARRION_BAIT = Services.PLATFORM.register(BuiltInRegistries.BLOCK, "carrion_bait", () -> new CarcassBlock(
			BlockBehaviour.Properties.of().mapColor(MapColor.TERRACOTTA_RED)
					.strength(0.5f).sound(SoundType.SLIME_BLOCK).noOcclusion().pushReaction(PushReaction.DESTROY)));

	/** The nests, by type. */
	public static final Map<NestType, Supplier<Block>> NESTS = new EnumMap<>(NestType.class);
	/**
	 * NESTS is initialised on the line above, and nest writes into it; moving these fields above
	 * that declaration would hit a null map during class initialisation.
	 */
	public static final Supplier<Block> STICK_NEST = nest("stick_nest",
			NestBlock.Kind.STICK_NEST, SoundType.GRASS, MapColor.WOOD);
	public static final Supplier<Block> NEST_BOX = nest("nest_box",
			NestBlock.Kind.NEST_BOX, SoundType.WOOD, MapColor.WOOD);
	public static final Supplier<Block> GROUND_SCRAPE = nest("ground_scrape",
			NestBlock.Kind.GROUND_SCRAPE, SoundType.GRAVEL, MapColor.DIRT);

	/** Woods that get a tree hollow. */
	public static final List<String> HOLLOW_WOODS = List.of(
			"oak", "birch", "spruce", "jungle", "acacia", "dark_oak");

	/** Tree hollows by wood. */
	public static final Map<String, Supplier<Block>> TREE_HOLLOWS = new LinkedHashMap<>();

	/** Grounds that get a burrow. */
	public static final List<String> BURROW_GROUNDS = List.of(
			"sand", "red_sand", "coarse_dirt", "dirt");

	/** Burrows by ground. */
	public static final Map<String, Supplier<Block>> BURROWS = new LinkedHashMap<>();

	/**
	 * Built directly rather than through nest, so it gets its own softer strength of 0.2 and is
	 * not put into NESTS.
	 */
	public static final Supplier<Block> SNOW_SCRAPE = Services.PLATFORM.register(BuiltInRegistries.BLOCK, "snow_scrape", () -> new NestBlock(
			NestBlock.Kind.SNOW_SCRAPE, BlockBehaviour.Properties.of()
					.mapColor(MapColor.SNOW).strength(0.2f).sound(SoundType.SNOW).noOcclusion()));

	static {
		// Map.of is used only for lookup, since registration order follows HOLLOW_WOODS; every
		// wood in that list has a colour here.
		Map<String, MapColor> woodColours = Map.of("oak", MapColor.WOOD, "birch", MapColor.SAND,
				"spruce", MapColor.PODZOL, "jungle", MapColor.DIRT, "acacia", MapColor.COLOR_ORANGE,
				"dark_oak", MapColor.COLOR_BROWN);
		for (String wood : HOLLOW_WOODS) {
			// Each loop pass has its own effectively final wood, so every supplier builds its own
			// hollow, for example oak gives oak_tree_hollow with MapColor.WOOD.
			TREE_HOLLOWS.put(wood, Services.PLATFORM.register(BuiltInRegistries.BLOCK, wood + "_tree_hollow", () -> new TreeHollowBlock(
					wood, BlockBehaviour.Properties.of()
							.mapColor(woodColours.get(wood)).strength(2.0f).sound(SoundType.WOOD))));
		}
		Map<String, MapColor> groundColours = Map.of("sand", MapColor.SAND,
				"red_sand", MapColor.COLOR_ORANGE, "coarse_dirt", MapColor.DIRT, "dirt", MapColor.DIRT);
		for (String ground : BURROW_GROUNDS) {
			// Sound is picked from the name: coarse_dirt and dirt contain "dirt" and get gravel
			// sounds, while sand and red_sand get sand sounds.
			BURROWS.put(ground, Services.PLATFORM.register(BuiltInRegistries.BLOCK, ground + "_burrow", () -> new NestBlock(
					NestBlock.Kind.BURROW, BlockBehaviour.Properties.of()
							.mapColor(groundColours.get(ground)).strength(0.5f)
							.sound(ground.contains("dirt") ? SoundType.GRAVEL : SoundType.SAND))));
		}
	}

	/**
	 * Differs from HOLLOW_WOODS by adding mangrove and cherry and by its order, so decor exists
	 * for woods that have no tree hollow.
	 */
	public static final List<String> WOODS = List.of(
			"oak", "spruce", "birch", "dark_oak", "acacia", "jungle", "mangrove", "cherry");
	public static final List<String> STONES = List.of(
			"stone", "granite", "diorite", "andesite", "mossy_cobblestone", "sandstone");

	/** Decor blocks: per wood a branch, snag and stump; per stone a boulder. */
	public static final Map<String, Supplier<Block>> DECOR = new LinkedHashMap<>();

	static {
		// Each wood yields three decor blocks and each stone one, so 8 × 3 + 6 = 30 entries land
		// in DECOR, in this order.
		for (String wood : WOODS) {
			decor(wood + "_branch", DecorRoostBlock.Kind.BRANCH, SoundType.WOOD, MapColor.WOOD);
			decor(wood + "_snag", DecorRoostBlock.Kind.SNAG, SoundType.WOOD, MapColor.WOOD);
			decor(wood + "_stump", DecorRoostBlock.Kind.STUMP, SoundType.WOOD, MapColor.WOOD);
		}
		for (String stone : STONES) {
			decor(stone + "_boulder", DecorRoostBlock.Kind.BOULDER, SoundType.STONE, MapColor.STONE);
		}
	}

	private ModBlocks() { }

	public static void init() { /* forces class load so the blocks register */ }

	private static Supplier<Block> perch(String name, PerchBlock.Kind kind) {
		return Services.PLATFORM.register(BuiltInRegistries.BLOCK, name, () -> new PerchBlock(kind,
				BlockBehaviour.Properties.of().mapColor(MapColor.WOOD)
						.strength(1.5f).sound(SoundType.WOOD).noOcclusion()));
	}

	/**
	 * Boulders get strength 1.5 and every other decor kind 1.0; the supplier is also stored in
	 * DECOR under its full name, such as oak_stump.
	 */
	private static void decor(String name, DecorRoostBlock.Kind kind, SoundType sound, MapColor mapColor) {
		Supplier<Block> block = Services.PLATFORM.register(BuiltInRegistries.BLOCK, name, () -> new DecorRoostBlock(
				kind, BlockBehaviour.Properties.of().mapColor(mapColor)
						.strength(kind == DecorRoostBlock.Kind.BOULDER ? 1.5f : 1.0f)
						.sound(sound).noOcclusion()));
		DECOR.put(name, block);
	}

	/**
	 * kind.type is the NestType key; if two kinds shared a type, the later put would replace the
	 * earlier supplier in NESTS.
	 */
	private static Supplier<Block> nest(String name, NestBlock.Kind kind, SoundType sound, MapColor mapColor) {
		Supplier<Block> block = Services.PLATFORM.register(BuiltInRegistries.BLOCK, name, () -> new NestBlock(
				kind, BlockBehaviour.Properties.of().mapColor(mapColor)
						.strength(0.8f).sound(sound).noOcclusion()));
		NESTS.put(kind.type, block);
		return block;
	}

	/** Every nest block: the basic nests, tree hollows, burrows and the snow scrape. */
	public static List<Supplier<Block>> allNests() {
		// Builds a fresh list on each call: three basic nests, six hollows in HOLLOW_WOODS order,
		// four burrows in BURROW_GROUNDS order, then the snow scrape, 14 in all. ModBlockEntities
		// turns this list into the block array for the shared nest block entity type, so a nest
		// block not listed here gets no such block entity.
		List<Supplier<Block>> all = new ArrayList<>(
				List.of(STICK_NEST, NEST_BOX, GROUND_SCRAPE));
		all.addAll(TREE_HOLLOWS.values());
		all.addAll(BURROWS.values());
		all.add(SNOW_SCRAPE);
		return all;
	}
}
