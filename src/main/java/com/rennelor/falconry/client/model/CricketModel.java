package com.rennelor.falconry.client.model;

import com.rennelor.falconry.entity.prey.CricketEntity;

import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.util.Mth;

/**
 * Cricket: small body, wing pair, six legs and flat antennae. Purely procedural
 * animation: antenna sway, wing flicks while singing, and a jumping pose while
 * airborne with the legs tucked.
 *
 * <p>Layout (from {@link #createLayer}): {@code body} holds {@code wings}, {@code
 * cerci}, {@code antennae}, the four walking legs ({@code front_*} and {@code
 * middle_*}) and the two jump legs ({@code hind_*} with {@code tibia} children that
 * pivot at the knee).
 */
public class CricketModel extends HierarchicalModel<CricketEntity> {

    private static final String[] LEGS = {"front_left", "front_right", "middle_left", "middle_right"};

    private final ModelPart root;
    private final ModelPart body;
    private final ModelPart wings;
    private final ModelPart antennae;
    private final ModelPart[] legs = new ModelPart[4];
    private final ModelPart hindLeft;
    private final ModelPart hindRight;
    private final ModelPart tibiaLeft;
    private final ModelPart tibiaRight;

    public CricketModel(ModelPart root) {
        this.root = root;
        this.body = root.getChild("body");
        this.wings = body.getChild("wings");
        this.antennae = body.getChild("antennae");
        for (int i = 0; i < 4; i++) {
            legs[i] = body.getChild(LEGS[i]);
        }
        this.hindLeft = body.getChild("hind_left");
        this.hindRight = body.getChild("hind_right");
        this.tibiaLeft = hindLeft.getChild("tibia");
        this.tibiaRight = hindRight.getChild("tibia");
    }

    public static LayerDefinition createLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        PartDefinition body = root.addOrReplaceChild("body", CubeListBuilder.create()
                        // head
                        .texOffs(0, 0).addBox(-1.5F, -1.5F, -6.0F, 3.0F, 3.0F, 2.0F, false)
                        // thorax
                        .texOffs(10, 0).addBox(-1.5F, -1.0F, -4.0F, 3.0F, 2.0F, 2.0F, false)
                        // abdomen
                        .texOffs(0, 5).addBox(-1.5F, 0.0F, -2.0F, 3.0F, 1.0F, 5.0F, false),
                PartPose.offset(0.0F, 21.5F, 0.0F));

        body.addOrReplaceChild("wings", CubeListBuilder.create()
                        .texOffs(16, 4).addBox(-1.5F, 0.0F, 0.0F, 3.0F, 1.0F, 5.0F, false),
                PartPose.offset(0.0F, -1.0F, -2.0F));
        body.addOrReplaceChild("cerci", CubeListBuilder.create()
                        .texOffs(20, 0).addBox(-1.5F, 0.0F, 0.0F, 3.0F, 0.0F, 2.0F, false),
                PartPose.offsetAndRotation(0.0F, 0.4F, 3.0F, 0.15F, 0.0F, 0.0F));
        // antennae as a flat sheet, swept back from the head
        body.addOrReplaceChild("antennae", CubeListBuilder.create()
                        .texOffs(0, 11).addBox(-3.0F, 0.0F, -6.0F, 6.0F, 0.0F, 6.0F, false),
                PartPose.offsetAndRotation(0.0F, -1.2F, -5.6F, -0.35F, 0.0F, 0.0F));

        // walking legs: 2-voxel segments spread outward
        for (int i = 0; i < 4; i++) {
            boolean right = (i % 2) == 1;
            boolean front = i < 2;
            float sign = right ? -1.0F : 1.0F;
            body.addOrReplaceChild(LEGS[i], CubeListBuilder.create().mirror(right)
                            .texOffs(24, 11)
                            .addBox(right ? -2.0F : 0.0F, -0.5F, -0.5F, 2.0F, 1.0F, 1.0F),
                    PartPose.offsetAndRotation(sign * 1.3F, 0.5F, front ? -3.5F : -1.8F,
                            0.0F, sign * (front ? 0.6F : -0.4F), sign * 0.85F));
        }

        // jump legs: a 4-voxel femur with a tibia hinged at the knee, folded back at rest
        for (boolean right : new boolean[]{false, true}) {
            float sign = right ? -1.0F : 1.0F;
            PartDefinition hind = body.addOrReplaceChild(right ? "hind_right" : "hind_left",
                    CubeListBuilder.create().mirror(right)
                            .texOffs(0, 17).addBox(right ? -1.0F : 0.0F, -1.0F, 0.0F, 1.0F, 2.0F, 4.0F),
                    PartPose.offsetAndRotation(sign * 1.5F, 0.0F, -1.5F, 0.5F, sign * 0.12F, 0.0F));
            hind.addOrReplaceChild("tibia", CubeListBuilder.create().mirror(right)
                            .texOffs(10, 17).addBox(right ? -1.0F : 0.0F, -0.5F, 0.0F, 1.0F, 1.0F, 4.0F),
                    PartPose.offsetAndRotation(0.0F, 0.0F, 4.0F, -1.7F, 0.0F, 0.0F));
        }
        return LayerDefinition.create(mesh, 32, 32);
    }

    @Override
    public ModelPart root() {
        return this.root;
    }

    @Override
    public void setupAnim(CricketEntity entity, float limbSwing, float limbSwingAmount,
                          float ageInTicks, float netHeadYaw, float headPitch) {
        root.getAllParts().forEach(ModelPart::resetPose);
        float time = ageInTicks + entity.getId() * 11.0F;
        boolean airborne = !entity.onGround();

        // antennae: slow uncoordinated sway
        antennae.xRot = antennae.xRot + Mth.sin(time * 0.21F) * 0.08F;
        antennae.yRot = Mth.sin(time * 0.13F) * 0.12F;

        // singing: forewings raise and flick in bursts
        if (!airborne && CricketEntity.isSinging(entity.level())) {
            float flicker = Mth.sin(time * 0.5F) > 0.0F ? 1.0F : 0.0F;
            wings.xRot = 0.3F + flicker * Mth.sin(time * 4.0F) * 0.06F;
            wings.yRot = flicker * Mth.sin(time * 3.1F) * 0.04F;
        }

        if (airborne) {
            // hind legs stretched out in the leaping posture
            hindLeft.xRot = 0.1F;
            hindRight.xRot = 0.1F;
            tibiaLeft.xRot = -0.3F;
            tibiaRight.xRot = -0.3F;
            // tuck the walking legs
            for (ModelPart leg : legs) {
                leg.zRot = leg.zRot * 0.4F;
            }
            body.xRot = -0.15F; // nose up slightly
        } else {
            // front and middle pairs swing in opposite phase
            float walk = Mth.sin(limbSwing * 3.0F) * 0.4F * Math.min(limbSwingAmount * 3.0F, 1.0F);
            legs[0].yRot += walk;
            legs[1].yRot += walk;
            legs[2].yRot -= walk;
            legs[3].yRot -= walk;
        }
    }
}
