// Stand-in for Minecraft's net.minecraft.world.entity.SpawnPlacementType: where a kind of mob may be placed when spawning.
package net.minecraft.world.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;

import org.jetbrains.annotations.Nullable;

@FunctionalInterface
public interface SpawnPlacementType {
    boolean isSpawnPositionOk(BlockGetter level, BlockPos pos, @Nullable EntityType<?> type);
}
