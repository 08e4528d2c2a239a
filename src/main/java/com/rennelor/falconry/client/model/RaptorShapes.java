/*
 * Builds the model geometry for each raptor family and keeps a table of per-family pose numbers.
 * create() and plan() switch on the same Family cases, picking one private builder and one Plan
 * constant. Any other constant falls through to the hawk geometry and the HAWK numbers. Each
 * builder assembles a MeshDefinition tree, partly by hand and partly through shared helpers for
 * head, neck, hood, wings, toes and jesses, then wraps it as a LayerDefinition with a 64x64
 * texture. All families share a core of named parts (body, head, brow, hood, neck, tail, folds,
 * wings with outer, legs with toes, jess and bone), using empty cube lists where a family has
 * nothing to draw.
 */
package com.rennelor.falconry.client.model;

import com.rennelor.falconry.species.Family;

import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/**
 * Model geometry and perched/flight pose values for each raptor family.
 * All values are in entity-model units.
 */
public final class RaptorShapes {

    /**
     * Holds only static members and is never instantiated.
     */
    private RaptorShapes() {
    }

    /**
     * Per-family pose numbers for the body, neck, tail and legs, with perched and flight variants
     * where both are listed. The builders here read only perchPitch, perchBodyY, perchTail and the
     * three perchLeg fields. perchPitch and perchTail go into rotation slots of PartPose, so they
     * are radians. The other fields reach callers only through plan().
     */
    public record Plan(float perchPitch, float perchBodyY, float flightBodyY, float perchNeckY, float perchNeckZ,
                       float flightNeckY, float flightNeckZ, float neckBaseY, float neckBaseZ, float perchTail,
                       float flightTail, float tailSpread, float perchLegX, float perchLegY, float perchLegZ,
                       float flightLegX, float flightLegY, float flightLegZ) {
    }

    /**
     * Also the fallback plan for any family without its own case. Worked case: the body sits at y
     * 17.3, pitched -1.2 rad, and the legs sit at x ±1.2, y 20, z -1.
     */
    private static final Plan HAWK = new Plan(-1.2f, 17.3f, 17f, -1.6f, -4.6f, 0.8f, -3.6f, -0.8f, -3.2f, -0.35f,
            -0.05f, 1.3f, 1.2f, 20f, -1f, 1f, 17.5f, 2.5f);
    private static final Plan VULTURE = new Plan(-0.85f, 17.2f, 16.5f, -1.5f, -6.5f, 0.6f, -8f, -1.6f, -5f, -0.3f,
            -0.05f, 1.15f, 1.4f, 18f, -0.5f, 1.2f, 17f, 3f);

    /**
     * The perched tail angle of 0.75 rad is the largest in the table and has the opposite sign
     * from HAWK's -0.35.
     */
    private static final Plan BEARDED_VULTURE = new Plan(-0.95f, 17.8f, 16.8f, -1.8f, -5.8f, 0.4f, -7f, -1.2f, -4.8f,
            0.75f, 0f, 1.35f, 1.2f, 19f, -0.5f, 1.0f, 17.3f, 3.0f);
    private static final Plan OWL = new Plan(-1.5f, 17f, 17f, -0.5f, -3.5f, -1f, -4.5f, -0.5f, -3.5f, 0.25f, -0.02f, 1.15f, 1.9f, 21f, -0.3f, 1.5f, 18f, 2.5f);
    /**
     * Has the smallest perchBodyY (15.2). Model y grows downward, so the eagle's body is placed
     * highest of the families.
     */
    private static final Plan EAGLE = new Plan(-1.15f, 15.2f, 17f, -1.7f, -4.7f, 0.8f, -3.8f, -0.8f, -3.2f, -0.02f, -0.05f, 1.35f, 1.5f, 18f, -1f, 1.1f, 17.5f, 2.5f);
    private static final Plan FALCON = new Plan(-1.12f, 17.5f, 17f, -1.9f, -4.5f, 0.7f, -3.4f, -1.0f, -3.0f, 0.12f, -0.04f, 1.25f, 1.2f, 20f, -0.8f, 1.0f, 17.5f, 2.0f);

    /**
     * Returns a shared constant, not a copy. Families with no case here get HAWK.
     */
    public static Plan plan(Family family) {
        return switch (family) {
            case VULTURE -> VULTURE;
            case BEARDED_VULTURE -> BEARDED_VULTURE;
            case FALCON -> FALCON;
            case OWL -> OWL;
            case EAGLE -> EAGLE;
            default -> HAWK;
        };
    }

    /**
     * Builds a new mesh on each call. Its cases match plan(), so a family's geometry and pose
     * numbers come from the same species, with the same hawk fallback.
     */
    public static LayerDefinition create(Family family) {
        return switch (family) {
            case VULTURE -> blackVulture();
            case BEARDED_VULTURE -> beardedVulture();
            case FALCON -> falcon();
            case OWL -> owl();
            case EAGLE -> eagle();
            default -> hawk();
        };
    }

    /**
     * Hawk geometry. It is also the fallback for unlisted families, so changes here reach those
     * too.
     */
    private static LayerDefinition hawk() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        // The front torso box spans z -4 to 0 and the rear box spans 0 to 4. The tail below
        // attaches at z 4, the rear box's back face.
        PartDefinition body = root.addOrReplaceChild("body", CubeListBuilder.create()
                .texOffs(0, 0).addBox(-2.5f, -2.5f, -4f, 5f, 5f, 4f)
                .texOffs(18, 0).addBox(-2f, -2f, 0f, 4f, 4f, 4f), PartPose.offsetAndRotation(0f, HAWK.perchBodyY(),
                0f, HAWK.perchPitch(), 0f, 0f));

        // addHead supplies the skull, lore and forehead. This call adds only the two bill cubes
        // and texture coordinates. A forehead depth of 2 places that box from z -7.5 to -5.5,
        // grown by 0.1.
        addHead(root, 0, 40, CubeListBuilder.create()
                        .texOffs(30, 40).addBox(-2f, -1f, -3f, 4f, 2f, 3f, new CubeDeformation(0.05f))
                        .texOffs(30, 45).addBox(-1f, 0.4f, -4.2f, 2f, 2f, 2f),
                48, 40, 0, 53, 2, 0.1f);
        // The return value of addHead is not kept, so the head is looked up by name. This works
        // only because addHead has just created the child called head.
        addHood(root.getChild("head"), 34, 12, -2f, -3f, -3.5f, 4f, 3f, 4f, 50, 12, -1.8f);
        addNeck(root, 54, 4, 3f);

        body.addOrReplaceChild("tail", CubeListBuilder.create()
                .texOffs(0, 9).addBox(-1.5f, -0.5f, 0f, 3f, 1f, 2f)
                .texOffs(10, 9).addBox(-2.5f, -0.5f, 2f, 5f, 1f, 4f), PartPose.offsetAndRotation(0f, -1.5f, 4f,
                HAWK.perchTail(), 0f, 0f));

        // A shoulder height of 4 needs no centring shift, so only the 0.5 lift moves the fold, to
        // y -2.5. The tip is yawed -0.12 rad on the left and +0.12 on the right.
        addFoldedWing(body, "fold_left", 2.5f, false, 0, 14, 4f, 5f, 12, 14, 3f, 6f, -3.5f, 4.5f,
                0.12f, 0.5f);
        addFoldedWing(body, "fold_right", -2.5f, true, 0, 14, 4f, 5f, 12, 14, 3f, 6f, -3.5f, 4.5f,
                0.12f, 0.5f);
        // The inner panel is 5 long, so addSpreadWing starts the outer panel at x ±5, set 0.5
        // back.
        addSpreadWing(body, "wing_left", false, 2.5f, -3f, 0, 24, 5f, 6f, 0, 32, 5f, 5f, 0.5f);
        addSpreadWing(body, "wing_right", true, -2.5f, -3f, 0, 24, 5f, 6f, 0, 32, 5f, 5f, 0.5f);

        // Runs once per side. sx flips the Plan's leg x: 1.2 for the left leg and -1.2 for the
        // right.
        for (boolean right : new boolean[]{false, true}) {
            float sx = right ? -1f : 1f;
            // The three leg boxes stack downward over y 0 to 2, 2 to 3 and 3 to 4. mirror(right)
            // flips the texture on the right leg.
            PartDefinition leg = root.addOrReplaceChild(right ? "leg_right" : "leg_left", CubeListBuilder.create()
                    .mirror(right)
                    .texOffs(28, 8).addBox(-1f, 0f, -1f, 2f, 2f, 2f)
                    .texOffs(36, 8).addBox(-0.5f, 2f, -0.5f, 1f, 1f, 1f)
                    .texOffs(48, 8).addBox(-0.5f, 3f, 0.4f, 1f, 1f, 1f),
                    PartPose.offset(sx * HAWK.perchLegX(), HAWK.perchLegY(), HAWK.perchLegZ()));
            // Toes start at y 3, under the second box. A reach of 2 from z -1.6 makes them run to
            // z 0.4. A spread of 2 gives two digits.
            addToes(leg, right, 40, 8, -1f, 3f, -1.6f, 2f, 2f);
            addJess(leg, right, 60, 0, 2.5f);
            // The empty bone keeps the part name present even though nothing is drawn.
            leg.addOrReplaceChild("bone", CubeListBuilder.create(), PartPose.ZERO);
        }
        return LayerDefinition.create(mesh, 64, 64);
    }

    /**
     * Follows the hawk layout but builds the head from three direct boxes. It has no face or bill
     * children, and its brow is empty.
     */
    private static LayerDefinition falcon() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        Plan plan = FALCON;
        // The rear torso box is only 3 deep (z 0 to 3), which is why the tail below attaches at z
        // 3 rather than 4.
        PartDefinition body = root.addOrReplaceChild("body", CubeListBuilder.create()
                        .texOffs(0, 0).addBox(-2.5f, -2.5f, -4f, 5f, 5f, 4f)
                        .texOffs(18, 0).addBox(-2f, -2f, 0f, 4f, 4f, 3f),
                PartPose.offsetAndRotation(0f, plan.perchBodyY(), 0f, plan.perchPitch(), 0f, 0f));
        PartDefinition head = root.addOrReplaceChild("head", CubeListBuilder.create()
                .texOffs(34, 0).addBox(-2f, -3f, -3.5f, 4f, 3f, 4f)
                .texOffs(50, 2).addBox(-1f, -1.9f, -4.5f, 2f, 1f, 1f)
                .texOffs(56, 2).addBox(-0.5f, -1.2f, -5f, 1f, 1f, 1f), PartPose.ZERO);
        // The falcon hood uses the same box and plume coordinates as the hawk's.
        addHood(head, 34, 12, -2f, -3f, -3.5f, 4f, 3f, 4f, 50, 12, -1.8f);
        head.addOrReplaceChild("brow", CubeListBuilder.create(), PartPose.ZERO);
        addNeck(root, 54, 4, 3f);
        body.addOrReplaceChild("tail", CubeListBuilder.create()
                .texOffs(0, 9).addBox(-1.5f, -0.5f, 0f, 3f, 1f, 2f)
                .texOffs(10, 9).addBox(-2f, -0.5f, 2f, 4f, 1f, 4f), PartPose.offsetAndRotation(0f, -1.5f,
                3f, plan.perchTail(), 0f, 0f));
        // Without a lift argument the fold sits at y -2, 0.5 lower than the hawk's. The tip is 8
        // deep instead of 6.
        addFoldedWing(body, "fold_left", 2.5f, false, 0, 14, 4f, 5f, 12, 14, 3f, 8f, -3.5f, 4.5f, 0.14f);
        addFoldedWing(body, "fold_right", -2.5f, true, 0, 14, 4f, 5f, 12, 14, 3f, 8f, -3.5f, 4.5f, 0.14f);
        for (boolean right : new boolean[]{false, true}) {
            float side = right ? -1f : 1f;
            // The inner panel spans x 0 to 5 on the left or -5 to 0 on the right. Negative x on
            // the right side mirrors the geometry as well as the texture.
            PartDefinition wing = body.addOrReplaceChild(right ? "wing_right" : "wing_left", CubeListBuilder.create()
                    .texOffs(0, 26).mirror(right).addBox(right ? -5f : 0f, -0.5f, 0f, 5f, 1f, 5f),
                    PartPose.offset(2.5f * side, -1.5f, -3f));
            // The outer panel is placed at ±5, where the inner panel ends. Its three boxes run
            // outward over 0 to 5, 5 to 7 and 7 to 8.5, mirrored on the right.
            wing.addOrReplaceChild("outer", CubeListBuilder.create().mirror(right)
                    .texOffs(0, 33).addBox(right ? -5f : 0f, -0.5f, 0f, 5f, 1f, 4f)
                    .texOffs(18, 33).addBox(right ? -7f : 5f, -0.5f, 0f, 2f, 1f, 3f)
                    .texOffs(28, 33).addBox(right ? -8.5f : 7f, -0.5f, 0.3f, 1.5f, 1f, 1.7f),
                    PartPose.offset(5f * side, 0f, 0.5f));
        }
        for (boolean right : new boolean[]{false, true}) {
            float sx = right ? -1f : 1f;
            PartDefinition leg = root.addOrReplaceChild(right ? "leg_right" : "leg_left", CubeListBuilder.create()
                    .mirror(right)
                    .texOffs(28, 8).addBox(-1f, 0f, -1f, 2f, 2f, 2f)
                    .texOffs(36, 8).addBox(-0.5f, 2f, -0.5f, 1f, 1f, 1f)
                    .texOffs(48, 8).addBox(-0.5f, 3f, 0.4f, 1f, 1f, 1f),
                    PartPose.offset(sx * plan.perchLegX(), plan.perchLegY(), plan.perchLegZ()));
            addToes(leg, right, 40, 8, -1f, 3f, -1.6f, 2f, 2f);
            addJess(leg, right, 60, 0, 2.5f);
            leg.addOrReplaceChild("bone", CubeListBuilder.create(), PartPose.ZERO);
        }
        return LayerDefinition.create(mesh, 64, 64);
    }

    /**
     * Owl geometry: a wider torso, a large head with a facial disc on the brow, two ear tufts, and
     * folds and wings built inline rather than through the helpers.
     */
    private static LayerDefinition owl() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        Plan plan = OWL;
        // The torso is 7 wide at the front, 8 wide in the middle, and has a thin plate at z 4 to
        // 5. The tail at z 4.5 sits within that plate.
        PartDefinition body = root.addOrReplaceChild("body", CubeListBuilder.create()
                        .texOffs(0, 0).addBox(-3.5f, -3f, -4f, 7f, 6f, 4f)
                        .texOffs(22, 0).addBox(-4f, -3f, 0f, 8f, 6f, 4f)
                        .texOffs(46, 0).addBox(-3f, -2.5f, 4f, 6f, 5f, 1f),
                PartPose.offsetAndRotation(0f, plan.perchBodyY(), 0f, plan.perchPitch(), 0f, 0f));
        PartDefinition head = root.addOrReplaceChild("head", CubeListBuilder.create()
                .texOffs(0, 10).addBox(-4f, -5f, -4f, 8f, 6f, 6f)
                .texOffs(28, 10).addBox(-3f, -6f, -3f, 6f, 1f, 4f), PartPose.ZERO);
        // With the offset (0, -2, -4), the 14x10 disc covers head y -7 to 3 and z -5 to -4, just
        // in front of the head box's front face at z -4.
        head.addOrReplaceChild("brow", CubeListBuilder.create()
                .texOffs(0, 22).addBox(-7f, -5f, -1f, 14f, 10f, 1f)
                .texOffs(28, 16).addBox(-1f, 0f, -2.5f, 2f, 3f, 2f), PartPose.offset(0f, -2f, -4f));
        // The tufts mirror each other: x ±2.8 and roll ±0.38, with the same -0.25 pitch.
        head.addOrReplaceChild("tuft_left", CubeListBuilder.create()
                .texOffs(54, 10).addBox(-0.5f, -3f, -0.5f, 1f, 3f, 1f), PartPose.offsetAndRotation(2.8f, -4.6f,
                -3.2f, -0.25f, 0f, 0.38f));
        head.addOrReplaceChild("tuft_right", CubeListBuilder.create()
                .texOffs(58, 10).addBox(-0.5f, -3f, -0.5f, 1f, 3f, 1f), PartPose.offsetAndRotation(-2.8f, -4.6f,
                -3.2f, -0.25f, 0f, -0.38f));
        // Hood and neck exist only as empty parts. addHood and addNeck are not called, so the owl
        // has no plume.
        head.addOrReplaceChild("hood", CubeListBuilder.create(), PartPose.ZERO);
        root.addOrReplaceChild("neck", CubeListBuilder.create(), PartPose.ZERO);
        body.addOrReplaceChild("tail", CubeListBuilder.create()
                .texOffs(32, 22).addBox(-2.5f, -0.5f, 0f, 5f, 1f, 3f), PartPose.offsetAndRotation(0f, -1.5f,
                4.5f, plan.perchTail(), 0f, 0f));
        // ox puts each fold box on the outer side: x 0 to 1 on the left and -1 to 0 on the right.
        // At x ±3.5 this is flush with the front torso box.
        for (boolean right : new boolean[]{false, true}) {
            float sx = right ? -1f : 1f;
            float ox = right ? -1f : 0f;
            PartDefinition fold = body.addOrReplaceChild(right ? "fold_right" : "fold_left", CubeListBuilder.create()
                    .mirror(right).texOffs(0, 34).addBox(ox, 0f, 0f, 1f, 5f, 7f),
                    PartPose.offset(3.5f * sx, -2.5f, -3.5f));
            // The tip hangs from z 6 of the 7-deep fold and is yawed -0.1 rad on the left and +0.1
            // on the right. Unlike addFoldedWing's tips, it gets no x shift.
            fold.addOrReplaceChild("tip", CubeListBuilder.create()
                            .mirror(right).texOffs(16, 34).addBox(ox, 0f, 0f, 1f, 4f, 3f),
                    PartPose.offsetAndRotation(0, 0.5f, 6.0f, 0f, -0.1f * sx, 0f));
        }

        for (boolean right : new boolean[]{false, true}) {
            float sx = right ? -1f : 1f;
            // The inner panel is 7 long, so the outer panel is placed at x ±7. Its second box
            // extends the span from 5 to 7 within the outer panel.
            PartDefinition wing = body.addOrReplaceChild(right ? "wing_right" : "wing_left", CubeListBuilder.create()
                    .texOffs(24, 34).mirror(right).addBox(right ? -7f : 0f, -0.5f, 0f, 7f, 1f, 7f),
                    PartPose.offset(3.5f * sx, -2f, -3.5f));
            wing.addOrReplaceChild("outer", CubeListBuilder.create().mirror(right)
                    .texOffs(0, 46).addBox(right ? -5f : 0f, -0.5f, 0f, 5f, 1f, 6f)
                    .texOffs(22, 46).addBox(right ? -7f : 5f, -0.5f, 1f, 2f, 1f, 4f),
                    PartPose.offset(7f * sx, 0f, 0.5f));
        }
        for (boolean right : new boolean[]{false, true}) {
            float sx = right ? -1f : 1f;
            PartDefinition leg = root.addOrReplaceChild(right ? "leg_right" : "leg_left", CubeListBuilder.create()
                    .mirror(right)
                    .texOffs(48, 22).addBox(-1.5f, 0f, -1.5f, 3f, 2f, 3f)
                    .texOffs(34, 29).addBox(-1f, 2f, 0.6f, 2f, 1f, 2f),
                    PartPose.offset(sx * plan.perchLegX(), plan.perchLegY(), plan.perchLegZ()));
            // A spread of 3 gives three digits, centred at x -1, 0 and 1.
            addToes(leg, right, 32, 26, -1.5f, 2f, -2.6f, 3f, 2f);
            addJess(leg, right, 62, 0, 1.5f);
            leg.addOrReplaceChild("bone", CubeListBuilder.create(), PartPose.ZERO);
        }
        return LayerDefinition.create(mesh, 64, 64);
    }

    /**
     * Eagle geometry: an addHead skull with a three-box bill, a four-feather crest on the brow,
     * fingered wing tips and a separate shank on each leg.
     */
    private static LayerDefinition eagle() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        Plan plan = EAGLE;
        PartDefinition body = root.addOrReplaceChild("body", CubeListBuilder.create()
                        .texOffs(0, 0).addBox(-2.5f, -2.5f, -4f, 5f, 5f, 4f)
                        .texOffs(18, 0).addBox(-2f, -2f, 0f, 4f, 4f, 4f),
                PartPose.offsetAndRotation(0f, plan.perchBodyY(), 0f, plan.perchPitch(), 0f, 0f));
        PartDefinition head = addHead(root, 0, 42, CubeListBuilder.create().texOffs(30, 42)
                        .addBox(-1.5f, -1.4f, -3f, 3f, 4f, 3f)
                        .texOffs(30, 49).addBox(-1.5f, -1.4f, -5f, 3f, 3f, 2f)
                        .texOffs(42, 42).addBox(-1f, -0.8f, -6f, 2f, 4f, 2f),
                50, 42, 0, 55, 2, 0.15f);
        // Fetches the brow that addHead created, so the crest is added to it rather than replacing
        // it.
        PartDefinition brow = head.getChild("brow");
        // The crest part holds no cubes. Its -2.2 rad pitch and offset (0, -5.6, 0.4) are
        // inherited by each feather added as its child.
        PartDefinition crest = brow.addOrReplaceChild("crest", CubeListBuilder.create(),
                PartPose.offsetAndRotation(0, -5.6f, 0.4f, -2.2f, 0f, 0f));
        // Each feather: x offset, roll, texture u.
        float[][] feathers = {{-3f, -0.55f, 28}, {-1, -0.18f, 36}, {1, 0.18f, 44}, {3, 0.55f, 52}};
        // Feathers sit at x -3, -1, 1 and 3, with symmetric rolls of ±0.55 and ±0.18. The stored
        // texture u is cast back to int.
        for (int i = 0; i < feathers.length; i++) {
            crest.addOrReplaceChild("crest_" + i, CubeListBuilder.create()
                            .texOffs((int) feathers[i][2], 28).addBox(-1, -6, -1, 2, 6, 2),
                    PartPose.offsetAndRotation(feathers[i][0], 0, 0, 0, 0, feathers[i][1]));
        }
        addHood(head, 34, 15, -2f, -3f, -3.5f, 4f, 3f, 4f, 50, 15, -1.8f);
        addNeck(root, 54, 6, 3f);
        body.addOrReplaceChild("tail", CubeListBuilder.create()
                .texOffs(0, 9).addBox(-1.5f, -0.5f, 0f, 3f, 1f, 2f)
                .texOffs(10, 9).addBox(-2.5f, -0.5f, 2f, 5f, 1f, 5f), PartPose.offsetAndRotation(0f, -1.5f,
                4f, plan.perchTail(), 0f, 0f));
        // A lift of 0.5 with a shoulder height of 4 places the fold at y -2.5. The tip is only 5
        // deep.
        addFoldedWing(body, "fold_left", 2.5f, false, 0, 16, 4f, 5f, 12, 16, 3f, 5f, -3.5f, 4.5f, 0.12f, 0.5f);
        addFoldedWing(body, "fold_right", -2.5f, true, 0, 16, 4f, 5f, 12, 16, 3f, 5f, -3.5f, 4.5f, 0.12f, 0.5f);

        for (boolean right : new boolean[]{false, true}) {
            float sx = right ? -1f : 1f;
            PartDefinition wing = body.addOrReplaceChild(right ? "wing_right" : "wing_left", CubeListBuilder.create()
                    .texOffs(0, 26).mirror(right).addBox(right ? -6f : 0f, -0.5f, 0f, 6f, 1f, 7f),
                    PartPose.offset(2.5f * sx, -1.5f, -3.5f));
            // The outer panel starts with a base 4 long and 6 deep. The loop adds finger boxes
            // beyond it.
            CubeListBuilder fingers = CubeListBuilder.create().mirror(right).texOffs(0, 34)
                    .addBox(right ? -4f : 0f, -0.5f, 0f, 4f, 1f, 6f);
            // Finger i sits at z 2i (0, 2 and 4), with texture u 20, 26 and 32. All three span x 4
            // to 6 on the left or -6 to -4 on the right, past the base's end.
            for (int i = 0; i < 3; i++) {
                fingers.texOffs(20 + i * 6, 36).addBox(right ? -6f : 4f, -0.5f, i * 2f, 2f, 1f, 1f);
            }
            // It is placed at ±6, where the 6-long inner panel ends.
            wing.addOrReplaceChild("outer", fingers, PartPose.offset(6f * sx, 0f, 0.5f));
        }

        for (boolean right : new boolean[]{false, true}) {
            float sx = right ? -1f : 1f;
            // The upper leg box covers y -1 to 2. The shank below covers 2 to 5, so the toes and
            // the small box start at y 5.
            PartDefinition leg = root.addOrReplaceChild(right ? "leg_right" : "leg_left", CubeListBuilder.create()
                    .mirror(right)
                    .texOffs(30, 9).addBox(-1f, -1f, -1f, 2f, 3f, 2f)
                    .texOffs(46, 0).addBox(-0.5f, 5f, 0.4f, 1f, 1f, 2f),
                    PartPose.offset(sx * plan.perchLegX(), plan.perchLegY(), plan.perchLegZ()));
            // A reach of 3 from z -2.6 gives toes spanning z -2.6 to 0.4 and three digits.
            addToes(leg, right, 34, 0, -1.5f, 5f, -2.6f, 3f, 3f);
            // The shank shares the leg's pivot (PartPose.ZERO) but is its own part, so it can be
            // posed separately from the leg.
            leg.addOrReplaceChild("shank", CubeListBuilder.create()
                    .mirror(right).texOffs(42, 9).addBox(-1f, 2f, -1f, 2f, 3f, 2f), PartPose.ZERO);
            addJess(leg, right, 62, 0, 4.5f);
            leg.addOrReplaceChild("bone", CubeListBuilder.create(), PartPose.ZERO);
        }
        return LayerDefinition.create(mesh, 64, 64);
    }

    /**
     * Black vulture geometry: a deeper torso with a forward lump, a head with a narrow hood,
     * shoulder cubes on the folds and longer legs.
     */
    private static LayerDefinition blackVulture() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        Plan plan = VULTURE;
        // The front box reaches z -5. The third box sticks out further, to z -5.6, above the
        // front.
        PartDefinition body = root.addOrReplaceChild("body", CubeListBuilder.create()
                        .texOffs(0, 0).addBox(-3f, -2.5f, -5f, 6f, 5f, 5f)
                        .texOffs(22, 0).addBox(-2.5f, -2f, 0f, 5f, 4f, 4f)
                        .texOffs(40, 0).addBox(-2f, -2.8f, -5.6f, 4f, 2f, 2f),
                PartPose.offsetAndRotation(0f, plan.perchBodyY(), 0f, plan.perchPitch(), 0f, 0f));
        PartDefinition head = root.addOrReplaceChild("head", CubeListBuilder.create()
                .texOffs(40, 4).addBox(-1.5f, -3f, -3f, 3f, 3f, 3f)
                .texOffs(52, 0).addBox(-0.5f, -2f, -5f, 1f, 1f, 2f)
                .texOffs(58, 0).addBox(-0.5f, -1.4f, -5.6f, 1f, 1f, 1f, new CubeDeformation(0.05f)), PartPose.ZERO);
        head.addOrReplaceChild("brow", CubeListBuilder.create(), PartPose.ZERO);
        // The hood is 3 wide to match this narrower head. Its plume sits from y -5.3 to -3.3.
        addHood(head, 30, 18, -1.5f, -3f, -3f, 3f, 3f, 3f, 42, 18, -1.8f);
        // A base of 2 gives a neck cross-section from -1 to 1.
        addNeck(root, 52, 4, 2f);
        body.addOrReplaceChild("tail", CubeListBuilder.create()
                .texOffs(0, 10).addBox(-2f, -0.5f, 0f, 4f, 1f, 2f)
                .texOffs(12, 10).addBox(-2.5f, -0.5f, 2f, 5f, 1f, 2f), PartPose.offsetAndRotation(0f, -1.2f,
                4f, plan.perchTail(), 0f, 0f));

        // A shoulder height of 5 lifts the fold by 0.5 to y -2.5. The returned fold part carries
        // the shoulder cube, which uses texture (0, 40) on both sides.
        addShoulder(addFoldedWing(body, "fold_left", 3f, false, 0, 14, 5f, 6f, 14, 14, 3f, 7f, -4.5f,
                5.5f, 0.10f), false, 0, 40);
        addShoulder(addFoldedWing(body, "fold_right", -3f, true, 0, 14, 5f, 6f, 14, 14, 3f, 7f, -4.5f,
                5.5f, 0.10f), true, 0, 40);
        // The inner panel is 5 long, so the 6-long outer panel begins at x ±5.
        addSpreadWing(body, "wing_left", false, 3f, -4.5f, 0, 25, 5f, 7f, 0, 33, 6f, 6f, 0.5f);
        addSpreadWing(body, "wing_right", true, -3f, -4.5f, 0, 25, 5f, 7f, 0, 33, 6f, 6f, 0.5f);
        for (boolean right : new boolean[]{false, true}) {
            float sx = right ? -1f : 1f;
            PartDefinition leg = root.addOrReplaceChild(right ? "leg_right" : "leg_left", CubeListBuilder.create()
                    .mirror(right)
                    .texOffs(30, 14).addBox(-1f, 0f, -1f, 2f, 2f, 2f)
                    .texOffs(38, 14).addBox(-0.5f, 2f, -0.5f, 1f, 3f, 1f)
                    .texOffs(50, 14).addBox(-0.5f, 5f, 0.4f, 1f, 1f, 1f),
                    PartPose.offset(sx * plan.perchLegX(), plan.perchLegY(), plan.perchLegZ()));
            // Toes start at y 5, below the leg boxes covering y 0 to 2 and 2 to 5.
            addToes(leg, right, 42, 14, -1f, 5f, -1.6f, 2f, 2f);
            addJess(leg, right, 62, 0, 4.5f);
            leg.addOrReplaceChild("bone", CubeListBuilder.create(), PartPose.ZERO);
        }
        return LayerDefinition.create(mesh, 64, 64);
    }

    /**
     * Bearded vulture geometry: the longest body and tail, spread wings written out by hand and a
     * bone held in the left foot.
     */
    private static LayerDefinition beardedVulture() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        Plan plan = BEARDED_VULTURE;
        // The rear box spans z 0 to 5, matching the tail's attachment at z 5. The third box hangs
        // under the front at y 2.2 to 3.2.
        PartDefinition body = root.addOrReplaceChild("body", CubeListBuilder.create()
                        .texOffs(0, 0).addBox(-2.5f, -2.5f, -5f, 5f, 5f, 5f)
                        .texOffs(20, 0).addBox(-2f, -2f, 0f, 4f, 4f, 5f)
                        .texOffs(0, 40).addBox(-2f, 2.2f, -4.8f, 4f, 1f, 4f),
                PartPose.offsetAndRotation(0f, plan.perchBodyY(), 0f, plan.perchPitch(), 0f, 0f));
        PartDefinition head = root.addOrReplaceChild("head", CubeListBuilder.create()
                .texOffs(38, 0).addBox(-2f, -3f, -3.5f, 4f, 3f, 4f)
                .texOffs(54, 0).addBox(-1f, -2f, -5.5f, 2f, 1f, 2f)
                .texOffs(54, 3).addBox(-0.5f, -1.3f, -6.1f, 1f, 1f, 1f)
                .texOffs(58, 3).addBox(-0.5f, -1f, -5.2f, 1f, 2f, 1f, new CubeDeformation(0.05f)), PartPose.ZERO);
        head.addOrReplaceChild("brow", CubeListBuilder.create(), PartPose.ZERO);
        addHood(head, 38, 7, -2f, -3f, -3.5f, 4f, 3f, 4f, 54, 7, -1.8f);
        addNeck(root, 54, 10, 3f);
        // The three tail boxes run back in sequence over z 0 to 3, 3 to 7 and 7 to 9.
        body.addOrReplaceChild("tail", CubeListBuilder.create()
                .texOffs(0, 10).addBox(-1.5f, -0.5f, 0f, 3f, 1f, 3f)
                .texOffs(12, 10).addBox(-2.5f, -0.5f, 3f, 5f, 1f, 4f)
                .texOffs(30, 10).addBox(-1.5f, -0.5f, 7f, 3f, 1f, 2f), PartPose.offsetAndRotation(0f, -1.5f,
                5f, plan.perchTail(), 0f, 0f));
        // These shoulder cubes use texture (16, 40) rather than the (0, 40) taken by the body's
        // third box.
        addShoulder(addFoldedWing(body, "fold_left", 2.5f, false, 0, 15, 5f, 7f, 16, 15, 3f, 8f, -4.5f,
                6f, 0.10f), false, 16, 40);
        addShoulder(addFoldedWing(body, "fold_right", -2.5f, true, 0, 15, 5f, 7f, 16, 15, 3f, 8f, -4.5f,
                6f, 0.10f), true, 16, 40);

        // Built by hand because the outer panel has two boxes, which addSpreadWing cannot express.
        // The left panel spans 0 to 6, so the outer panel sits at x 6.
        PartDefinition wingLeft = body.addOrReplaceChild("wing_left", CubeListBuilder.create()
                .texOffs(0, 27).addBox(0f, -0.5f, 0f, 6f, 1f, 6f), PartPose.offset(2.5f, -1.5f, -4f));
        wingLeft.addOrReplaceChild("outer", CubeListBuilder.create()
                .texOffs(0, 34).addBox(0f, -0.5f, 0f, 6f, 1f, 5f)
                .texOffs(24, 27).addBox(6f, -0.5f, 0f, 3f, 1f, 3f), PartPose.offset(6f, 0f, 0.5f));
        // The right side uses mirror() and negative x ranges to mirror the left, with the outer
        // panel at -6 reaching to -9.
        PartDefinition wingRight = body.addOrReplaceChild("wing_right", CubeListBuilder.create()
                .texOffs(0, 27).mirror().addBox(-6f, -0.5f, 0f, 6f, 1f, 6f), PartPose.offset(-2.5f, -1.5f, -4f));
        wingRight.addOrReplaceChild("outer", CubeListBuilder.create()
                .texOffs(0, 34).mirror().addBox(-6f, -0.5f, 0f, 6f, 1f, 5f)
                .texOffs(24, 27).mirror().addBox(-9f, -0.5f, 0f, 3f, 1f, 3f), PartPose.offset(-6f, 0f, 0.5f));
        for (boolean right : new boolean[]{false, true}) {
            float sx = right ? -1f : 1f;
            PartDefinition leg = root.addOrReplaceChild(right ? "leg_right" : "leg_left", CubeListBuilder.create()
                    .mirror(right)
                    .texOffs(34, 15).addBox(-1f, 0f, -1f, 2f, 4f, 2f)
                    .texOffs(50, 15).addBox(-0.5f, 4f, 0.4f, 1f, 1f, 1f), PartPose.offset(sx * plan.perchLegX(),
                    plan.perchLegY(), plan.perchLegZ()));
            addToes(leg, right, 42, 15, -1f, 4f, -1.6f, 2f, 2f);
            // The jess starts at y 3.5, beside the lower end of the 4-tall leg box.
            addJess(leg, right, 62, 0, 3.5f);
            // Only the left foot holds a bone.
            leg.addOrReplaceChild("bone", right ? CubeListBuilder.create()
                            : CubeListBuilder.create().texOffs(40, 21).addBox(-0.5f, -0.5f, -2.5f, 1f, 1f, 5f),
                    PartPose.offset(-1.2f, 5.2f, -0.3f));
        }
        return LayerDefinition.create(mesh, 64, 64);
    }

    /**
     * Builds a head whose root holds no cubes. The skull goes into a face child that carries the
     * bill, and the lore and forehead go into a brow child. Callers can fetch brow to add to it,
     * and the returned head can take a hood.
     */
    private static PartDefinition addHead(PartDefinition root, int skullU, int skullV,
                                          CubeListBuilder bill,
                                          int loreU, int loreV, int foreheadU, int foreheadV,
                                          int foreheadDepth, float foreheadGrow) {
        PartDefinition head = root.addOrReplaceChild("head", CubeListBuilder.create(), PartPose.ZERO);
        PartDefinition face = head.addOrReplaceChild("face", CubeListBuilder.create()
                .texOffs(skullU, skullV).addBox(-4f, -6f, -6f, 8f, 6f, 7f), PartPose.ZERO);
        // The bill is offset to (0, -3, -7), so the caller's bill cubes are written relative to
        // the skull's front face at z -6 plus one more unit.
        face.addOrReplaceChild("bill", bill, PartPose.offset(0, -3, -7));
        // The forehead box ends at z -5.5 and extends forward by foreheadDepth. A depth of 2 spans
        // -7.5 to -5.5. foreheadGrow inflates only that box.
        head.addOrReplaceChild("brow", CubeListBuilder.create()
                .texOffs(loreU, loreV).addBox(-2f, -5f, -8f, 4f, 5f, 2f)
                .texOffs(foreheadU, foreheadV).addBox(-4f, -5f, -5.5f - foreheadDepth, 8f, 1f,
                        foreheadDepth, new CubeDeformation(foreheadGrow)), PartPose.ZERO);
        return head;
    }

    /**
     * Adds a base × base × 1 slab centred on x and y. For example, base 3 spans -1.5 to 1.5.
     */
    private static void addNeck(PartDefinition root, int u, int v, float base) {
        root.addOrReplaceChild("neck", CubeListBuilder.create().texOffs(u, v)
                .addBox(-base * 0.5f, -base * 0.5f, -1f, base, base, 1f), PartPose.ZERO);
    }

    /**
     * The hood box is inflated by 0.3 so it encloses a head box of the same size. The plume is
     * placed from the hood's top y.
     */
    private static void addHood(PartDefinition head, int u, int v, float x, float y, float z,
                                float w, float h, float d, int plumeU, int plumeV, float plumeZ) {
        PartDefinition hood = head.addOrReplaceChild("hood", CubeListBuilder.create()
                .texOffs(u, v).addBox(x, y, z, w, h, d, new CubeDeformation(0.3f)), PartPose.ZERO);
        // The plume spans y - 2.3 to y - 0.3. With y = -3 it ends at -3.3, which is the top of the
        // hood once inflated by 0.3.
        hood.addOrReplaceChild("plume", CubeListBuilder.create()
                .texOffs(plumeU, plumeV).addBox(-0.5f, y - 2.3f, plumeZ, 1f, 2f, 1f), PartPose.ZERO);
    }

    /**
     * Same as the full overload with no lift.
     */
    private static PartDefinition addFoldedWing(PartDefinition body, String name, float x, boolean right,
                                                int u, int v, float shoulderHeight, float shoulderDepth,
                                                int tipU, int tipV, float tipHeight, float tipDepth,
                                                float z, float tipZ, float tipAngle) {
        return addFoldedWing(body, name, x, right, u, v, shoulderHeight, shoulderDepth, tipU, tipV,
                tipHeight, tipDepth, z, tipZ, tipAngle, 0f);
    }

    /**
     * Adds a fold part holding one upright box, with a child tip behind it. It returns the fold
     * part so addShoulder can hang a cube on it.
     */
    private static PartDefinition addFoldedWing(PartDefinition body, String name, float x, boolean right,
                                                int u, int v, float shoulderHeight, float shoulderDepth,
                                                int tipU, int tipV, float tipHeight, float tipDepth,
                                                float z, float tipZ, float tipAngle, float lift) {
        // The vertical offset works out as -2 - (shoulderHeight - 4) / 2 - lift. Height 4 with no
        // lift gives -2. Height 5 gives -2.5. Height 4 with a lift of 0.5 also gives -2.5.
        float side = right ? -1f : 1f;
        // Taller wings are raised so they stay centred on the body.
        PartDefinition shoulder = body.addOrReplaceChild(name, CubeListBuilder.create().mirror(right)
                .texOffs(u, v).addBox(right ? -1f : 0f, 0f, 0f, 1f, shoulderHeight, shoulderDepth),
                PartPose.offset(x, -2f - (shoulderHeight - 4f) * 0.5f - lift, z));
        // The tip is shifted 0.5 inward (x -0.5 on the left, +0.5 on the right) and yawed by
        // -tipAngle on the left and +tipAngle on the right.
        shoulder.addOrReplaceChild("tip", CubeListBuilder.create().mirror(right)
                .texOffs(tipU, tipV).addBox(right ? -1f : 0f, 0f, 0f, 1f, tipHeight, tipDepth),
                PartPose.offsetAndRotation(-0.5f * side, 0.5f, tipZ, 0f, -tipAngle * side, 0f));
        return shoulder;
    }

    /**
     * The 2-unit cube spans x -0.5 to 1.5 on the left or -1.5 to 0.5 on the right. This centres it
     * on the fold box's middle at 0.5 or -0.5.
     */
    private static void addShoulder(PartDefinition wing, boolean right, int u, int v) {
        wing.addOrReplaceChild("shoulder", CubeListBuilder.create()
                .mirror(right).texOffs(u, v).addBox(right ? -1.5f : -0.5f, -0.5f, -0.7f, 2f, 2f, 2f),
                PartPose.ZERO);
    }

    /**
     * The inner panel extends len outward from x, toward -x on the right. The outer panel is
     * placed at side * len, so it begins where the inner one ends, and sweep pushes it back in z.
     */
    private static void addSpreadWing(PartDefinition body, String name, boolean right, float x, float z,
                                      int u, int v, float len, float chord, int outerU, int outerV,
                                      float outerLen, float outerChord, float sweep) {
        float side = right ? -1f : 1f;
        PartDefinition wing = body.addOrReplaceChild(name, CubeListBuilder.create()
                .texOffs(u, v).mirror(right).addBox(right ? -len : 0f, -0.5f, 0f, len, 1f, chord),
                PartPose.offset(x, -1.5f, z));
        wing.addOrReplaceChild("outer", CubeListBuilder.create()
                .texOffs(outerU, outerV).mirror(right).addBox(right ? -outerLen : 0f, -0.5f, 0f,
                        outerLen, 1f, outerChord), PartPose.offset(side * len, 0f, sweep));
    }

    /**
     * The toe block spans z -reach to 0 around a pivot at z + reach, so in leg space it covers z
     * to z + reach and y to y + 1. For example, z -1.6 with reach 2 gives -1.6 to 0.4.
     */
    private static void addToes(PartDefinition leg, boolean right, int u, int v,
                                float x, float y, float z, float spread, float reach) {
        leg.addOrReplaceChild("toes", CubeListBuilder.create()
                .mirror(right).texOffs(u, v).addBox(x, -1f, -reach, spread, 1f, reach),
                PartPose.offset(0f, y + 1f, z + reach));
        // One digit per whole unit of spread: fractional spread is truncated, and a spread below 1
        // adds none. Digit i is centred at x + i + 0.5 and uses texture u + i.
        for (int i = 0; i < (int) spread; i++) {
            leg.addOrReplaceChild("digit_" + i, CubeListBuilder.create()
                            .mirror(right).texOffs(u + i, v).addBox(-0.5f, -1f, -reach, 1f, 1f, reach),
                    PartPose.offset(x + i + 0.5f, y + 1f, z + reach));
        }
    }

    /**
     * A flat 1x3 card of zero depth at z 0.6, hanging down from y.
     */
    private static void addJess(PartDefinition leg, boolean right, int u, int v, float y) {
        leg.addOrReplaceChild("jess", CubeListBuilder.create()
                .mirror(right).texOffs(u, v).addBox(-0.5f, y, 0.6f, 1f, 3f, 0f), PartPose.ZERO);
    }
}
