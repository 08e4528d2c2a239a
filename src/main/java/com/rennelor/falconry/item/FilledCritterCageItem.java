package com.rennelor.falconry.item;

import com.rennelor.falconry.block.BalChatriBlock;
import com.rennelor.falconry.registry.ModItems;
import com.rennelor.falconry.species.BaitType;

import java.util.List;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * A critter cage with a live creature inside: its NBT under
 * {@link CritterCageItem#TAG_CREATURE} and the bait it makes under
 * {@link CritterCageItem#TAG_BAIT}. Used on an unbaited bal-chatri it baits the
 * trap; used anywhere else it lets the creature out on the clicked face. Either
 * way the cage comes back empty.
 */
public class FilledCritterCageItem extends Item {

    public FilledCritterCageItem(Properties properties) {
        super(properties);
    }

    /** The cage's stored data; empty when it holds nothing. */
    private static CompoundTag data(ItemStack cage) {
        return cage.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
    }

    /** The bait named in the data, or null for a missing or unknown name. */
    @Nullable
    static BaitType bait(CompoundTag data) {
        String name = data.getString(CritterCageItem.TAG_BAIT);
        for (BaitType bait : BaitType.values()) {
            if (bait.getSerializedName().equals(name)) return bait;
        }
        return null;
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        ItemStack cage = context.getItemInHand();
        CompoundTag data = data(cage);
        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos();
        Player player = context.getPlayer();
        BaitType bait = bait(data);

        // An empty trap takes the creature as its bait. The trap keeps only the bait type; breaking
        // it later releases a fresh creature of that kind.
        if (bait != null && bait != BaitType.NONE
                && level.getBlockState(pos).getBlock() instanceof BalChatriBlock
                && !BalChatriBlock.isBaited(level, pos)) {
            if (!level.isClientSide) {
                BalChatriBlock.setBait(level, pos, bait);
                level.playSound(null, pos, SoundEvents.CHAIN_PLACE, SoundSource.BLOCKS, 0.8F, 1.2F);
                giveEmptyCage(context, cage, player);
            }
            return InteractionResult.sidedSuccess(level.isClientSide);
        }

        CompoundTag creature = data.getCompound(CritterCageItem.TAG_CREATURE);
        if (creature.isEmpty()) return InteractionResult.PASS;
        if (level.isClientSide) return InteractionResult.SUCCESS;

        Optional<? extends Entity> created = EntityType.byString(creature.getString("id"))
                .map(type -> type.create(level));
        if (created.isEmpty()) return InteractionResult.FAIL;
        Entity entity = created.get();
        // The stored UUID is left out, so a cage kept in creative can be emptied again without two
        // creatures sharing one id.
        creature.remove("UUID");
        entity.load(creature);
        BlockPos at = pos.relative(context.getClickedFace());
        // Set on the block's floor at its centre, facing a random way.
        entity.moveTo(at.getX() + 0.5, at.getY(), at.getZ() + 0.5, level.getRandom().nextFloat() * 360.0F, 0.0F);
        entity.setDeltaMovement(Vec3.ZERO);
        level.addFreshEntity(entity);
        level.playSound(null, at, SoundEvents.CHAIN_PLACE, SoundSource.PLAYERS, 0.8F, 1.4F);
        giveEmptyCage(context, cage, player);
        return InteractionResult.CONSUME;
    }

    private static void giveEmptyCage(UseOnContext context, ItemStack cage, @Nullable Player player) {
        ItemStack empty = new ItemStack(ModItems.CRITTER_CAGE.get());
        if (player != null) {
            CritterCageItem.giveInPlace(player, context.getHand(), cage, empty);
        } else {
            cage.shrink(1);
        }
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        // The line names the kind of creature inside; an unknown type still gets a line.
        Component kind = EntityType.byString(data(stack).getCompound(CritterCageItem.TAG_CREATURE).getString("id"))
                .map(EntityType::getDescription)
                .orElse(Component.translatable("message.falconry.unknown_creature"));
        tooltip.add(Component.translatable("item.falconry.filled_critter_cage.tooltip", kind)
                .withStyle(ChatFormatting.GRAY));
    }
}
