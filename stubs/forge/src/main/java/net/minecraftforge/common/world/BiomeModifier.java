// Stand-in for Forge's net.minecraftforge.common.world.BiomeModifier: changes a biome's spawns and features as the game loads.
package net.minecraftforge.common.world;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.Biome;

/**
 * Made from a data file ({@code data/<ns>/forge/biome_modifier/<name>.json}) whose {@code type} names
 * the codec registered under {@code ForgeRegistries.Keys.BIOME_MODIFIER_SERIALIZERS}.
 */
public interface BiomeModifier {
    /** Called for every biome, once per phase in phase order; changes go into the builder. */
    void modify(Holder<Biome> biome, Phase phase, ModifiableBiomeInfo.BiomeInfo.Builder builder);

    /** The codec this modifier is read with. */
    MapCodec<? extends BiomeModifier> codec();

    /** The passes every modifier sees, in this order. */
    enum Phase {
        BEFORE_EVERYTHING,
        ADD,
        REMOVE,
        MODIFY,
        AFTER_EVERYTHING
    }
}
