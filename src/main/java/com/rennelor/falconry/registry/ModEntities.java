/*
 * Declares every entity type of the mod and the tables the loaders read about them. Prey, insects
 * and the sloth are each registered through the platform service as a supplier. RAPTORS holds one
 * raptor type per entry of RaptorSpecies.ALL, in that order. The static block runs after RAPTORS
 * is initialised, because static fields initialise top to bottom. attributes, spawnPlacements and
 * biomeSpawns resolve every supplier with get() and build fresh collections on each call, and
 * speciesOf maps a type back to its species through a lazily filled identity map.
 */
package com.rennelor.falconry.registry;

import com.rennelor.falconry.Falconry;
import com.rennelor.falconry.entity.MouseEntity;
import com.rennelor.falconry.entity.RaptorEntity;
import com.rennelor.falconry.entity.prey.BeetleEntity;
import com.rennelor.falconry.entity.prey.CaterpillarEntity;
import com.rennelor.falconry.entity.prey.CricketEntity;
import com.rennelor.falconry.entity.prey.EarthwormEntity;
import com.rennelor.falconry.entity.prey.QuailEntity;
import com.rennelor.falconry.entity.prey.RatEntity;
import com.rennelor.falconry.entity.prey.SlothEntity;
import com.rennelor.falconry.entity.prey.SparrowEntity;
import com.rennelor.falconry.platform.Services;
import com.rennelor.falconry.species.RaptorSpecies;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnPlacementType;
import net.minecraft.world.entity.SpawnPlacementTypes;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.levelgen.Heightmap;

import org.jetbrains.annotations.Nullable;

/**
 * All the animals of the mod: prey, insects and one entity type per raptor
 * species, together with their attributes, spawn placements and biome spawns.
 */
public final class ModEntities {

	// ── Prey ──────────────────────────────────────────────────────────────

	public static final Supplier<EntityType<MouseEntity>> MOUSE = Services.PLATFORM.register(
			BuiltInRegistries.ENTITY_TYPE, "mouse", () -> EntityType.Builder
					.of(MouseEntity::new, MobCategory.CREATURE)
					.sized(0.4F, 0.3F)
					.clientTrackingRange(8)
					.build("mouse"));

	/**
	 * MOUSE is spelled out above but builds exactly as prey("mouse", MouseEntity::new, CREATURE,
	 * 0.4F, 0.3F) would; CREATURE here versus AMBIENT for the insects decides which mob category
	 * each type counts under.
	 */
	public static final Supplier<EntityType<RatEntity>> RAT = prey("rat",
			RatEntity::new, MobCategory.CREATURE, 0.45F, 0.3F);

	public static final Supplier<EntityType<QuailEntity>> QUAIL = prey("quail",
			QuailEntity::new, MobCategory.CREATURE, 0.4F, 0.35F);

	public static final Supplier<EntityType<SparrowEntity>> SPARROW = prey("sparrow",
			SparrowEntity::new, MobCategory.CREATURE, 0.3F, 0.3F);

	// ── Insects (ambient category) ────────────────────────────────────────

	public static final Supplier<EntityType<CricketEntity>> CRICKET = prey("cricket",
			CricketEntity::new, MobCategory.AMBIENT, 0.2F, 0.15F);

	public static final Supplier<EntityType<BeetleEntity>> BEETLE = prey("beetle",
			BeetleEntity::new, MobCategory.AMBIENT, 0.25F, 0.15F);

	public static final Supplier<EntityType<EarthwormEntity>> EARTHWORM = prey("earthworm",
			EarthwormEntity::new, MobCategory.AMBIENT, 0.25F, 0.1F);

	public static final Supplier<EntityType<CaterpillarEntity>> CATERPILLAR = prey("caterpillar",
			CaterpillarEntity::new, MobCategory.AMBIENT, 0.25F, 0.15F);

	// ── Sloth ─────────────────────────────────────────────────────────────

	public static final Supplier<EntityType<SlothEntity>> SLOTH = prey("sloth",
			SlothEntity::new, MobCategory.CREATURE, 0.8F, 0.8F);

	/**
	 * The name serves both as registry name and as the builder's type id, and the builder runs
	 * inside the lambda, so nothing is built until that factory is called; width and height are
	 * the hitbox and every prey type shares tracking range 8.
	 */
	private static <T extends Entity> Supplier<EntityType<T>> prey(String name,
			EntityType.EntityFactory<T> factory, MobCategory category, float width, float height) {
		return Services.PLATFORM.register(BuiltInRegistries.ENTITY_TYPE, name,
				() -> EntityType.Builder.of(factory, category)
						.sized(width, height)
						.clientTrackingRange(8)
						.build(name));
	}

	// ── The raptors: one entity type per species ──────────────────────────

	public static final Map<RaptorSpecies, Supplier<EntityType<RaptorEntity>>> RAPTORS = new LinkedHashMap<>();

	static {
		// All raptors share RaptorEntity::new, so the type instance is what tells species apart;
		// hitbox comes from the species, tracking range is 10 and updateInterval(2) sends position
		// updates every second tick.
		for (RaptorSpecies species : RaptorSpecies.ALL) {
			RAPTORS.put(species, Services.PLATFORM.register(BuiltInRegistries.ENTITY_TYPE,
					species.id(), () -> EntityType.Builder
							.of(RaptorEntity::new, MobCategory.CREATURE)
							.sized(species.width(), species.height())
							.clientTrackingRange(10)
							.updateInterval(2)
							.build(species.id())));
		}
	}

	/** The spawn biome tag {@code spawns/<id>} in the mod's namespace. */
	public static TagKey<Biome> spawnBiomes(String id) {
		// Example: spawnBiomes("quail") gives the biome tag spawns/quail in the mod's namespace;
		// the mouse uses MouseEntity.SPAWN_BIOMES instead and raptors their species' own tag.
		return TagKey.create(Registries.BIOME, Falconry.id("spawns/" + id));
	}

	private ModEntities() {}

	/** Forces class initialisation from both loaders' entry points. */
	public static void init() {}

	/**
	 * A species with no entry in RAPTORS makes get return null, so this throws
	 * NullPointerException.
	 */
	public static EntityType<RaptorEntity> raptor(RaptorSpecies species) {
		return RAPTORS.get(species).get();
	}

	/** The raptor species registered for a given type — null for anything else. */
	@Nullable
	public static RaptorSpecies speciesOf(EntityType<?> type) {
		// Filled on the first lookup rather than in the static block, so the raptor suppliers are
		// resolved only when asked; while RAPTORS is empty this check repeats on every call.
		if (SPECIES_BY_TYPE.isEmpty()) {
			RAPTORS.forEach((species, supplier) -> SPECIES_BY_TYPE.put(supplier.get(), species));
		}
		// Identity lookup on the EntityType instance; any non-raptor type misses and yields null.
		return SPECIES_BY_TYPE.get(type);
	}

	private static final Map<EntityType<?>, RaptorSpecies> SPECIES_BY_TYPE = new IdentityHashMap<>();

	/** Attribute suppliers for all of our types, in one place. */
	public static Map<EntityType<? extends LivingEntity>, AttributeSupplier> attributes() {
		// Insertion order is kept: the nine fixed types first, then raptors in species order; a
		// new entity type gets attributes only if added here.
		Map<EntityType<? extends LivingEntity>, AttributeSupplier> map = new LinkedHashMap<>();
		map.put(MOUSE.get(), MouseEntity.createAttributes().build());
		map.put(RAT.get(), RatEntity.createAttributes().build());
		map.put(QUAIL.get(), QuailEntity.createAttributes().build());
		map.put(SPARROW.get(), SparrowEntity.createAttributes().build());
		map.put(CRICKET.get(), CricketEntity.createAttributes().build());
		map.put(BEETLE.get(), BeetleEntity.createAttributes().build());
		map.put(EARTHWORM.get(), EarthwormEntity.createAttributes().build());
		map.put(CATERPILLAR.get(), CaterpillarEntity.createAttributes().build());
		map.put(SLOTH.get(), SlothEntity.createAttributes().build());

		// One shared entity class, so attributes differ per species only through the species
		// passed to createAttributes.
		RAPTORS.forEach((species, type) -> map.put(type.get(), RaptorEntity.createAttributes(species).build()));

		return map;
	}

	/** Spawn placements for all of our types. */
	public static List<SpawnPlacement<?>> spawnPlacements() {
		List<SpawnPlacement<?>> list = new ArrayList<>();
		// Ground walkers use ON_GROUND with the heightmap that ignores leaves, plus a predicate
		// checked before each natural spawn.
		list.add(new SpawnPlacement<>(MOUSE.get(),
				SpawnPlacementTypes.ON_GROUND,
				Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
				MouseEntity::checkMouseSpawnRules));
		list.add(new SpawnPlacement<>(RAT.get(),
				SpawnPlacementTypes.ON_GROUND,
				Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
				Animal::checkAnimalSpawnRules));
		list.add(new SpawnPlacement<>(QUAIL.get(),
				SpawnPlacementTypes.ON_GROUND,
				Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
				Animal::checkAnimalSpawnRules));
		list.add(new SpawnPlacement<>(SPARROW.get(),
				SpawnPlacementTypes.ON_GROUND,
				Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
				Animal::checkAnimalSpawnRules));
		list.add(new SpawnPlacement<>(CRICKET.get(),
				SpawnPlacementTypes.ON_GROUND,
				Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
				ModEntities::checkGroundSpawn));
		list.add(new SpawnPlacement<>(BEETLE.get(),
				SpawnPlacementTypes.ON_GROUND,
				Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
				ModEntities::checkGroundSpawn));
		list.add(new SpawnPlacement<>(EARTHWORM.get(),
				SpawnPlacementTypes.ON_GROUND,
				Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
				EarthwormEntity::checkWormSpawnRules));
		// Caterpillar and sloth alone use NO_RESTRICTIONS with MOTION_BLOCKING, which, unlike the
		// NO_LEAVES variant, stops at leaves, so their spawn height can be on a canopy.
		list.add(new SpawnPlacement<>(CATERPILLAR.get(),
				SpawnPlacementTypes.NO_RESTRICTIONS,
				Heightmap.Types.MOTION_BLOCKING,
				CaterpillarEntity::checkCaterpillarSpawnRules));
		list.add(new SpawnPlacement<>(SLOTH.get(),
				SpawnPlacementTypes.NO_RESTRICTIONS,
				Heightmap.Types.MOTION_BLOCKING,
				SlothEntity::checkSlothSpawnRules));

		RAPTORS.forEach((species, type) -> list.add(new SpawnPlacement<>(type.get(),
				SpawnPlacementTypes.ON_GROUND,
				Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
				RaptorEntity::checkRaptorSpawnRules)));
		return Collections.unmodifiableList(list);
	}

	/**
	 * The default biome spawns; each raptor's weight comes from its
	 * species' rarity and its group size from the species.
	 */
	public static List<BiomeSpawn> biomeSpawns() {
		List<BiomeSpawn> list = new ArrayList<>();
		// The three ints are weight, minimum and maximum group size: mice weigh 10 in groups of 2
		// to 4, while the sloth below is always alone (1, 1).
		list.add(new BiomeSpawn(MouseEntity.SPAWN_BIOMES,
				MOUSE.get(), MobCategory.CREATURE, 10, 2, 4));
		list.add(new BiomeSpawn(spawnBiomes("rat"),
				RAT.get(), MobCategory.CREATURE, 5, 1, 3));
		list.add(new BiomeSpawn(spawnBiomes("quail"),
				QUAIL.get(), MobCategory.CREATURE, 5, 3, 6));
		list.add(new BiomeSpawn(spawnBiomes("sparrow"),
				SPARROW.get(), MobCategory.CREATURE, 6, 4, 8));
		list.add(new BiomeSpawn(spawnBiomes("sloth"),
				SLOTH.get(), MobCategory.CREATURE, 5, 1, 1));
		list.add(new BiomeSpawn(spawnBiomes("cricket"),
				CRICKET.get(), MobCategory.AMBIENT, 12, 1, 3));
		list.add(new BiomeSpawn(spawnBiomes("beetle"),
				BEETLE.get(), MobCategory.AMBIENT, 10, 1, 2));
		list.add(new BiomeSpawn(spawnBiomes("earthworm"),
				EARTHWORM.get(), MobCategory.AMBIENT, 14, 2, 4));
		list.add(new BiomeSpawn(spawnBiomes("caterpillar"),
				CATERPILLAR.get(), MobCategory.AMBIENT, 10, 1, 2));

		// Raptor values all come from the species: a rarity with spawnWeight 3 and group 1 to 2
		// gives BiomeSpawn(tag, type, CREATURE, 3, 1, 2).
		RAPTORS.forEach((species, type) -> list.add(new BiomeSpawn(species.spawnBiomes(),
				type.get(), MobCategory.CREATURE,
				species.rarity().spawnWeight,
				species.minGroup(),
				species.maxGroup())));
		return Collections.unmodifiableList(list);
	}

	/** Spawns only into an empty block above a block tagged as spawnable-on. */
	public static <T extends Mob> boolean checkGroundSpawn(EntityType<T> type, ServerLevelAccessor level,
			MobSpawnType spawnType, BlockPos pos, RandomSource random) {
		// Type, spawn type and random are unused; they let the method match SpawnPredicate. The
		// block below must carry RaptorEntity.SPAWNABLE_ON and pos itself must be empty.
		return level.getBlockState(pos.below()).is(RaptorEntity.SPAWNABLE_ON) && level.isEmptyBlock(pos);
	}

	/** One spawn-placement registration. */
	public record SpawnPlacement<T extends Mob>(EntityType<T> type, SpawnPlacementType placementType,
			Heightmap.Types heightmap, SpawnPlacements.SpawnPredicate<T> predicate) {}

	public record BiomeSpawn(TagKey<Biome> biomes, EntityType<?> type, MobCategory category,
			int weight, int minCount, int maxCount) {}
}
