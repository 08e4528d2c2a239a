/*
 * Registers every item through the platform service and records two creative-tab orders as a side
 * effect. register() also appends to TAB_ORDER, while registerHidden() only registers. Static
 * initialisers run top to bottom, so each list and map is declared before the first field or block
 * that appends to it, and tab order equals declaration order. Enclosure and decoration block items
 * are registered hidden and listed in ENCLOSURE_TAB_ORDER instead. Spawn eggs are gathered in maps
 * keyed by entity name or species.
 */
package com.rennelor.falconry.registry;

import com.rennelor.falconry.item.CritterCageItem;
import com.rennelor.falconry.item.DescribedBlockItem;
import com.rennelor.falconry.item.DescribedItem;
import com.rennelor.falconry.item.FalconerGloveItem;
import com.rennelor.falconry.item.FalconerVestItem;
import com.rennelor.falconry.item.FilledCritterCageItem;
import com.rennelor.falconry.item.HoodItem;
import com.rennelor.falconry.item.JessesItem;
import com.rennelor.falconry.item.LureItem;
import com.rennelor.falconry.item.OccupiedTransportCrateItem;
import com.rennelor.falconry.item.OwlPelletItem;
import com.rennelor.falconry.item.TransportCrateItem;
import com.rennelor.falconry.item.WhistleItem;
import com.rennelor.falconry.platform.Services;
import com.rennelor.falconry.species.RaptorSpecies;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

/**
 * All items of the mod. Items registered through {@code register} are listed
 * in the main creative tab in registration order; hidden ones are not.
 */
public final class ModItems {

	/** Creative-tab order for the main tab. */
	public static final List<Supplier<? extends Item>> TAB_ORDER = new ArrayList<>();

	/** Creative-tab order for the enclosure set. */
	public static final List<Supplier<? extends Item>> ENCLOSURE_TAB_ORDER = new ArrayList<>();

	/**
	 * Main tab order is materials and tools, the block items from blockItem, the mouse egg, then
	 * prey eggs and finally raptor eggs from the static blocks below.
	 */
	public static final Supplier<Item> FALCONERS_WORKBENCH = register("falconers_workbench",
			() -> new DescribedBlockItem(ModBlocks.FALCONERS_WORKBENCH.get(), new Item.Properties()));

	public static final Supplier<Item> BARK = register("bark", () -> new Item(new Item.Properties()));

	public static final Supplier<Item> TANNED_LEATHER = register("tanned_leather",
			() -> new Item(new Item.Properties()));

	public static final Supplier<Item> LEATHER_STRIP = register("leather_strip",
			() -> new Item(new Item.Properties()));

	public static final Supplier<Item> RED_OCHRE = register("red_ochre",
			() -> new DescribedItem(new Item.Properties()));

	/**
	 * Stack limits vary: glove, vest, whistle, lure and the filled containers stack to 1, bait,
	 * hoods, jesses and empty containers to 16, the rest use the default.
	 */
	public static final Supplier<Item> CARRION_BAIT = register("carrion_bait",
			() -> new DescribedBlockItem(ModBlocks.CARRION_BAIT.get(), new Item.Properties().stacksTo(16)));

	public static final Supplier<Item> OWL_PELLET = register("owl_pellet",
			() -> new OwlPelletItem(new Item.Properties()));

	public static final Supplier<Item> FALCONER_GLOVE = register("falconer_glove",
			() -> new FalconerGloveItem(new Item.Properties().stacksTo(1)));

	public static final Supplier<Item> FALCONER_VEST = register("falconer_vest",
			() -> new FalconerVestItem(new Item.Properties().stacksTo(1)));

	public static final Supplier<Item> WHISTLE = register("whistle",
			() -> new WhistleItem(new Item.Properties().stacksTo(1)));

	public static final Supplier<Item> HOOD = register("hood",
			() -> new HoodItem(new Item.Properties().stacksTo(16)));

	public static final Supplier<Item> JESSES = register("jesses",
			() -> new JessesItem(new Item.Properties().stacksTo(16)));

	public static final Supplier<Item> LURE = register("lure",
			() -> new LureItem(new Item.Properties().stacksTo(1)));

	public static final Supplier<Item> TRANSPORT_CRATE = register("transport_crate",
			() -> new TransportCrateItem(new Item.Properties().stacksTo(16)));

	/** Not listed in the creative tab. */
	public static final Supplier<Item> OCCUPIED_TRANSPORT_CRATE = registerHidden(
			"occupied_transport_crate",
			() -> new OccupiedTransportCrateItem(new Item.Properties().stacksTo(1)));

	public static final Supplier<Item> CRITTER_CAGE = register("critter_cage",
			() -> new CritterCageItem(new Item.Properties().stacksTo(16)));

	/** Not listed in the creative tab. */
	public static final Supplier<Item> FILLED_CRITTER_CAGE = registerHidden("filled_critter_cage",
			() -> new FilledCritterCageItem(new Item.Properties().stacksTo(1)));

	public static final Supplier<Item> BAL_CHATRI = register("bal_chatri",
			() -> new BlockItem(ModBlocks.BAL_CHATRI.get(), new Item.Properties()));

	/**
	 * These block items are in the main tab through blockItem; the perch, bath, nest and scrape
	 * ones are added to the enclosure tab below as well, so they appear in both.
	 */
	public static final Supplier<Item> TANNING_VAT = blockItem("tanning_vat", ModBlocks.TANNING_VAT);

	public static final Supplier<Item> BLOCK_PERCH = blockItem("block_perch", ModBlocks.BLOCK_PERCH);

	public static final Supplier<Item> BOW_PERCH = blockItem("bow_perch", ModBlocks.BOW_PERCH);

	public static final Supplier<Item> SHELF_PERCH = blockItem("shelf_perch", ModBlocks.SHELF_PERCH);

	public static final Supplier<Item> BATH_PAN = blockItem("bath_pan", ModBlocks.BATH_PAN);

	public static final Supplier<Item> STICK_NEST = blockItem("stick_nest", ModBlocks.STICK_NEST);

	public static final Supplier<Item> NEST_BOX = blockItem("nest_box", ModBlocks.NEST_BOX);

	public static final Supplier<Item> GROUND_SCRAPE = blockItem("ground_scrape", ModBlocks.GROUND_SCRAPE);

	/**
	 * The two ints are the egg's base and spot colours in createSpawnEgg's order; every prey and
	 * raptor egg uses the same layout.
	 */
	public static final Supplier<Item> MOUSE_SPAWN_EGG = register("mouse_spawn_egg",
			() -> Services.PLATFORM.createSpawnEgg(ModEntities.MOUSE, 0x8A7560, 0xE0A0A0,
					new Item.Properties()));

	/**
	 * Keyed by the bare entity name such as "rat", while the registered item id adds the
	 * _spawn_egg suffix.
	 */
	public static final Map<String, Supplier<Item>> PREY_SPAWN_EGGS = new LinkedHashMap<>();

	static {
		preyEgg("rat", ModEntities.RAT, 0x6E6258, 0xD8A0A0);
		preyEgg("quail", ModEntities.QUAIL, 0x8A5A38, 0xF0E6D0);
		preyEgg("sparrow", ModEntities.SPARROW, 0x8A6A4A, 0x2A2A2A);
		preyEgg("cricket", ModEntities.CRICKET, 0x2A2016, 0x6A5A38);
		preyEgg("beetle", ModEntities.BEETLE, 0x1F3A2A, 0x6A8A40);
		preyEgg("earthworm", ModEntities.EARTHWORM, 0xB07A70, 0x8A5048);
		preyEgg("caterpillar", ModEntities.CATERPILLAR, 0x6AA040, 0xE0D040);
		preyEgg("sloth", ModEntities.SLOTH, 0x8A7A62, 0x5A6A40);
	}

	private static void preyEgg(String name, Supplier<? extends EntityType<? extends Mob>> type,
			int base, int spots) {
		// Uses register(), so each prey egg also joins the main tab in the order of the calls
		// above.
		PREY_SPAWN_EGGS.put(name, register(name + "_spawn_egg",
				() -> Services.PLATFORM.createSpawnEgg(type, base, spots, new Item.Properties())));
	}

	/** Items of the decoration blocks, by block name; listed in the enclosure tab. */
	public static final Map<String, Supplier<Item>> DECOR = new LinkedHashMap<>();
	static {
		ENCLOSURE_TAB_ORDER.addAll(List.of(BLOCK_PERCH, BOW_PERCH, SHELF_PERCH,
				BATH_PAN, STICK_NEST, NEST_BOX, GROUND_SCRAPE));
		// A key k of TREE_HOLLOWS becomes item id k_tree_hollow and a key of BURROWS k_burrow;
		// both stay out of the main tab and follow the perches in map iteration order.
		ModBlocks.TREE_HOLLOWS.forEach((wood, block) -> ENCLOSURE_TAB_ORDER.add(registerHidden(
				wood + "_tree_hollow", () -> new BlockItem(block.get(), new Item.Properties()))));
		ModBlocks.BURROWS.forEach((ground, block) -> ENCLOSURE_TAB_ORDER.add(registerHidden(
				ground + "_burrow", () -> new BlockItem(block.get(), new Item.Properties()))));
		ENCLOSURE_TAB_ORDER.add(registerHidden("snow_scrape",
				() -> new BlockItem(ModBlocks.SNOW_SCRAPE.get(), new Item.Properties())));

		ModBlocks.DECOR.forEach((name, block) -> {
			// Decor items take the block's key unchanged as their id, and are kept both in DECOR
			// and in the enclosure order.
			Supplier<Item> item = registerHidden(name, () -> new BlockItem(block.get(), new Item.Properties()));
			DECOR.put(name, item);
			ENCLOSURE_TAB_ORDER.add(item);
		});
	}

	public static final Map<RaptorSpecies, Supplier<Item>> RAPTOR_SPAWN_EGGS = new LinkedHashMap<>();

	static {
		for (RaptorSpecies species : RaptorSpecies.ALL) {
			// ModEntities.RAPTORS is read inside the factory, so the entity supplier is fetched
			// when the egg is built, not while this loop runs.
			RAPTOR_SPAWN_EGGS.put(species, register(species.id() + "_spawn_egg",
					() -> Services.PLATFORM.createSpawnEgg(ModEntities.RAPTORS.get(species),
							species.eggBaseColor(), species.eggSpotColor(), new Item.Properties())));
		}
	}

	private ModItems() {}

	/** Forces class initialisation from both loaders' entry points. */
	public static void init() {}

	/**
	 * Registers first and then appends, so TAB_ORDER only holds suppliers returned by the
	 * platform.
	 */
	private static <T extends Item> Supplier<T> register(String name, Supplier<T> factory) {
		Supplier<T> item = registerHidden(name, factory);
		TAB_ORDER.add(item);
		return item;
	}

	/**
	 * block.get() sits inside the factory, so the block is resolved only when the item itself is
	 * built.
	 */
	private static Supplier<Item> blockItem(String name, Supplier<Block> block) {
		return register(name, () -> new BlockItem(block.get(), new Item.Properties()));
	}

	private static <T extends Item> Supplier<T> registerHidden(String name, Supplier<T> factory) {
		return Services.PLATFORM.register(BuiltInRegistries.ITEM, name, factory);
	}
}
