/*
 * Starts the mod under Forge: the constructor runs the shared initialization, hands the deferred
 * registries and the biome modifier serializer register to the mod event bus, loads the network
 * channel, and adds two mod-bus listeners that copy entity attributes and spawn placements from
 * ModEntities into Forge's events. The static block adds the serializer entry before the
 * constructor attaches the register, so the entry is already queued when Forge fires its registry
 * event.
 */
package com.rennelor.falconry.forge;

import com.rennelor.falconry.Falconry;
import com.rennelor.falconry.registry.ModEntities;
import com.mojang.serialization.MapCodec;

import net.minecraft.world.entity.Mob;
import net.minecraftforge.common.world.BiomeModifier;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.event.entity.SpawnPlacementRegisterEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Forge mod entry. Runs the common {@code Falconry.init()} and wires registries, networking and
 * entity events onto the mod bus.
 */
@Mod("falconry")
public class FalconryForge {
    /** Serializer registry for the species spawn biome modifier. */
    private static final DeferredRegister<MapCodec<? extends BiomeModifier>> BIOME_MODIFIERS =
            DeferredRegister.create(ForgeRegistries.Keys.BIOME_MODIFIER_SERIALIZERS, Falconry.MOD_ID);
    static {
        // The supplier is only called when Forge fires its registry event, so the codec is read
        // then rather than when this class loads.
        BIOME_MODIFIERS.register("species_spawns", () -> SpeciesSpawnsModifier.CODEC);
    }

    public FalconryForge(FMLJavaModLoadingContext context) {
        IEventBus modBus = context.getModEventBus();

        Falconry.init();
        ForgePlatformHelper.registerAll(modBus);
        BIOME_MODIFIERS.register(modBus);

        // Calling the empty init forces the channel class to load during mod construction.
        FalconryForgeNetwork.init();

        modBus.addListener(FalconryForge::onAttributes);
        modBus.addListener(FalconryForge::onSpawnPlacements);
    }

    private static void onAttributes(EntityAttributeCreationEvent event) {
        // Each entity type is paired with its attribute supplier and put into the event.
        ModEntities.attributes().forEach(event::put);
    }

    /** Predicate types are capture-only under wildcards, so each placement is handled in generic code. */
    private static void onSpawnPlacements(SpawnPlacementRegisterEvent event) {
        ModEntities.spawnPlacements().forEach(placement -> registerPlacement(event, placement));
    }

    /**
     * The type parameter ties the entity type and its predicate to one Mob subclass, so
     * event.register type-checks.
     */
    private static <T extends Mob> void registerPlacement(SpawnPlacementRegisterEvent event,
            ModEntities.SpawnPlacement<T> placement) {
        // REPLACE overrides any earlier placement predicate for the same entity type instead of
        // combining with it.
        event.register(placement.type(), placement.placementType(), placement.heightmap(),
                placement.predicate(), SpawnPlacementRegisterEvent.Operation.REPLACE);
    }
}
