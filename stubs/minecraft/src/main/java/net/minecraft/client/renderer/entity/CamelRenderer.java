// Stand-in for Minecraft's net.minecraft.client.renderer.entity.CamelRenderer: draws camels with the camel model.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.CamelModel;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.animal.camel.Camel;

public class CamelRenderer extends MobRenderer<Camel, CamelModel<Camel>> {
    private static final ResourceLocation TEXTURE = ResourceLocation.withDefaultNamespace("textures/entity/camel/camel.png");

    /** The camel mesh is baked straight from its definition. */
    public CamelRenderer(EntityRendererProvider.Context context) {
        super(context, new CamelModel<>(CamelModel.createBodyLayer().bakeRoot()), 0.7F);
    }

    @Override
    public ResourceLocation getTextureLocation(Camel camel) {
        return TEXTURE;
    }
}
