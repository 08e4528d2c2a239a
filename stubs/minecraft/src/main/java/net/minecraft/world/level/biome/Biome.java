// Stand-in for Minecraft's net.minecraft.world.level.biome.Biome: a kind of land, here only with the mobs that spawn in it.
package net.minecraft.world.level.biome;

public class Biome {
    private final MobSpawnSettings mobSettings;

    public Biome(MobSpawnSettings mobSettings) {
        this.mobSettings = mobSettings;
    }

    public MobSpawnSettings getMobSettings() {
        return this.mobSettings;
    }
}
