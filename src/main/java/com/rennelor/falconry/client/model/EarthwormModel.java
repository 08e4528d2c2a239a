package com.rennelor.falconry.client.model;

import com.rennelor.falconry.entity.prey.EarthwormEntity;

import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.util.Mth;

/**
 * Earthworm: a thin {@code tail} piece followed by a chain of 5 {@code segment} parts,
 * each one the child of the previous and pivoting 3 units further forward, so rotations
 * accumulate along the body.
 */
public class EarthwormModel extends HierarchicalModel<EarthwormEntity> {

    private static final int SEGMENTS = 5;
    private final ModelPart root;
    private final ModelPart tail;
    private final ModelPart[] segments = new ModelPart[SEGMENTS];

    public EarthwormModel(ModelPart root) {
        this.root = root;
        ModelPart chain = root.getChild("tail");
        this.tail = chain;
        for (int i = 0; i < SEGMENTS; i++) {
            chain = chain.getChild("segment");
            this.segments[i] = chain;
        }
    }

    public static LayerDefinition createLayer() {
        // each segment uses its own texture column, 10 pixels apart
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        PartDefinition chain = root.addOrReplaceChild("tail", CubeListBuilder.create()
                        .texOffs(0, 6).addBox(-0.5F, 0.0F, -3.0F, 1.0F, 1.0F, 3.0F, false),
                PartPose.offset(0.0F, 23.0F, 9.0F));
        for (int i = 0; i < SEGMENTS; i++) {
            chain = chain.addOrReplaceChild("segment", CubeListBuilder.create()
                            .texOffs(i * 10, 0).addBox(-1.0F, -1.0F, -3.0F, 2.0F, 2.0F, 3.0F, false),
                    PartPose.offset(0.0F, 0.0F, -3.0F));
        }
        return LayerDefinition.create(mesh, 64, 16);
    }

    @Override
    public ModelPart root() {
        return this.root;
    }

    @Override
    public void setupAnim(EarthwormEntity entity, float limbSwing, float limbSwingAmount,
                          float ageInTicks, float netHeadYaw, float headPitch) {
        root.getAllParts().forEach(ModelPart::resetPose);
        float time = ageInTicks + entity.getId() * 19.0F;
        float partial = ageInTicks - entity.tickCount;
        float submerge = entity.burrow() + (entity.burrow() > 0 ? partial : 0.0F);
        // burrowing progress, ramping from 0 to 1 over 50 ticks
        float depth = Mth.clamp(submerge / 50.0F, 0.0F, 1.0F);
        float motion = 0.35F + Math.min(limbSwingAmount * 6.0F, 1.0F) * 0.65F;

        for (int i = 0; i < SEGMENTS; i++) {
            ModelPart segment = segments[i];
            // peristaltic ripple: length advances while the girth shrinks the other way
            float ripple = Mth.sin(time * 0.35F + i * 1.1F);
            segment.zScale = 1.0F + ripple * 0.05F * motion;
            segment.xScale = 1.0F - ripple * 0.03F * motion;
            segment.yScale = segment.xScale;
            // gentle lateral wiggle along the length
            segment.yRot += Mth.sin(time * 0.06F + i * 1.3F) * (0.22F + i * 0.05F) * (0.6F + motion * 0.4F);
            // burrowing bends the body downward
            segment.xRot += depth * (0.1F + i * 0.08F);
        }
        tail.yRot += Mth.sin(time * 0.08F - 0.7F) * 0.08F * motion;
        tail.y += depth * 3.0F;
    }
}
