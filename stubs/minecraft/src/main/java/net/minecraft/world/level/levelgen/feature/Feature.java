// Stand-in for Minecraft's net.minecraft.world.level.levelgen.feature.Feature: a piece of world generation that places blocks at a spot.
package net.minecraft.world.level.levelgen.feature;

import com.mojang.serialization.Codec;

import net.minecraft.world.level.levelgen.feature.configurations.FeatureConfiguration;

public abstract class Feature<FC extends FeatureConfiguration> {
    public Feature(Codec<FC> configurationCodec) {
    }

    /** @return whether anything was placed. */
    public abstract boolean place(FeaturePlaceContext<FC> context);
}
