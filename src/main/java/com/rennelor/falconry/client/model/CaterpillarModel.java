package com.rennelor.falconry.client.model;

import com.rennelor.falconry.entity.prey.CaterpillarEntity;

import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.util.Mth;

/**
 * Caterpillar: a chain of 7 {@code segment} parts from the rear forward, each the child of
 * the one behind it and pivoting at its own back end 2 units further forward, ending in a
 * {@code head}. Rotations accumulate along the chain, so the body can hump and curl.
 *
 * <p>Legs ride on the segments' own cube lists: stubby prolegs on the rear segments (the
 * last pair at the very end) and true legs on the three front ones. About 17 pixels long and
 * 4 tall, which at the renderer's 0.22 scale is roughly 0.23 by 0.06 blocks, inside the
 * 0.25 by 0.15 hitbox. Animates a hump that rolls from the tail to the head as it crawls,
 * a slow ripple at rest, rearing up to wave the front about, and curling into a ring while
 * it falls.
 */
public class CaterpillarModel extends HierarchicalModel<CaterpillarEntity> {

    private static final int SEGMENTS = 7;
    /** Length of each segment and of the head, the distance between joints. */
    private static final float LENGTH = 2.0F;
    /** Which segments, counted from the rear, stand on prolegs; the front three have true legs. */
    private static final boolean[] PROLEGS = {true, false, true, true, false, false, false};

    private final ModelPart root;
    private final ModelPart[] segments = new ModelPart[SEGMENTS];
    private final ModelPart head;

    public CaterpillarModel(ModelPart root) {
        this.root = root;
        ModelPart chain = root;
        for (int i = 0; i < SEGMENTS; i++) {
            chain = chain.getChild("segment");
            this.segments[i] = chain;
        }
        this.head = chain.getChild("head");
    }

    /**
     * Texture atlas 32x16. Segments alternate between two bands at 0,0 and 0,5 for a striped
     * body; prolegs at 10,0, true legs at 10,2. Head at 14,0 with the mouth parts at 24,0.
     */
    public static LayerDefinition createLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        // The rear segment's back end sits 8.5 units behind the middle, so the body from tail to
        // mouth is centred on the entity; the segments' middle line is 2.5 above the ground
        PartDefinition chain = root;
        for (int i = 0; i < SEGMENTS; i++) {
            boolean thorax = i >= SEGMENTS - 3;
            CubeListBuilder cubes = CubeListBuilder.create()
                    .texOffs(0, (i % 2) * 5).addBox(-1.5F, -1.5F, -LENGTH, 3.0F, 3.0F, LENGTH, false);
            if (thorax || PROLEGS[i]) {
                // one leg under each flank, reaching from the belly to the ground
                cubes = cubes.texOffs(10, thorax ? 2 : 0).addBox(-1.5F, 1.5F, -1.5F, 1.0F, 1.0F, 1.0F, false)
                        .texOffs(10, thorax ? 2 : 0).mirror().addBox(0.5F, 1.5F, -1.5F, 1.0F, 1.0F, 1.0F);
            }
            chain = chain.addOrReplaceChild("segment", cubes,
                    i == 0 ? PartPose.offset(0.0F, 21.5F, 8.5F) : PartPose.offset(0.0F, 0.0F, -LENGTH));
        }
        chain.addOrReplaceChild("head", CubeListBuilder.create()
                        .texOffs(14, 0).addBox(-1.5F, -1.5F, -LENGTH, 3.0F, 3.0F, LENGTH, false)
                        // mouth parts under the front of the head
                        .texOffs(24, 0).addBox(-1.0F, 0.5F, -3.0F, 2.0F, 1.0F, 1.0F, false),
                PartPose.offset(0.0F, 0.0F, -LENGTH));
        return LayerDefinition.create(mesh, 32, 16);
    }

    @Override
    public ModelPart root() {
        return this.root;
    }

    @Override
    public void setupAnim(CaterpillarEntity entity, float limbSwing, float limbSwingAmount,
                          float ageInTicks, float netHeadYaw, float headPitch) {
        root.getAllParts().forEach(ModelPart::resetPose);
        float time = ageInTicks + entity.getId() * 13.0F;
        float motion = Math.min(limbSwingAmount * 6.0F, 1.0F);
        float rest = 1.0F - motion;
        // Positive while it falls; a drop of 0.03 per tick gives 0 and about 0.11 a full curl
        float drop = (float) (entity.yo - entity.getY());
        float curl = entity.onGround() ? 0.0F : Mth.clamp((drop - 0.03F) * 12.0F, 0.0F, 1.0F);
        float flat = 1.0F - curl;

        // The hump: each joint lifts in turn, the wave rolling forward as the body moves on,
        // with a slow shallow ripple left at rest. Joint j is the back end of piece j; joint 8
        // is the front of the head.
        float wave = limbSwing * 3.0F + time * 0.04F;
        float height = (0.25F + motion * 1.1F) * flat;
        float[] lift = new float[SEGMENTS + 2];
        for (int j = 0; j < lift.length; j++) {
            float s = Math.max(0.0F, Mth.sin(wave - j * 0.9F));
            lift[j] = s * s * height;
        }

        // Rearing up to wave the front about, now and then while it sits still
        float rear = rest * flat * searchPulse(time);

        // Each piece is pitched so that it runs from its own joint's lift to the next one's;
        // a child's rotation is relative, so it takes only the change from the piece behind.
        float before = 0.0F;
        for (int i = 0; i <= SEGMENTS; i++) {
            ModelPart piece = i < SEGMENTS ? segments[i] : head;
            float pitch = -(float) Math.asin(Mth.clamp((lift[i + 1] - lift[i]) / LENGTH, -1.0F, 1.0F));
            float turn = pitch - before;
            before = pitch;
            // the front three segments lift the head clear of the leaf
            if (i == SEGMENTS - 3) turn -= rear * 0.55F;
            if (i == SEGMENTS - 2) turn -= rear * 0.35F;
            if (i == SEGMENTS) turn += rear * 0.5F;
            // falling: every joint bends belly-inward by an eighth of a turn, closing a ring
            piece.xRot = Mth.lerp(curl, turn, i == 0 ? 0.0F : Mth.TWO_PI / (SEGMENTS + 1));
            // a slight sideways sway along the length
            piece.yRot += Mth.sin(time * 0.05F + i * 0.9F) * 0.05F * flat;
        }
        // the ring closes ahead of and below the rear end, so it is moved back onto the middle
        // and up to rest on the ground
        segments[0].y -= lift[0] + curl * 3.9F;
        segments[0].z -= curl * 7.5F;

        // Head follows the look when settled, and swings side to side while rearing
        head.yRot += (netHeadYaw * Mth.DEG_TO_RAD * 0.4F * (1.0F - rear)
                + Mth.sin(time * 0.22F) * 0.6F * rear) * flat;
        head.xRot += headPitch * Mth.DEG_TO_RAD * 0.3F * flat * (1.0F - rear);
    }

    /**
     * Rearing weight over a 300-tick cycle: eases up over 10 ticks, holds, and eases back down
     * by tick 60, with a smoothstep on both edges.
     */
    private static float searchPulse(float time) {
        float t = (time + 120.0F) % 300.0F;
        if (t > 60.0F) {
            return 0.0F;
        }
        float raw = t < 10.0F ? t / 10.0F : t > 50.0F ? (60.0F - t) / 10.0F : 1.0F;
        return raw * raw * (3.0F - 2.0F * raw);
    }
}
