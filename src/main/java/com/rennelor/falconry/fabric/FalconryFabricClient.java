/*
 * Wires the common client tables into Fabric's client hooks. It registers model layers, entity and
 * block entity renderers, and a gear layer added only to player renderers. It also adds key
 * mappings, a per-tick callback and HUD drawing, and receivers that pass bar and roster sync data
 * to BirdBarClient. Menu screens, block render layers and item tint providers come last. Several
 * steps call get() on registered suppliers, so the common registration must already have happened;
 * Fabric runs main entry points before client ones.
 */
package com.rennelor.falconry.fabric;

import com.rennelor.falconry.client.BirdBarClient;
import com.rennelor.falconry.client.BirdBarHud;
import com.rennelor.falconry.client.FalconryClient;
import com.rennelor.falconry.client.model.ModModelLayers;
import com.rennelor.falconry.client.renderer.FalconerGearLayer;
import com.rennelor.falconry.client.screen.FalconerGearScreen;
import com.rennelor.falconry.client.screen.FalconersWorkbenchScreen;
import com.rennelor.falconry.menu.FalconerGearMenu;
import com.rennelor.falconry.menu.FalconersWorkbenchMenu;
import com.rennelor.falconry.network.BirdBarSyncPayload;
import com.rennelor.falconry.network.RosterSyncPayload;
import com.rennelor.falconry.registry.ModMenus;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.blockrenderlayer.v1.BlockRenderLayerMap;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.ColorProviderRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.EntityModelLayerRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.fabric.api.client.rendering.v1.LivingEntityFeatureRendererRegistrationCallback;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

/**
 * Fabric client entry point. Registers model layers, renderers, the player gear
 * layer, key mappings, client tick and HUD hooks, client payload receivers, menu
 * screens, block render types and item colors from the common client tables.
 */
public class FalconryFabricClient implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
        // definition::get is passed as the layer definition provider, so each model definition is
        // built when Fabric asks for it, not here.
        ModModelLayers.definitions()
                .forEach((layer, definition) -> EntityModelLayerRegistry.registerModelLayer(
                        layer,
                        definition::get
                ));
        // Common code receives the Fabric and vanilla register methods as callbacks, so it holds
        // no loader-specific calls itself.
        FalconryClient.registerEntityRenderers(EntityRendererRegistry::register);
        FalconryClient.registerBlockEntityRenderers(BlockEntityRenderers::register);
        // The callback fires for every living entity renderer; only player renderers get the gear
        // layer, built with the context's model set so it can bake its models.
        LivingEntityFeatureRendererRegistrationCallback.EVENT.register((entityType, renderer, helper, context) -> {
            if (renderer instanceof PlayerRenderer playerRenderer) {
                helper.register(new FalconerGearLayer(
                        playerRenderer,
                        context.getModelSet()
                ));
            }
        });
        // Every common key mapping is registered with Fabric so it can be bound in the controls
        // screen.
        FalconryClient.keyMappings()
                .forEach(KeyBindingHelper::registerKeyBinding);
        // onClientTick runs at the end of each client tick.
        ClientTickEvents.END_CLIENT_TICK.register(FalconryClient::onClientTick);
        // The bar is drawn on each HUD render; the tick counter is not passed on.
        HudRenderCallback.EVENT.register((graphics, tickCounter) -> BirdBarHud.render(graphics));
        // Sync packets only unwrap their data and store it in BirdBarClient; the bar and roster
        // receivers differ only in which store they fill.
        ClientPlayNetworking.registerGlobalReceiver(
                BirdBarSyncPayload.TYPE,
                (payload, context) -> BirdBarClient.receiveBar(payload.data())
        );
        ClientPlayNetworking.registerGlobalReceiver(
                RosterSyncPayload.TYPE,
                (payload, context) -> BirdBarClient.receiveRoster(payload.data())
        );

        // Explicit lambda parameter types pin the menu type, so the screen constructor matches the
        // menu this type creates.
        MenuScreens.register(
                ModMenus.FALCONER_GEAR.get(),
                (FalconerGearMenu menu, Inventory inventory, Component title) ->
                        new FalconerGearScreen(menu, inventory, title)
        );
        MenuScreens.register(
                ModMenus.FALCONERS_WORKBENCH.get(),
                (FalconersWorkbenchMenu menu, Inventory inventory, Component title) ->
                        new FalconersWorkbenchScreen(menu, inventory, title)
        );
        // block.get() is resolved here, so the block must already be registered.
        FalconryClient.blockRenderTypes().forEach((block, type) ->
                BlockRenderLayerMap.INSTANCE.putBlock(block.get(), type)
        );
        // The lambda adapts the common tint to Fabric's color provider, passing the stack and
        // layer index through unchanged.
        FalconryClient.itemColors().forEach((item, tint) ->
                ColorProviderRegistry.ITEM.register(
                        (itemStack, layer) -> tint.color(itemStack, layer),
                        item.get()
                )
        );
    }
}
