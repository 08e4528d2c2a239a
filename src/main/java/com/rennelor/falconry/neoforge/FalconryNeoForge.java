/*
 * Boots the mod on NeoForge: the constructor runs common setup, attaches the platform registries
 * and the biome-modifier codec register to the mod bus, then subscribes three mod-bus listeners.
 * Those listeners copy shared tables from ModEntities into the attribute and spawn-placement
 * events and register the five network payloads. Server-bound payloads run their handler only when
 * the sender resolves to a ServerPlayer. Client-bound payloads pass their data straight to
 * BirdBarClient.
 */
package com.rennelor.falconry.neoforge;

import com.rennelor.falconry.Falconry;
import com.rennelor.falconry.client.BirdBarClient;
import com.rennelor.falconry.network.BirdBarSelectPayload;
import com.rennelor.falconry.network.BirdBarSyncPayload;
import com.rennelor.falconry.network.FalconerActionPayload;
import com.rennelor.falconry.network.RosterEditPayload;
import com.rennelor.falconry.network.RosterSyncPayload;
import com.rennelor.falconry.registry.ModEntities;
import com.mojang.serialization.MapCodec;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Mob;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.world.BiomeModifier;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/** NeoForge entry point: wires deferred registries and mod-bus events. */
@Mod("falconry")
public class FalconryNeoForge {

    /**
     * Holds biome-modifier codecs under the mod id; entries must be added before the register is
     * attached to the bus, or they never reach the registry.
     */
    private static final DeferredRegister<MapCodec<? extends BiomeModifier>> BIOME_MODIFIERS =
            DeferredRegister.create(NeoForgeRegistries.Keys.BIOME_MODIFIER_SERIALIZERS, Falconry.MOD_ID);

    static {
        // Runs at class load, so the "species_spawns" entry already exists when the constructor
        // attaches the register to the mod bus.
        BIOME_MODIFIERS.register("species_spawns", () -> SpeciesSpawnsModifier.CODEC);
    }

    public FalconryNeoForge(IEventBus modBus) {
        Falconry.init();
        NeoForgePlatformHelper.registerAll(modBus);
        BIOME_MODIFIERS.register(modBus);
        modBus.addListener(FalconryNeoForge::onAttributes);
        modBus.addListener(FalconryNeoForge::onSpawnPlacements);
        modBus.addListener(FalconryNeoForge::onPayloads);
    }

    private static void onAttributes(EntityAttributeCreationEvent event) {
        // Each entry pairs an entity type with its attribute set, and the event stores one
        // attribute set per type.
        ModEntities.attributes().forEach(event::put);
    }

    private static void onSpawnPlacements(RegisterSpawnPlacementsEvent event) {
        ModEntities.spawnPlacements().forEach(placement -> registerPlacement(event, placement));
    }

    /**
     * The type parameter ties the entity type and predicate of one placement together so
     * event.register type-checks, which a wildcard-typed lambda alone could not do.
     */
    private static <T extends Mob> void registerPlacement(
            RegisterSpawnPlacementsEvent event, ModEntities.SpawnPlacement<T> placement) {
        // REPLACE overrides any placement already registered for the same entity type instead of
        // combining with it.
        event.register(placement.type(), placement.placementType(), placement.heightmap(),
                placement.predicate(), RegisterSpawnPlacementsEvent.Operation.REPLACE);
    }

    private static void onPayloads(RegisterPayloadHandlersEvent event) {
        // The version string "1" is sent during connection, and both sides must register the same
        // string to exchange these payloads.
        PayloadRegistrar registrar = event.registrar("1");
        registrar.playToServer(FalconerActionPayload.TYPE, FalconerActionPayload.CODEC,
                (payload, ctx) -> {
                    // The handler does nothing if the context player is not a ServerPlayer, so the
                    // payload is silently dropped.
                    if (ctx.player() instanceof ServerPlayer player) {
                        FalconerActionPayload.handle(payload, player);
                    }
                });
        registrar.playToServer(BirdBarSelectPayload.TYPE, BirdBarSelectPayload.CODEC,
                (payload, ctx) -> {
                    if (ctx.player() instanceof ServerPlayer player) {
                        BirdBarSelectPayload.handle(payload, player);
                    }
                });
        registrar.playToServer(RosterEditPayload.TYPE, RosterEditPayload.CODEC,
                (payload, ctx) -> {
                    if (ctx.player() instanceof ServerPlayer player) {
                        RosterEditPayload.handle(payload, player);
                    }
                });
        // Client-bound handlers do no player check and forward the decoded data to the client-side
        // bar and roster state.
        registrar.playToClient(BirdBarSyncPayload.TYPE, BirdBarSyncPayload.CODEC,
                (payload, ctx) -> BirdBarClient.receiveBar(payload.data()));
        registrar.playToClient(RosterSyncPayload.TYPE, RosterSyncPayload.CODEC,
                (payload, ctx) -> BirdBarClient.receiveRoster(payload.data()));
    }
}
