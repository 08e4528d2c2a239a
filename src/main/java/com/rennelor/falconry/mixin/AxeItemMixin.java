/*
 * Takes a snapshot of the clicked block before an axe's useOn runs, then compares it with the
 * block there afterwards. On the server, when a log became a different log and the use consumed
 * the action, a bark item is spawned just outside the clicked face. The two hooks pass the
 * snapshot through a thread-local: the HEAD hook fills it, and the RETURN hook reads and clears
 * it.
 */
package com.rennelor.falconry.mixin;

import com.rennelor.falconry.registry.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Harvesting bark: an axe that turns a log into another log block drops bark at the clicked face. */
@Mixin(AxeItem.class)
public abstract class AxeItemMixin {

	/**
	 * Kept per thread so that the client thread and the server thread each hold their own snapshot
	 * between the two hooks of one call.
	 */
	@Unique
	private static final ThreadLocal<BlockState> FALCONRY$BEFORE = new ThreadLocal<>();

	@Inject(method = "useOn", at = @At("HEAD"))
	private void falconry$rememberLog(UseOnContext context, CallbackInfoReturnable<InteractionResult> cir) {
		FALCONRY$BEFORE.set(context.getLevel().getBlockState(context.getClickedPos()));
	}

	@Inject(method = "useOn", at = @At("RETURN"))
	private void falconry$dropBark(UseOnContext context, CallbackInfoReturnable<InteractionResult> cir) {
		BlockState before = FALCONRY$BEFORE.get();
		// Cleared before any early return, so a stale state never carries over into a later use.
		FALCONRY$BEFORE.remove();
		Level level = context.getLevel();
		if (level.isClientSide || before == null || !before.is(BlockTags.LOGS) || !cir.getReturnValue().consumesAction()) {
			return;
		}
		BlockPos pos = context.getClickedPos();
		BlockState after = level.getBlockState(pos);
		// Same block means nothing changed; a non-log result is skipped too, so only log-to-log
		// changes such as stripping drop bark.
		if (after.getBlock() == before.getBlock() || !after.is(BlockTags.LOGS)) {
			return;
		}
		// The neighbour on the clicked side, so the item appears outside the log, centred on x and
		// z and 0.3 above that block's floor.
		BlockPos at = pos.relative(context.getClickedFace());
		ItemEntity bark = new ItemEntity(level, at.getX() + 0.5, at.getY() + 0.3, at.getZ() + 0.5,
				new ItemStack(ModItems.BARK.get()));
		bark.setDefaultPickUpDelay();
		level.addFreshEntity(bark);
	}
}
