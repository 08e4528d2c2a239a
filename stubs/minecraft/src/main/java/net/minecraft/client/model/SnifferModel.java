// Stand-in for Minecraft's net.minecraft.client.model.SnifferModel: the sniffer's part tree (body with head, six legs) posed by look and walk.
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.animal.sniffer.Sniffer;

public class SnifferModel<T extends Sniffer> extends HierarchicalModel<T> {
    private static final String[] ROWS = {"front", "mid", "hind"};

    private final ModelPart root;
    private final ModelPart head;
    /** Left then right leg of each row, front to hind. */
    private final ModelPart[] legs = new ModelPart[6];

    public SnifferModel(ModelPart root) {
        this.root = root;
        this.head = root.getChild("body").getChild("head");
        for (int i = 0; i < 6; i++) {
            legs[i] = root.getChild((i % 2 == 0 ? "left_" : "right_") + ROWS[i / 2] + "_leg");
        }
    }

    /** A plain sniffer: a broad body on six short legs, the head under the body's front. */
    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        PartDefinition body = root.addOrReplaceChild("body", CubeListBuilder.create()
                .texOffs(0, 0).addBox(-12.5F, -12.0F, -20.0F, 25.0F, 18.0F, 40.0F), PartPose.offset(0.0F, 6.0F, 0.0F));
        body.addOrReplaceChild("head", CubeListBuilder.create()
                .texOffs(0, 60).addBox(-6.5F, -7.5F, -11.5F, 13.0F, 18.0F, 11.0F), PartPose.offset(0.0F, 0.0F, -20.0F));
        for (int i = 0; i < 6; i++) {
            boolean right = i % 2 == 1;
            root.addOrReplaceChild((right ? "right_" : "left_") + ROWS[i / 2] + "_leg", CubeListBuilder.create()
                    .mirror(right).texOffs(60, 60).addBox(-3.5F, 0.0F, -3.5F, 7.0F, 14.0F, 7.0F),
                    PartPose.offset(right ? -8.5F : 8.5F, 10.0F, (i / 2 - 1) * 12.0F));
        }
        return LayerDefinition.create(mesh, 128, 128);
    }

    @Override
    public ModelPart root() {
        return root;
    }

    /** Head follows the look; the legs step in two alternating tripods while walking. */
    @Override
    public void setupAnim(T sniffer, float limbSwing, float limbSwingAmount, float ageInTicks,
                          float netHeadYaw, float headPitch) {
        root.getAllParts().forEach(ModelPart::resetPose);
        head.yRot = netHeadYaw * Mth.DEG_TO_RAD;
        head.xRot = headPitch * Mth.DEG_TO_RAD;
        float swing = Mth.cos(limbSwing * 0.6662F) * 1.4F * limbSwingAmount;
        for (int i = 0; i < 6; i++) {
            // Left front, right mid and left hind form one tripod; the other three swing opposite.
            boolean firstTripod = (i % 2 == 0) == (i / 2 != 1);
            legs[i].xRot = firstTripod ? swing : -swing;
        }
    }
}
