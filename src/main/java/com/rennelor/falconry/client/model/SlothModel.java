/*
 * Builds a sloth mesh and poses it every frame in one of three holds: hanging, climbing or
 * crawling on the ground. setupAnim reads the blend progress, stride phase and moving amount from
 * the entity at the current partial tick, smooths blend and moving, and calls pose, which resets
 * every part and hands off to hang, climb or crawl. While a hold switch is under way, it poses the
 * old hold, snapshots every part, poses the new hold and interpolates each part between the two.
 * The per-limb arrays share the index order of LIMBS with createLayer.
 */
package com.rennelor.falconry.client.model;

import com.rennelor.falconry.entity.prey.SlothEntity;

import java.util.List;

import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.util.Mth;

/**
 * Sloth model: a body with head, tail, two fur flaps and four three-segment limbs ending in claws.
 * Poses for hanging, climbing and crawling on the ground, cross-faded when the entity switches between them.
 */
public class SlothModel extends HierarchicalModel<SlothEntity> {

	/**
	 * Indices 0 and 1 are arms and 2 and 3 are legs, with odd indices on the right; createLayer
	 * and the pose methods rely on this through i < 2 and i % 2 == 1.
	 */
	private static final String[] LIMBS = { "arm_left", "arm_right", "leg_left", "leg_right" };
	/** Per-limb phase offsets of the gait, in the order of {@link #LIMBS}. */
	private static final float[] BEAT = { 0.0F, (float) Math.PI, 3.0F * (float) Math.PI / 2.0F, (float) Math.PI / 2.0F };
	/**
	 * Left arm and right leg share phase 0 while right arm and left leg share pi, so diagonal
	 * pairs reach together; in BEAT each limb instead sits a quarter cycle from another.
	 */
	private static final float[] CLIMB_BEAT = { 0.0F, (float) Math.PI, (float) Math.PI, 0.0F };

	private final ModelPart root;
	private final ModelPart body;
	private final ModelPart head;
	private final ModelPart furLeft;
	private final ModelPart furRight;
	/**
	 * These four arrays are indexed like LIMBS and filled once in the constructor from each limb's
	 * upper, lower, claws and tips chain.
	 */
	private final ModelPart[] upper = new ModelPart[4];
	private final ModelPart[] lower = new ModelPart[4];
	private final ModelPart[] claws = new ModelPart[4];
	private final ModelPart[] tips = new ModelPart[4];
	private final List<ModelPart> parts;

	public SlothModel(ModelPart root) {
		this.root = root;
		this.body = root.getChild("body");
		this.head = body.getChild("head");
		this.furLeft = body.getChild("fur_left");
		this.furRight = body.getChild("fur_right");
		for (int i = 0; i < 4; i++) {
			this.upper[i] = body.getChild(LIMBS[i]);
			this.lower[i] = upper[i].getChild("lower");
			this.claws[i] = lower[i].getChild("claws");
			this.tips[i] = claws[i].getChild("tips");
		}
		// Captured once so the blend in setupAnim can pair each baked pose with the same part by
		// index across its two pose calls.
		this.parts = root.getAllParts().toList();
	}

	/**
	 * Texture atlas 128x64. The head is built from three boxes; each limb is an upper segment, a lower segment,
	 * claws and claw tips, mirrored on the right side.
	 */
	public static LayerDefinition createLayer() {
		final MeshDefinition mesh = new MeshDefinition();
		final PartDefinition parts = mesh.getRoot();

		final PartDefinition body = parts.addOrReplaceChild("body",
				CubeListBuilder.create()
						.texOffs(0, 0).addBox(-7.0F, -6.0F, -8.0F, 14.0F, 12.0F, 16.0F)
						.texOffs(60, 0).addBox(-6.0F, -8.0F, -7.5F, 12.0F, 3.0F, 8.0F),
				PartPose.offset(0.0F, 17.5F, 0.0F));

		final PartDefinition head = body.addOrReplaceChild("head",
				CubeListBuilder.create()
						.texOffs(60, 11).addBox(-5.0F, -5.0F, -7.0F, 10.0F, 9.0F, 8.0F)
						.texOffs(100, 0).addBox(-3.0F, 0.0F, -8.5F, 6.0F, 4.0F, 2.0F)
						.texOffs(96, 14).addBox(-4.0F, -6.0F, -5.5F, 8.0F, 1.0F, 6.0F),
				PartPose.offset(0.0F, -2.0F, -8.0F));

		body.addOrReplaceChild("tail",
				CubeListBuilder.create().texOffs(112, 6).addBox(-2.0F, -1.5F, -1.0F, 4.0F, 3.0F, 4.0F),
				PartPose.offsetAndRotation(0.0F, -3.0F, 8.0F, 0.4F, 0.0F, 0.0F));

		// Flat fur flaps along each flank, UV 0,41
		for (boolean right : new boolean[] { false, true }) {
			final float side = right ? -1.0F : 1.0F;
			body.addOrReplaceChild(right ? "fur_right" : "fur_left",
					CubeListBuilder.create().mirror(right).texOffs(0, 41)
							.addBox(0.0F, -6.0F, -8.0F, 0.0F, 6.0F, 16.0F),
					PartPose.offset(side * 7.3F, -5.5F, 0.0F));
		}

		for (int i = 0; i < 4; i++) {
			final boolean arm = i < 2;
			final boolean right = i % 2 == 1;
			final float side = right ? -1.0F : 1.0F;
			final PartDefinition upper = body.addOrReplaceChild(LIMBS[i],
					CubeListBuilder.create().mirror(right)
							.texOffs(arm ? 0 : 32, 28).addBox(-2.0F, -1.0F, -2.0F, 4.0F, arm ? 9.0F : 7.0F, 4.0F),
					PartPose.offset(side * (arm ? 6.0F : 5.5F), arm ? -1.0F : 1.0F, arm ? -5.5F : 5.5F));
			final PartDefinition lower = upper.addOrReplaceChild("lower",
					CubeListBuilder.create().mirror(right)
							.texOffs(arm ? 16 : 48, 28).addBox(-2.0F, -0.5F, -2.0F, 4.0F, arm ? 9.0F : 6.0F, 4.0F),
					PartPose.offset(0.0F, arm ? 8.0F : 6.0F, 0.0F));
			final PartDefinition claws = lower.addOrReplaceChild("claws",
					CubeListBuilder.create().mirror(right)
							.texOffs(arm ? 64 : 92, 28).addBox(-2.5F, -0.5F, -1.0F, 5.0F, arm ? 6.0F : 5.0F, 2.0F),
					PartPose.offset(0.0F, arm ? 8.5F : 5.5F, 0.0F));
			claws.addOrReplaceChild("tips",
					CubeListBuilder.create().mirror(right)
							.texOffs(arm ? 78 : 106, 28).addBox(-2.5F, -0.5F, -1.0F, 5.0F, arm ? 3.0F : 2.0F, 2.0F),
					PartPose.offset(0.0F, arm ? 5.5F : 4.5F, 0.0F));
		}

		return LayerDefinition.create(mesh, 128, 64);
	}

	@Override
	public ModelPart root() {
		return root;
	}

	@Override
	public void setupAnim(SlothEntity sloth, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
		// This is the fraction of a tick the frame sits past tickCount, passed to the entity so
		// its values interpolate smoothly between ticks.
		final float partialTicks = ageInTicks - sloth.tickCount;
		final float blend = smooth(sloth.blend(partialTicks));
		// The id offset of 53 ticks per entity keeps neighbouring sloths from swaying in step.
		final float age = ageInTicks + sloth.getId() * 53.0F;
		final float stride = sloth.stride(partialTicks);
		final float moving = smooth(sloth.moving(partialTicks));
		final SlothEntity.Hold from = sloth.blendFrom();
		final SlothEntity.Hold to = sloth.blendTo();
		// While switching holds, pose the old hold, store every part's pose, pose the new hold and lerp between the two
		final boolean blending = blend < 1.0F && from != to;
		if (blending) {
			pose(from, sloth, age, stride, moving, netHeadYaw, headPitch);
			final PartPose[] baked = new PartPose[parts.size()];
			// storePose copies each part's offset and rotation before the second pose call
			// overwrites them.
			for (int i = 0; i < baked.length; i++) baked[i] = parts.get(i).storePose();
			pose(to, sloth, age, stride, moving, netHeadYaw, headPitch);
			for (int i = 0; i < baked.length; i++) {
				final ModelPart part = parts.get(i);
				final PartPose a = baked[i];
				// Blend 0 keeps the old hold and 1 gives the new one; with blend 0.25, old xRot 0
				// and new xRot 1, the part ends at 0.25.
				part.x = Mth.lerp(blend, a.x, part.x);
				part.y = Mth.lerp(blend, a.y, part.y);
				part.z = Mth.lerp(blend, a.z, part.z);
				part.xRot = Mth.lerp(blend, a.xRot, part.xRot);
				part.yRot = Mth.lerp(blend, a.yRot, part.yRot);
				part.zRot = Mth.lerp(blend, a.zRot, part.zRot);
			}
		} else {
			pose(to, sloth, age, stride, moving, netHeadYaw, headPitch);
		}
	}

	private void pose(SlothEntity.Hold hold, SlothEntity sloth, float age, float stride, float moving, float netHeadYaw, float headPitch) {
		// Each hold sets only some parts, such as body.z in climb or head.zRot in hang, so
		// resetting first stops one hold's values leaking into the other during a blend.
		this.root.getAllParts().forEach(ModelPart::resetPose);
		switch (hold) {
			case HANGING:
				hang(age, stride, moving);
				break;
			case CLIMBING:
				climb(age, stride, moving);
				break;
			case GROUND:
				crawl(age, stride, moving, netHeadYaw, headPitch);
				break;
			// Any other hold leaves every part in its rest pose.
			default:
				break;
		}
	}

	/** Right-side limbs (limb index % 2 == 1) mirror their sideways tilts. */
	private static float side(int limb) {
		return limb % 2 == 1 ? -1.0F : 1.0F;
	}

	/**
	 * Both zRot values take the side sign, so one set of angles tilts left and right limbs in
	 * mirrored directions.
	 */
	private void limb(int i, float swing, float outward, float reach, float foot, float claw, float knuckle) {
		final float side = side(i);
		this.upper[i].xRot = swing;
		this.upper[i].zRot = -side * outward;
		this.lower[i].xRot = reach;
		this.lower[i].zRot = side * foot;
		this.claws[i].xRot = claw;
		this.tips[i].xRot = knuckle;
	}

	/** Tilts both fur flaps symmetrically. */
	private void hangFur(float leanOut, float both) {
		// The right flap takes the negated angle so the two flaps stay mirror images.
		this.furLeft.zRot = leanOut + both;
		this.furRight.zRot = -leanOut - both;
	}

	/** Crawl on all fours, each limb on its own phase of the stride. */
	private void crawl(float age, float stride, float moving, float netHeadYaw, float headPitch) {
		// This equals the body's rest offset in createLayer.
		this.body.y = 17.5F;
		// The head follows the look direction and wanders slowly while standing still
		this.head.yRot = netHeadYaw * ((float) Math.PI / 180.0F) * 0.5F + Mth.sin(age * 0.01F) * 0.25F * (1.0F - moving);
		this.head.xRot = headPitch * ((float) Math.PI / 180.0F) * 0.4F - 0.15F;
		for (int i = 0; i < 4; i++) {
			// driving sweeps the limb back and forth, while placing keeps only the positive half
			// of cos, so claws spread and curl during half of each limb's cycle; both scale by
			// moving, so at rest every limb holds its base angles.
			final float beat = stride + BEAT[i];
			final float driving = Mth.sin(beat) * moving;
			final float placing = Math.max(0.0F, Mth.cos(beat)) * moving;
			if (i < 2) {
				limb(i, -0.55F - driving * 0.55F, 1.2F + placing * 0.3F, 0.0F, 0.75F + placing * 0.45F, -1.1F + placing * 0.5F, -0.5F);
			} else {
				limb(i, 0.5F - driving * 0.45F, 1.05F + placing * 0.25F, 0.0F, 0.7F + placing * 0.4F, 0.6F - placing * 0.4F, 0.4F);
			}
		}
		// Roll and yaw run a quarter cycle apart, so the body weaves as it walks.
		this.body.zRot = Mth.sin(stride) * 0.05F * moving;
		this.body.yRot = Mth.sin(stride + (float) Math.PI / 2.0F) * 0.05F * moving;

		// Climbing uses the same flap angle.
		hangFur((float) Math.PI - 0.15F, 0.0F);
	}

	/** Hanging upside down: the body sways slowly while the limbs step along on the stride phase. */
	private void hang(float age, float stride, float moving) {
		// The body sits far higher than on the ground (7 against 17.5) and bobs by at most 0.15.
		this.body.y = 7.0F + Mth.sin(age * 0.05F) * 0.15F;
		this.body.zRot = Mth.sin(age * 0.02F) * 0.04F;
		this.body.xRot = Mth.sin(age * 0.013F) * 0.02F + Mth.sin(stride * 2.0F) * 0.03F * moving;
		this.head.zRot = (float) Math.PI;          // head turned upside down
		this.head.yRot = Mth.sin(age * 0.008F) * 0.45F * (1.0F - moving * 0.7F);
		this.head.xRot = 0.15F;
		for (int i = 0; i < 4; i++) {
			final float beat = stride + BEAT[i];
			final float driving = Mth.sin(beat) * moving;
			// releasing is nonzero only on the positive half of the cos wave, so each limb lets go
			// for half its cycle.
			final float releasing = Math.max(0.0F, Mth.cos(beat)) * moving;
			// Claws open as the limb releases its grip
			if (i < 2) {
				// At full release the claw angle reaches 0 and the tip angle shrinks to 30
				// percent, -0.9 becoming -0.27.
				limb(i, -0.3F - driving * 0.35F, 0.18F, -releasing * 0.9F, -0.05F, -0.55F * (1.0F - releasing), -0.9F * (1.0F - releasing * 0.7F));
			} else {
				limb(i, 0.25F - driving * 0.3F, 0.15F, releasing * 0.8F, -0.05F, 0.5F * (1.0F - releasing), 0.8F * (1.0F - releasing * 0.7F));
			}
		}
		// A small shared sway, plus a twice-per-stride flutter while moving, is added to both
		// flaps.
		hangFur(0.05F, Mth.sin(age * 0.03F) * 0.04F + Mth.sin(stride * 2.0F) * 0.05F * moving);
	}

	/** Climbing: head raised, arms reaching up, legs below. */
	private void climb(float age, float stride, float moving) {
		this.body.y = 12.0F;
		this.head.xRot = 0.25F;
		this.head.yRot = Mth.sin(age * 0.01F) * 0.15F;
		for (int i = 0; i < 4; i++) {
			// grasp keeps only the positive half of cos, so grips tighten on half of each limb's
			// cycle, while reach swings across the full cycle.
			final float reach = Mth.sin(stride + CLIMB_BEAT[i]) * moving;
			final float grasp = Math.max(0.0F, Mth.cos(stride + CLIMB_BEAT[i])) * moving;
			if (i < 2) {
				limb(i, -1.0F - reach * 0.3F, 0.55F, 0.0F, 0.55F + grasp * 0.3F, 0.6F * (1.0F - grasp * 0.6F), 0.8F);
			} else {
				limb(i, 0.6F - reach * 0.25F, 0.75F, 0.0F, 0.55F + grasp * 0.3F, -0.4F * (1.0F - grasp * 0.6F), -0.4F);
			}
		}
		// The body shifts forward and back twice per stride, once for each diagonal pair of limbs.
		this.body.z = Mth.sin(stride * 2.0F) * 0.5F * moving;
		this.body.zRot = Mth.sin(stride) * 0.03F * moving;
		hangFur((float) Math.PI - 0.15F, 0.0F);
	}

	/** Smoothstep. */
	private static float smooth(float raw) {
		// Maps 0 to 0 and 1 to 1 with a flat slope at both ends; 0.25 becomes 0.15625 and 0.5
		// stays 0.5.
		return raw * raw * (3.0F - 2.0F * raw);
	}
}
