package com.rennelor.falconry.registry;

import com.rennelor.falconry.block.CarcassBlockEntity;
import com.rennelor.falconry.block.NestBlockEntity;
import com.rennelor.falconry.platform.Services;

import java.util.function.Supplier;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;

/** The mod's block entities, registered through the platform layer; all nest blocks share
 *  one type. */
public final class ModBlockEntities {

	public static final Supplier<BlockEntityType<CarcassBlockEntity>> CARCASS =
			Services.PLATFORM.register(BuiltInRegistries.BLOCK_ENTITY_TYPE, "carcass", () ->
					Services.PLATFORM.createBlockEntityType(CarcassBlockEntity::new, ModBlocks.CARCASS.get()));

	/**
	 * Valid blocks come from ModBlocks.allNests(); a nest block left out of that list is not a
	 * valid block for this type.
	 */
	public static final Supplier<BlockEntityType<NestBlockEntity>> NEST =
			Services.PLATFORM.register(BuiltInRegistries.BLOCK_ENTITY_TYPE, "nest", () ->
					Services.PLATFORM.createBlockEntityType(NestBlockEntity::new,
							ModBlocks.allNests().stream().map(Supplier::get).toArray(Block[]::new)));

	private ModBlockEntities() { }

	/**
	 * Touching the class runs the static initializers above, which perform the registrations.
	 */
	public static void init() { /* forces class load so the entries register */ }
}
