/*
 * Starts the mod through KnotClient into an integrated server with a joined client, then checks it
 * end to end. It covers every registry entry the mod's holder classes declare, the direction each
 * network payload is registered for, and a player's tick reaching the falconer field guide and
 * bird bar. The server is started once before all tests and stopped after them, so the tests share
 * one world and one player, and whatever one test leaves behind remains for the ones after it.
 */
package com.rennelor.falconry.fabric;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rennelor.falconry.client.BirdBarClient;
import com.rennelor.falconry.entity.RaptorEntity;
import com.rennelor.falconry.falconer.BirdBar;
import com.rennelor.falconry.falconer.BirdRegistry;
import com.rennelor.falconry.falconer.Falconer;
import com.rennelor.falconry.falconer.FalconerAccess;
import com.rennelor.falconry.network.BirdBarSelectPayload;
import com.rennelor.falconry.network.BirdBarSyncPayload;
import com.rennelor.falconry.network.FalconerActionPayload;
import com.rennelor.falconry.network.RosterEditPayload;
import com.rennelor.falconry.network.RosterSyncPayload;
import com.rennelor.falconry.registry.ModBlockEntities;
import com.rennelor.falconry.registry.ModBlocks;
import com.rennelor.falconry.registry.ModCreativeTabs;
import com.rennelor.falconry.registry.ModEntities;
import com.rennelor.falconry.registry.ModItems;
import com.rennelor.falconry.registry.ModMenus;
import com.rennelor.falconry.registry.ModRecipes;
import com.rennelor.falconry.registry.ModSounds;
import com.rennelor.falconry.worldgen.NestFeatures;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.fabricmc.loader.impl.launch.knot.KnotClient;
import net.minecraft.client.Minecraft;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The mod started as Fabric starts it, through the stand-in launcher. */
class FabricStartTest {
    /**
     * Set once in start and used by the tick test and by stop.
     */
    private static IntegratedServer server;

    @BeforeAll
    static void start() {
        server = KnotClient.start();
    }

    @AfterAll
    static void stop() {
        server.stop();
    }

    @Test
    void everyDeclaredEntryIsRegisteredUnderFalconry() throws IllegalAccessException {
        List<Object> declared = new ArrayList<>();
        // Only public fields of these holders are read, through getFields, and only the static
        // ones; values inside a Supplier, a Map's values or a Collection are unwrapped by
        // collectSuppliers.
        for (Class<?> holder : List.of(ModSounds.class, ModBlocks.class, ModBlockEntities.class, ModEntities.class,
                ModItems.class, ModMenus.class, ModRecipes.class, ModCreativeTabs.class, NestFeatures.class)) {
            for (Field field : holder.getFields()) {
                if (Modifier.isStatic(field.getModifiers())) {
                    collectSuppliers(field.get(null), declared);
                }
            }
        }
        // The count floor keeps the loop below from passing with nothing found by the reflection.
        assertTrue(declared.size() > 100, "declared entries found: " + declared.size());
        for (Object value : declared) {
            assertNotNull(value);
            // Each entry must be a key in some built-in registry, and that key's namespace must be
            // falconry.
            ResourceLocation id = registeredId(value);
            assertNotNull(id, value + " is in no built-in registry");
            assertEquals("falconry", id.getNamespace(), value + " is registered as " + id);
        }
    }

    @Test
    void payloadTypesAreRegisteredBothWays() {
        // The three client-to-server payloads must be registered for the serverbound flow and the
        // two sync payloads for the clientbound one, so a type registered only one way fails here.
        for (var type : List.of(FalconerActionPayload.TYPE, BirdBarSelectPayload.TYPE, RosterEditPayload.TYPE)) {
            assertTrue(Connection.isRegistered(PacketFlow.SERVERBOUND, type), type.id() + " to the server");
        }
        for (var type : List.of(BirdBarSyncPayload.TYPE, RosterSyncPayload.TYPE)) {
            assertTrue(Connection.isRegistered(PacketFlow.CLIENTBOUND, type), type.id() + " to the client");
        }
    }

    @Test
    void joinedPlayerIsAFalconerWhoseTickReachesFalconerTick() {
        // Both the server player and the client's local player must implement FalconerAccess.
        ServerPlayer player = server.getPlayer();
        assertInstanceOf(FalconerAccess.class, player);
        assertInstanceOf(FalconerAccess.class, Minecraft.getInstance().player);

        // Takes the first raptor type in the map's iteration order, which needs RAPTORS to be
        // non-empty, and puts it four blocks east of the player.
        RaptorEntity bird = ModEntities.RAPTORS.values().iterator().next().get().create(player.level());
        bird.setPos(player.getX() + 4, player.getY(), player.getZ());
        player.level().addFreshEntity(bird);
        server.runTicks(20);
        // FieldGuide.tick (from Falconer.tick) saw the wild bird.
        assertTrue(Falconer.of(player).falconry$getSeenSpecies().contains(bird.species().id()));

        // Taming puts the bird on the bar; the client gets it over the Fabric networking.
        bird.tame(player);
        // One tick is enough for the taming sync to reach the client bar, which must hold exactly
        // this bird in slot 0, matched by its UUID under BirdRegistry.TAG_ID.
        server.runTicks(1);
        assertEquals(1, BirdBarClient.slots().size());
        assertEquals(bird.getUUID(), BirdBarClient.slots().get(0).getUUID(BirdRegistry.TAG_ID));
        assertEquals("NEARBY", status());
        // Only BirdBar.tick (from Falconer.tick) sends the bird's new status once it is gone.
        bird.discard();
        // Twenty ticks leave room for the bar's own tick to notice the bird is gone and send FAR.
        server.runTicks(20);
        assertEquals("FAR", status());
    }

    /** The status of the first bar slot, as the client last received it. */
    private static String status() {
        return BirdBarClient.slots().get(0).getString(BirdBar.TAG_STATUS);
    }

    /**
     * Walks a field value recursively: a Supplier contributes what get returns, without walking it
     * further, a map contributes its values and a collection its elements; any other value is
     * skipped.
     */
    private static void collectSuppliers(Object value, List<Object> into) {
        if (value instanceof Supplier<?> supplier) {
            into.add(supplier.get());
        } else if (value instanceof Map<?, ?> map) {
            map.values().forEach(element -> collectSuppliers(element, into));
        } else if (value instanceof Collection<?> collection) {
            collection.forEach(element -> collectSuppliers(element, into));
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static ResourceLocation registeredId(Object value) throws IllegalAccessException {
        for (Field field : BuiltInRegistries.class.getFields()) {
            if (field.get(null) instanceof Registry registry) {
                ResourceLocation id = registry.getKey(value);
                if (id != null) {
                    return id;
                }
            }
        }
        return null;
    }
}
