/*
 * Connects the mod's client-side tables to NeoForge's client registration events on the mod bus.
 * These cover block render layers at setup, model layer definitions, entity and block-entity
 * renderers, a gear layer on player renderers, key mappings, a HUD layer, menu screens and item
 * tints. The nested GameEvents class listens on the game bus and forwards every finished client
 * tick.
 */
package com.rennelor.falconry.neoforge;

import com.rennelor.falconry.Falconry;
import com.rennelor.falconry.client.BirdBarHud;
import com.rennelor.falconry.client.FalconryClient;
import com.rennelor.falconry.client.model.ModModelLayers;
import com.rennelor.falconry.client.renderer.FalconerGearLayer;
import com.rennelor.falconry.client.screen.FalconerGearScreen;
import com.rennelor.falconry.client.screen.FalconersWorkbenchScreen;
import com.rennelor.falconry.registry.ModMenus;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.ItemBlockRenderTypes;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.resources.PlayerSkin;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterColorHandlersEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;

/** NeoForge client-side hooks. */
@EventBusSubscriber(modid = "falconry", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
public final class FalconryNeoForgeClient {

    private FalconryNeoForgeClient() {
    }

    @SubscribeEvent
    public static void onClientSetup(FMLClientSetupEvent event) {
        // Blocks are held as suppliers and resolved with get() here, during client setup, after
        // registries are filled.
        FalconryClient.blockRenderTypes().forEach((block, type) ->
                ItemBlockRenderTypes.setRenderLayer(block.get(), type));
    }

    @SubscribeEvent
    public static void onLayers(EntityRenderersEvent.RegisterLayerDefinitions event) {
        ModModelLayers.definitions().forEach(event::registerLayerDefinition);
    }

    @SubscribeEvent
    public static void onRenderers(EntityRenderersEvent.RegisterRenderers event) {
        FalconryClient.registerEntityRenderers(event::registerEntityRenderer);
        FalconryClient.registerBlockEntityRenderers(event::registerBlockEntityRenderer);
    }

    @SubscribeEvent
    public static void onAddLayers(EntityRenderersEvent.AddLayers event) {
        // The event has one player renderer per skin model, so the gear layer is added to each one
        // to appear on every skin type.
        for (PlayerSkin.Model skin : event.getSkins()) {
            // Renderers that are not PlayerRenderer instances are skipped and get no gear layer.
            if (event.getSkin(skin) instanceof PlayerRenderer renderer) {
                renderer.addLayer(new FalconerGearLayer(renderer, event.getEntityModels()));
            }
        }
    }

    @SubscribeEvent
    public static void onKeys(RegisterKeyMappingsEvent event) {
        FalconryClient.keyMappings().forEach(event::register);
    }

    /**
     * Client ticks fire on the game bus, not the mod bus, so this listener needs its own
     * subscriber class.
     */
    @EventBusSubscriber(modid = "falconry", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.GAME)
    public static final class GameEvents {
        private GameEvents() {
        }

        @SubscribeEvent
        public static void onClientTick(ClientTickEvent.Post event) {
            // The Post variant fires once the client's tick work has finished.
            FalconryClient.onClientTick(Minecraft.getInstance());
        }
    }

    @SubscribeEvent
    public static void onGuiLayers(RegisterGuiLayersEvent event) {
        // The bird bar draws after every other GUI layer; the delta tracker is ignored because
        // rendering takes only the graphics context.
        event.registerAboveAll(Falconry.id("bird_bar"),
                (graphics, deltaTracker) -> BirdBarHud.render(graphics));
    }

    @SubscribeEvent
    public static void onScreens(RegisterMenuScreensEvent event) {
        event.register(ModMenus.FALCONER_GEAR.get(),
                (menu, inv, title) -> new FalconerGearScreen(menu, inv, title));
        event.register(ModMenus.FALCONERS_WORKBENCH.get(),
                (menu, inv, title) -> new FalconersWorkbenchScreen(menu, inv, title));
    }

    @SubscribeEvent
    public static void onItemColors(RegisterColorHandlersEvent.Item event) {
        // Each registered tint becomes an item color handler; idx is the tint index the model asks
        // for.
        FalconryClient.itemColors().forEach((item, tint) ->
                event.register((stack, idx) -> tint.color(stack, idx), item.get()));
    }
}
