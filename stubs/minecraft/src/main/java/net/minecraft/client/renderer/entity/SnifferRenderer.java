// Stand-in for Minecraft's net.minecraft.client.renderer.entity.SnifferRenderer: draws sniffers with the sniffer model.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.SnifferModel;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.animal.sniffer.Sniffer;

public class SnifferRenderer extends MobRenderer<Sniffer, SnifferModel<Sniffer>> {
    private static final ResourceLocation TEXTURE = ResourceLocation.withDefaultNamespace("textures/entity/sniffer/sniffer.png");

    /** The sniffer mesh is baked straight from its definition. */
    public SnifferRenderer(EntityRendererProvider.Context context) {
        super(context, new SnifferModel<>(SnifferModel.createBodyLayer().bakeRoot()), 1.1F);
    }

    @Override
    public ResourceLocation getTextureLocation(Sniffer sniffer) {
        return TEXTURE;
    }
}
