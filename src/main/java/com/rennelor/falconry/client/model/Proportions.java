/*
 * Looks up a species' shape factors, falling back to NONE for any species not in the table. Table
 * entries start from NONE and chain private copy-methods, each returning a new record with only
 * its own fields replaced, so NONE is never altered.
 */
package com.rennelor.falconry.client.model;

import com.rennelor.falconry.species.RaptorSpecies;

import java.util.Map;

/**
 * How one species' shape departs from the shared raptor baseline.
 *
 * <p>{@link #NONE} keeps the baseline unchanged; species without an entry
 * in the table use it.
 */
record Proportions(
		float legs,
		float tail,
		float tailLift,
		float hand,
		float fold,
		float chord,
		float lean,
		float head,
		float bill,
		float shank){

	/**
	 * All factors are 1 except tailLift and lean, which are 0.
	 */
	static final Proportions NONE =
			new Proportions(1f, 1f, 0f, 1f, 1f, 1f, 0f, 1f, 1f, 1f);

	/**
	 * Map.of throws during class initialization on a duplicate key. Example: HARRIS_HAWK sets legs
	 * to 1.35, then tail to 1.2 with tailLift 0.32, and the rest stay as in NONE.
	 */
	private static final Map<RaptorSpecies, Proportions> BY_SPECIES = Map.of(
			RaptorSpecies.BURROWING_OWL, NONE.legs(1.7f),
			RaptorSpecies.RED_SHOULDERED_HAWK, NONE.tail(1.15f, 0.26f),
			RaptorSpecies.HARRIS_HAWK, NONE.legs(1.35f).tail(1.2f, 0.32f),
			RaptorSpecies.NORTHERN_GOSHAWK, NONE.tail(1.35f, 0.45f).wings(0.8f, 1f, 1f),
			RaptorSpecies.GOLDEN_EAGLE, NONE.tail(1.1f, 0.14f).shank(0.7f),
			RaptorSpecies.BALD_EAGLE, NONE.tail(0.85f, 0f).bill(1.1f).shank(0.5f),
			RaptorSpecies.HARPY_EAGLE, NONE.tail(1.2f, 0.24f).shank(0.75f),
			RaptorSpecies.OSPREY, NONE.legs(1.2f).wings(1.25f, 1.15f, 0.8f).seat(0.15f, 0.88f));

	static Proportions of(RaptorSpecies species) {
		return BY_SPECIES.getOrDefault(species, NONE);
	}

	private Proportions legs(float v) {
		return new Proportions(v, tail, tailLift, hand, fold, chord, lean, head, bill, shank);
	}

	private Proportions tail(float length, float lift) {
		return new Proportions(legs, length, lift, hand, fold, chord, lean, head, bill, shank);
	}

	/**
	 * The parameters shadow the same-named fields, so the new hand, fold and chord go in while the
	 * other fields come from this record; seat works the same way.
	 */
	private Proportions wings(float hand, float fold, float chord) {
		return new Proportions(legs, tail, tailLift, hand, fold, chord, lean, head, bill, shank);
	}

	private Proportions seat(float lean, float head) {
		return new Proportions(legs, tail, tailLift, hand, fold, chord, lean, head, bill, shank);
	}

	private Proportions bill(float v) {
		return new Proportions(legs, tail, tailLift, hand, fold, chord, lean, head, v, shank);
	}

	private Proportions shank(float v) {
		return new Proportions(legs, tail, tailLift, hand, fold, chord, lean, head, bill, v);
	}
}
