package com.rennelor.falconry.client.model;

import com.rennelor.falconry.entity.prey.BeetleEntity;

import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.util.Mth;

/**
 * Ground beetle: a small body with a wing case shell, six angled legs and short
 * antennae. All animation is procedural motion on top of the static default pose:
 * antenna sway, tripod scuttle yaw, and the roll onto its back with the legs pointing up.
 *
 * <p>Layout (from {@link #createLayer}): {@code body} holds the body cubes, the
 * antennae and the six leg pivots.
 */
public class BeetleModel extends HierarchicalModel<BeetleEntity> {

    private static final String[] LEGS = {"front_left", "front_right", "middle_left",
            "middle_right", "hind_left", "hind_right"};

    private final ModelPart root;
    private final ModelPart body;
    private final ModelPart antennae;
    private final ModelPart[] legs = new ModelPart[6];

    public BeetleModel(ModelPart root) {
        this.root = root;
        this.body = root.getChild("body");
        this.antennae = body.getChild("antennae");
        for (int i = 0; i < 6; i++) {
            legs[i] = body.getChild(LEGS[i]);
        }
    }

    public static LayerDefinition createLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        PartDefinition body = root.addOrReplaceChild("body", CubeListBuilder.create()
                        // belly (underside)
                        .texOffs(0, 0).addBox(-2.0F, -1.0F, -1.0F, 4.0F, 2.0F, 5.0F, false)
                        // elytra: hard wing case shell
                        .texOffs(0, 7).addBox(-1.5F, -2.0F, -0.5F, 3.0F, 1.0F, 4.0F, false)
                        // thorax + head
                        .texOffs(18, 0).addBox(-1.5F, -1.0F, -3.0F, 3.0F, 2.0F, 2.0F, false)
                        .texOffs(18, 4).addBox(-1.0F, -0.5F, -4.0F, 2.0F, 1.0F, 1.0F, false),
                PartPose.offset(0.0F, 22.0F, 0.0F));

        // antennae as a flat sheet pivoting from the head
        body.addOrReplaceChild("antennae", CubeListBuilder.create()
                        .texOffs(14, 7).addBox(-1.5F, 0.0F, -2.0F, 3.0F, 0.0F, 2.0F, false),
                PartPose.offsetAndRotation(0.0F, -0.3F, -3.8F, -0.65F, 0.0F, 0.0F));

        for (int i = 0; i < 6; i++) {
            boolean right = (i % 2) == 1;
            float sign = right ? -1.0F : 1.0F;
            int row = i / 2; // 0 = front, 1 = middle, 2 = hind
            float zPos = row == 0 ? -2.2F : row == 1 ? -0.4F : 1.4F;
            float baseYaw = row == 0 ? 0.6F : row == 1 ? 0.0F : -0.6F;
            // leg segment pointing outward and tilted down; yRot fans the legs toward/away
            // from the body axis and gets swung by the scuttle animation
            body.addOrReplaceChild(LEGS[i], CubeListBuilder.create().mirror(right)
                            .texOffs(24, 4)
                            .addBox(right ? -2.0F : 0.0F, -0.5F, -0.5F, 2.0F, 1.0F, 1.0F),
                    PartPose.offsetAndRotation(sign * 1.4F, 0.5F, zPos,
                            0.0F, sign * baseYaw, sign * 0.75F));
        }
        return LayerDefinition.create(mesh, 32, 32);
    }

    @Override
    public ModelPart root() {
        return this.root;
    }

    @Override
    public void setupAnim(BeetleEntity entity, float limbSwing, float limbSwingAmount,
                          float ageInTicks, float netHeadYaw, float headPitch) {
        root.getAllParts().forEach(ModelPart::resetPose);

        float partial = ageInTicks - entity.tickCount;
        float flip = Mth.lerp(partial, entity.oFlipped, entity.flipped);
        float time = ageInTicks + entity.getId() * 7.0F;
        float upright = 1.0F - flip;

        // high-frequency scuttle, tripod-alternating yaw swing
        float walk = Mth.sin(limbSwing * 3.5F) * 0.45F * Math.min(limbSwingAmount * 3.0F, 1.0F) * upright;
        for (int i = 0; i < 6; i++) {
            boolean right = (i % 2) == 1;
            int row = i / 2;
            boolean groupA = (row == 0 || row == 2) == !right;
            float swing = groupA ? walk : -walk;
            legs[i].yRot += swing;
            // legs reach down during the stance half of their phase
            float lift = Math.max(0.0F, groupA ? walk : -walk);
            legs[i].zRot = legs[i].zRot - (right ? -1.0F : 1.0F) * lift * 0.4F;
            // flipped onto the back: legs blend toward pointing up
            float flail = right ? -1.0F : 1.0F;
            legs[i].zRot = Mth.lerp(flip, legs[i].zRot, flail * 1.45F);
            legs[i].yRot = Mth.lerp(flip, legs[i].yRot, flail * (row - 1) * -0.9F);
        }

        // procedural antenna sway (per-entity offset keeps them uncoordinated)
        antennae.xRot += Mth.sin(time * 0.3F) * 0.12F * upright;

        // roll the whole beetle onto its back
        body.zRot = flip * Mth.PI;
    }
}
