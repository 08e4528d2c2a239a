// Stand-in for NeoForge's net.neoforged.neoforge.client.event.EntityRenderersEvent: the client's model layer, renderer and render layer registration events.
package net.neoforged.neoforge.client.event;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

import org.jetbrains.annotations.Nullable;

public abstract class EntityRenderersEvent extends Event implements IModBusEvent {

    /** Posted first: the model layers mods add to the game's, baked when the models load. */
    public static class RegisterLayerDefinitions extends EntityRenderersEvent {
        private final Map<ModelLayerLocation, Supplier<LayerDefinition>> layers = new LinkedHashMap<>();

        public void registerLayerDefinition(ModelLayerLocation layer, Supplier<LayerDefinition> definition) {
            if (this.layers.putIfAbsent(layer, definition) != null) {
                throw new IllegalArgumentException("Duplicate layer definition " + layer);
            }
        }

        /** Every layer registered, with its definition built. */
        public Map<ModelLayerLocation, LayerDefinition> definitions() {
            Map<ModelLayerLocation, LayerDefinition> built = new LinkedHashMap<>();
            this.layers.forEach((layer, definition) -> built.put(layer, definition.get()));
            return built;
        }
    }

    /** Posted once the models are loaded: binds renderers to entity and block entity types. */
    public static class RegisterRenderers extends EntityRenderersEvent {

        public <T extends Entity> void registerEntityRenderer(EntityType<? extends T> entityType,
                                                              EntityRendererProvider<T> provider) {
            Minecraft.getInstance().getEntityRenderDispatcher().register(entityType, provider);
        }

        public <T extends BlockEntity> void registerBlockEntityRenderer(
                BlockEntityType<? extends T> blockEntityType, BlockEntityRendererProvider<T> provider) {
            BlockEntityRenderers.register(blockEntityType, provider);
        }
    }

    /** Posted once the renderers exist: mods add render layers to them, e.g. to the player's. */
    public static class AddLayers extends EntityRenderersEvent {
        private final Map<PlayerSkin.Model, EntityRenderer<? extends Player>> skinMap;
        private final EntityModelSet entityModels;

        public AddLayers(Map<PlayerSkin.Model, EntityRenderer<? extends Player>> skinMap, EntityModelSet entityModels) {
            this.skinMap = skinMap;
            this.entityModels = entityModels;
        }

        /** The player skin models (wide and slim), each with its own renderer. */
        public Set<PlayerSkin.Model> getSkins() {
            return this.skinMap.keySet();
        }

        @Nullable
        public EntityRenderer<? extends Player> getSkin(PlayerSkin.Model skin) {
            return this.skinMap.get(skin);
        }

        public EntityModelSet getEntityModels() {
            return this.entityModels;
        }
    }
}
