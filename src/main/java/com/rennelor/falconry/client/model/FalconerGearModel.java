package com.rennelor.falconry.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/**
 * The falconer's vest and glove, as loose parts drawn over the player model. Each part has a
 * zero pose, so it sits in the space of the player part it is drawn on: the renderer first
 * applies the player's body (for a vest) or left arm (for a glove), then renders the part.
 *
 * <p>Hierarchy (from {@link #createLayer}): {@code root/{vest, vest_over_armor, glove_wide,
 * glove_slim}}; each vest carries a {@code game_bag} on the back and a {@code meat_pouch} at
 * the front of the right hip, clear of the arms.
 */
public class FalconerGearModel {

    /** The vest worn over clothes: the body's 8x11x4 chest grown by 0.4, over the skin's jacket. */
    public final ModelPart vest;
    /** The vest drawn when a chestplate is worn: the same shape grown by 1.1, over the armor. */
    public final ModelPart vestOverArmor;
    /** The glove on a wide (4-pixel) left arm. */
    public final ModelPart gloveWide;
    /** The glove on a slim (3-pixel) left arm. */
    public final ModelPart gloveSlim;

    /**
     * Child names must match the ones in createLayer, because getChild throws when a name is
     * missing.
     */
    public FalconerGearModel(ModelPart root) {
        this.vest = root.getChild("vest");
        this.vestOverArmor = root.getChild("vest_over_armor");
        this.gloveWide = root.getChild("glove_wide");
        this.gloveSlim = root.getChild("glove_slim");
    }

    /**
     * Texture atlas 64x64. Vest chest at 0,0, game bag at 24,0 and meat pouch at 24,6, shared
     * by both vest forms (the whole vest takes the dye tint). Wide glove at 0,16 with its cuff at
     * 16,16; slim glove at 0,32 with its cuff at 16,32.
     */
    public static LayerDefinition createLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        // Body space: the chest spans x -4..4, y 0..12 down from the neck and z -2..2. The vest
        // stops a pixel short of the waist. Over armor it grows past the chestplate's own
        // inflation, so the leather shows on top of the metal.
        for (boolean armored : new boolean[]{false, true}) {
            float grow = armored ? 1.1F : 0.4F;
            PartDefinition vest = root.addOrReplaceChild(armored ? "vest_over_armor" : "vest",
                    CubeListBuilder.create()
                            .texOffs(0, 0).addBox(-4.0F, 0.0F, -2.0F, 8.0F, 11.0F, 4.0F, new CubeDeformation(grow)),
                    PartPose.ZERO);
            // game bag on the back, over the right hip (x -4..0), just outside the grown vest
            vest.addOrReplaceChild("game_bag", CubeListBuilder.create()
                            .texOffs(24, 0).addBox(-2.0F, 0.0F, 0.0F, 4.0F, 4.0F, 2.0F),
                    PartPose.offset(-2.0F, 7.0F, 2.0F + grow));
            // meat pouch on the front of the right hip (x -4..-1), where the free hand reaches it
            vest.addOrReplaceChild("meat_pouch", CubeListBuilder.create()
                            .texOffs(24, 6).addBox(-1.5F, 0.0F, -1.0F, 3.0F, 3.0F, 1.0F),
                    PartPose.offset(-2.5F, 8.0F, -2.0F - grow));
        }

        // Arm space: the left arm spans y -2..10 down from its pivot, x -1..3 when wide and
        // -1..2 when slim, so its middle is at x 1 or 0.5. The glove sheathes the forearm and
        // fist (y 4..10) grown by 0.35, which puts the fist end at 10.35 and the half-width at
        // the arm's plus 0.35, the values FalconerGearLayer perches the bird by. A looser cuff
        // flares at the top of the gauntlet.
        for (boolean slim : new boolean[]{false, true}) {
            float width = slim ? 3.0F : 4.0F;
            int v = slim ? 32 : 16;
            root.addOrReplaceChild(slim ? "glove_slim" : "glove_wide", CubeListBuilder.create()
                            .texOffs(0, v).addBox(-1.0F, 4.0F, -2.0F, width, 6.0F, 4.0F, new CubeDeformation(0.35F))
                            .texOffs(16, v).addBox(-1.0F, 4.0F, -2.0F, width, 2.0F, 4.0F, new CubeDeformation(0.6F)),
                    PartPose.ZERO);
        }

        return LayerDefinition.create(mesh, 64, 64);
    }
}
