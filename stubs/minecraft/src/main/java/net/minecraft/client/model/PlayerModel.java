// Stand-in for Minecraft's net.minecraft.client.model.PlayerModel: the humanoid model of a player, with wide (4 px) or slim (3 px) arms.
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.world.entity.LivingEntity;

public class PlayerModel<T extends LivingEntity> extends HumanoidModel<T> {
    /** The arm width is already in the baked parts (see createMesh), so slim needs no keeping here. */
    public PlayerModel(ModelPart root, boolean slim) {
        super(root);
    }

    /** Posed as any humanoid: the stand-in player has no sleeves or jacket to carry along with the limbs. */
    @Override
    public void setupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks,
                          float netHeadYaw, float headPitch) {
        super.setupAnim(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);
    }

    /**
     * The player's parts on a 64x64 skin: an 8 px head, an 8x12x4 body, 12 px arms pivoting at the
     * shoulders (x ±5, y 2) and 12 px legs pivoting at the hips (x ±1.9, y 12). Each arm box sits
     * 1 px inside its pivot, so it spans -1..3 (wide) or -1..2 (slim) outward from it.
     */
    public static MeshDefinition createMesh(CubeDeformation grow, boolean slim) {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        float arm = slim ? 3.0F : 4.0F;
        root.addOrReplaceChild("head", CubeListBuilder.create()
                .texOffs(0, 0).addBox(-4.0F, -8.0F, -4.0F, 8.0F, 8.0F, 8.0F, grow), PartPose.ZERO);
        root.addOrReplaceChild("body", CubeListBuilder.create()
                .texOffs(16, 16).addBox(-4.0F, 0.0F, -2.0F, 8.0F, 12.0F, 4.0F, grow), PartPose.ZERO);
        root.addOrReplaceChild("right_arm", CubeListBuilder.create()
                .texOffs(40, 16).addBox(1.0F - arm, -2.0F, -2.0F, arm, 12.0F, 4.0F, grow),
                PartPose.offset(-5.0F, 2.0F, 0.0F));
        root.addOrReplaceChild("left_arm", CubeListBuilder.create()
                .texOffs(32, 48).addBox(-1.0F, -2.0F, -2.0F, arm, 12.0F, 4.0F, grow),
                PartPose.offset(5.0F, 2.0F, 0.0F));
        root.addOrReplaceChild("right_leg", CubeListBuilder.create()
                .texOffs(0, 16).addBox(-2.0F, 0.0F, -2.0F, 4.0F, 12.0F, 4.0F, grow),
                PartPose.offset(-1.9F, 12.0F, 0.0F));
        root.addOrReplaceChild("left_leg", CubeListBuilder.create()
                .texOffs(16, 48).addBox(-2.0F, 0.0F, -2.0F, 4.0F, 12.0F, 4.0F, grow),
                PartPose.offset(1.9F, 12.0F, 0.0F));
        return mesh;
    }
}
