/*
 * Starts the mod once through ForgeLauncher and checks, against the running integrated server and
 * its player, what the Forge side set up: metadata and platform helper, registry entries,
 * attributes and spawn placements, payload directions, client-server round trips, client tick
 * events, the bird bar HUD, client registrations and the biome modifier. Every test shares the
 * server and player made in boot, so entities, the bird bar, key states and the open screen carry
 * from one test to the next. Client-server exchanges run only when runTicks advances the game, so
 * a test sends or changes something, ticks, and then reads the client's copy.
 */
package com.rennelor.falconry.forge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rennelor.falconry.Falconry;
import com.rennelor.falconry.client.BirdBarClient;
import com.rennelor.falconry.client.FalconryClient;
import com.rennelor.falconry.client.screen.JournalScreen;
import com.rennelor.falconry.entity.MouseEntity;
import com.rennelor.falconry.entity.RaptorEntity;
import com.rennelor.falconry.falconer.BirdBar;
import com.rennelor.falconry.network.BirdBarSelectPayload;
import com.rennelor.falconry.network.BirdBarSyncPayload;
import com.rennelor.falconry.network.FalconerActionPayload;
import com.rennelor.falconry.network.RosterEditPayload;
import com.rennelor.falconry.network.RosterSyncPayload;
import com.rennelor.falconry.platform.Services;
import com.rennelor.falconry.registry.ModBlocks;
import com.rennelor.falconry.registry.ModEntities;
import com.rennelor.falconry.registry.ModItems;
import com.rennelor.falconry.species.RaptorSpecies;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.ItemBlockRenderTypes;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.biome.MobSpawnSettings;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.world.ModifiableBiomeInfo;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.fml.loading.ForgeLauncher;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.registries.ForgeRegistries;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Boots the mod through the stand-in Forge launcher and checks what Forge's part wired up. */
class ForgeStartTest {
    /**
     * Shared by every test; it is started once in boot and not stopped in this class, so world
     * state persists between tests.
     */
    private static IntegratedServer server;
    /**
     * The one player every test acts as, taken from the server right after it starts.
     */
    private static ServerPlayer player;

    @BeforeAll
    static void boot() {
        server = ForgeLauncher.start();
        player = server.getPlayer();
        // Ticks once so the world and player have run a tick before the first test reads them.
        server.runTicks(1);
    }

    @AfterEach
    void closeScreen() {
        // Clears any screen left open, so the roster test sees a JournalScreen only when its own
        // reply opened it.
        Minecraft.getInstance().setScreen(null);
    }

    @Test
    void loadsTheModFromItsMetadata() {
        ForgeLauncher.ModInfo mod = ForgeLauncher.mod();
        assertEquals("falconry", mod.modId());
        assertSame(FalconryForge.class, mod.modClass());
        // List equality is ordered, so the two client subscriber classes must be found in this
        // order.
        assertEquals(List.of(FalconryForgeClient.class, FalconryForgeClient.GameEvents.class), mod.subscribers());
        // Forge hands Mixin the configs the manifest names; the launcher checked the agent has them.
        assertEquals(List.of("falconry.mixins.json", "falconry.client.mixins.json"), mod.mixinConfigs());
        // The helper must be the Forge implementation; every Services.PLATFORM call in the tests
        // below goes through it.
        assertInstanceOf(ForgePlatformHelper.class, Services.PLATFORM);
        assertEquals("Forge", Services.PLATFORM.getPlatformName());
        // Surefire runs the mod from its classes folder: a development run.
        assertTrue(Services.PLATFORM.isDevelopmentEnvironment());
    }

    @Test
    void registriesAreFilled() {
        // assertSame requires the registry to hold the very object the holder returns, not just
        // some entry under that id.
        assertSame(ModItems.FALCONER_GLOVE.get(), BuiltInRegistries.ITEM.get(Falconry.id("falconer_glove")));
        assertSame(ModEntities.MOUSE.get(), BuiltInRegistries.ENTITY_TYPE.get(Falconry.id("mouse")));
        // For these entries only presence under the id is checked, not identity with a holder.
        assertNotNull(BuiltInRegistries.BLOCK.get(Falconry.id("bal_chatri")));
        assertNotNull(BuiltInRegistries.BLOCK_ENTITY_TYPE.get(Falconry.id("carcass")));
        assertNotNull(BuiltInRegistries.MENU.get(Falconry.id("falconer_gear")));
        assertNotNull(BuiltInRegistries.FEATURE.get(Falconry.id("treetop_nest")));
        assertNotNull(BuiltInRegistries.CREATIVE_MODE_TAB.get(Falconry.id("falconry")));
        // Covers every species, so a raptor type registered under the wrong id fails for that
        // species.
        for (RaptorSpecies species : RaptorSpecies.ALL) {
            assertSame(ModEntities.RAPTORS.get(species).get(), BuiltInRegistries.ENTITY_TYPE.get(Falconry.id(species.id())));
        }
        // The biome modifier codec lives in Forge's own registry, not in BuiltInRegistries.
        assertSame(SpeciesSpawnsModifier.CODEC,
                ForgeRegistries.BIOME_MODIFIER_SERIALIZERS.get(Falconry.id("species_spawns")));
    }

    @Test
    void spawnEggsFindTheirTypeWhenUsed() {
        // Items register before entity types, so the egg only looks its type up now.
        BlockPos floor = player.blockPosition().below();
        // The egg goes in the main hand so the hand named in the UseOnContext holds the stack
        // being used.
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.MOUSE_SPAWN_EGG.get()));
        // Aims at the top face of the block under the player, so the mouse spawns in the block
        // above it.
        InteractionResult result = ModItems.MOUSE_SPAWN_EGG.get().useOn(new UseOnContext(player, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(floor), Direction.UP, floor, false)));
        assertTrue(result.consumesAction());
        // The box around the block above the floor, grown by 1 on each side, is 3 by 3 by 3
        // blocks.
        AABB above = new AABB(floor.above()).inflate(1);
        List<MouseEntity> mice = player.level().getEntitiesOfClass(MouseEntity.class, above, mouse -> true);
        // Exactly one: a second spawn, or a mouse left over in the shared world, fails this.
        assertEquals(1, mice.size());
        // Removes the mouse so it does not stay in the world the later tests use.
        mice.forEach(MouseEntity::discard);
    }

    @Test
    void attributesAndSpawnPlacementsAreRegistered() {
        // Whole base-value maps are compared, so an attribute added, missing or with a different
        // value fails.
        assertEquals(MouseEntity.createAttributes().build().baseValues(),
                DefaultAttributes.getSupplier(ModEntities.MOUSE.get()).baseValues());
        for (RaptorSpecies species : RaptorSpecies.ALL) {
            EntityType<? extends LivingEntity> type = ModEntities.RAPTORS.get(species).get();
            // The species id is the failure message, naming which raptor's attributes differ.
            assertEquals(RaptorEntity.createAttributes(species).build().baseValues(),
                    DefaultAttributes.getSupplier(type).baseValues(), species.id());
        }
        // Unregistered types fall back to MOTION_BLOCKING_NO_LEAVES; these two were given MOTION_BLOCKING.
        assertEquals(Heightmap.Types.MOTION_BLOCKING, SpawnPlacements.getHeightmapType(ModEntities.CATERPILLAR.get()));
        assertEquals(Heightmap.Types.MOTION_BLOCKING, SpawnPlacements.getHeightmapType(ModEntities.SLOTH.get()));
    }

    @Test
    void everyPayloadIsRegisteredInItsDirection() {
        List<CustomPacketPayload.Type<?>> serverbound =
                List.of(FalconerActionPayload.TYPE, BirdBarSelectPayload.TYPE, RosterEditPayload.TYPE);
        List<CustomPacketPayload.Type<?>> clientbound = List.of(BirdBarSyncPayload.TYPE, RosterSyncPayload.TYPE);
        // Each payload is checked in both directions, so one registered both ways fails too.
        for (CustomPacketPayload.Type<?> type : serverbound) {
            assertTrue(Connection.isRegistered(PacketFlow.SERVERBOUND, type), type.id().toString());
            assertFalse(Connection.isRegistered(PacketFlow.CLIENTBOUND, type), type.id().toString());
        }
        for (CustomPacketPayload.Type<?> type : clientbound) {
            assertTrue(Connection.isRegistered(PacketFlow.CLIENTBOUND, type), type.id().toString());
            assertFalse(Connection.isRegistered(PacketFlow.SERVERBOUND, type), type.id().toString());
        }
        // The channel refuses a payload sent the wrong way.
        assertThrows(IllegalArgumentException.class, () -> FalconryForgeNetwork.CHANNEL.send(
                new BirdBarSyncPayload(new CompoundTag()), PacketDistributor.SERVER.noArg()));
    }

    @Test
    void rosterRequestAndEditGoToTheServerAndTheRosterComesBack() {
        Minecraft minecraft = Minecraft.getInstance();
        // Server-bound action 3 asks for the roster; the client-bound roster opens the journal.
        Services.PLATFORM.sendToServer(new FalconerActionPayload(FalconerActionPayload.ROSTER));
        // One tick is enough for the request, the server's reply and the client's handling to
        // finish.
        server.runTicks(1);
        assertInstanceOf(JournalScreen.class, minecraft.screen);

        // Every roster edit, even one that changes nothing, is answered with a roster.
        minecraft.setScreen(null);
        // A random UUID matches no bird, so the removal changes nothing yet must still be
        // answered.
        Services.PLATFORM.sendToServer(new RosterEditPayload(RosterEditPayload.REMOVE, UUID.randomUUID(), 0));
        server.runTicks(1);
        // The screen was cleared just before sending, so this JournalScreen can only come from the
        // reply.
        assertInstanceOf(JournalScreen.class, minecraft.screen);
    }

    @Test
    void barSelectionGoesToTheServerAndTheBarComesBack() {
        // The server drops unknown birds from the bar once a second; start just after that.
        while (player.tickCount % 20 != 2) {
            // Stops when tickCount leaves remainder 2, e.g. at 42, so 18 ticks remain before the
            // next multiple of 20, more than this test runs.
            server.runTicks(1);
        }
        UUID first = UUID.randomUUID();
        UUID second = UUID.randomUUID();
        // These UUIDs belong to no bird, which is why the test must finish before the
        // once-a-second cleanup.
        BirdBar.add(player, first);
        BirdBar.add(player, second);
        // Index 1 selects the second of the two birds added above.
        Services.PLATFORM.sendToServer(new BirdBarSelectPayload(1));
        server.runTicks(1);
        // One tick later the client's copy holds both slots with index 1 selected.
        assertEquals(2, BirdBarClient.slots().size());
        assertEquals(1, BirdBarClient.selected());

        // Removing both empties the bar on the server; the following tick syncs that to the
        // client.
        BirdBar.remove(player, first);
        BirdBar.remove(player, second);
        server.runTicks(1);
        // An empty client bar shows removals are synced, not only additions.
        assertTrue(BirdBarClient.slots().isEmpty());
    }

    @Test
    void clientTicksArePostedOnTheGameBus() {
        AtomicInteger starts = new AtomicInteger();
        AtomicInteger ends = new AtomicInteger();
        // The listener goes on the game bus and picks its counter by phase; nothing in this test
        // removes it.
        MinecraftForge.EVENT_BUS.addListener((TickEvent.ClientTickEvent event) ->
                (event.phase == TickEvent.Phase.START ? starts : ends).incrementAndGet());
        server.runTicks(3);
        // Three ticks post three START and three END client tick events, one of each per tick.
        assertEquals(3, starts.get());
        assertEquals(3, ends.get());
    }

    @Test
    void birdBarHudIsRegisteredAndDrawsWhileTheGloveKeyIsHeld() {
        Minecraft minecraft = Minecraft.getInstance();
        // The HUD layer is registered under the mod's bird_bar id.
        assertTrue(minecraft.gui.layerIds().contains(Falconry.id("bird_bar")));

        // With the glove key not held, a render into this 427 by 240 target must record nothing
        // drawn.
        GuiGraphics hidden = new GuiGraphics(427, 240);
        minecraft.gui.render(hidden, DeltaTracker.ONE);
        assertTrue(hidden.drawn().isEmpty());

        // Holding the glove key for five client ticks shows the bar (FalconryClient's END tick).
        KeyMapping.set(FalconryClient.GLOVE_ACTION.getDefaultKey(), true);
        // Six ticks cover the five-tick hold that shows the bar, with one to spare.
        server.runTicks(6);
        GuiGraphics shown = new GuiGraphics(427, 240);
        minecraft.gui.render(shown, DeltaTracker.ONE);
        // Releases the key and ticks once so later tests do not start with it held; shown already
        // holds what was drawn.
        KeyMapping.set(FalconryClient.GLOVE_ACTION.getDefaultKey(), false);
        server.runTicks(1);
        assertFalse(shown.drawn().isEmpty());
    }

    @Test
    void clientRegistrationsReachTheClient() {
        Minecraft minecraft = Minecraft.getInstance();
        // containsAll ignores order, so the mod's mappings only need to appear somewhere among the
        // options.
        assertTrue(Arrays.asList(minecraft.options.keyMappings).containsAll(FalconryClient.keyMappings()));
        ItemStack vest = new ItemStack(ModItems.FALCONER_VEST.get());
        // The vest's registered color at tint index 0 must match what the game's item colors
        // return.
        assertEquals(FalconryClient.itemColors().get(ModItems.FALCONER_VEST).color(vest, 0),
                minecraft.getItemColors().getColor(vest, 0));
        // The bal chatri must render in the cutout layer.
        assertSame(RenderType.cutout(),
                ItemBlockRenderTypes.getChunkRenderType(ModBlocks.BAL_CHATRI.get().defaultBlockState()));
    }

    @Test
    void speciesSpawnsModifierAddsTheSpawnsAndNestsOfEachBiome() {
        Biome plains = Biomes.holder(Biomes.PLAINS).value();
        // The modified biome info, holding what the modifier added on top of the biome's own
        // settings.
        ModifiableBiomeInfo.BiomeInfo info = ModifiableBiomeInfo.of(plains).get();
        List<MobSpawnSettings.SpawnerData> creatures = info.mobSpawnSettings().getMobs(MobCategory.CREATURE).unwrap();
        // The vanilla spawns stay, and the mouse (tag spawns/mouse holds plains) is added with its numbers.
        assertTrue(creatures.stream().anyMatch(data -> data.type == EntityType.SHEEP));
        MobSpawnSettings.SpawnerData mouse = creatures.stream()
                .filter(data -> data.type == ModEntities.MOUSE.get()).findFirst().orElseThrow();
        // The mouse entry is added with a group size of 2 to 4.
        assertEquals(2, mouse.minCount);
        assertEquals(4, mouse.maxCount);
        // The biome itself spawns from the modified list, as natural spawning reads it.
        assertTrue(plains.getMobSettings().getMobs(MobCategory.CREATURE).unwrap().contains(mouse));
        // The sloth's tag (jungles) does not hold plains.
        assertTrue(creatures.stream().noneMatch(data -> data.type == ModEntities.SLOTH.get()));
        // Compared as a list, so the three nest features must be in exactly this order with
        // nothing else at this step.
        assertEquals(List.of(placed("treetop_nest_open"), placed("tree_hollow_open"), placed("burrow")),
                info.features().get(GenerationStep.Decoration.TOP_LAYER_MODIFICATION));
    }

    /**
     * Builds a placed-feature key in the mod's namespace for the expected list above.
     */
    private static ResourceKey<PlacedFeature> placed(String name) {
        return ResourceKey.create(Registries.PLACED_FEATURE, Falconry.id(name));
    }
}
