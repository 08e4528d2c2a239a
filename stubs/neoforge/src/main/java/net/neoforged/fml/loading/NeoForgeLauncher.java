// The NeoForge stand-in's launcher (not a NeoForge class): loads the mods on the class path as NeoForge does, then starts the stand-in game.
package net.neoforged.fml.loading;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;
import com.mojang.serialization.MapCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.regex.Matcher;
import java.util.function.Supplier;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.biome.MobSpawnSettings;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterColorHandlersEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.world.BiomeModifier;
import net.neoforged.neoforge.common.world.ModifiableBiomeInfo;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import net.neoforged.neoforge.registries.RegisterEvent;

/**
 * Plays NeoForge's part, as a client with its integrated server: reads each
 * {@code META-INF/neoforge.mods.toml} on the class path, scans the class path entry holding it
 * for the {@code @Mod} class and the {@code @EventBusSubscriber} classes, constructs the mod
 * with its own mod bus, posts the loading events in NeoForge's order, applies the biome
 * modifiers in the mod's data, and starts the stand-in game, posting a client tick event after
 * each client tick.
 */
public final class NeoForgeLauncher {
    private static final String MODS_TOML = "META-INF/neoforge.mods.toml";
    private static final Pattern BIOME_MODIFIER = Pattern.compile("data/([^/]+)/neoforge/biome_modifier/(.+)\\.json");
    private static final int TICKS = 100;

    private static final List<LoadedMod> MODS = new ArrayList<>();
    private static boolean loaded;
    /** Client tick events posted so far. */
    private static int clientTicks;
    /** The ids of the biome modifiers read from the mods' data. */
    private static List<ResourceLocation> biomeModifiers = List.of();

    private NeoForgeLauncher() {
    }

    /** The start command: loads the mods, joins a player, ticks a while and stops. */
    public static void main(String[] args) {
        IntegratedServer server = start();
        ServerPlayer player = server.getPlayer();
        log("Player " + player.getUUID() + " joined the game at "
                + String.format(Locale.ROOT, "%.1f %.1f %.1f", player.getX(), player.getY(), player.getZ())
                + (Minecraft.getInstance().player != null ? ", with its local player on the client" : ""));
        int before = clientTicks;
        server.runTicks(TICKS);
        log("Ran " + TICKS + " ticks (" + (clientTicks - before) + " client tick events); stopping");
        server.stop();
        log("Stopped");
    }

    /**
     * Loads the mods (once per run) and returns the running game, starting it when none runs.
     * Tests use this to get a game with the mod loaded through NeoForge.
     */
    public static synchronized IntegratedServer start() {
        if (!loaded) {
            loaded = true;
            loadMods();
        }
        IntegratedServer running = IntegratedServer.current();
        return running != null ? running : IntegratedServer.start();
    }

    /** A mod as loaded: its id, its bus and the constructed @Mod instance. */
    private record LoadedMod(String modId, String displayName, Path root, IEventBus bus, Object instance,
                             List<Class<?>> subscribers) {
    }

    private static void loadMods() {
        // The side is always CLIENT here, where NeoForge takes it from how the game was launched,
        // so a subscriber marked only for DEDICATED_SERVER is never registered.
        FMLEnvironment.dist = Dist.CLIENT;
        ClassLoader loader = NeoForgeLauncher.class.getClassLoader();
        List<URL> tomls = resources(loader, MODS_TOML);
        if (tomls.isEmpty()) {
            throw new IllegalStateException("No " + MODS_TOML + " on the class path: no mod to load");
        }
        for (URL toml : tomls) {
            loadJar(loader, toml);
        }

        // Registration: one RegisterEvent per registry, every mod bus in turn.
        for (Registry<?> registry : registriesInOrder()) {
            // Only the registries in registriesInOrder get a RegisterEvent, where NeoForge posts
            // one for every registry, so a mod registering into any other registry gets no event
            // here.
            post(() -> new RegisterEvent(registry));
        }
        post(EntityAttributeCreationEvent::new);
        post(RegisterSpawnPlacementsEvent::new);
        post(RegisterPayloadHandlersEvent::new);
        NetworkRegistry.install();
        post(FMLCommonSetupEvent::new);
        if (FMLEnvironment.dist == Dist.CLIENT) {
            post(FMLClientSetupEvent::new);
            clientEvents();
        }
        applyBiomeModifiers(loader);
        report();
    }

    /** Reads one mod jar (or class folder): its metadata, its classes, and constructs its mods. */
    private static void loadJar(ClassLoader loader, URL toml) {
        ModsToml metadata;
        try {
            metadata = ModsToml.read(toml);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        if (!"javafml".equals(metadata.properties().get("modLoader"))) {
            throw new IllegalStateException(toml + ": modLoader must be \"javafml\", not "
                    + metadata.properties().get("modLoader"));
        }
        Path root = classPathRoot(toml);
        FMLEnvironment.production = Files.isRegularFile(root);
        List<Class<?>> classes = scanClasses(loader, root);
        for (Map<String, String> mod : metadata.mods()) {
            String modId = Objects.requireNonNull(mod.get("modId"), toml + ": a [[mods]] entry has no modId");
            IEventBus bus = BusBuilder.builder().markerType(IModBusEvent.class).build();
            Object instance = construct(modClass(classes, modId, root), bus);
            List<Class<?>> subscribers = new ArrayList<>();
            for (Class<?> type : classes) {
                EventBusSubscriber subscriber = type.getAnnotation(EventBusSubscriber.class);
                if (subscriber == null || !List.of(subscriber.value()).contains(FMLEnvironment.dist)) {
                    continue;
                }
                boolean ours = subscriber.modid().isEmpty() ? metadata.mods().size() == 1 : subscriber.modid().equals(modId);
                if (ours) {
                    (subscriber.bus() == EventBusSubscriber.Bus.MOD ? bus : NeoForge.EVENT_BUS).register(type);
                    subscribers.add(type);
                }
            }
            MODS.add(new LoadedMod(modId, mod.getOrDefault("displayName", modId), root, bus, instance, subscribers));
        }
    }

    private static Class<?> modClass(List<Class<?>> classes, String modId, Path root) {
        List<Class<?>> found = classes.stream()
                .filter(type -> type.isAnnotationPresent(Mod.class) && type.getAnnotation(Mod.class).value().equals(modId))
                .toList();
        if (found.size() != 1) {
            throw new IllegalStateException("Expected one @Mod(\"" + modId + "\") class in " + root + ", found " + found);
        }
        return found.get(0);
    }

    /** Constructs the mod class, handing each constructor parameter what NeoForge would. */
    private static Object construct(Class<?> modClass, IEventBus bus) {
        Constructor<?>[] constructors = modClass.getConstructors();
        if (constructors.length != 1) {
            throw new IllegalStateException(modClass + " must have exactly one public constructor");
        }
        Class<?>[] parameters = constructors[0].getParameterTypes();
        Object[] arguments = new Object[parameters.length];
        for (int i = 0; i < parameters.length; i++) {
            // Only IEventBus and Dist can be supplied, where NeoForge also hands the mod's
            // container to a constructor that asks for it, so such a constructor fails here.
            if (parameters[i] == IEventBus.class) {
                arguments[i] = bus;
            } else if (parameters[i] == Dist.class) {
                arguments[i] = FMLEnvironment.dist;
            } else {
                throw new IllegalStateException(modClass + ": cannot supply a constructor parameter of type "
                        + parameters[i].getName());
            }
        }
        try {
            return constructors[0].newInstance(arguments);
        } catch (InvocationTargetException e) {
            throw new IllegalStateException("Constructing " + modClass.getName() + " failed", e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot construct " + modClass.getName(), e);
        }
    }

    /** Every registry, in the order NeoForge fills them: blocks before items, items before entity types. */
    private static List<Registry<?>> registriesInOrder() {
        return List.of(BuiltInRegistries.SOUND_EVENT, BuiltInRegistries.PARTICLE_TYPE, BuiltInRegistries.MOB_EFFECT,
                BuiltInRegistries.ATTRIBUTE, BuiltInRegistries.DATA_COMPONENT_TYPE, BuiltInRegistries.BLOCK,
                BuiltInRegistries.ITEM, BuiltInRegistries.ENTITY_TYPE, BuiltInRegistries.BLOCK_ENTITY_TYPE,
                BuiltInRegistries.MENU, BuiltInRegistries.RECIPE_TYPE, BuiltInRegistries.RECIPE_SERIALIZER,
                BuiltInRegistries.FEATURE, BuiltInRegistries.CREATIVE_MODE_TAB,
                NeoForgeRegistries.BIOME_MODIFIER_SERIALIZERS);
    }

    /** Posts a fresh event on each mod's bus, in load order. */
    private static void post(Supplier<? extends Event> event) {
        for (LoadedMod mod : MODS) {
            mod.bus().post(event.get());
        }
    }

    /** The client's registration events, then the client tick hook on the game bus. */
    private static void clientEvents() {
        Minecraft minecraft = Minecraft.getInstance();
        post(() -> new RegisterKeyMappingsEvent(minecraft.options));
        post(() -> new RegisterColorHandlersEvent.Item(minecraft.getItemColors()));
        post(() -> new RegisterGuiLayersEvent(minecraft.gui));
        // The model reload: layers are baked first, then the renderers are built over them.
        Map<ModelLayerLocation, LayerDefinition> layers = new LinkedHashMap<>();
        for (LoadedMod mod : MODS) {
            layers.putAll(mod.bus().post(new EntityRenderersEvent.RegisterLayerDefinitions()).definitions());
        }
        minecraft.loadEntityModels(layers);
        post(EntityRenderersEvent.RegisterRenderers::new);
        post(() -> new EntityRenderersEvent.AddLayers(minecraft.getEntityRenderDispatcher().getSkinMap(),
                minecraft.getEntityModels()));
        post(RegisterMenuScreensEvent::new);
        minecraft.addTickListener(true, mc -> {
            clientTicks++;
            // Only the Post phase is posted, where NeoForge also posts ClientTickEvent.Pre before
            // each client tick, so Pre listeners never fire here.
            NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
        });
    }

    /**
     * Reads every {@code data/<ns>/neoforge/biome_modifier/<path>.json} of the mods: its "type"
     * names a codec in NeoForgeRegistries.BIOME_MODIFIER_SERIALIZERS, which reads the rest. The
     * modifiers then run over every biome the game knows.
     */
    private static void applyBiomeModifiers(ClassLoader loader) {
        // The modifiers are read once at load time from the mods' own files, where NeoForge loads
        // them as a datapack registry with each world, so a datapack cannot add, replace or remove
        // one here.
        Map<ResourceLocation, BiomeModifier> modifiers = new LinkedHashMap<>();
        for (LoadedMod mod : MODS) {
            for (String path : files(mod.root())) {
                Matcher matcher = BIOME_MODIFIER.matcher(path);
                if (matcher.matches()) {
                    ResourceLocation id = ResourceLocation.fromNamespaceAndPath(matcher.group(1), matcher.group(2));
                    modifiers.put(id, readBiomeModifier(loader, id, path));
                }
            }
        }
        biomeModifiers = List.copyOf(modifiers.keySet());
        Objects.requireNonNull(Biomes.PLAINS); // the stand-in's biome registry is made with its keys
        Registry<Biome> biomes = new RegistryAccess() {}.registryOrThrow(Registries.BIOME);
        List<BiomeModifier> list = List.copyOf(modifiers.values());
        for (Biome biome : biomes) {
            Holder<Biome> holder = biomes.wrapAsHolder(biome);
            ModifiableBiomeInfo info = ModifiableBiomeInfo.of(biome);
            info.applyBiomeModifiers(holder, list);
            writeSpawns(biome, info.get().mobSpawnSettings());
        }
    }

    private static BiomeModifier readBiomeModifier(ClassLoader loader, ResourceLocation id, String path) {
        // The file is read through the shared class loader, not from the mod's root, so when two
        // class path entries hold the same path, the entry the loader finds first is read.
        try (InputStream in = Objects.requireNonNull(loader.getResourceAsStream(path), path)) {
            JsonElement json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            String type = json.getAsJsonObject().get("type").getAsString();
            MapCodec<? extends BiomeModifier> codec = NeoForgeRegistries.BIOME_MODIFIER_SERIALIZERS.get(ResourceLocation.parse(type));
            if (codec == null) {
                throw new IllegalStateException("Biome modifier " + id + " names an unregistered type " + type);
            }
            return codec.codec().parse(JsonOps.INSTANCE, json).getOrThrow();
        } catch (IOException e) {
            throw new UncheckedIOException("Reading biome modifier " + id, e);
        }
    }

    /** NeoForge keeps the modified settings in the biome itself: each category's list is replaced. */
    private static void writeSpawns(Biome biome, MobSpawnSettings modified) {
        for (MobCategory category : MobCategory.values()) {
            biome.getMobSettings().setMobs(category, modified.getMobs(category).unwrap());
        }
    }

    /** What the mods registered, printed once they are loaded. */
    private static void report() {
        for (LoadedMod mod : MODS) {
            log("Loaded " + mod.displayName() + " (" + mod.modId() + ") from " + mod.root() + ": "
                    + mod.instance().getClass().getName() + ", subscribers "
                    + mod.subscribers().stream().map(Class::getSimpleName).toList());
            List<String> counts = new ArrayList<>();
            for (Registry<?> registry : registriesInOrder()) {
                long count = countIn(registry, mod.modId());
                if (count > 0) {
                    counts.add(count + " " + registry.key().location().getPath());
                }
            }
            log("Registered by " + mod.modId() + ": " + String.join(", ", counts));
        }
        log("Payloads to the server " + NetworkRegistry.payloads(PacketFlow.SERVERBOUND)
                + ", to the client " + NetworkRegistry.payloads(PacketFlow.CLIENTBOUND));
        Minecraft minecraft = Minecraft.getInstance();
        log("Client: " + minecraft.options.keyMappings.length + " key mappings, HUD layers "
                + minecraft.gui.layerIds());
        int spawns = 0;
        int features = 0;
        Registry<Biome> biomes = new RegistryAccess() {}.registryOrThrow(Registries.BIOME);
        for (Biome biome : biomes) {
            ModifiableBiomeInfo info = ModifiableBiomeInfo.of(biome);
            for (MobCategory category : MobCategory.values()) {
                spawns += info.get().mobSpawnSettings().getMobs(category).unwrap().size()
                        - info.getOriginalBiomeInfo().mobSpawnSettings().getMobs(category).unwrap().size();
            }
            features += info.get().features().values().stream().mapToInt(List::size).sum();
        }
        log("Biome modifiers " + biomeModifiers + " added " + spawns + " spawn entries and "
                + features + " features to the game's biomes");
    }

    private static <T> long countIn(Registry<T> registry, String namespace) {
        long count = 0;
        for (T value : registry) {
            if (namespace.equals(registry.getKey(value).getNamespace())) {
                count++;
            }
        }
        return count;
    }

    private static void log(String message) {
        System.out.println("[NeoForge] " + message);
    }

    private static List<URL> resources(ClassLoader loader, String name) {
        try {
            List<URL> urls = new ArrayList<>();
            Enumeration<URL> found = loader.getResources(name);
            while (found.hasMoreElements()) {
                urls.add(found.nextElement());
            }
            return urls;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The class path entry (a folder or a jar) a resource was found in. */
    private static Path classPathRoot(URL resource) {
        try {
            String url = resource.toString();
            if (url.startsWith("jar:")) {
                return Path.of(new URI(url.substring(4, url.indexOf("!/"))));
            }
            Path path = Path.of(resource.toURI());
            for (int i = Path.of(MODS_TOML).getNameCount(); i > 0; i--) {
                path = path.getParent();
            }
            return path;
        } catch (URISyntaxException e) {
            throw new IllegalStateException("Cannot locate " + resource, e);
        }
    }

    /** Every file in the folder or jar, as a path relative to it with '/' separators. */
    private static List<String> files(Path root) {
        try {
            if (Files.isRegularFile(root)) {
                try (JarFile jar = new JarFile(root.toFile())) {
                    return jar.stream().filter(entry -> !entry.isDirectory()).map(JarEntry::getName).toList();
                }
            }
            try (Stream<Path> walk = Files.walk(root)) {
                return walk.filter(Files::isRegularFile)
                        .map(path -> root.relativize(path).toString().replace('\\', '/'))
                        .sorted()
                        .toList();
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Loads (without initialising) every class in the folder or jar. */
    private static List<Class<?>> scanClasses(ClassLoader loader, Path root) {
        List<Class<?>> classes = new ArrayList<>();
        for (String file : files(root)) {
            if (!file.endsWith(".class") || file.endsWith("module-info.class") || file.endsWith("package-info.class")) {
                continue;
            }
            String name = file.substring(0, file.length() - ".class".length()).replace('/', '.');
            try {
                // Each class is loaded, though not initialised, to read its annotations, where
                // NeoForge finds @Mod and @EventBusSubscriber by scanning class files, so any
                // class that cannot be loaded stops the start.
                classes.add(Class.forName(name, false, loader));
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException("Cannot load " + name + " from " + root, e);
            }
        }
        return classes;
    }

}
