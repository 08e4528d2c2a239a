package com.rennelor.falconry.species;

/**
 * Wild spawn rarity: spawn weight, trap chance and the stat range rolled for
 * wild birds of each tier.
 */
public enum Rarity {
	/**
	 * Spawn weights are relative: 8:4:2:1 from common to legendary.
	 */
	COMMON(8, 1.0F, 1, 4),
	UNCOMMON(4, 0.5F, 2, 5),
	RARE(2, 0.2F, 3, 6),
	/**
	 * LEGENDARY has the same stat range as RARE.
	 */
	LEGENDARY(1, 0.08F, 3, 6);

	public final int spawnWeight;

	public final float trapChance;

	/** Bounds per stat for wild birds. */
	public final int wildStatMin;
	public final int wildStatMax;

	Rarity(int spawnWeight, float trapChance, int wildStatMin, int wildStatMax) {
		this.spawnWeight = spawnWeight;
		this.trapChance = trapChance;
		this.wildStatMin = wildStatMin;
		this.wildStatMax = wildStatMax;
	}

	/** True for the rare and legendary tiers. */
	public boolean hasUniquePerk() {
		// In the species table, only RARE and LEGENDARY species have a non-null uniquePerk.
		return this == RARE || this == LEGENDARY;
	}
}
