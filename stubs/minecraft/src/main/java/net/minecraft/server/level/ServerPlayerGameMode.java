// Stand-in for Minecraft's net.minecraft.server.level.ServerPlayerGameMode: how a server player breaks blocks.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootParams;

public class ServerPlayerGameMode {
    protected final ServerPlayer player;

    public ServerPlayerGameMode(ServerPlayer player) {
        this.player = player;
    }

    /** The player breaks the block: it is removed, then, outside creative, its drops are popped and its after-break effects run. */
    public boolean destroyBlock(BlockPos pos) {
        ServerLevel level = this.player.serverLevel();
        BlockState state = level.getBlockState(pos);
        boolean removed = level.removeBlock(pos, false);
        if (removed && !this.player.isCreative()) {
            for (ItemStack stack : state.getDrops(new LootParams.Builder(level))) {
                Block.popResource(level, pos, stack);
            }
            state.spawnAfterBreak(level, pos, this.player.getMainHandItem(), true);
        }
        return removed;
    }
}
