/*
 * Runs the common setup, then hands the common tables to Fabric API: default entity attributes,
 * spawn placements, biome spawn entries and nest features. It then registers the play-phase
 * payload types in both directions and the server receivers that pass each incoming client packet,
 * with its sending player, to that payload's handler.
 */
package com.rennelor.falconry.fabric;

import com.rennelor.falconry.Falconry;
import com.rennelor.falconry.network.BirdBarSelectPayload;
import com.rennelor.falconry.network.BirdBarSyncPayload;
import com.rennelor.falconry.network.FalconerActionPayload;
import com.rennelor.falconry.network.RosterEditPayload;
import com.rennelor.falconry.network.RosterSyncPayload;
import com.rennelor.falconry.registry.ModEntities;
import com.rennelor.falconry.worldgen.NestFeatures;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.biome.v1.BiomeModifications;
import net.fabricmc.fabric.api.biome.v1.BiomeSelectors;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.fabric.api.object.builder.v1.entity.FabricDefaultAttributeRegistry;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.level.levelgen.GenerationStep;

/**
 * Fabric mod entry point. Runs {@link Falconry#init()}, then registers entity
 * attributes, spawn placements, biome spawns, nest features and network payloads.
 */
public class FalconryFabric implements ModInitializer {
    @Override
    public void onInitialize() {
        // Runs first, so whatever the common setup prepares is in place before the tables below
        // are read.
        Falconry.init();

        // Entity attributes
        ModEntities.attributes().forEach(FabricDefaultAttributeRegistry::register);
        // Goes through the generic helper so each entry's own mob type binds T, which keeps type,
        // heightmap and predicate consistent in the call.
        ModEntities.spawnPlacements()
                .forEach(FalconryFabric::registerPlacement);

        // Biome spawns
        for (ModEntities.BiomeSpawn spawn : ModEntities.biomeSpawns()) {
            // Adds the entry to every biome in the spawn's tag, with its category, weight and
            // group size bounds passed through unchanged.
            BiomeModifications.addSpawn(
                    BiomeSelectors.tag(spawn.biomes()),
                    spawn.category(),
                    spawn.type(),
                    spawn.weight(),
                    spawn.minCount(),
                    spawn.maxCount()
            );
        }

        // World generation
        for (String placement : NestFeatures.PLACEMENTS) {
            // Each placement name selects both its biome tag and its placed feature, and the
            // feature is added in the top-layer-modification step, the last decoration step of
            // generation.
            BiomeModifications.addFeature(
                    BiomeSelectors.tag(NestFeatures.biomes(placement)),
                    GenerationStep.Decoration.TOP_LAYER_MODIFICATION,
                    NestFeatures.placed(placement)
            );
        }

        // Networking
        PayloadTypeRegistry.playC2S().register(
                FalconerActionPayload.TYPE,
                FalconerActionPayload.CODEC
        );
        PayloadTypeRegistry.playC2S().register(
                BirdBarSelectPayload.TYPE,
                BirdBarSelectPayload.CODEC
        );
        PayloadTypeRegistry.playC2S().register(
                RosterEditPayload.TYPE,
                RosterEditPayload.CODEC
        );
        // Server-to-client types; FabricPlatformHelper.sendToPlayer checks through canSend that
        // the client has a receiver for these before sending.
        PayloadTypeRegistry.playS2C().register(
                BirdBarSyncPayload.TYPE,
                BirdBarSyncPayload.CODEC
        );
        PayloadTypeRegistry.playS2C().register(
                RosterSyncPayload.TYPE,
                RosterSyncPayload.CODEC
        );
        // Handlers get only the payload and the sending server player from the context.
        ServerPlayNetworking.registerGlobalReceiver(
                FalconerActionPayload.TYPE,
                (payload, context) -> FalconerActionPayload.handle(payload, context.player())
        );
        ServerPlayNetworking.registerGlobalReceiver(
                BirdBarSelectPayload.TYPE,
                (payload, context) -> BirdBarSelectPayload.handle(payload, context.player())
        );
        ServerPlayNetworking.registerGlobalReceiver(
                RosterEditPayload.TYPE,
                (payload, context) -> RosterEditPayload.handle(payload, context.player())
        );
    }

    /**
     * Binds the element type of the wildcard list so the typed register call compiles without
     * casts.
     */
    private static <T extends Mob> void registerPlacement(
            ModEntities.SpawnPlacement<T> placement
    ) {
        SpawnPlacements.register(
                placement.type(),
                placement.placementType(),
                placement.heightmap(),
                placement.predicate()
        );
    }
}
