// Stand-in for Minecraft's net.minecraft.client.model.CamelModel: the camel's part tree (body with head, four legs) posed by look and walk.
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.animal.camel.Camel;

/**
 * Builds a reduced camel (body with hump, neck and head, four legs). It is posed only by turning
 * the head to the look and swinging diagonal leg pairs together. Minecraft's camel also has tail,
 * ear and saddle parts, and is posed by keyframed walk, sit and dash animations.
 */
public class CamelModel<T extends Camel> extends HierarchicalModel<T> {
    private final ModelPart root;
    private final ModelPart head;
    private final ModelPart leftFrontLeg;
    private final ModelPart rightFrontLeg;
    private final ModelPart leftHindLeg;
    private final ModelPart rightHindLeg;

    public CamelModel(ModelPart root) {
        this.root = root;
        this.head = root.getChild("body").getChild("head");
        this.leftFrontLeg = root.getChild("left_front_leg");
        this.rightFrontLeg = root.getChild("right_front_leg");
        this.leftHindLeg = root.getChild("left_hind_leg");
        this.rightHindLeg = root.getChild("right_hind_leg");
    }

    /** A plain camel: a long body on four 20 px legs, the neck and head under the body's front. */
    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        PartDefinition body = root.addOrReplaceChild("body", CubeListBuilder.create()
                .texOffs(0, 0).addBox(-7.5F, -6.0F, -13.5F, 15.0F, 12.0F, 27.0F)
                .texOffs(0, 40).addBox(-4.5F, -11.0F, -4.0F, 9.0F, 5.0F, 10.0F), PartPose.offset(0.0F, -2.0F, 0.0F));
        body.addOrReplaceChild("head", CubeListBuilder.create()
                .texOffs(60, 40).addBox(-3.5F, -16.0F, -6.0F, 7.0F, 18.0F, 7.0F)
                .texOffs(90, 40).addBox(-3.5F, -16.0F, -12.0F, 7.0F, 6.0F, 6.0F), PartPose.offset(0.0F, -2.0F, -13.5F));
        legs(root, "front", -10.5F);
        legs(root, "hind", 10.5F);
        return LayerDefinition.create(mesh, 128, 128);
    }

    private static void legs(PartDefinition root, String row, float z) {
        for (int side = 0; side < 2; side++) {
            float x = side == 0 ? 4.9F : -4.9F;
            root.addOrReplaceChild((side == 0 ? "left_" : "right_") + row + "_leg", CubeListBuilder.create()
                    .mirror(side == 1).texOffs(0, 60).addBox(-2.5F, 0.0F, -2.5F, 5.0F, 20.0F, 5.0F),
                    PartPose.offset(x, 4.0F, z));
        }
    }

    @Override
    public ModelPart root() {
        return root;
    }

    /** Head follows the look; diagonal leg pairs swing together while walking. */
    @Override
    public void setupAnim(T camel, float limbSwing, float limbSwingAmount, float ageInTicks,
                          float netHeadYaw, float headPitch) {
        root.getAllParts().forEach(ModelPart::resetPose);
        head.yRot = netHeadYaw * Mth.DEG_TO_RAD;
        head.xRot = headPitch * Mth.DEG_TO_RAD;
        float swing = Mth.cos(limbSwing * 0.6662F) * 1.4F * limbSwingAmount;
        leftFrontLeg.xRot = swing;
        rightHindLeg.xRot = swing;
        rightFrontLeg.xRot = -swing;
        leftHindLeg.xRot = -swing;
    }
}
