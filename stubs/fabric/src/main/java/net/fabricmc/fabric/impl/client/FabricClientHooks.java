// Stand-in for Fabric API's client hooks into the game: what the client registries collected, put into the client when it starts.
package net.fabricmc.fabric.impl.client;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.EntityModelLayerRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.fabric.api.client.rendering.v1.LivingEntityFeatureRendererRegistrationCallback;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;

public final class FabricClientHooks {
    /** The HUD layer drawing {@link HudRenderCallback}, after the game's own layers. */
    public static final ResourceLocation HUD_LAYER =
            ResourceLocation.fromNamespaceAndPath("fabric", "hud_render_callback");

    private static final Map<ModelLayerLocation, EntityModelLayerRegistry.TexturedModelDataProvider> MODEL_LAYERS =
            new LinkedHashMap<>();
    private static final List<RendererEntry<?>> ENTITY_RENDERERS = new ArrayList<>();
    private static boolean started;

    private FabricClientHooks() {
    }

    public static synchronized void addModelLayer(ModelLayerLocation layer,
            EntityModelLayerRegistry.TexturedModelDataProvider provider) {
        if (MODEL_LAYERS.putIfAbsent(layer, provider) != null) {
            throw new IllegalArgumentException("Model layer " + layer + " is already registered");
        }
    }

    public static synchronized <E extends Entity> void addEntityRenderer(EntityType<? extends E> type,
            EntityRendererProvider<E> provider) {
        ENTITY_RENDERERS.add(new RendererEntry<>(type, provider));
    }

    /** Lists the bind with the client's key mappings, where the game's key events reach it. */
    public static void addKeyMapping(KeyMapping mapping) {
        Minecraft client = Minecraft.getInstance();
        KeyMapping[] mappings = Arrays.copyOf(client.options.keyMappings, client.options.keyMappings.length + 1);
        mappings[mappings.length - 1] = mapping;
        client.options.keyMappings = mappings;
    }

    /** The model layers the mods registered, in order. */
    public static synchronized List<ModelLayerLocation> modelLayers() {
        return List.copyOf(MODEL_LAYERS.keySet());
    }

    /** The entity types the mods gave renderers, in order. */
    public static synchronized List<EntityType<?>> rendererTypes() {
        return ENTITY_RENDERERS.stream().<EntityType<?>>map(RendererEntry::type).toList();
    }

    /**
     * The client's start, after the client entry points, once: the entity models are loaded with
     * the mods' layers, the entity renderers are built (each living one, and the player renderers,
     * offered to {@link LivingEntityFeatureRendererRegistrationCallback}), and the client tick and
     * the HUD call the Fabric events.
     */
    public static synchronized void startClient(Minecraft client) {
        if (started) {
            return;
        }
        started = true;
        Map<ModelLayerLocation, LayerDefinition> layers = new LinkedHashMap<>();
        MODEL_LAYERS.forEach((layer, provider) -> layers.put(layer, provider.createModelData()));
        client.loadEntityModels(layers);

        EntityRendererProvider.Context context = new EntityRendererProvider.Context(client.getEntityModels());
        for (RendererEntry<?> entry : ENTITY_RENDERERS) {
            entry.build(client, context);
        }
        client.getEntityRenderDispatcher().getSkinMap().values().forEach(renderer ->
                offerLayers(EntityType.PLAYER, (LivingEntityRenderer<?, ?>) renderer, context));

        client.addTickListener(true, mc -> ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(mc));
        client.gui.addLayer(HUD_LAYER, (graphics, deltaTracker) ->
                HudRenderCallback.EVENT.invoker().onHudRender(graphics, deltaTracker));
    }

    /** Lets the mods add render layers to a living entity renderer. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void offerLayers(EntityType<? extends LivingEntity> type, LivingEntityRenderer<?, ?> renderer,
            EntityRendererProvider.Context context) {
        LivingEntityFeatureRendererRegistrationCallback.EVENT.invoker().registerRenderers(type, renderer,
                new LivingEntityFeatureRendererRegistrationCallback.RegistrationHelper() {
                    @Override
                    public <T extends LivingEntity> void register(RenderLayer<T, ? extends EntityModel<T>> layer) {
                        ((LivingEntityRenderer) renderer).addLayer(layer);
                    }
                }, context);
    }

    private record RendererEntry<E extends Entity>(EntityType<? extends E> type, EntityRendererProvider<E> provider) {

        /** Builds the renderer, offers it for layers if it draws a living entity, and hands it to the dispatcher. */
        @SuppressWarnings("unchecked")
        void build(Minecraft client, EntityRendererProvider.Context context) {
            EntityRenderer<E> renderer = this.provider.create(context);
            if (renderer instanceof LivingEntityRenderer<?, ?> living) {
                offerLayers((EntityType<? extends LivingEntity>) this.type, living, context);
            }
            client.getEntityRenderDispatcher().register(this.type, c -> renderer);
        }
    }
}
