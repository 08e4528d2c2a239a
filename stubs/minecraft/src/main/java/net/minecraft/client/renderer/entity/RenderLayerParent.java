// Stand-in for Minecraft's net.minecraft.client.renderer.entity.RenderLayerParent: a renderer that owns layers.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.EntityModel;
import net.minecraft.world.entity.Entity;

/** What a render layer sees of its renderer: the model it draws on. */
public interface RenderLayerParent<T extends Entity, M extends EntityModel<T>> {
    M getModel();
}
