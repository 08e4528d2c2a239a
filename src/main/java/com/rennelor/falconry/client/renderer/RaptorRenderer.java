package com.rennelor.falconry.client.renderer;

import com.rennelor.falconry.Falconry;
import com.rennelor.falconry.breeding.ChickStage;
import com.rennelor.falconry.breeding.JuvenilePlumage;
import com.rennelor.falconry.client.model.ChickModel;
import com.rennelor.falconry.client.model.ModModelLayers;
import com.rennelor.falconry.client.model.RaptorModel;
import com.rennelor.falconry.entity.RaptorEntity;
import com.rennelor.falconry.species.Family;
import com.rennelor.falconry.species.RaptorSpecies;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;

/// One renderer for every species of a family. It chooses between two models each frame:
/// - **chick** — for nestlings;
/// - **adult** — the family-shaped model for everyone else.
///
/// Textures:
/// - adult plumage: chosen by species, morph and sex, or a tail-stain texture for species
///   that stain;
/// - chick plumage: a downy texture and a feathering texture per species;
/// - juvenile plumage: one texture per species (per morph for species with morphs).
public class RaptorRenderer extends MobRenderer<RaptorEntity, HierarchicalModel<RaptorEntity>> {
    /**
     * Separate from the prey cache because names here resolve under the raptor texture folder.
     */
    private static final Map<String, ResourceLocation> TEXTURES = new HashMap<>();

    private final RaptorModel adult;
    private final ChickModel chick;

    public RaptorRenderer(EntityRendererProvider.Context context, Family family) {
        super(context, new RaptorModel(context.bakeLayer(ModModelLayers.RAPTOR.get(family)), family),
            0.35F);
        // Keeps a typed handle to the adult model because render swaps this.model between adult
        // and chick.
        this.adult = (RaptorModel) this.model;
        this.chick = new ChickModel(context.bakeLayer(ModModelLayers.CHICK), family);
    }

    // region Textures

    /// Base adult plumage texture.
    public static ResourceLocation texture(RaptorSpecies species) {
        return texture(species, 0, 0, false);
    }

    /// Adult plumage for a specific (stain, morph, female) combination. For species that stain,
    /// a positive stain count picks a stain texture (capped at 3) instead of the morph texture.
    public static ResourceLocation texture(RaptorSpecies species, int stainCount, int morph, boolean female) {
        String name;
        // Stain wins over morph and sex only for species that stain. Counts above 3 share one
        // texture, so 5 gives "_stain_3"; zero or negative falls through to the morph texture.
        if (species.stains() && stainCount > 0)
            name = species.id() + "_stain_" + Math.min(stainCount, 3);
        else
            name = species.textureName(morph, female);
        return location(name);
    }

    /// Juvenile plumage, identical for both sexes. Species with morphs have one texture per
    /// morph, so the morph picks it.
    public static ResourceLocation juvenileTexture(RaptorSpecies species, int morph) {
        // An empty morph list uses the bare id and never reaches floorMod, which would divide by
        // zero. floorMod wraps any morph into range: with 3 morphs, 4 picks index 1 and -1 picks
        // index 2.
        String name = species.morphs().isEmpty() ? species.id()
            : species.id() + "_" + species.morphs().get(Math.floorMod(morph, species.morphs().size()));
        return location(name + "_juvenile");
    }

    /// Chick plumage: downy or feathering.
    public static ResourceLocation chickTexture(RaptorSpecies species, boolean feathering) {
        return location("chick/" + species.id() + (feathering ? "_feathering" : "_down"));
    }

    /// Texture from saved bird data: young birds (negative age or juvenile ticks left) show
    /// juvenile plumage when their species has it, everyone else the adult plumage.
    public static ResourceLocation texture(RaptorSpecies species, CompoundTag data) {
        int morph = data.getInt("Morph");
        // Missing keys read as 0, so data without Age or JuvenileTicks counts as adult.
        boolean juvenile = data.getInt("Age") < 0 || data.getInt("JuvenileTicks") > 0;
        return juvenile && JuvenilePlumage.has(species)
            ? juvenileTexture(species, morph)
            : texture(species, data.getInt("Stain"), morph, data.getBoolean("Female"));
    }

    /// Client-side visual scaling for birds that have not reached their species size yet.
    public static float size(CompoundTag data) {
        int age = data.getInt("Age");
        // Negative age maps onto chick age: Age -72000 gives size(0), Age -1 gives size(71999).
        // Zero or positive age is full size.
        return age < 0 ? ChickStage.size(72000 + age) : 1.0F;
    }

    private static ResourceLocation location(String name) {
        return TEXTURES.computeIfAbsent(name, n -> Falconry.id("textures/entity/raptor/" + n + ".png"));
    }

    // endregion

    /// Nestlings get the chick model; everyone else the family-shaped adult model.
    public HierarchicalModel<RaptorEntity> modelFor(RaptorEntity bird) {
        // Same nestling test as the texture choice, so the chick model always gets a chick
        // texture.
        return bird.isNestling() ? chick : adult;
    }

    /// The entity's draw scale — species size times the chick growth curve.
    public float drawScale(RaptorEntity bird) {
        // Example: a species scale of 1.2 and a growth factor of 0.5 draw at 0.6.
        return bird.species().modelScale() * ChickStage.size(bird.chickAge());
    }

    @Override
    public void render(RaptorEntity bird, float yaw, float partialTick, PoseStack poseStack,
                       MultiBufferSource buffers, int packedLight) {
        // Must be set before super.render, which draws this.model. It is set on every frame
        // because one renderer serves all birds of the family, and a bird can stop being a
        // nestling.
        this.model = modelFor(bird);
        super.render(bird, yaw, partialTick, poseStack, buffers, packedLight);
    }

    @Override
    public ResourceLocation getTextureLocation(RaptorEntity bird) {
        RaptorSpecies species = bird.species();
        if (bird.isNestling())
            return chickTexture(species, bird.chickStage() == ChickStage.FEATHERING);
        return bird.isJuvenile() && JuvenilePlumage.has(species)
            ? juvenileTexture(species, bird.getMorph())
            : texture(species, bird.getStain(), bird.getMorph(), bird.isFemale());
    }

    @Override
    protected void scale(RaptorEntity bird, PoseStack poseStack, float partialTick) {
        float size = drawScale(bird);
        poseStack.scale(size, size, size);
        // Shadow follows the draw size from the same 0.35 base passed to super: a size of 0.5
        // gives 0.175.
        this.shadowRadius = 0.35F * size;
    }
}
