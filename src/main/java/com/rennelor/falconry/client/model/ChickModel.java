/*
 * Builds the shared chick mesh and poses it each frame from the raptor's interpolated begging and
 * sleep amounts, its chick stage and the look angles. The family passed to the constructor is
 * turned once into fixed head, bill and leg proportions, which setupAnim applies on every call.
 * setupAnim first resets every part to its layer pose, then adds breathing, sway, nods, bill
 * gaping, wing motion and leg-length offsets on top, so nothing carries over from the previous
 * frame.
 */
package com.rennelor.falconry.client.model;

import com.rennelor.falconry.breeding.ChickStage;
import com.rennelor.falconry.entity.RaptorEntity;
import com.rennelor.falconry.species.Family;

import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.util.Mth;

/**
 * Procedural chick model shared by all raptor families. Hierarchy is {@code root/{body,
 * head, leg_left, leg_right}} (built in {@link #createLayer}); per-family proportions and
 * all per-state motion are applied at runtime in {@link #setupAnim}.
 */
public class ChickModel extends HierarchicalModel<RaptorEntity> {

    private final ModelPart root;
    private final ModelPart body;
    private final ModelPart head;
    private final ModelPart billUpper;
    private final ModelPart billLower;
    private final ModelPart wingLeft;
    private final ModelPart wingRight;
    private final ModelPart tail;
    private final ModelPart legLeft;
    private final ModelPart legRight;
    /**
     * Fixed at construction, so each model instance draws one family's proportions.
     */
    private final Build build;

    /**
     * Per-family proportions: {@code bill} scales the beak, {@code head} the head and
     * {@code legs} the leg length.
     */
    private record Build(float bill, float head, float legs) {}

    /**
     * The child names looked up here must match those created in createLayer. Wings and tail hang
     * under body and the bill halves under head, so they inherit those parts' motion and scale.
     */
    public ChickModel(ModelPart root, Family family) {
        this.root = root;
        this.body = root.getChild("body");
        this.head = root.getChild("head");
        this.billUpper = head.getChild("bill_upper");
        this.billLower = head.getChild("bill_lower");
        this.wingLeft = body.getChild("wing_left");
        this.wingRight = body.getChild("wing_right");
        this.tail = body.getChild("tail");
        this.legLeft = root.getChild("leg_left");
        this.legRight = root.getChild("leg_right");
        this.build = build(family);
    }

    private static Build build(Family family) {
        return switch (family) {
            case EAGLE -> new Build(1.2F, 1.0F, 1.0F);
            case OWL -> new Build(0.75F, 1.12F, 0.9F);
            case FALCON -> new Build(0.9F, 1.05F, 1.0F);
            case VULTURE -> new Build(1.1F, 0.92F, 1.3F);
            case BEARDED_VULTURE -> new Build(1.1F, 0.95F, 1.1F);
            // Any family not listed gets neutral proportions of 1, leaving the layer geometry
            // unchanged.
            default -> new Build(1.0F, 1.0F, 1.0F);
        };
    }

    public static LayerDefinition createLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        PartDefinition body = root.addOrReplaceChild("body", CubeListBuilder.create()
                        // torso
                        .texOffs(0, 0).addBox(-4.5F, -3.5F, -4.0F, 9.0F, 7.0F, 8.0F, false)
                        // top rounding
                        .texOffs(0, 15).addBox(-3.5F, -4.5F, -3.0F, 7.0F, 1.0F, 6.0F, false)
                        // underside rounding
                        .texOffs(26, 15).addBox(-3.5F, 3.5F, -3.0F, 7.0F, 1.0F, 6.0F, false),
                PartPose.offset(0.0F, 17.5F, 0.5F));
        body.addOrReplaceChild("wing_left", CubeListBuilder.create().texOffs(0, 26)
                        .addBox(0.0F, 0.0F, -1.0F, 1.0F, 4.0F, 4.5F, false),
                PartPose.offset(4.5F, -2.5F, -1.5F));
        body.addOrReplaceChild("wing_right", CubeListBuilder.create().mirror().texOffs(0, 26)
                        .addBox(-1.0F, 0.0F, -1.0F, 1.0F, 4.0F, 4.5F),
                PartPose.offset(-4.5F, -2.5F, -1.5F));
        body.addOrReplaceChild("tail", CubeListBuilder.create().texOffs(12, 26)
                        .addBox(-1.5F, -0.5F, 0.0F, 3.0F, 1.0F, 2.5F, false),
                PartPose.offsetAndRotation(0.0F, 1.5F, 4.0F, -0.5F, 0.0F, 0.0F));

        PartDefinition head = root.addOrReplaceChild("head", CubeListBuilder.create()
                        .texOffs(34, 0).addBox(-3.5F, -6.0F, -3.5F, 7.0F, 6.0F, 7.0F, false),
                PartPose.offset(0.0F, 15.0F, -1.8F));
        // upper bill block with the hooked tip below it, lower mandible underneath
        head.addOrReplaceChild("bill_upper", CubeListBuilder.create()
                        .texOffs(0, 22).addBox(-0.8F, -0.6F, -1.6F, 1.6F, 1.2F, 1.6F, false)
                        .texOffs(8, 22).addBox(-0.4F, 0.3F, -2.0F, 0.8F, 0.8F, 0.8F, false),
                PartPose.offset(0.0F, -2.6F, -3.4F));
        head.addOrReplaceChild("bill_lower", CubeListBuilder.create()
                        .texOffs(12, 22).addBox(-0.7F, 0.0F, -1.4F, 1.4F, 0.5F, 1.4F, false),
                PartPose.offset(0.0F, -1.8F, -3.4F));

        // The sign puts the left leg at x +2.2 and the right at -2.2, and mirror flips the right
        // leg's texture.
        for (boolean mirror : new boolean[]{false, true}) {
            float sign = mirror ? -1.0F : 1.0F;
            // leg stub with a flat foot
            root.addOrReplaceChild(mirror ? "leg_right" : "leg_left", CubeListBuilder.create()
                            .mirror(mirror)
                            .texOffs(24, 26).addBox(-1.0F, 0.0F, -1.0F, 2.0F, 2.0F, 2.0F)
                            .texOffs(32, 26).addBox(-1.5F, 2.0F, -2.6F, 3.0F, 1.0F, 3.0F),
                    PartPose.offset(sign * 2.2F, 21.0F, 0.5F));
        }
        return LayerDefinition.create(mesh, 64, 64);
    }

    @Override
    public ModelPart root() {
        return this.root;
    }

    @Override
    public void setupAnim(RaptorEntity bird, float limbSwing, float limbSwingAmount,
                          float ageInTicks, float netHeadYaw, float headPitch) {
        // Restores the createLayer pose, so the += and -= offsets below start from the default
        // every frame instead of accumulating.
        root().getAllParts().forEach(ModelPart::resetPose);

        // The fraction of a tick elapsed, used to lerp each o-field toward its current value for
        // smooth motion between ticks.
        float partial = ageInTicks - bird.tickCount;
        // The id offset dephases chicks, e.g. id 2 runs 74 ticks ahead of id 0.
        float time = ageInTicks + bird.getId() * 37.0F;

        // State amounts shape individual behaviors; idle motion rides on their complement.
        float beg = smooth(Mth.lerp(partial, bird.oBegAmount, bird.begAmount));
        // Multiplying by (1 - beg) lets begging override sleep; with smoothed sleep 1 and beg 0.5,
        // rest is 0.5 and active is 0.5.
        float rest = smooth(Mth.lerp(partial, bird.oSleepAmount, bird.sleepAmount)) * (1.0F - beg);
        float active = 1.0F - rest;

        // Feathering chicks exercise their wings in short bursts on a 420-tick cycle.
        float feather = 0.0F;
        if (bird.chickStage() == ChickStage.FEATHERING) {
            // positiveModulo keeps cycleTime in [0, 420). For the first 70 ticks feather traces a
            // sine hump peaking at 1 at tick 35, and it stays 0 for the other 350 ticks.
            float cycleTime = Mth.positiveModulo(time + bird.getId() * 97.0F, 420.0F);
            feather = cycleTime < 70.0F ? Mth.sin((cycleTime / 70.0F) * Mth.PI) : 0.0F;
            feather *= active * (1.0F - beg);
        }

        float breathe = Mth.sin(time * 0.1F) * 0.15F;
        float sway = Mth.sin(time * 0.13F) * 0.07F * active;
        // abs keeps bob non-negative, and model y grows downward, so subtracting it only ever
        // lifts the body.
        float bob = beg * Mth.abs(Mth.sin(time * 0.9F)) * 0.6F;

        // Body: breathing, roll wobble, begging bob.
        body.y += breathe - bob + rest * 0.6F - feather * 0.5F;
        // Roll adds the idle sway to a small begging wobble.
        body.zRot = sway + beg * Mth.sin(time * 0.6F) * 0.05F;
        body.xRot = -beg * 0.15F + rest * 0.10F;

        // Head: sways with the body, nods, turns toward the look target, drops when asleep.
        float headScale = build.head();
        head.xScale = headScale;
        head.yScale = headScale;
        head.zScale = headScale;
        head.y += breathe - bob * 1.3F + rest * 1.6F - beg * 1.0F;
        head.z += rest * -0.6F;
        // Degrees become radians and are damped to 60 %, fading out with sleep or begging; a 30
        // degree look with active 1 and beg 0 gives about 0.31 rad.
        head.yRot = netHeadYaw * (Mth.PI / 180.0F) * 0.6F * active * (1.0F - beg);
        float nod = Mth.sin(time * 0.07F) * 0.08F * active;
        // Full begging tips the head back by 0.63 to 0.87 rad, while rest drops it forward by
        // 0.55.
        head.xRot = headPitch * (Mth.PI / 180.0F) * 0.4F * active + nod
                - beg * (0.75F + Mth.sin(time * 1.3F) * 0.12F) + rest * 0.55F;
        head.zRot = sway * 1.4F + beg * Mth.sin(time * 0.45F) * 0.1F;

        // Bill: per-family scale, gaping while begging.
        float bill = build.bill();
        // Both bill halves get the same uniform scale so they stay aligned.
        for (ModelPart part : new ModelPart[]{billUpper, billLower}) {
            part.xScale = bill;
            part.yScale = bill;
            part.zScale = bill;
        }
        // At full begging the gape swings between 0.45 and 0.95. The upper bill rotates up and the
        // lower down, opening the beak.
        float gape = beg * (0.7F + Mth.sin(time * 1.8F) * 0.25F);
        billUpper.xRot = -gape * 0.45F;
        billLower.xRot = gape * 0.55F;

        // Wings: tucked resting, quivering while begging, flapping during wing exercise.
        float wingRest = beg * (0.22F + Mth.sin(time * 2.4F) * 0.1F);
        float wingFlap = feather * (0.9F + Mth.sin(time * 1.7F) * 0.6F);
        float wingAngle = wingRest + wingFlap - rest * 0.05F;
        // Opposite zRot signs open the two wings symmetrically outward.
        wingLeft.zRot = -wingAngle;
        wingRight.zRot = wingAngle;
        wingLeft.xRot = -wingFlap * 0.3F;
        wingRight.xRot = -wingFlap * 0.3F;

        // Adds to the tail's -0.5 layer tilt rather than replacing it.
        tail.xRot = tail.xRot + beg * 0.2F + Mth.sin(time * 0.2F) * 0.05F * active;

        // Legs: per-family length; body and head shift so the feet stay on the ground.
        float legs = build.legs();
        legLeft.yScale = legs;
        legRight.yScale = legs;
        // The leg cubes span 3 units in height, so scaling y by legs adds (legs - 1) * 3 units. A
        // vulture at 1.3 lifts body, head and legs by 0.9 so the feet keep their ground level, and
        // an owl at 0.9 lowers them by 0.3.
        float legGrow = (legs - 1.0F) * 3.0F;
        body.y -= legGrow;
        head.y -= legGrow;
        legLeft.y -= legGrow;
        legRight.y -= legGrow;
        // The legs lean against the body sway at half its amount.
        legLeft.zRot = -sway * 0.5F;
        legRight.zRot = -sway * 0.5F;
    }

    /**
     * Smoothstep on [0, 1]: it keeps 0, 0.5 and 1 fixed and eases the ends, so 0.25 becomes
     * 0.15625.
     */
    private static float smooth(float t) {
        return t * t * (3.0F - 2.0F * t);
    }
}
