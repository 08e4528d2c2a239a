/*
 * Starts the mod once through NeoForgeLauncher and checks NeoForge's wiring: the platform helper,
 * the deferred registers, spawn-egg finalization, attributes and spawn placements, the biome
 * modifier, payload registration, two key-driven client-server round trips and the client hooks.
 * All tests share one server, started in start and stopped in stop. Before each test closeScreens
 * closes any open container and screen and runs a tick, so no menu or screen carries over. The key
 * tests click a key mapping and run three ticks so the client tick, the server handler and the
 * client's reply can all happen before the checks.
 */
package com.rennelor.falconry.neoforge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rennelor.falconry.Falconry;
import com.rennelor.falconry.client.FalconryClient;
import com.rennelor.falconry.client.screen.FalconerGearScreen;
import com.rennelor.falconry.client.screen.JournalScreen;
import com.rennelor.falconry.entity.RaptorEntity;
import com.rennelor.falconry.menu.FalconerGearMenu;
import com.rennelor.falconry.network.BirdBarSelectPayload;
import com.rennelor.falconry.network.BirdBarSyncPayload;
import com.rennelor.falconry.network.FalconerActionPayload;
import com.rennelor.falconry.network.RosterEditPayload;
import com.rennelor.falconry.network.RosterSyncPayload;
import com.rennelor.falconry.platform.Services;
import com.rennelor.falconry.registry.ModBlockEntities;
import com.rennelor.falconry.registry.ModBlocks;
import com.rennelor.falconry.registry.ModEntities;
import com.rennelor.falconry.registry.ModItems;
import com.rennelor.falconry.registry.ModMenus;
import com.rennelor.falconry.species.RaptorSpecies;
import com.rennelor.falconry.worldgen.NestFeatures;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.ItemBlockRenderTypes;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.biome.MobSpawnSettings;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.NeoForgeLauncher;
import net.neoforged.neoforge.common.DeferredSpawnEggItem;
import net.neoforged.neoforge.common.world.ModifiableBiomeInfo;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Boots the mod through the stand-in NeoForge launcher and checks what its wiring did. */
class NeoForgeStartTest {

    /**
     * Shared by all tests in the class for its whole run.
     */
    private static IntegratedServer server;

    @BeforeAll
    static void start() {
        server = NeoForgeLauncher.start();
    }

    @AfterAll
    static void stop() {
        // Stops the shared server once every test has run.
        server.stop();
    }

    /** Each test starts in the world with no menu or screen open. */
    @BeforeEach
    void closeScreens() {
        Minecraft minecraft = Minecraft.getInstance();
        // The client player can be absent, so the container is closed only when there is one.
        if (minecraft.player != null) {
            minecraft.player.closeContainer();
        }
        minecraft.setScreen(null);
        // The tick lets the close reach the server, so a later check of containerMenu sees only
        // what that test opened.
        server.runTicks(1);
    }

    @Test
    void theHelperIsNeoForgesAndTheModIsConstructed() {
        assertInstanceOf(NeoForgePlatformHelper.class, Services.PLATFORM);
        assertEquals("NeoForge", Services.PLATFORM.getPlatformName());
        assertTrue(Services.PLATFORM.isDevelopmentEnvironment(), "the mod runs from its class folder");
    }

    @Test
    void theDeferredRegistersFilledTheRegistries() {
        assertSame(ModItems.FALCONER_GLOVE.get(), BuiltInRegistries.ITEM.get(Falconry.id("falconer_glove")));
        assertSame(ModEntities.MOUSE.get(), BuiltInRegistries.ENTITY_TYPE.get(Falconry.id("mouse")));
        // These assertSame checks require the registry to hold the exact object each deferred
        // holder returns.
        assertSame(ModBlockEntities.NEST.get(), BuiltInRegistries.BLOCK_ENTITY_TYPE.get(Falconry.id("nest")));
        assertSame(ModMenus.FALCONER_GEAR.get(), BuiltInRegistries.MENU.get(Falconry.id("falconer_gear")));
        assertSame(NestFeatures.BURROW.get(), BuiltInRegistries.FEATURE.get(Falconry.id("burrow")));
        assertNotNull(BuiltInRegistries.CREATIVE_MODE_TAB.get(Falconry.id("falconry")));
        // Two creative tabs are expected, the main one and the enclosure one.
        assertNotNull(BuiltInRegistries.CREATIVE_MODE_TAB.get(Falconry.id("falconry_enclosure")));
        assertSame(SpeciesSpawnsModifier.CODEC,
                NeoForgeRegistries.BIOME_MODIFIER_SERIALIZERS.get(Falconry.id("species_spawns")));

        // Items are registered before entity types: the egg finds its type only when asked.
        DeferredSpawnEggItem egg = assertInstanceOf(DeferredSpawnEggItem.class, ModItems.MOUSE_SPAWN_EGG.get());
        // Asking now resolves the mouse type, which was not yet registered when the egg item was.
        assertSame(ModEntities.MOUSE.get(), egg.getType());
    }

    /** As the game's egg does, the egg finalizes its mob as a spawn-egg spawn: a raptor rolls its stats. */
    @Test
    void aRaptorFromItsSpawnEggIsFinalized() {
        ServerPlayer player = server.getPlayer();
        BlockPos floor = player.blockPosition().below();
        // Uses the barn owl's egg on the top face of the block under the player, spawning the owl
        // just above it.
        ModItems.RAPTOR_SPAWN_EGGS.get(RaptorSpecies.BARN_OWL).get().useOn(new UseOnContext(player,
                InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.atCenterOf(floor), Direction.UP, floor, false)));
        // get(0) throws if no owl spawned, so a missing spawn fails the test here.
        RaptorEntity owl = player.level().getEntitiesOfClass(RaptorEntity.class, new AABB(floor.above()).inflate(1),
                bird -> true).get(0);
        // The owl is removed before the check so it leaves the shared world even if the assertion
        // fails; its saved data is still readable.
        owl.discard();
        // The stats key in the owl's saved data shows its stats were rolled when the egg finalized
        // it.
        assertTrue(owl.saveWithoutId(new CompoundTag()).contains(RaptorEntity.TAG_STATS), "stats rolled");
    }

    @Test
    void attributesAndSpawnPlacementsAreRegistered() {
        // Only the movement speed attribute's presence is checked, not the values.
        assertTrue(DefaultAttributes.getSupplier(ModEntities.MOUSE.get()).baseValues().keySet()
                .contains(Attributes.MOVEMENT_SPEED), "the mouse has its own attributes");
        // The caterpillar is given MOTION_BLOCKING for its spawn placement.
        assertEquals(Heightmap.Types.MOTION_BLOCKING, SpawnPlacements.getHeightmapType(ModEntities.CATERPILLAR.get()));
    }

    @Test
    void theSpeciesSpawnsModifierAddedSpawnsAndNestsToTheBiomes() {
        Biome plains = Biomes.holder(Biomes.PLAINS).value();
        // Reads the biome's own mob settings, the list natural spawning uses, after the modifier
        // ran.
        List<MobSpawnSettings.SpawnerData> creatures = plains.getMobSettings().getMobs(MobCategory.CREATURE).unwrap();
        assertTrue(creatures.stream().anyMatch(data -> data.type == ModEntities.MOUSE.get()),
                "plains are in falconry:spawns/mouse, so mice spawn there");
        assertTrue(creatures.stream().anyMatch(data -> data.type == EntityType.SHEEP),
                "the biome's own spawns stay");
        // getOrDefault with an empty list makes a step with no features fail the contains instead
        // of throwing.
        assertTrue(ModifiableBiomeInfo.of(plains).get().features()
                        .getOrDefault(GenerationStep.Decoration.TOP_LAYER_MODIFICATION, List.of())
                        .contains(NestFeatures.placed("burrow")),
                "plains are in falconry:nests/burrow");
    }

    @Test
    void payloadsAreRegisteredBothWays() {
        // Only the direction each payload is meant for is checked here.
        assertTrue(Connection.isRegistered(PacketFlow.SERVERBOUND, FalconerActionPayload.TYPE));
        assertTrue(Connection.isRegistered(PacketFlow.SERVERBOUND, BirdBarSelectPayload.TYPE));
        assertTrue(Connection.isRegistered(PacketFlow.SERVERBOUND, RosterEditPayload.TYPE));
        assertTrue(Connection.isRegistered(PacketFlow.CLIENTBOUND, BirdBarSyncPayload.TYPE));
        assertTrue(Connection.isRegistered(PacketFlow.CLIENTBOUND, RosterSyncPayload.TYPE));
    }

    /**
     * The roster key: the client tick event reads it and sends a request to the server, whose
     * handler answers with the roster, which the client handler shows in the journal.
     */
    @Test
    void theRosterKeyGoesToTheServerAndTheRosterComesBack() {
        // The click counts as one key press; three ticks let the request, the server's answer and
        // the journal opening happen.
        FalconryClient.ROSTER.click();
        server.runTicks(3);
        assertInstanceOf(JournalScreen.class, Minecraft.getInstance().screen);
    }

    /** The gear key opens the gear menu on the server, and the registered screen on the client. */
    @Test
    void theGearKeyOpensTheGearMenuAndItsScreen() {
        FalconryClient.OPEN_GEAR.click();
        server.runTicks(3);
        // The server side now holds the gear menu, and the client shows the screen registered for
        // it.
        assertInstanceOf(FalconerGearMenu.class, server.getPlayer().containerMenu);
        assertInstanceOf(FalconerGearScreen.class, Minecraft.getInstance().screen);
    }

    @Test
    void theClientHooksAreRegistered() {
        Minecraft minecraft = Minecraft.getInstance();
        assertTrue(minecraft.gui.layerIds().contains(Falconry.id("bird_bar")), "the bird bar HUD layer");
        assertTrue(List.of(minecraft.options.keyMappings).containsAll(FalconryClient.keyMappings()));
        // A mouse is created in the client level only to look up its renderer.
        assertNotNull(minecraft.getEntityRenderDispatcher().getRenderer(ModEntities.MOUSE.get().create(minecraft.level)));
        assertSame(RenderType.cutout(),
                ItemBlockRenderTypes.getChunkRenderType(ModBlocks.BAL_CHATRI.get().defaultBlockState()));
    }
}
