// Stand-in for Fabric Loader's client launcher net.fabricmc.loader.impl.launch.knot.KnotClient: loads the mods, then starts the stand-in game with them.
package net.fabricmc.loader.impl.launch.knot;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import net.fabricmc.fabric.impl.biome.BiomeModificationImpl;
import net.fabricmc.fabric.impl.client.FabricClientHooks;
import net.fabricmc.fabric.impl.networking.NetworkingImpl;
import net.fabricmc.fabric.impl.networking.PayloadTypeRegistryImpl;
import net.fabricmc.loader.impl.FabricLoaderImpl;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;

/**
 * Fabric's part of a client launch, in Fabric's order: the mods' "main" entry points, then their
 * "client" ones, then the client loads its models and renderers, the server loads its biomes
 * (with the mods' biome modifications), and the integrated server starts with one player joined.
 * The JVM must run with the mixin agent given the mods' mixin configs.
 */
public final class KnotClient {
    private static final int DEFAULT_TICKS = 100;

    private KnotClient() {
    }

    /**
     * Loads the mods (the first call only: registries are filled once per JVM) and starts a fresh
     * game, stopping one that still runs. The returned server has the player joined and has not
     * ticked yet.
     */
    public static synchronized IntegratedServer start() {
        FabricLoaderImpl.INSTANCE.load();
        FabricClientHooks.startClient(Minecraft.getInstance());
        BiomeModificationImpl.apply(biomes());
        NetworkingImpl.install();
        return IntegratedServer.start();
    }

    /**
     * The start command: starts the game, says what the mods registered, ticks a while (100 ticks,
     * or the number given as the first argument) and stops.
     */
    public static void main(String[] args) {
        int ticks = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_TICKS;
        IntegratedServer server = start();
        for (FabricLoaderImpl.Mod mod : FabricLoaderImpl.INSTANCE.getMods()) {
            System.out.println("[Fabric] Loaded mod " + mod.id() + " " + mod.version() + " (" + mod.name() + ")");
            System.out.println("  main entry points: " + mod.mainEntrypoints());
            System.out.println("  client entry points: " + mod.clientEntrypoints());
            System.out.println("  mixin configs (applied by the agent): " + mod.mixinConfigs().stream()
                    .map(config -> config.environment().equals("*")
                            ? config.name()
                            : config.name() + " (" + config.environment() + ")")
                    .toList());
            printRegistries(mod.id());
        }
        printPayloads();
        printBiomes();
        printClient();

        ServerPlayer player = server.getPlayer();
        System.out.println("[Game] Player " + player.getUUID() + " joined " + player.level().dimension().location()
                + " at " + position(player));
        server.runTicks(ticks);
        System.out.println("[Game] Ran " + ticks + " ticks: game time " + player.level().getGameTime()
                + ", player at " + position(player));
        System.out.println("[Game] Payloads received: by the server " + NetworkingImpl.SERVER.receivedCounts()
                + ", by the client " + NetworkingImpl.CLIENT.receivedCounts());
        server.stop();
        System.out.println("[Game] Stopped");
    }

    /** Every built-in registry's entries in the mod's namespace. */
    private static void printRegistries(String namespace) {
        for (Field field : BuiltInRegistries.class.getFields()) {
            if (!Modifier.isStatic(field.getModifiers()) || !Registry.class.isAssignableFrom(field.getType())) {
                continue;
            }
            Registry<?> registry;
            try {
                registry = (Registry<?>) field.get(null);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
            List<String> ids = ids(registry, namespace);
            if (!ids.isEmpty()) {
                print("  " + registry.key().location().getPath() + " (" + ids.size() + "): ", ids);
            }
        }
    }

    private static <T> List<String> ids(Registry<T> registry, String namespace) {
        List<String> ids = new ArrayList<>();
        for (T value : registry) {
            ResourceLocation id = registry.getKey(value);
            if (id.getNamespace().equals(namespace)) {
                ids.add(id.getPath());
            }
        }
        return ids;
    }

    private static void printPayloads() {
        System.out.println("[Fabric] Payload types:");
        print("  client to server (" + PayloadTypeRegistryImpl.PLAY_C2S.types().size() + "): ",
                PayloadTypeRegistryImpl.PLAY_C2S.types().stream().map(type -> type.id().toString()).toList());
        print("    server receivers: ", NetworkingImpl.SERVER.ids().stream().map(ResourceLocation::toString).toList());
        print("  server to client (" + PayloadTypeRegistryImpl.PLAY_S2C.types().size() + "): ",
                PayloadTypeRegistryImpl.PLAY_S2C.types().stream().map(type -> type.id().toString()).toList());
        print("    client receivers: ", NetworkingImpl.CLIENT.ids().stream().map(ResourceLocation::toString).toList());
    }

    private static void printBiomes() {
        System.out.println("[Fabric] Biome modifications applied:");
        BiomeModificationImpl.applied().forEach((biome, applied) -> {
            List<String> spawns = new ArrayList<>();
            applied.spawns().forEach((category, entries) -> entries.forEach(entry -> spawns.add(
                    category.name().toLowerCase() + " " + BuiltInRegistries.ENTITY_TYPE.getKey(entry.type)
                            + " w" + entry.getWeight().asInt() + " " + entry.minCount + "-" + entry.maxCount)));
            print("  " + biome.location() + " spawns (" + spawns.size() + "): ", spawns);
            applied.features().forEach((step, features) -> print("  " + biome.location() + " features, "
                    + step.name().toLowerCase() + " (" + features.size() + "): ",
                    features.stream().map(key -> key.location().toString()).toList()));
        });
    }

    private static void printClient() {
        Minecraft client = Minecraft.getInstance();
        System.out.println("[Fabric] Client: " + FabricClientHooks.modelLayers().size() + " model layers, "
                + FabricClientHooks.rendererTypes().size() + " entity renderers, "
                + client.options.keyMappings.length + " key mappings "
                + Arrays.stream(client.options.keyMappings).map(KeyMapping::getName).toList()
                + ", HUD layers " + client.gui.layerIds());
    }

    private static String position(ServerPlayer player) {
        return String.format("(%.1f, %.1f, %.1f)", player.getX(), player.getY(), player.getZ());
    }

    /** Prints the items after the label, wrapped to lines of about 110 characters. */
    private static void print(String label, List<String> items) {
        StringBuilder line = new StringBuilder(label);
        String indent = " ".repeat(label.length());
        for (int i = 0; i < items.size(); i++) {
            String item = items.get(i) + (i < items.size() - 1 ? "," : "");
            if (line.length() > indent.length() && line.length() + item.length() > 110) {
                System.out.println(line);
                line = new StringBuilder(indent);
            }
            line.append(line.length() > indent.length() && !line.toString().endsWith(" ") ? " " : "").append(item);
        }
        System.out.println(line);
    }

    private static Registry<Biome> biomes() {
        Objects.requireNonNull(Biomes.PLAINS);
        return new RegistryAccess() {}.registryOrThrow(Registries.BIOME);
    }
}
