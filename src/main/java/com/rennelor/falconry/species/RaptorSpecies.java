/*
 * Defines a fixed catalogue of raptor species as immutable record constants, each holding hitbox
 * and model size, base combat and flight values, diet and carrion habits, group bounds, nest,
 * specialty stat, egg colours, optional perk, plumage morphs and hunting style. The constants are
 * gathered into ALL, and a static block copies them into a map keyed by id so byId can find one by
 * name. Instance methods derive facts from the stored components, such as whether a species hunts,
 * flocks or scavenges, its texture name, its per-sex size and its resource, tag and translation
 * names. Class initialization depends on declaration order: constants first, then ALL, then the
 * map and the block that fills it.
 */
package com.rennelor.falconry.species;

import com.rennelor.falconry.Falconry;
import com.rennelor.falconry.trust.Stat;

import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.biome.Biome;

import org.jetbrains.annotations.Nullable;

/**
 * Definition of one raptor species: size, attributes, diet, group size,
 * nesting, egg colours, plumage variants and hunting style.
 * <p>
 * {@link #ALL} lists every species; {@link #byId(String)} looks one up by ID.
 */
public record RaptorSpecies(
		String id,
		Family family,
		Rarity rarity,
		Activity activity,
		float width, float height,
		float modelScale,
		double baseHealth, double baseDamage, double baseFlySpeed,
		Set<PreyType> diet,
		Carrion carrion,
		int minGroup, int maxGroup,
		NestType nest,
		Stat specialty,
		int eggBaseColor, int eggSpotColor,
		@Nullable String uniquePerk,
		List<String> morphs,
		boolean sexedPlumage,
		float femaleSize,
		HuntStyle hunting) {

	/**
	 * Arguments are positional in component order: id, family, rarity, activity, width, height,
	 * model scale, health, damage, fly speed, diet, carrion, min and max group, nest, specialty
	 * stat, egg base and spot colours, perk, morphs, sexed plumage, female size ratio and hunt
	 * style. Here femaleSize 1.1 makes sizeFor give about 0.952 for males and 1.048 for females.
	 */
	public static final RaptorSpecies RED_TAILED_HAWK = new RaptorSpecies("red_tailed_hawk",
			Family.HAWK, Rarity.COMMON, Activity.DAY, 0.6F, 0.8F, 1.0F,
			8.0, 3.0, 0.55,
			EnumSet.of(PreyType.MOUSE, PreyType.RAT, PreyType.RABBIT, PreyType.QUAIL),
			Carrion.NONE, 1, 1, NestType.STICK_NEST, Stat.POWER,
			0x6B4A2E, 0xC0522A, null, List.of(), false, 1.1F,
			HuntStyle.STOOP);

	/**
	 * The empty diet makes hunts() false and FLESH makes scavenges() true; maxGroup 6 is the only
	 * group bound above 1 among these constants, so this is the one species for which flocks()
	 * returns true.
	 */
	public static final RaptorSpecies BLACK_VULTURE = new RaptorSpecies("black_vulture",
			Family.VULTURE, Rarity.COMMON, Activity.DAY, 0.7F, 1.0F, 1.15F,
			10.0, 2.0, 0.5,
			EnumSet.noneOf(PreyType.class),
			Carrion.FLESH, 3, 6, NestType.GROUND_SCRAPE, Stat.VITALITY,
			0x1E1E20, 0x8E8E8A, null, List.of(), false, 1.0F,
			HuntStyle.STOOP);

	/**
	 * Its family is the only one for which stains() is true; it scavenges BONES and, like the
	 * black vulture, has an empty diet, so hunts() is false.
	 */
	public static final RaptorSpecies BEARDED_VULTURE = new RaptorSpecies("bearded_vulture",
			Family.BEARDED_VULTURE, Rarity.LEGENDARY, Activity.DAY, 0.9F, 1.3F, 1.6F,
			16.0, 3.0, 0.6,
			EnumSet.noneOf(PreyType.class),
			Carrion.BONES, 1, 1, NestType.STICK_NEST, Stat.SIGHT,
			0x34363A, 0xD9893D, "bone_breaker", List.of(), false, 1.03F,
			HuntStyle.STOOP);

	/**
	 * sexedPlumage is true, so textureName(0, true) gives american_kestrel_female.
	 */
	public static final RaptorSpecies AMERICAN_KESTREL = new RaptorSpecies("american_kestrel",
			Family.FALCON, Rarity.COMMON, Activity.DAY, 0.4F, 0.5F, 0.55F,
			5.0, 1.5, 0.6,
			EnumSet.of(PreyType.CRICKET, PreyType.BEETLE, PreyType.MOUSE, PreyType.SPARROW),
			Carrion.NONE, 1, 1, NestType.NEST_BOX, Stat.SIGHT,
			0xB5562A, 0x6F8AA8, null, List.of(), true, 1.08F,
			HuntStyle.HOVER);

	public static final RaptorSpecies MERLIN = new RaptorSpecies("merlin",
			Family.FALCON, Rarity.UNCOMMON, Activity.DAY, 0.42F, 0.52F, 0.58F,
			5.5, 2.0, 0.7,
			EnumSet.of(PreyType.SPARROW, PreyType.QUAIL, PreyType.CRICKET),
			Carrion.NONE, 1, 1, NestType.STICK_NEST, Stat.SPEED,
			0x5E6E80, 0xC8925A, null, List.of(), true, 1.12F,
			HuntStyle.DASH);

	public static final RaptorSpecies LANNER_FALCON = new RaptorSpecies("lanner_falcon",
			Family.FALCON, Rarity.UNCOMMON, Activity.DAY, 0.5F, 0.66F, 0.82F,
			7.0, 2.5, 0.72,
			EnumSet.of(PreyType.QUAIL, PreyType.SPARROW, PreyType.BEETLE),
			Carrion.NONE, 1, 1, NestType.GROUND_SCRAPE, Stat.SPEED,
			0x7E7468, 0xC7743E, null, List.of(), false, 1.15F,
			HuntStyle.HIGH_STOOP);

	/**
	 * Among these constants a perk label is set exactly for the RARE and LEGENDARY species,
	 * matching Rarity.hasUniquePerk; the COMMON and UNCOMMON ones pass null.
	 */
	public static final RaptorSpecies PEREGRINE_FALCON = new RaptorSpecies("peregrine_falcon",
			Family.FALCON, Rarity.RARE, Activity.DAY, 0.5F, 0.64F, 0.8F,
			8.0, 3.0, 0.8,
			EnumSet.of(PreyType.QUAIL, PreyType.SPARROW),
			Carrion.NONE, 1, 1, NestType.GROUND_SCRAPE, Stat.SPEED,
			0x4A5260, 0xF0EEE6, "stoop", List.of(), false, 1.18F,
			HuntStyle.HIGH_STOOP);

	/**
	 * The only species here with morphs, so textureName yields gyrfalcon_white for even indexes
	 * and gyrfalcon_grey for odd ones, with no sex suffix because sexedPlumage is false.
	 */
	public static final RaptorSpecies GYRFALCON = new RaptorSpecies("gyrfalcon",
			Family.FALCON, Rarity.RARE, Activity.DAY, 0.62F, 0.84F, 1.05F,
			10.0, 3.5, 0.72,
			EnumSet.of(PreyType.QUAIL, PreyType.RABBIT, PreyType.SPARROW),
			Carrion.NONE, 1, 1, NestType.GROUND_SCRAPE, Stat.POWER,
			0xF2F0EA, 0x3A3C42, "kings_falcon", List.of("white", "grey"), false, 1.12F,
			HuntStyle.HIGH_STOOP);

	public static final RaptorSpecies AFRICAN_PYGMY_FALCON = new RaptorSpecies("african_pygmy_falcon",
			Family.FALCON, Rarity.UNCOMMON, Activity.DAY, 0.32F, 0.4F, 0.4F,
			4.0, 1.2, 0.6,
			EnumSet.of(PreyType.CRICKET, PreyType.BEETLE, PreyType.CATERPILLAR),
			Carrion.NONE, 1, 1, NestType.NEST_BOX, Stat.SIGHT,
			0x8C9098, 0xF4F2EE, null, List.of(), true, 1.04F,
			HuntStyle.PERCH);

	public static final RaptorSpecies BARN_OWL = new RaptorSpecies("barn_owl",
			Family.OWL, Rarity.COMMON, Activity.NIGHT, 0.5F, 0.65F, 0.75F,
			6.0, 2.0, 0.5,
			EnumSet.of(PreyType.MOUSE, PreyType.RAT),
			Carrion.NONE, 1, 1, NestType.NEST_BOX, Stat.SIGHT,
			0xE0B070, 0xF6F2EA, null, List.of(), true, 1.05F,
			HuntStyle.PERCH);

	public static final RaptorSpecies BURROWING_OWL = new RaptorSpecies("burrowing_owl",
			Family.OWL, Rarity.COMMON, Activity.DUSK, 0.36F, 0.55F, 0.52F,
			4.5, 1.5, 0.5,
			EnumSet.of(PreyType.CRICKET, PreyType.BEETLE, PreyType.MOUSE),
			Carrion.NONE, 1, 1, NestType.GROUND_SCRAPE, Stat.SPEED,
			0x8A6A48, 0xF0E8D8, null, List.of(), false, 1.0F,
			HuntStyle.PERCH);

	public static final RaptorSpecies GREAT_HORNED_OWL = new RaptorSpecies("great_horned_owl",
			Family.OWL, Rarity.UNCOMMON, Activity.NIGHT, 0.62F, 0.85F, 1.05F,
			9.0, 3.5, 0.5,
			EnumSet.of(PreyType.RAT, PreyType.RABBIT, PreyType.MOUSE),
			Carrion.NONE, 1, 1, NestType.STICK_NEST, Stat.POWER,
			0x7A5A3A, 0xD8A060, null, List.of(), false, 1.1F,
			HuntStyle.PERCH);

	public static final RaptorSpecies SNOWY_OWL = new RaptorSpecies("snowy_owl",
			Family.OWL, Rarity.RARE, Activity.DAY, 0.7F, 0.9F, 1.2F,
			10.0, 3.5, 0.55,
			EnumSet.of(PreyType.MOUSE, PreyType.RABBIT),
			Carrion.NONE, 1, 1, NestType.GROUND_SCRAPE, Stat.VITALITY,
			0xF8F8F4, 0x2E2E30, "whiteout", List.of(), true, 1.1F,
			HuntStyle.PERCH);

	public static final RaptorSpecies EURASIAN_EAGLE_OWL = new RaptorSpecies("eurasian_eagle_owl",
			Family.OWL, Rarity.RARE, Activity.NIGHT, 0.75F, 0.95F, 1.3F,
			12.0, 4.0, 0.5,
			EnumSet.of(PreyType.RAT, PreyType.RABBIT),
			Carrion.NONE, 1, 1, NestType.GROUND_SCRAPE, Stat.POWER,
			0xA8743A, 0x3A2A1A, "owls_eyes", List.of(), false, 1.12F,
			HuntStyle.PERCH);

	public static final RaptorSpecies RED_SHOULDERED_HAWK = new RaptorSpecies("red_shouldered_hawk",
			Family.HAWK, Rarity.COMMON, Activity.DAY, 0.55F, 0.75F, 0.95F,
			7.0, 2.5, 0.5,
			EnumSet.of(PreyType.MOUSE, PreyType.RAT, PreyType.FROG, PreyType.CRICKET),
			Carrion.NONE, 1, 1, NestType.STICK_NEST, Stat.SIGHT,
			0xDDE2E6, 0x7A4A2A, null, List.of(), false, 1.1F,
			HuntStyle.PERCH);

	public static final RaptorSpecies HARRIS_HAWK = new RaptorSpecies("harris_hawk",
			Family.HAWK, Rarity.UNCOMMON, Activity.DAY, 0.6F, 0.85F, 1.0F,
			8.0, 3.0, 0.55,
			EnumSet.of(PreyType.RABBIT, PreyType.RAT, PreyType.MOUSE, PreyType.QUAIL),
			Carrion.NONE, 1, 1, NestType.STICK_NEST, Stat.SPEED,
			0xEDEFEA, 0xB89A78, null, List.of(), false, 1.12F,
			HuntStyle.DASH);

	public static final RaptorSpecies NORTHERN_GOSHAWK = new RaptorSpecies("northern_goshawk",
			Family.HAWK, Rarity.RARE, Activity.DAY, 0.6F, 0.85F, 1.05F,
			9.0, 3.5, 0.6,
			EnumSet.of(PreyType.RABBIT, PreyType.QUAIL, PreyType.SPARROW, PreyType.RAT),
			Carrion.NONE, 1, 1, NestType.STICK_NEST, Stat.POWER,
			0xDCE4E4, 0xDCE4E4, "ambush", List.of(), true, 1.15F,
			HuntStyle.DASH);

	public static final RaptorSpecies GOLDEN_EAGLE = new RaptorSpecies("golden_eagle",
			Family.EAGLE, Rarity.RARE, Activity.DAY, 0.8F, 1.1F, 1.6F,
			14.0, 5.0, 0.6,
			EnumSet.of(PreyType.RABBIT, PreyType.FOX, PreyType.GOAT_KID, PreyType.QUAIL),
			Carrion.NONE, 1, 1, NestType.STICK_NEST, Stat.POWER,
			0xEDE6DA, 0x8A4A2A, "big_quarry", List.of(), false, 1.12F,
			HuntStyle.HIGH_STOOP);

	public static final RaptorSpecies BALD_EAGLE = new RaptorSpecies("bald_eagle",
			Family.EAGLE, Rarity.RARE, Activity.DAY, 0.8F, 1.1F, 1.6F,
			14.0, 4.5, 0.6,
			EnumSet.of(PreyType.FISH, PreyType.RABBIT, PreyType.RAT),
			Carrion.NONE, 1, 1, NestType.STICK_NEST, Stat.VITALITY,
			0xF2EFE8, 0xF2EFE8, "fisher", List.of(), false, 1.1F,
			HuntStyle.STOOP);

	public static final RaptorSpecies HARPY_EAGLE = new RaptorSpecies("harpy_eagle",
			Family.EAGLE, Rarity.LEGENDARY, Activity.DAY, 0.85F, 1.2F, 1.8F,
			18.0, 6.0, 0.5,
			EnumSet.of(PreyType.SLOTH, PreyType.FOX, PreyType.RABBIT),
			Carrion.NONE, 1, 1, NestType.STICK_NEST, Stat.POWER,
			0xEEEAE0, 0xEEEAE0, "canopy_strike", List.of(), false, 1.15F,
			HuntStyle.PERCH);

	public static final RaptorSpecies OSPREY = new RaptorSpecies("osprey",
			Family.HAWK, Rarity.UNCOMMON, Activity.DAY, 0.6F, 0.8F, 1.15F,
			9.0, 3.5, 0.6,
			EnumSet.of(PreyType.FISH),
			Carrion.NONE, 1, 1, NestType.STICK_NEST, Stat.SIGHT,
			0xEADFCB, 0x8A3A20, null, List.of(), true, 1.1F,
			HuntStyle.HOVER);

	/** Every species the mod ships, in a fixed order. */
	public static final List<RaptorSpecies> ALL = List.of(
			RED_TAILED_HAWK, BLACK_VULTURE,
			BEARDED_VULTURE, AMERICAN_KESTREL, MERLIN, LANNER_FALCON,
			PEREGRINE_FALCON, GYRFALCON, AFRICAN_PYGMY_FALCON,
			BARN_OWL, BURROWING_OWL, GREAT_HORNED_OWL, SNOWY_OWL, EURASIAN_EAGLE_OWL,
			RED_SHOULDERED_HAWK, HARRIS_HAWK, NORTHERN_GOSHAWK,
			GOLDEN_EAGLE, BALD_EAGLE, HARPY_EAGLE, OSPREY);

	/**
	 * Filled in ALL's order; a repeated id would make the later species replace the earlier one,
	 * though the listed ids are all distinct.
	 */
	private static final Map<String, RaptorSpecies> BY_ID = new LinkedHashMap<>();

	static {
		// ALL must already be built here, and it must follow the constants it names: List.of
		// rejects null elements, so listing a constant before it is assigned would throw during
		// class initialization.
		for (RaptorSpecies species : ALL) {
			BY_ID.put(species.id, species);
		}
	}

	@Nullable
	public static RaptorSpecies byId(String id) {
		// Lookup is an exact string match, so an unknown or differently cased id returns null.
		return BY_ID.get(id);
	}

	public ResourceLocation location() {
		// Builds the resource location from the raw id through the mod's id helper, with no prefix
		// added.
		return Falconry.id(this.id);
	}

	/** The biome tag ({@code spawns/<id>}) listing where this species spawns. */
	public TagKey<Biome> spawnBiomes() {
		// The tag path puts spawns/ before the id, so the harpy eagle's biomes come from the
		// spawns/harpy_eagle biome tag.
		return TagKey.create(Registries.BIOME, Falconry.id("spawns/" + this.id));
	}

	/** Does this species eat this prey type. */
	public boolean eats(PreyType prey) {
		// Plain set membership; both vultures return false for every prey type because their sets
		// are empty.
		return this.diet.contains(prey);
	}

	/** True when the species has any live prey in its diet. */
	public boolean hunts() {
		return !this.diet.isEmpty();
	}

	public boolean flocks() {
		// Only maxGroup is checked; minGroup plays no part, so a range of 1 to 2 would still count
		// as flocking.
		return this.maxGroup > 1;
	}

	/** Does this species feed on carrion. */
	public boolean scavenges() {
		// Any carrion kind other than NONE counts, so FLESH and BONES both return true.
		return this.carrion != Carrion.NONE;
	}

	/** True for bearded vultures only. */
	public boolean stains() {
		return this.family == Family.BEARDED_VULTURE;
	}

	/**
	 * Texture name for a morph index: the species ID, plus the morph picked by
	 * the index (wrapped around the morph list) if the species has morphs, plus
	 * a {@code _female}/{@code _male} suffix when its plumage differs by sex.
	 */
	public String textureName(int morph, boolean female) {
		// floorMod keeps the index in range even when negative: with two morphs, index -1 and
		// index 5 both pick the second morph. With no morphs the index is ignored.
		String palette = this.morphs.isEmpty() ? this.id
				: this.id + "_" + this.morphs.get(Math.floorMod(morph, this.morphs.size()));
		// The sex suffix goes after the morph, so a species with both would read id_morph_female.
		return this.sexedPlumage ? palette + (female ? "_female" : "_male") : palette;
	}

	/**
	 * Size scale for a sex. Male and female scales average to 1, with the
	 * female {@code femaleSize} times the male.
	 */
	public float sizeFor(boolean female) {
		// Solves male + male times femaleSize = 2 so the two sizes average to 1; for the golden
		// eagle, 1.12 gives a male of about 0.943 and a female of about 1.057, while 1.0 gives 1
		// for both.
		float male = 2.0F / (1.0F + this.femaleSize);
		return female ? male * this.femaleSize : male;
	}

	public String translationKey() {
		// For the red-tailed hawk the key is entity.falconry.red_tailed_hawk, so language entries
		// must use the raw id.
		return "entity.falconry." + this.id;
	}

	/** The unique-perk label, or null for species without one. */
	@Nullable
	public String uniquePerk() {
		return this.uniquePerk;
	}
}
