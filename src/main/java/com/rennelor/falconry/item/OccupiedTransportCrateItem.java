package com.rennelor.falconry.item;

import com.rennelor.falconry.entity.RaptorEntity;
import com.rennelor.falconry.falconer.BirdRegistry;
import com.rennelor.falconry.registry.ModItems;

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

/**
 * A transport crate with a bird inside, stored whole under
 * {@link TransportCrateItem#TAG_BIRD}. Used on a block, it lets the bird out on
 * the clicked face, the same bird with the same identity, and turns back into
 * an empty crate.
 */
public class OccupiedTransportCrateItem extends Item {

    public OccupiedTransportCrateItem(Properties properties) {
        super(properties);
    }

    /** The stored bird's NBT, with its type under "id"; empty when the crate holds none. */
    static CompoundTag bird(ItemStack crate) {
        return crate.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag()
                .getCompound(TransportCrateItem.TAG_BIRD);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        ItemStack crate = context.getItemInHand();
        CompoundTag saved = bird(crate);
        if (saved.isEmpty()) return InteractionResult.PASS;
        Level level = context.getLevel();
        // The client only reports success; the server lets the bird out.
        if (level.isClientSide) return InteractionResult.SUCCESS;

        Optional<? extends Entity> created = EntityType.byString(saved.getString("id"))
                .map(type -> type.create(level));
        if (created.isEmpty()) return InteractionResult.FAIL;
        Entity bird = created.get();
        // Loading keeps the stored UUID, so the registry and the bird bar still know the bird.
        bird.load(saved);
        BlockPos at = context.getClickedPos().relative(context.getClickedFace());
        Player player = context.getPlayer();
        // Set down on the block's floor at its centre, facing the player when there is one.
        bird.moveTo(at.getX() + 0.5, at.getY(), at.getZ() + 0.5,
                player != null ? player.getYRot() + 180.0F : 0.0F, 0.0F);
        bird.setDeltaMovement(Vec3.ZERO);
        // Refused when an entity with the same UUID is already in the world (a copied crate); the
        // crate then keeps its bird.
        if (!level.addFreshEntity(bird)) return InteractionResult.FAIL;
        if (bird instanceof RaptorEntity raptor) BirdRegistry.update(raptor, false);

        level.playSound(null, at, SoundEvents.WOOD_PLACE, SoundSource.PLAYERS, 0.8F, 1.0F);
        ItemStack empty = new ItemStack(ModItems.TRANSPORT_CRATE.get());
        if (player != null) {
            // Same hand-or-inventory handling as filling the crate.
            CritterCageItem.giveInPlace(player, context.getHand(), crate, empty);
        } else {
            crate.shrink(1);
        }
        return InteractionResult.CONSUME;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.translatable("item.falconry.occupied_transport_crate.tooltip")
                .withStyle(ChatFormatting.GRAY));
    }
}
