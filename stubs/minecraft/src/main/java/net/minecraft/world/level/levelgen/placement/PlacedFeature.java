// Stand-in for Minecraft's net.minecraft.world.level.levelgen.placement.PlacedFeature: a feature bound to its configuration, ready to place.
package net.minecraft.world.level.levelgen.placement;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.FeatureConfiguration;

public record PlacedFeature(Feature<?> feature, FeatureConfiguration config) {

    /** Places the feature once at {@code origin}. @return whether anything was placed. */
    public boolean place(WorldGenLevel level, RandomSource random, BlockPos origin) {
        return placeWith(this.feature, level, random, origin);
    }

    @SuppressWarnings("unchecked")
    private <FC extends FeatureConfiguration> boolean placeWith(Feature<FC> feature, WorldGenLevel level,
            RandomSource random, BlockPos origin) {
        return feature.place(new FeaturePlaceContext<>(level, random, origin, (FC) this.config));
    }
}
