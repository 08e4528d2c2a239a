// Stand-in for Minecraft's net.minecraft.world.item.AxeItem: an axe; used on a log or wood block it strips it.
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public class AxeItem extends Item {

    public AxeItem(Item.Properties properties) {
        super(properties);
    }

    /**
     * Strips the clicked log or wood block: it becomes the registered "stripped_" block of the
     * same id (minecraft:oak_log to minecraft:stripped_oak_log), keeping its axis. PASS when the
     * block has no stripped form.
     */
    @Override
    public InteractionResult useOn(UseOnContext context) {
        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos();
        BlockState state = level.getBlockState(pos);
        Block stripped = strippedForm(state.getBlock());
        if (stripped == null) {
            return InteractionResult.PASS;
        }
        BlockState result = stripped.defaultBlockState();
        if (state.getBlock() instanceof RotatedPillarBlock && stripped instanceof RotatedPillarBlock) {
            result = result.setValue(RotatedPillarBlock.AXIS, state.getValue(RotatedPillarBlock.AXIS));
        }
        level.setBlock(pos, result, Block.UPDATE_ALL);
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Nullable
    private static Block strippedForm(Block block) {
        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(block);
        if (id == null || id.getPath().startsWith("stripped_")) {
            return null;
        }
        String path = id.getPath();
        if (!(path.endsWith("_log") || path.endsWith("_wood") || path.endsWith("_stem") || path.endsWith("_hyphae"))) {
            return null;
        }
        return BuiltInRegistries.BLOCK.get(ResourceLocation.fromNamespaceAndPath(id.getNamespace(), "stripped_" + path));
    }
}
