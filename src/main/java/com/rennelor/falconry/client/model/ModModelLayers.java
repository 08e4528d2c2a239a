/*
 * Declares the mod's model layer locations, all on the layer name "main", and pairs each with a
 * supplier that builds its mesh. Raptor layers are made one per Family constant in the static
 * block. definitions() collects them and the fixed layers into one ordered map.
 */
package com.rennelor.falconry.client.model;

import com.rennelor.falconry.Falconry;
import com.rennelor.falconry.client.renderer.NestEggsRenderer;
import com.rennelor.falconry.species.Family;

import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.builders.LayerDefinition;

/**
 * Every {@link ModelLayerLocation} the mod registers, plus the layer-definition
 * suppliers for each of them.
 */
public final class ModModelLayers {
	/** Per-raptor body shapes, keyed by family. */
	public static final Map<Family, ModelLayerLocation> RAPTOR =
			new EnumMap<>(Family.class);

	public static final ModelLayerLocation MOUSE = layer("mouse");
	public static final ModelLayerLocation RAT = layer("rat");
	public static final ModelLayerLocation QUAIL = layer("quail");
	public static final ModelLayerLocation SPARROW = layer("sparrow");

	public static final ModelLayerLocation CRICKET = layer("cricket");
	public static final ModelLayerLocation BEETLE = layer("beetle");
	public static final ModelLayerLocation EARTHWORM = layer("earthworm");
	public static final ModelLayerLocation CATERPILLAR = layer("caterpillar");
	public static final ModelLayerLocation SLOTH = layer("sloth");
	public static final ModelLayerLocation FALCONER_GEAR = layer("falconer_gear");
	public static final ModelLayerLocation EGG = layer("egg");
	public static final ModelLayerLocation CHICK = layer("chick");

	static {
		// Static initializers run in textual order, so RAPTOR already exists here. A constant
		// named HAWK would get "raptor_hawk", lower-cased with Locale.ROOT so the id is the same
		// under any system locale.
		for (Family family : Family.values()) {
			RAPTOR.put(family, layer("raptor_" + family.name().toLowerCase(Locale.ROOT)));
		}
	}

	private ModModelLayers() {
	}

	private static ModelLayerLocation layer(String name) {
		return new ModelLayerLocation(Falconry.id(name), "main");
	}

	/**
	 * Returns a new map on each call. LinkedHashMap keeps insertion order, so raptors come first
	 * in Family ordinal order (the order EnumMap iterates in), then the fixed layers in the order
	 * they are put below.
	 */
	public static Map<ModelLayerLocation, Supplier<LayerDefinition>> definitions() {
		Map<ModelLayerLocation, Supplier<LayerDefinition>> map = new LinkedHashMap<>();
		// Each lambda captures its own family, so a raptor mesh is built only when its supplier
		// runs.
		RAPTOR.forEach((family, layer) ->
				map.put(layer, () -> RaptorShapes.create(family)));
		map.put(MOUSE, MouseModel::createLayer);
		map.put(RAT, RatModel::createLayer);
		map.put(QUAIL, QuailModel::createLayer);
		map.put(SPARROW, SparrowModel::createLayer);
		map.put(CRICKET, CricketModel::createLayer);
		map.put(BEETLE, BeetleModel::createLayer);
		map.put(EARTHWORM, EarthwormModel::createLayer);
		map.put(CATERPILLAR, CaterpillarModel::createLayer);
		map.put(SLOTH, SlothModel::createLayer);
		map.put(FALCONER_GEAR, FalconerGearModel::createLayer);
		map.put(EGG, NestEggsRenderer::createLayer);
		map.put(CHICK, ChickModel::createLayer);
		return map;
	}
}
