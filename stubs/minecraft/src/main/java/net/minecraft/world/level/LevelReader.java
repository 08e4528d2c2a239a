// Stand-in for Minecraft's net.minecraft.world.level.LevelReader: block reads plus biomes and heightmaps.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.levelgen.Heightmap;

public interface LevelReader extends BlockGetter {

    Holder<Biome> getBiome(BlockPos pos);

    /** The first y above the topmost block of the column that the heightmap type counts. */
    int getHeight(Heightmap.Types type, int x, int z);

    default BlockPos getHeightmapPos(Heightmap.Types type, BlockPos pos) {
        return new BlockPos(pos.getX(), getHeight(type, pos.getX(), pos.getZ()), pos.getZ());
    }

    default boolean isEmptyBlock(BlockPos pos) {
        return getBlockState(pos).isAir();
    }

    /** Nothing that blocks motion (or holds fluid, or is leaves) stands above this position. */
    default boolean canSeeSky(BlockPos pos) {
        return pos.getY() >= getHeight(Heightmap.Types.MOTION_BLOCKING, pos.getX(), pos.getZ());
    }
}
