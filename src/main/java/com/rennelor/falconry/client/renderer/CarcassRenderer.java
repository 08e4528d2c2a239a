package com.rennelor.falconry.client.renderer;

import com.rennelor.falconry.block.CarcassBlock;
import com.rennelor.falconry.block.CarcassBlockEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.Map;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Draws the animal on a carcass block: its real mesh lying on its side while
 * meat remains, or its bare bones once stripped.
 */
public class CarcassRenderer implements BlockEntityRenderer<CarcassBlockEntity> {

    private final EntityRenderDispatcher entities;
    private final BlockRenderDispatcher blocks;

    public CarcassRenderer(BlockEntityRendererProvider.Context context) {
        this.entities = context.getEntityRenderer();
        this.blocks = context.getBlockRenderDispatcher();
    }

    @Override
    public void render(CarcassBlockEntity carcass, float partialTick, PoseStack poseStack,
            MultiBufferSource buffers, int light, int overlay) {
        BlockState state = carcass.getBlockState();
        // The instanceof check must come first: getValue throws on a state that lacks the ANIMAL
        // property. Returns early once the carcass no longer shows an animal.
        if (!(state.getBlock() instanceof CarcassBlock) || !state.getValue(CarcassBlock.ANIMAL)) return;
        Entity animal = carcass.shownAnimal();
        // No entity to draw, so nothing is rendered, not even bones.
        if (animal == null) return;
        int meat = state.getValue(CarcassBlock.MEAT);

        float width = animal.getBbWidth();
        float height = animal.getBbHeight();
        // Unlisted types use the larger bounding-box side times 1.1. For example, width 0.9 and
        // height 1.4 give 1.54.
        float length = BODY_LENGTH.getOrDefault(animal.getType(), Math.max(width, height) * 1.1F);

        // Balanced by the pop at the end of the method; both branches push and pop inside it.
        poseStack.pushPose();
        poseStack.translate(0.5, 0.0, 0.5);
        // Turn the body to the block's facing.
        Direction facing = state.getValue(CarcassBlock.FACING);
        // For example, a NORTH facing has toYRot 180, which gives -270 degrees here.
        poseStack.mulPose(Axis.YP.rotationDegrees(-facing.toYRot() - 90F));

        if (meat > 0) {
            // The real mesh, lifted by its resting lift and rolled onto its side,
            // so one flank sits on the floor.
            EntityRenderer<? super Entity> renderer = this.entities.getRenderer(animal);
            // The lift depends on the roll, so both must come from the same carcass.roll() value
            // used below.
            CarcassPose.Rest rest = CarcassPose.restingLift(renderer, animal, carcass.roll(), height);
            poseStack.pushPose();
            // These translations happen before the roll, so they are measured in the turned block
            // space, not in the rolled body's space.
            poseStack.translate(0.0, rest.lift(), height * 0.5);
            poseStack.mulPose(Axis.XP.rotationDegrees(-carcass.roll()));
            poseStack.mulPose(Axis.YP.rotationDegrees(-90.0F));
            // Every begin() is paired with end() in the finally block, so end() runs even if
            // render throws.
            CarcassPose.begin(meat, rest, carcass.roll(), carcass.getBlockPos().asLong());
            try {
                // Yaw and partial tick are both 0, so the body is drawn in a fixed pose each
                // frame.
                renderer.render(animal, 0.0F, 0.0F, poseStack, buffers, light);
            } finally {
                CarcassPose.end();
            }
            poseStack.popPose();
        } else {
            // Stripped clean: just the bones, scaled to the body length.
            float scale = length / 0.85F;
            poseStack.scale(scale, scale, scale);
            // This shift runs after the scale, so the block model is centred on the pivot at every
            // size.
            poseStack.translate(-0.5, 0.0, -0.5);
            // The bones use FACING NORTH because the facing is already applied by the pose
            // rotation above. Using the stored facing would turn the bones twice.
            BlockState bones = state.setValue(CarcassBlock.ANIMAL, false).setValue(CarcassBlock.FACING, Direction.NORTH);
            this.blocks.renderSingleBlock(bones, poseStack, buffers, light, OverlayTexture.NO_OVERLAY);
        }
        poseStack.popPose();
    }

    @Override
    public boolean shouldRenderOffScreen(CarcassBlockEntity carcass) {
        // The body extends past the block, so it must not be culled with it.
        return true;
    }

    /**
     * Body length in blocks per entity type, used to scale the bones.
     * Unlisted types fall back to a fraction of the bounding box.
     */
    private static final Map<EntityType<?>, Float> BODY_LENGTH = Map.ofEntries(
        Map.entry(EntityType.COW, 1.15F),
        Map.entry(EntityType.MOOSHROOM, 1.15F),
        Map.entry(EntityType.SHEEP, 1.00F),
        Map.entry(EntityType.PIG, 0.95F),
        Map.entry(EntityType.HORSE, 1.45F),
        Map.entry(EntityType.DONKEY, 1.20F),
        Map.entry(EntityType.MULE, 1.30F),
        Map.entry(EntityType.LLAMA, 1.05F),
        Map.entry(EntityType.TRADER_LLAMA, 1.05F),
        Map.entry(EntityType.GOAT, 0.95F),
        Map.entry(EntityType.CAMEL, 1.80F),
        Map.entry(EntityType.POLAR_BEAR, 1.45F),
        Map.entry(EntityType.PANDA, 1.30F),
        Map.entry(EntityType.SNIFFER, 2.00F)
    );
}
