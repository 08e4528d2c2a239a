/*
 * Registers client-only pieces with Forge: each mod-bus handler takes one registration event and
 * feeds it entries from FalconryClient, ModModelLayers or BirdBarHud, and the nested GameEvents
 * class listens on the game bus to forward client ticks. Both classes are found through their
 * annotations, and the Dist.CLIENT value keeps them to the physical client. Screen factories and
 * block render layers are set inside queued work, while every other handler registers directly
 * within its own event.
 */
package com.rennelor.falconry.forge;

import com.rennelor.falconry.Falconry;
import com.rennelor.falconry.client.BirdBarHud;
import com.rennelor.falconry.client.FalconryClient;
import com.rennelor.falconry.client.model.ModModelLayers;
import com.rennelor.falconry.client.renderer.FalconerGearLayer;
import com.rennelor.falconry.client.screen.FalconerGearScreen;
import com.rennelor.falconry.client.screen.FalconersWorkbenchScreen;
import com.rennelor.falconry.registry.ModMenus;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.renderer.ItemBlockRenderTypes;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterColorHandlersEvent;
import net.minecraftforge.client.event.RegisterGuiLayersEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

/**
 * Client-side mod-bus wiring: menu screens, model layers, renderers, key mappings and item colors.
 */
@Mod.EventBusSubscriber(modid = "falconry", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class FalconryForgeClient {
    private FalconryForgeClient() {}

    @SubscribeEvent
    public static void onClientSetup(FMLClientSetupEvent event) {
        // Client setup may run off the main thread. enqueueWork defers screen and render type
        // registration onto it.
        event.enqueueWork(() -> {
            // Each menu type is paired with a factory that passes menu, player inventory and title
            // straight to the screen constructor; the registry entry is resolved with get() only
            // once the queued work runs.
            MenuScreens.register(ModMenus.FALCONER_GEAR.get(),
                    (menu, inventory, title) -> new FalconerGearScreen(menu, inventory, title));
            MenuScreens.register(ModMenus.FALCONERS_WORKBENCH.get(),
                    (menu, inventory, title) -> new FalconersWorkbenchScreen(menu, inventory, title));
            // Each block supplier is resolved here and its block gets the mapped render layer.
            FalconryClient.blockRenderTypes().forEach(
                    (block, type) -> ItemBlockRenderTypes.setRenderLayer(block.get(), type));
        });
    }

    @SubscribeEvent
    public static void onLayers(EntityRenderersEvent.RegisterLayerDefinitions event) {
        // Registers each model layer location together with its layer definition supplier.
        ModModelLayers.definitions().forEach(event::registerLayerDefinition);
    }

    @SubscribeEvent
    public static void onRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // The event's registration methods are passed to FalconryClient as callbacks, so it
        // registers each entity and block-entity renderer through them.
        FalconryClient.registerEntityRenderers(event::registerEntityRenderer);
        FalconryClient.registerBlockEntityRenderers(event::registerBlockEntityRenderer);
    }

    /** Adds the falconer gear layer to every player renderer skin. */
    @SubscribeEvent
    public static void onAddLayers(EntityRenderersEvent.AddLayers event) {
        for (PlayerSkin.Model skin : event.getSkins()) {
            // The pattern match skips any skin whose renderer is not a PlayerRenderer, including a
            // null result, so addLayer only gets a player renderer.
            if (event.getPlayerSkin(skin) instanceof PlayerRenderer renderer) {
                // A separate layer is created for each skin model, bound to that model's own
                // renderer.
                renderer.addLayer(new FalconerGearLayer(renderer, event.getEntityModels()));
            }
        }
    }

    @SubscribeEvent
    public static void onKeys(RegisterKeyMappingsEvent event) {
        // Registers each key mapping FalconryClient lists.
        FalconryClient.keyMappings().forEach(event::register);
    }

    @SubscribeEvent
    public static void onGuiLayers(RegisterGuiLayersEvent event) {
        // The bird bar is drawn above every other HUD layer. The frame timing argument is unused.
        event.registerAboveAll(Falconry.id("bird_bar"),
                (graphics, deltaTracker) -> BirdBarHud.render(graphics));
    }

    @SubscribeEvent
    public static void onItemColors(RegisterColorHandlersEvent.Item event) {
        // The method reference color::color adapts the mod's color provider to the handler type
        // Forge expects, and each item supplier is resolved here.
        FalconryClient.itemColors().forEach(
                (item, color) -> event.register(color::color, item.get()));
    }

    /** Game-bus client events: runs the client tick once at the end of each tick. */
    @Mod.EventBusSubscriber(modid = "falconry", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
    public static final class GameEvents {
        private GameEvents() {}

        @SubscribeEvent
        public static void onClientTick(TickEvent.ClientTickEvent event) {
            // Client tick events fire in both the START and END phases; this check keeps the
            // client tick to one call per tick.
            if (event.phase == TickEvent.Phase.END) {
                FalconryClient.onClientTick(Minecraft.getInstance());
            }
        }
    }
}
