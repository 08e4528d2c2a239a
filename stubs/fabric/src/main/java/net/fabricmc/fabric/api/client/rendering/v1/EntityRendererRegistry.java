// Stand-in for Fabric API's net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry: binds an entity type to the provider of its renderer.
package net.fabricmc.fabric.api.client.rendering.v1;

import net.fabricmc.fabric.impl.client.FabricClientHooks;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

public final class EntityRendererRegistry {

    private EntityRendererRegistry() {
    }

    /** The renderer is built when the client loads its entity renderers. */
    public static <E extends Entity> void register(EntityType<? extends E> entityType,
            EntityRendererProvider<E> entityRendererFactory) {
        FabricClientHooks.addEntityRenderer(entityType, entityRendererFactory);
    }
}
