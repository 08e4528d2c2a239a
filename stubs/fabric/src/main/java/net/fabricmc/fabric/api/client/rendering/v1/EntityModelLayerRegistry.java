// Stand-in for Fabric API's net.fabricmc.fabric.api.client.rendering.v1.EntityModelLayerRegistry: adds a mod's model layers to the ones the client bakes.
package net.fabricmc.fabric.api.client.rendering.v1;

import net.fabricmc.fabric.impl.client.FabricClientHooks;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.builders.LayerDefinition;

public final class EntityModelLayerRegistry {

    private EntityModelLayerRegistry() {
    }

    /** The provider is asked for the layer's definition when the client loads its entity models. */
    public static void registerModelLayer(ModelLayerLocation modelLayer, TexturedModelDataProvider provider) {
        FabricClientHooks.addModelLayer(modelLayer, provider);
    }

    @FunctionalInterface
    public interface TexturedModelDataProvider {
        LayerDefinition createModelData();
    }
}
