package com.rennelor.falconry.client.model;

import com.rennelor.falconry.entity.prey.QuailEntity;

import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.util.Mth;

/**
 * A small game bird: round body on thin legs, with a short tail behind.
 *
 * <p>It keeps two sets of wings: folded pads shown while it walks and pecks,
 * and two-segment flight wings shown once it flushes. In the flush the legs
 * tuck up under the body.
 */
public class QuailModel extends HierarchicalModel<QuailEntity> {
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
	 * Child names must match the ones in createLayer, because getChild throws when a name is
	 * missing.
	 */
	public QuailModel(ModelPart root) {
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

		PartDefinition body = root.addOrReplaceChild("body",
				CubeListBuilder.create()
						.texOffs(0, 0).addBox(-2.5F, -3.0F, -4.0F, 5.0F, 6.0F, 8.0F)
						.texOffs(26, 0).addBox(-2.0F, -2.0F, -5.0F, 4.0F, 5.0F, 1.0F)
						.texOffs(36, 0).addBox(-2.0F, -4.0F, -3.0F, 4.0F, 1.0F, 6.0F)
						.texOffs(36, 7).addBox(-2.0F, 3.0F, -3.0F, 4.0F, 1.0F, 6.0F)
						.texOffs(0, 14).addBox(-2.0F, -2.0F, 4.0F, 4.0F, 4.0F, 1.0F),
				PartPose.offset(0.0F, 18.5F, 0.0F));

		body.addOrReplaceChild("head",
				CubeListBuilder.create()
						.texOffs(18, 24).addBox(-1.5F, -3.0F, -2.5F, 3.0F, 3.0F, 3.0F)
						.texOffs(30, 24).addBox(-1.0F, 0.0F, -2.0F, 2.0F, 2.0F, 2.0F)
						.texOffs(38, 24).addBox(-0.5F, -1.5F, -3.5F, 1.0F, 1.0F, 1.0F)
						.texOffs(42, 24).addBox(-0.5F, -3.6F, -1.0F, 1.0F, 1.0F, 2.0F),
				PartPose.offset(0.0F, -2.5F, -4.5F));

		body.addOrReplaceChild("tail",
				CubeListBuilder.create()
						.texOffs(10, 14).addBox(-1.5F, -0.5F, 0.0F, 3.0F, 1.0F, 3.0F),
				PartPose.offsetAndRotation(0.0F, -1.5F, 4.5F, -0.55F, 0.0F, 0.0F));

		// Per side: a folded wing pad with an angled tip, shown on the ground,
		// and a two-segment flight wing, shown in the flush.
		for (boolean right : new boolean[]{false, true}) {
			// side flips the X offsets and yaw for the right-hand parts. boxX shifts the 1-wide
			// pad so that it grows outward on either side.
			float side = right ? -1.0F : 1.0F;
			float boxX = right ? -1.0F : 0.0F;
			PartDefinition fold = body.addOrReplaceChild(right ? "fold_right" : "fold_left",
					CubeListBuilder.create()
							.mirror(right).texOffs(22, 14).addBox(boxX, 0.0F, 0.0F, 1.0F, 4.0F, 6.0F),
					PartPose.offset(2.5F * side, -2.5F, -3.0F));
			fold.addOrReplaceChild("tip",
					CubeListBuilder.create()
							.mirror(right).texOffs(36, 14).addBox(boxX, 0.0F, 0.0F, 1.0F, 3.0F, 2.0F),
					PartPose.offsetAndRotation(-0.3F * side, 0.4F, 6.0F, 0.0F, -0.18F * side, 0.0F));

			PartDefinition wing = body.addOrReplaceChild(right ? "wing_right" : "wing_left",
					CubeListBuilder.create()
							.texOffs(0, 24).mirror(right)
							.addBox(right ? -4.0F : 0.0F, -0.5F, 0.0F, 4.0F, 1.0F, 5.0F),
					PartPose.offset(2.5F * side, -2.0F, -3.0F));
			wing.addOrReplaceChild("outer",
					CubeListBuilder.create()
							.texOffs(42, 14).mirror(right)
							.addBox(right ? -4.0F : 0.0F, -0.5F, 0.0F, 4.0F, 1.0F, 4.0F),
					PartPose.offset(4.0F * side, 0.0F, 0.5F));
		}

		for (boolean right : new boolean[]{false, true}) {
			root.addOrReplaceChild(right ? "leg_right" : "leg_left",
					CubeListBuilder.create()
							.mirror(right).texOffs(48, 24).addBox(-0.5F, 0.0F, -0.5F, 1.0F, 1.0F, 1.0F)
							.texOffs(52, 24).addBox(-1.0F, 1.0F, -1.5F, 2.0F, 1.0F, 2.0F),
					PartPose.offset(right ? -1.2F : 1.2F, 22.0F, 0.5F));
		}

		// The texture is 64×32, and every texOffs above must fall within it.
		return LayerDefinition.create(mesh, 64, 32);
	}

	@Override
	public ModelPart root() {
		return this.root;
	}

	@Override
	public void setupAnim(QuailEntity quail, float limbSwing, float limbSwingAmount, float ageInTicks,
			float netHeadYaw, float headPitch) {
		// The code below adds to positions and rotations with +=. Resetting first keeps those
		// changes from piling up frame after frame.
		this.root().getAllParts().forEach(ModelPart::resetPose);

		// This is the fraction of the current tick that has elapsed, used to interpolate between
		// tick states.
		float partial = ageInTicks - quail.tickCount;
		// Offsetting by entity id puts each quail's peck and tail-flick cycles out of step with
		// other quails.
		float age = ageInTicks + quail.getId() * 23.0F;
		// The eased open value drives the whole pose: 0 is walking with folded pads, 1 is a full
		// flush.
		float open = smooth(Mth.lerp(partial, quail.oWingOpen, quail.wingOpen));
		float folded = 1.0F - open;
		// While flushing, the stroke advances 1.6 per tick between ticks.
		float stroke = quail.flap + (quail.isFlushing() ? partial * 1.6F : 0.0F);

		// Positive when the quail is falling this tick.
		float drop = (float) (quail.yo - quail.getY());
		// A drop of 0.02 gives 0, and about 0.076 or more gives full glide. Scaling by open keeps
		// it at zero on the ground.
		float glide = open * Mth.clamp((drop - 0.02F) * 18.0F, 0.0F, 1.0F);
		// A limbSwingAmount of 0.35 gives 0, and 0.75 or more gives 1.
		float pace = Mth.clamp((limbSwingAmount - 0.35F) * 2.5F, 0.0F, 1.0F);

		float stride = limbSwing * 2.6F;
		// This reaches full at a limbSwingAmount of 1/3. It is scaled by folded, so walking motion
		// fades out as the wings open.
		float plant = Math.min(limbSwingAmount * 3.0F, 1.0F) * folded;
		float bob = Math.abs(Mth.sin(stride)) * 0.35F * plant;
		// Pecks happen only while the quail stands still with its wings folded.
		float peck = folded * (1.0F - plant) * peckPulse(age);

		// Walking body: a small bob and sway, and a lean into pecks.
		this.body.y += bob + peck * 0.4F;
		this.body.zRot = Mth.sin(stride) * 0.07F * plant;
		this.body.xRot = pace * folded * 0.12F + peck * 0.55F
				+ Mth.sin(age * 0.07F) * 0.01F;

		// Flush: tipped back while climbing, slightly forward while gliding down.
		float burst = open * (1.0F - glide)
				* Mth.clamp((float) (quail.getY() - quail.yo) * 6.0F, 0.0F, 1.0F);
		this.body.xRot += -burst * 0.35F + glide * 0.08F;
		this.body.y -= open * 1.0F;

		// Head: follows the look idly, takes a quick peck on the ground.
		this.head.yRot = netHeadYaw * Mth.DEG_TO_RAD * folded;
		// The factor is π/180, converting degrees to radians. Scaling by folded makes the head
		// ignore the look direction in flight.
		this.head.xRot = headPitch * Mth.DEG_TO_RAD * 0.6F * folded;
		this.head.z += Mth.cos(stride * 2.0F) * 0.5F * plant;
		this.head.xRot += peck * (1.1F + Mth.sin(age * 1.4F) * 0.25F);
		this.head.y += peck * 1.6F;
		// Running or flying: head stretched forward and lowered.
		float reach = Math.max(pace * folded, open);
		this.head.z -= reach * 0.8F;
		this.head.y += reach * 0.6F;
		this.head.xRot -= open * 0.2F;

		// Tail: raised in flight, with a periodic flick while settled.
		this.tail.xRot += open * 0.5F + Mth.lerp(folded, 0.0F, tailFlick(age));

		// Maps open from 0.5..1 onto 0..1; for example, open 0.75 gives 0.5.
		float spread = open >= 0.5F ? (open - 0.5F) * 2.0F : 0.0F;

		// Folded pads below half open, flight wings from half open up.
		this.foldLeft.visible = open < 0.5F;
		this.foldRight.visible = open < 0.5F;
		this.wingLeft.visible = open >= 0.5F;
		this.wingRight.visible = open >= 0.5F;

		// This uses the same 0.5 threshold as visibility, so only the visible parts are posed.
		if (open < 0.5F) {
			// The folds lift slightly as the wings start to open, and while running.
			float splay = open * 2.0F * 0.4F + pace * 0.1F;
			this.foldLeft.zRot = -splay;
			this.foldRight.zRot = splay;
		} else {
			// Wings swing out from tucked to a flapping stroke; the stroke fades
			// into a slight upward bow while gliding down.
			float beat = Mth.sin(stroke) * 1.0F * (1.0F - glide);
			float bow = glide * 0.22F;
			// At spread 0 the inner wing is tucked at 1.3 and the outer segment is folded back at
			// -2.6. The right side negates every angle to mirror the left.
			this.wingLeft.zRot = Mth.lerp(spread, 1.3F, beat + bow * 0.5F);
			this.wingRight.zRot = -Mth.lerp(spread, 1.3F, beat + bow * 0.5F);
			this.wingLeft.yRot = Mth.lerp(spread, 0.6F, 0.0F);
			this.wingRight.yRot = -Mth.lerp(spread, 0.6F, 0.0F);
			this.wingLeftOuter.zRot = Mth.lerp(spread, -2.6F, beat * 0.45F + bow);
			this.wingRightOuter.zRot = -Mth.lerp(spread, -2.6F, beat * 0.45F + bow);
		}

		// Running legs in opposition; they fold up under the body in the flush.
		float run = Mth.sin(stride) * 0.9F
				* Math.min(limbSwingAmount * 2.5F, 1.0F) * folded;
		// The legs hang from root, not body, so they do not follow the body's pose; bob is added
		// to them separately.
		this.legLeft.xRot = run + open * 1.3F;
		this.legRight.xRot = -run + open * 1.3F;
		this.legLeft.y += bob - open * 1.4F;
		this.legRight.y += bob - open * 1.4F;
		this.legLeft.z += open * 0.6F;
		this.legRight.z += open * 0.6F;
	}

	/** Smoothstep ease keeps the wing transition from popping as state flips. */
	private static float smooth(float t) {
		// Endpoints stay fixed at 0 and 1, and 0.5 maps to 0.5, while 0.25 gives about 0.16. The
		// ease is flat at both ends.
		return t * t * (3.0F - 2.0F * t);
	}

	/** The repeating down-peck of feeding. */
	private static float peckPulse(float age) {
		// On a 120-tick cycle the peck rises over ticks 0–6, holds until 30, falls back by 36,
		// then rests.
		float period = age % 120.0F;
		if (period > 36.0F) {
			return 0.0F;
		}
		float phase = period < 6.0F ? period / 6.0F
				: period > 30.0F ? (36.0F - period) / 6.0F : 1.0F;
		return smooth(phase);
	}

	/** A short tail flick pulsing over the first few ticks of each cycle. */
	private static float tailFlick(float age) {
		// On a 70-tick cycle the flick peaks at -0.25 at 2.5 ticks and is 0 from tick 5 on.
		float period = age % 70.0F;
		return period < 5.0F ? -Mth.sin(period / 5.0F * Mth.PI) * 0.25F : 0.0F;
	}
}
