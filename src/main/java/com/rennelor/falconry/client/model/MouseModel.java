package com.rennelor.falconry.client.model;

import com.rennelor.falconry.entity.MouseEntity;

import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.util.Mth;

/**
 * Mouse: a rounded body with a pointed head, big round ears, whiskers, a long two-segment
 * tail and short front paws, plus two long-footed hind legs on the root.
 *
 * <p>Sized for the renderer's 0.35 scale: about 15 pixels from nose to rump and 7 tall, so
 * roughly 0.32 by 0.15 blocks in the world, inside the 0.4 by 0.3 hitbox (the tail trails
 * out behind). Animates a quick scurry that flattens into a dash when fleeing, periodic
 * grooming sat up on the haunches, sniffing, whisker quiver, ear swivels and a splayed
 * pose while falling.
 */
public class MouseModel extends HierarchicalModel<MouseEntity> {

    private final ModelPart root;
    private final ModelPart body;
    private final ModelPart head;
    private final ModelPart earLeft;
    private final ModelPart earRight;
    private final ModelPart whiskerLeft;
    private final ModelPart whiskerRight;
    private final ModelPart tail;
    private final ModelPart tailTip;
    private final ModelPart frontLeft;
    private final ModelPart frontRight;
    private final ModelPart hindLeft;
    private final ModelPart hindRight;

    /**
     * Child names must match the ones in createLayer, because getChild throws when a name is
     * missing.
     */
    public MouseModel(ModelPart root) {
        this.root = root;
        this.body = root.getChild("body");
        this.head = body.getChild("head");
        this.earLeft = head.getChild("ear_left");
        this.earRight = head.getChild("ear_right");
        this.whiskerLeft = head.getChild("whisker_left");
        this.whiskerRight = head.getChild("whisker_right");
        this.tail = body.getChild("tail");
        this.tailTip = tail.getChild("tip");
        this.frontLeft = body.getChild("front_left");
        this.frontRight = body.getChild("front_right");
        this.hindLeft = root.getChild("hind_left");
        this.hindRight = root.getChild("hind_right");
    }

    /**
     * Texture atlas 64x32. Body boxes at 0,0 (trunk) and 24,0 (rump); head boxes at 0,12
     * (skull), 16,12 (snout) and 24,12 (nose); ear discs at 34,0 and whisker sheets at 40,0,
     * mirrored on the right. Tail boxes at 0,20 (base) and 12,20 (tip). Front paws at 24,20;
     * hind legs at 28,20 (leg) and 34,20 (foot), mirrored on the right leg.
     */
    public static LayerDefinition createLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        // The trunk spans z -3..4 around the pivot, the rump rounds off the back end
        PartDefinition body = root.addOrReplaceChild("body", CubeListBuilder.create()
                        .texOffs(0, 0).addBox(-2.5F, -2.5F, -3.0F, 5.0F, 5.0F, 7.0F)
                        .texOffs(24, 0).addBox(-2.0F, -2.0F, 4.0F, 4.0F, 4.0F, 1.0F),
                PartPose.offset(0.0F, 19.5F, 0.5F));

        // Skull with a tapering snout in front of it; the nose pokes out of the snout's middle,
        // so none of its faces lies in the snout's faces
        PartDefinition head = body.addOrReplaceChild("head", CubeListBuilder.create()
                        .texOffs(0, 12).addBox(-2.0F, -2.0F, -4.0F, 4.0F, 4.0F, 4.0F)
                        .texOffs(16, 12).addBox(-1.0F, -0.5F, -6.0F, 2.0F, 2.0F, 2.0F)
                        .texOffs(24, 12).addBox(-0.5F, 0.0F, -6.5F, 1.0F, 1.0F, 1.0F),
                PartPose.offset(0.0F, -0.5F, -3.0F));

        // Flat round ears standing up behind the eyes, turned a little outward
        head.addOrReplaceChild("ear_left", CubeListBuilder.create()
                        .texOffs(34, 0).addBox(0.0F, -3.0F, 0.0F, 3.0F, 3.0F, 0.0F),
                PartPose.offsetAndRotation(0.8F, -1.6F, -1.5F, -0.1F, -0.5F, 0.3F));
        head.addOrReplaceChild("ear_right", CubeListBuilder.create()
                        .texOffs(34, 0).mirror().addBox(-3.0F, -3.0F, 0.0F, 3.0F, 3.0F, 0.0F),
                PartPose.offsetAndRotation(-0.8F, -1.6F, -1.5F, -0.1F, 0.5F, -0.3F));

        head.addOrReplaceChild("whisker_left", CubeListBuilder.create()
                        .texOffs(40, 0).addBox(0.0F, -1.0F, -3.0F, 0.0F, 2.0F, 3.0F),
                PartPose.offsetAndRotation(1.0F, 0.5F, -5.3F, 0.0F, -1.2F, 0.0F));
        head.addOrReplaceChild("whisker_right", CubeListBuilder.create()
                        .texOffs(40, 0).mirror().addBox(0.0F, -1.0F, -3.0F, 0.0F, 2.0F, 3.0F),
                PartPose.offsetAndRotation(-1.0F, 0.5F, -5.3F, 0.0F, 1.2F, 0.0F));

        // The tail droops from the rump to the ground, then the tip trails flat along it
        PartDefinition tail = body.addOrReplaceChild("tail", CubeListBuilder.create()
                        .texOffs(0, 20).addBox(-0.5F, -0.5F, 0.0F, 1.0F, 1.0F, 5.0F),
                PartPose.offsetAndRotation(0.0F, 1.0F, 4.5F, -0.6F, 0.0F, 0.0F));
        tail.addOrReplaceChild("tip", CubeListBuilder.create()
                        .texOffs(12, 20).addBox(-0.5F, -0.5F, 0.0F, 1.0F, 1.0F, 5.0F),
                PartPose.offsetAndRotation(0.0F, 0.0F, 5.0F, 0.6F, 0.0F, 0.0F));

        // Both front paws share one cube list; they reach from the belly (y 22) to the ground
        CubeListBuilder forePaw = CubeListBuilder.create()
                .texOffs(24, 20).addBox(-0.5F, 0.0F, -0.5F, 1.0F, 2.0F, 1.0F);
        body.addOrReplaceChild("front_left", forePaw, PartPose.offset(1.4F, 2.5F, -2.0F));
        body.addOrReplaceChild("front_right", forePaw, PartPose.offset(-1.4F, 2.5F, -2.0F));

        // Hind legs hang from the root so rearing up for grooming leaves them planted
        for (boolean right : new boolean[]{false, true}) {
            root.addOrReplaceChild(right ? "hind_right" : "hind_left", CubeListBuilder.create().mirror(right)
                            .texOffs(28, 20).addBox(-0.5F, 0.0F, -1.0F, 1.0F, 1.0F, 2.0F)
                            .texOffs(34, 20).addBox(-0.5F, 1.0F, -2.5F, 1.0F, 1.0F, 3.0F),
                    PartPose.offset(right ? -1.8F : 1.8F, 22.0F, 3.0F));
        }

        return LayerDefinition.create(mesh, 64, 32);
    }

    @Override
    public ModelPart root() {
        return this.root;
    }

    @Override
    public void setupAnim(MouseEntity mouse, float limbSwing, float limbSwingAmount, float ageInTicks,
                          float netHeadYaw, float headPitch) {
        // Several steps below add to the rest pose, so it is restored first every frame.
        this.root.getAllParts().forEach(ModelPart::resetPose);
        // Offsetting by entity id keeps nearby mice from grooming and twitching in step.
        float age = ageInTicks + mouse.getId() * 29.0F;
        float move = Math.min(limbSwingAmount * 2.5F, 1.0F);
        float rest = 1.0F - move;
        // How far the scurry has turned into a flat-out dash (fleeing runs at up to 1.65x speed)
        float dash = Mth.clamp((limbSwingAmount - 0.5F) * 3.0F, 0.0F, 1.0F);
        boolean airborne = !mouse.onGround();

        // Grooming: sat up on the haunches while standing still, front paws at the face
        float groom = airborne ? 0.0F : rest * groomPulse(age);
        this.body.xRot = -groom * 0.85F;
        this.body.y -= groom * 0.9F;

        // Quick short steps in a trot: each front paw swings with the hind leg across from it
        float phase = limbSwing * 2.6F;
        float step = Mth.cos(phase) * 1.0F * limbSwingAmount;
        this.frontLeft.xRot = step;
        this.frontRight.xRot = -step;
        // the long hind feet swing less, and each leg rises by as much as its swing would dip
        // the foot into the ground, so it steps rather than scrapes
        this.hindLeft.xRot = -step * 0.7F;
        this.hindRight.xRot = step * 0.7F;
        this.hindLeft.y -= footLift(this.hindLeft.xRot);
        this.hindRight.y -= footLift(this.hindRight.xRot);
        // A small bob each step, smoothed out into a level run in the dash
        this.body.y -= Math.abs(Mth.sin(phase)) * 0.45F * move * (1.0F - dash);
        this.body.zRot = Mth.sin(phase) * 0.05F * move * (1.0F - dash);

        // Grooming draws both paws up to the face and rubs them in turn
        float rub = Mth.sin(age * 1.8F) * 0.3F * groom;
        this.frontLeft.xRot = Mth.lerp(groom, this.frontLeft.xRot, -1.25F) + rub;
        this.frontRight.xRot = Mth.lerp(groom, this.frontRight.xRot, -1.25F) - rub;
        this.frontLeft.zRot -= groom * 0.25F;
        this.frontRight.zRot += groom * 0.25F;

        // Head follows the look, with a fast sniff that is strongest at rest
        float sniff = (Mth.sin(age * 2.1F) * 0.04F + Mth.sin(age * 0.45F) * 0.03F) * (0.3F + rest);
        this.head.yRot = netHeadYaw * Mth.DEG_TO_RAD * 0.8F * (1.0F - groom)
                + Mth.sin(age * 0.9F) * 0.18F * groom;
        this.head.xRot = headPitch * Mth.DEG_TO_RAD * 0.6F * (1.0F - groom) + sniff
                + groom * 0.7F - dash * 0.15F;
        // Dashing stretches the head forward and low
        this.head.z -= dash * 0.5F;

        // Whiskers quiver quickly, widest while sniffing at rest
        float quiver = Mth.sin(age * 2.6F) * (0.07F + rest * 0.07F);
        this.whiskerLeft.yRot += quiver;
        this.whiskerRight.yRot -= quiver;

        // Ears swivel on their own slow timers, flick now and then, and fold back in a dash
        this.earLeft.yRot += Mth.sin(age * 0.11F) * 0.15F + earFlick(age) * 0.45F + dash * 0.6F;
        this.earRight.yRot -= Mth.sin(age * 0.11F + 2.0F) * 0.15F + earFlick(age + 53.0F) * 0.45F + dash * 0.6F;

        // The tail sways as a chain, the tip lagging; a dash lifts it straight out behind, and
        // sitting up lays it flat along the ground behind the haunches
        this.tail.yRot = Mth.sin(age * 0.07F) * 0.25F + Mth.sin(phase) * 0.2F * move;
        this.tailTip.yRot = Mth.sin(age * 0.07F - 0.9F) * 0.35F + Mth.sin(phase - 1.0F) * 0.3F * move;
        this.tail.xRot += dash * 0.45F + groom * 1.5F;
        this.tailTip.xRot -= dash * 0.4F + groom * 0.65F;

        if (airborne) {
            // Falling or jumping: legs splayed out front and back
            this.frontLeft.xRot = -0.7F;
            this.frontRight.xRot = -0.7F;
            this.hindLeft.xRot = 0.8F;
            this.hindRight.xRot = 0.8F;
        }
    }

    /**
     * Grooming weight over a 520-tick cycle: eases up over 12 ticks, holds, and eases back
     * down by tick 100, with a smoothstep on both edges.
     */
    private static float groomPulse(float age) {
        float t = age % 520.0F;
        if (t > 100.0F) {
            return 0.0F;
        }
        float raw = t < 12.0F ? t / 12.0F : t > 88.0F ? (100.0F - t) / 12.0F : 1.0F;
        return raw * raw * (3.0F - 2.0F * raw);
    }

    /**
     * How far a hind leg swung by xRot pushes its foot below the ground: the toe (2 down, 2.5
     * forward of the hip) when it swings back, the heel (2 down, 0.5 behind) when it swings
     * forward.
     */
    private static float footLift(float xRot) {
        float sin = Mth.sin(xRot);
        return Math.max(0.0F, 2.0F * Mth.cos(xRot) + Math.max(2.5F * sin, -0.5F * sin) - 2.0F);
    }

    /** Ear flick: a 4-tick half-sine every 90 ticks. */
    private static float earFlick(float age) {
        float t = age % 90.0F;
        return t < 4.0F ? Mth.sin(t / 4.0F * Mth.PI) : 0.0F;
    }
}
