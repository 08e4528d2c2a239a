// Stand-in for NeoForge's net.neoforged.neoforge.common.world.BiomeModifier: a data-named change to biomes, run for every biome when the server loads them.
package net.neoforged.neoforge.common.world;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.Biome;

public interface BiomeModifier {
    /**
     * Called for every biome in every phase, in phase order; the builder starts as the biome's
     * own settings and collects the changes of all modifiers.
     */
    void modify(Holder<Biome> biome, Phase phase, ModifiableBiomeInfo.BiomeInfo.Builder builder);

    /** The codec this modifier was read with, as registered in NeoForgeRegistries.BIOME_MODIFIER_SERIALIZERS. */
    MapCodec<? extends BiomeModifier> codec();

    /** The phases every biome goes through, in this order. */
    enum Phase {
        BEFORE_EVERYTHING,
        ADD,
        REMOVE,
        MODIFY,
        AFTER_EVERYTHING
    }
}
