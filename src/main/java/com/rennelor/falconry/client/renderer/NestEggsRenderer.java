/*
 * Draws up to three eggs of a nest's species on its roost surface, except in nest boxes. The egg
 * mesh from createLayer is baked once in the constructor. Render places each egg from the fixed
 * LAYOUT table, scaled by the species' egg size. A random yaw, seeded from the block position,
 * turns the whole clutch.
 */
package com.rennelor.falconry.client.renderer;

import com.rennelor.falconry.Falconry;
import com.rennelor.falconry.block.NestBlock;
import com.rennelor.falconry.block.NestBlockEntity;
import com.rennelor.falconry.breeding.EggLook;
import com.rennelor.falconry.client.model.ModModelLayers;
import com.rennelor.falconry.species.RaptorSpecies;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * The eggs laid in a nest, up to three, laid out as a small clutch.
 */
public class NestEggsRenderer implements BlockEntityRenderer<NestBlockEntity> {

    /**
     * Each row is one egg: its x and z offsets in blocks before scaling by egg size, then an extra
     * yaw in degrees.
     */
    private static final float[][] LAYOUT = {{-0.105F, -0.09F, 8}, {0.105F, -0.09F, -6}, {0, 0.19F, 84}};

    /** One texture per egg look. */
    private static final Map<EggLook, ResourceLocation> TEXTURES = new EnumMap<>(EggLook.class);

    static {
        // Filled once at class load, so each egg look already has a texture before any render.
        for (EggLook look : EggLook.values())
            TEXTURES.put(look, Falconry.id("textures/entity/egg/" + look.textureName() + ".png"));
    }

    private final ModelPart egg;

    public NestEggsRenderer(BlockEntityRendererProvider.Context context) {
        ModelPart root = context.bakeLayer(ModModelLayers.EGG);
        this.egg = root.getChild("egg");
    }

    public static LayerDefinition createLayer() {
        MeshDefinition mesh = new MeshDefinition();
        // The boxes are a 4x2x3 body, a narrower top cap and two thin side walls. They extend into
        // negative y, which the negative y scale in render turns upward.
        mesh.getRoot().addOrReplaceChild("egg", CubeListBuilder.create()
            .texOffs(0, 0).addBox(-2, -2, -1.5F, 4, 2, 3)
            .texOffs(0, 5).addBox(-1.5F, -2.8F, -1, 3, 0.8F, 2)
            .texOffs(0, 9).addBox(-2.5F, -1.8F, -1, 0.5F, 1.4F, 2)
            .texOffs(6, 9).addBox(2, -1.8F, -1, 0.5F, 1.4F, 2),
            PartPose.ZERO);
        return LayerDefinition.create(mesh, 16, 16);
    }

    @Override
    public void render(NestBlockEntity nest, float partialTick, PoseStack poseStack, MultiBufferSource buffers,
                       int light, int overlay) {
        RaptorSpecies species = nest.species();
        int eggs = nest.eggs();
        BlockState state = nest.getBlockState();
        // Nothing is drawn with no species, an empty nest, a state whose block is not a NestBlock,
        // or a nest box.
        if (species == null || eggs == 0 || !(state.getBlock() instanceof NestBlock block)
            || block.kind() == NestBlock.Kind.NEST_BOX) return;
        Vec3 offset = block.roostOffset(state);
        float height = (float) block.roostHeight(state);
        // The clutch scaled to the species' egg size, a little smaller.
        float size = EggLook.size(species) * 0.85F;
        // Seeded from the packed position, so the clutch yaw and the per-egg jitter repeat
        // identically each frame and vary between nests.
        RandomSource random = RandomSource.create(nest.getBlockPos().asLong());
        float clutchYaw = random.nextFloat() * 360;
        VertexConsumer buffer = buffers.getBuffer(RenderType.entitySolid(TEXTURES.get(EggLook.of(species))));
        // Random draws run in a fixed order, yaw first and then one jitter per egg, so egg i
        // always gets the same turn. Only the table's rows are used, so eggs = 5 still draws
        // three.
        for (int i = 0; i < Math.min(eggs, LAYOUT.length); i++) {
            poseStack.pushPose();
            poseStack.translate(0.5 + offset.x, height, 0.5 + offset.z);
            poseStack.mulPose(Axis.YP.rotationDegrees(clutchYaw));
            // Table offsets scale with egg size, so bigger eggs sit further apart. With size 1,
            // the third egg sits 0.19 blocks along the turned z axis.
            poseStack.translate(LAYOUT[i][0] * size, 0, LAYOUT[i][1] * size);
            // Each egg turns 90 degrees, plus its table yaw, plus up to 5 degrees of jitter either
            // way. For example, the third egg lands between 169 and 179 degrees.
            poseStack.mulPose(Axis.YP.rotationDegrees(90 + LAYOUT[i][2] + (random.nextFloat() - 0.5F) * 10));
            // Flipped upright, as entity models are drawn.
            poseStack.scale(-size, -size, size);
            this.egg.render(poseStack, buffer, light, overlay);
            poseStack.popPose();
        }
    }
}
