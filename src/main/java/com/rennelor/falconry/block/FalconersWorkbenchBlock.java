package com.rennelor.falconry.block;

import com.rennelor.falconry.menu.FalconersWorkbenchMenu;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/**
 * The falconer's workbench. Used, it opens the {@link FalconersWorkbenchMenu}, where the
 * {@code falconry:workbench} recipes are browsed by category and crafted straight from the
 * player's inventory.
 */
public class FalconersWorkbenchBlock extends Block {

    /** The codec carries only the block properties; the bench holds no state of its own. */
    public static final MapCodec<FalconersWorkbenchBlock> CODEC = simpleCodec(FalconersWorkbenchBlock::new);

    public FalconersWorkbenchBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
            Player player, BlockHitResult hit) {
        // The server opens the menu; the client just reports success so the hand swings.
        if (player instanceof ServerPlayer serverPlayer) {
            // The server menu knows its bench, so it closes once the bench is gone or left behind.
            serverPlayer.openMenu(new SimpleMenuProvider(
                    (id, inventory, p) -> new FalconersWorkbenchMenu(id, inventory, pos),
                    Component.translatable("container.falconry.falconers_workbench")));
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }
}
