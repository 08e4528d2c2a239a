/*
 * Builds and animates a small bird model. createLayer defines a body carrying a head, a tail, and
 * two wing pairs, one folded and one spread, plus two legs hung from the root, all on a 64x32
 * texture; the constructor looks those parts up by the same names. Each frame, setupAnim resets
 * every part to its defined pose, then blends a ground pose (hops, pecks, glances, tail and wing
 * flicks) into an airborne pose using the entity's interpolated airborne, flap and flap-speed
 * values. The folded and spread wings are swapped by visibility, never shown together.
 */
package com.rennelor.falconry.client.model;

import com.rennelor.falconry.entity.prey.SparrowEntity;

import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.util.Mth;

public class SparrowModel extends HierarchicalModel<SparrowEntity> {

    private final ModelPart root;
    private final ModelPart body;
    private final ModelPart head;
    private final ModelPart tail;
    private final ModelPart foldLeft;
    private final ModelPart foldRight;
    private final ModelPart wingLeft;
    private final ModelPart wingLeftOuter;
    private final ModelPart wingRight;
    private final ModelPart wingRightOuter;
    private final ModelPart legLeft;
    private final ModelPart legRight;

    /**
     * Every name must match one created in createLayer. The legs are children of the root rather
     * than the body, so body hops and pecks do not carry them.
     */
    public SparrowModel(ModelPart root) {
        this.root = root;
        this.body = root.getChild("body");
        this.head = this.body.getChild("head");
        this.tail = this.body.getChild("tail");
        this.foldLeft = this.body.getChild("fold_left");
        this.foldRight = this.body.getChild("fold_right");
        this.wingLeft = this.body.getChild("wing_left");
        this.wingLeftOuter = this.wingLeft.getChild("outer");
        this.wingRight = this.body.getChild("wing_right");
        this.wingRightOuter = this.wingRight.getChild("outer");
        this.legLeft = root.getChild("leg_left");
        this.legRight = root.getChild("leg_right");
    }

    public static LayerDefinition createLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        PartDefinition body = root.addOrReplaceChild("body", CubeListBuilder.create()
                .texOffs(0, 0).addBox(-2.0F, -2.0F, -3.0F, 4.0F, 4.0F, 6.0F)
                .texOffs(20, 0).addBox(-1.5F, -1.5F, -4.0F, 3.0F, 3.0F, 1.0F),
                PartPose.offsetAndRotation(0.0F, 19.8F, 0.0F, -0.3F, 0.0F, 0.0F));

        body.addOrReplaceChild("head", CubeListBuilder.create()
                .texOffs(28, 0).addBox(-1.5F, -3.0F, -2.0F, 3.0F, 3.0F, 3.0F)
                .texOffs(40, 0).addBox(-1.0F, 0.0F, -1.5F, 2.0F, 1.0F, 2.0F)
                .texOffs(48, 0).addBox(-0.5F, -1.6F, -3.0F, 1.0F, 1.0F, 1.0F),
                PartPose.offset(0.0F, -1.5F, -3.5F));

        body.addOrReplaceChild("tail", CubeListBuilder.create()
                .texOffs(0, 10).addBox(-1.0F, -0.5F, 0.0F, 2.0F, 1.0F, 4.0F),
                PartPose.offsetAndRotation(0.0F, -1.0F, 3.0F, -0.1F, 0.0F, 0.0F));

        // Builds mirrored left and right parts. side flips x offsets; inner shifts the one-wide
        // fold box outward, so the left box spans x 0..1 and the right -1..0. The spread panels
        // likewise extend away from their hinge.
        for (boolean right : new boolean[]{false, true}) {
            float side = right ? -1.0F : 1.0F;
            float inner = right ? -1.0F : 0.0F;

            PartDefinition fold = body.addOrReplaceChild(right ? "fold_right" : "fold_left", CubeListBuilder.create()
                    .texOffs(12, 10).mirror(right).addBox(inner, 0.0F, 0.0F, 1.0F, 3.0F, 5.0F),
                    PartPose.offset(2.0F * side, -1.8F, -2.5F));
            fold.addOrReplaceChild("tip", CubeListBuilder.create()
                    .texOffs(24, 10).mirror(right).addBox(inner, 0.0F, 0.0F, 1.0F, 2.0F, 3.0F),
                    PartPose.offsetAndRotation(-0.4F * side, 0.4F, 5.0F, 0.0F, -0.15F * side, 0.0F));

            PartDefinition wing = body.addOrReplaceChild(right ? "wing_right" : "wing_left", CubeListBuilder.create()
                    .texOffs(32, 10).mirror(right).addBox(right ? -4.0F : 0.0F, -0.5F, 0.0F, 4.0F, 1.0F, 4.0F),
                    PartPose.offset(2.0F * side, -1.5F, -2.5F));
            // The outer panel is offset 4 pixels along the side, the inner panel's width, so it
            // hinges at that panel's tip and its zRot adds to the inner one.
            wing.addOrReplaceChild("outer", CubeListBuilder.create()
                            .texOffs(48, 10).mirror(right).addBox(right ? -4.0F : 0.0F, -0.5F, 0.0F, 4.0F, 1.0F, 3.0F),
                    PartPose.offset(4.0F * side, 0.0F, 0.5F));
        }

        for (boolean right : new boolean[]{false, true}) {
            root.addOrReplaceChild(right ? "leg_right" : "leg_left", CubeListBuilder.create()
                            .texOffs(0, 18).mirror(right).addBox(-0.5F, 0.0F, -0.5F, 1.0F, 1.2F, 1.0F)
                            .texOffs(4, 18).addBox(-1.0F, 1.2F, -1.5F, 2.0F, 1.0F, 2.0F),
                    PartPose.offset(right ? -1.0F : 1.0F, 21.8F, 0.5F));
        }

        return LayerDefinition.create(mesh, 64, 32);
    }

    @Override
    public ModelPart root() {
        return this.root;
    }

    @Override
    public void setupAnim(SparrowEntity sparrow, float limbSwing, float limbSwingAmount, float ageInTicks,
                          float netHeadYaw, float headPitch) {
        // Several values below are adjusted with += and -=, so without this reset they would
        // accumulate frame after frame.
        this.root.getAllParts().forEach(ModelPart::resetPose);

        // partial is the fraction of the current tick, used to interpolate the previous-tick
        // fields. Offsetting age by id times 17 keeps idle cycles of different sparrows out of
        // step.
        float partial = ageInTicks - sparrow.tickCount;
        float age = ageInTicks + sparrow.getId() * 17.0F;
        float air = smooth(Mth.lerp(partial, sparrow.oAirborne, sparrow.airborne));
        float ground = 1.0F - air;
        float flap = Mth.lerp(partial, sparrow.oFlap, sparrow.flap);
        float wingAmount = Mth.lerp(partial, sparrow.oFlapSpeed, sparrow.flapSpeed);
        // Walking saturates at limbSwingAmount 0.25 and is zero in the air. The hop uses an
        // absolute sine, so it only ever lifts.
        float walking = Math.min(limbSwingAmount * 4.0F, 1.0F) * ground;
        float hop = Math.abs(Mth.sin(limbSwing * 1.6F)) * walking;
        float peck = sparrow.peck(age) * ground * (1.0F - walking);

        // Model y grows downward: a full hop raises the body 2.4 pixels, while a peck lowers it
        // 0.6 and tips it forward.
        this.body.y -= hop * 2.4F;
        this.body.xRot = Mth.lerp(air, -0.3F + Mth.sin(age * 0.09F) * 0.015F, -0.05F) + peck * 0.7F + hop * 0.1F;
        this.body.y += peck * 0.6F;

        // The flooring holds each glance for an 18-tick block, so the head snaps to a new angle
        // per block rather than sweeping.
        float glance = Mth.sin(Mth.floor(age / 18.0F) * 2.3F) * 0.6F;
        this.head.yRot = (netHeadYaw * Mth.DEG_TO_RAD * 0.7F + glance * (1.0F - walking)) * ground;
        this.head.xRot = headPitch * Mth.DEG_TO_RAD * 0.5F * ground + 0.3F * ground + peck * 1.0F - air * 0.05F;
        this.head.y += peck * 1.0F;

        float hopTail = Mth.cos(limbSwing * 1.6F) * 0.3F * walking;
        this.tail.xRot = Mth.lerp(air, 0.25F + hopTail + tailFlick(age), 0.05F);

        float flyAmount = air * Mth.clamp(wingAmount - 0.4F, 0.0F, 1.0F);
        // For example, air 1 with wingAmount 0.8 gives flyAmount 0.4, which counts as flying. The
        // second test also catches half-blended takeoffs with strong flapping.
        boolean flying = flyAmount > 0.35F || (air > 0.5F && wingAmount > 0.6F);

        this.foldLeft.visible = !flying;
        this.foldRight.visible = !flying;
        this.wingLeft.visible = flying;
        this.wingRight.visible = flying;

        if (flying) {
            // The outer panels bend half as far as the inner ones. The sweep is nonzero only on
            // the half of the cycle where cos(flap) is negative.
            float beat = Mth.sin(flap) * 1.1F;
            this.wingLeft.zRot = beat;
            this.wingRight.zRot = -beat;
            this.wingLeftOuter.zRot = beat * 0.5F;
            this.wingRightOuter.zRot = -beat * 0.5F;
            float sweep = Math.max(0.0F, -Mth.cos(flap)) * 0.35F;
            this.wingLeft.yRot = sweep;
            this.wingRight.yRot = -sweep;
        } else {
            float fold = ground * wingFlick(age) * 0.35F;
            this.foldLeft.zRot = -fold;
            this.foldRight.zRot = fold;
        }

        // Both legs share one angle, so they hop together. In the air they tuck by 1.3 radians and
        // rise one pixel.
        float legKick = Mth.sin(limbSwing * 1.6F) * 0.35F * walking + air * 1.3F;
        this.legLeft.xRot = legKick;
        this.legRight.xRot = legKick;
        this.legLeft.y -= hop * 2.0F + air * 1.0F;
        this.legRight.y -= hop * 2.0F + air * 1.0F;
    }

    /**
     * Smoothstep: 0 stays 0, 1 stays 1, and 0.25 becomes 0.15625, with zero slope at both ends.
     */
    private static float smooth(float t) {
        return t * t * (3.0F - 2.0F * t);
    }

    /**
     * Flicks during the first 4 ticks of every 45, a half sine peaking at 0.35 radians at t = 2.
     */
    private static float tailFlick(float age) {
        float t = age % 45.0F;
        return t < 4.0F ? Mth.sin(t / 4.0F * Mth.PI) * 0.35F : 0.0F;
    }

    /**
     * Flicks for 5 ticks of every 150, peaking at 1 at t = 2.5; the caller scales it by 0.35. The
     * 20-tick shift moves this window within the cycle.
     */
    private static float wingFlick(float age) {
        float t = (age + 20.0F) % 150.0F;
        return t < 5.0F ? Mth.sin(t / 5.0F * Mth.PI) : 0.0F;
    }
}
