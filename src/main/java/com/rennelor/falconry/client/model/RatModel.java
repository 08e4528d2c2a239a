package com.rennelor.falconry.client.model;

import com.rennelor.falconry.entity.prey.RatEntity;

import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.util.Mth;

/**
 * Rat model: a body with head, ears, whiskers, a two-segment tail and front paws, plus two hind legs on the root.
 * Animates a walk that blends into a bound at higher speeds, periodic rearing, foraging, sniffing, whisker and ear twitches.
 */
public class RatModel extends HierarchicalModel<RatEntity> {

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

	public RatModel(ModelPart root) {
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
	 * Texture atlas 64x32. Body boxes at 0,0 and 20,0; head boxes at 38,0 (skull) and 50,0 (snout); ear quads at 58,0 and
	 * whisker quads at 50,6, mirrored on the right. Tail boxes at 0,12 (base) and 14,12 (tip). Front paws at 28,12; hind legs
	 * at 32,12 (thigh) and 38,12 (foot), mirrored on the right leg.
	 */
	public static LayerDefinition createLayer() {
		final MeshDefinition mesh = new MeshDefinition();
		final PartDefinition parts = mesh.getRoot();

		final PartDefinition body = parts.addOrReplaceChild("body",
				CubeListBuilder.create()
						.texOffs(0, 0).addBox(-2.5F, -2.5F, -2.0F, 5.0F, 5.0F, 5.0F)
						.texOffs(20, 0).addBox(-2.0F, -2.0F, -6.0F, 4.0F, 4.0F, 5.0F),
				PartPose.offset(0.0F, 20.0F, 2.0F));

		final PartDefinition head = body.addOrReplaceChild("head",
				CubeListBuilder.create()
						.texOffs(38, 0).addBox(-1.5F, -1.5F, -3.0F, 3.0F, 3.0F, 3.0F)
						.texOffs(50, 0).addBox(-1.0F, -0.5F, -5.0F, 2.0F, 2.0F, 2.0F),
				PartPose.offset(0.0F, 0.0F, -6.0F));

		head.addOrReplaceChild("ear_left",
				CubeListBuilder.create().texOffs(58, 0).addBox(0.0F, -2.0F, 0.0F, 2.0F, 2.0F, 0.0F),
				PartPose.offsetAndRotation(0.6F, -1.3F, -1.0F, 0.0F, -0.45F, 0.35F));
		head.addOrReplaceChild("ear_right",
				CubeListBuilder.create().texOffs(58, 0).mirror().addBox(-2.0F, -2.0F, 0.0F, 2.0F, 2.0F, 0.0F),
				PartPose.offsetAndRotation(-0.6F, -1.3F, -1.0F, 0.0F, 0.45F, -0.35F));

		head.addOrReplaceChild("whisker_left",
				CubeListBuilder.create().texOffs(50, 6).addBox(0.0F, -1.0F, -3.0F, 0.0F, 2.0F, 3.0F),
				PartPose.offsetAndRotation(1.05F, 0.6F, -4.4F, 0.0F, -1.1F, 0.0F));
		head.addOrReplaceChild("whisker_right",
				CubeListBuilder.create().texOffs(50, 6).mirror().addBox(0.0F, -1.0F, -3.0F, 0.0F, 2.0F, 3.0F),
				PartPose.offsetAndRotation(-1.05F, 0.6F, -4.4F, 0.0F, 1.1F, 0.0F));

		// The tail runs almost parallel to the ground
		final PartDefinition tail = body.addOrReplaceChild("tail",
				CubeListBuilder.create().texOffs(0, 12).addBox(-0.5F, -0.5F, 0.0F, 1.0F, 1.0F, 6.0F),
				PartPose.offsetAndRotation(0.0F, 1.2F, 2.6F, -0.38F, 0.0F, 0.0F));
		tail.addOrReplaceChild("tip",
				CubeListBuilder.create().texOffs(14, 12).addBox(-0.5F, -0.5F, 0.0F, 1.0F, 1.0F, 6.0F),
				PartPose.offsetAndRotation(0.0F, 0.0F, 6.0F, 0.34F, 0.0F, 0.0F));

		// Both front paws share one cube list
		final CubeListBuilder forePaw = CubeListBuilder.create()
				.texOffs(28, 12).addBox(-0.5F, 0.0F, -0.5F, 1.0F, 2.0F, 1.0F);
		body.addOrReplaceChild("front_left", forePaw, PartPose.offset(1.3F, 2.0F, -4.6F));
		body.addOrReplaceChild("front_right", forePaw, PartPose.offset(-1.3F, 2.0F, -4.6F));

		for (boolean right : new boolean[] { false, true }) {
			parts.addOrReplaceChild(right ? "hind_right" : "hind_left",
					CubeListBuilder.create().mirror(right)
							.texOffs(32, 12).addBox(-0.5F, 0.0F, -1.0F, 1.0F, 1.0F, 2.0F)
							.texOffs(38, 12).addBox(-0.5F, 1.0F, -2.5F, 1.0F, 1.0F, 3.0F),
					PartPose.offset(right ? -1.9F : 1.9F, 22.0F, 2.6F));
		}

		return LayerDefinition.create(mesh, 64, 32);
	}

	@Override
	public ModelPart root() {
		return root;
	}

	@Override
	public void setupAnim(RatEntity rat, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
		this.root.getAllParts().forEach(ModelPart::resetPose);
		final float age = ageInTicks + rat.getId() * 31.0F;
		final float move = Math.min(limbSwingAmount * 2.5F, 1.0F);
		final float rest = 1.0F - move;
		final float canter = Mth.clamp((limbSwingAmount - 0.45F) * 3.0F, 0.0F, 1.0F);   // how far the walk has turned into a bound

		// Rearing up onto the hind legs while standing still
		final float sit = rest * rearPulse(age);
		body.xRot = -sit * 0.95F;
		body.y -= sit * 0.6F;

		// Walk blended with the bound
		final float phase = limbSwing * 2.2F;
		final float swingGait = Mth.cos(phase) * 1.1F * limbSwingAmount * (1.0F - canter);
		final float swingBound = Mth.cos(phase * 0.8F) * 1.2F * limbSwingAmount * canter;
		frontLeft.xRot = swingGait + swingBound;
		frontRight.xRot = -swingGait + swingBound;
		hindLeft.xRot = -swingGait - swingBound;       // diagonal: hind goes with the front across it
		hindRight.xRot = swingGait - swingBound;
		body.zRot = Mth.sin(phase) * 0.06F * limbSwingAmount * (1.0F - canter);
		body.xRot += Mth.sin(phase * 0.8F) * 0.12F * canter;       // pitch pulse while bounding
		body.y -= Math.abs(Mth.sin(phase * 0.8F)) * 0.8F * canter;

		// While rearing, the front paws are drawn toward a fixed pose
		frontLeft.xRot = Mth.lerp(sit, frontLeft.xRot, -0.2F);
		frontRight.xRot = Mth.lerp(sit, frontRight.xRot, -0.35F);

		// Head follows the look direction, with a two-sine sniff that is stronger at rest
		final float sniff = (Mth.sin(age * 1.3F) * 0.05F + Mth.sin(age * 0.37F) * 0.04F) * (0.5F + rest);
		head.yRot = netHeadYaw * ((float) Math.PI / 180.0F) * 0.8F;
		head.xRot = headPitch * ((float) Math.PI / 180.0F) * 0.6F + sniff + sit * 0.65F;

		// Periodic head-down forage, only at rest and not while rearing
		final float forage = rest * (1.0F - sit) * foragePulse(age);
		head.xRot += forage * 0.6F;

		final float whisk = Mth.sin(age * 1.9F) * 0.12F;
		whiskerLeft.yRot += whisk;
		whiskerRight.yRot -= whisk;
		// Ears flick on offset timers
		earLeft.zRot += earFlick(age) * 0.4F;
		earRight.zRot -= earFlick(age + 47.0F) * 0.4F;

		// The tail sways as a chain, with the tip lagging behind the base
		tail.yRot = Mth.sin(age * 0.08F) * 0.2F + Mth.sin(phase) * 0.25F * limbSwingAmount;
		tailTip.yRot = Mth.sin(age * 0.08F - 0.8F) * 0.3F + Mth.sin(phase - 1.0F) * 0.3F * limbSwingAmount;
		tail.xRot += sit * 1.15F;                    // tail lowers while rearing
		tailTip.xRot -= sit * 0.2F;
	}

	/**
	 * Rearing weight over a 640-tick cycle: eases up over the first 15 ticks, holds, and eases back down by tick 90,
	 * with a smoothstep on both edges.
	 */
	private static float rearPulse(float age) {
		final float t = age % 640.0F;
		if (t > 90.0F) return 0.0F;
		final float raw = t < 15.0F ? t / 15.0F : (t > 75.0F ? (90.0F - t) / 15.0F : 1.0F);
		return raw * raw * (3.0F - 2.0F * raw);
	}

	/** Forage: a 40-tick half-sine head-down pulse every 160 ticks. */
	private static float foragePulse(float age) {
		final float t = (age + 200.0F) % 160.0F;
		return t < 40.0F ? Mth.sin(t / 40.0F * (float) Math.PI) : 0.0F;
	}

	/** Ear flick: a 5-tick half-sine every 110 ticks. */
	private static float earFlick(float age) {
		final float t = age % 110.0F;
		return t < 5.0F ? Mth.sin(t / 5.0F * (float) Math.PI) : 0.0F;
	}
}
