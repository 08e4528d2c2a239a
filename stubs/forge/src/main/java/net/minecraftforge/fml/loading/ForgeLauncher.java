// The stand-in Forge's launcher: loads the mod as Forge does, then starts the stand-in game with one player.
package net.minecraftforge.fml.loading;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;
import com.mojang.serialization.MapCodec;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Modifier;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.Manifest;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterColorHandlersEvent;
import net.minecraftforge.client.event.RegisterGuiLayersEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.world.BiomeModifier;
import net.minecraftforge.common.world.ModifiableBiomeInfo;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.event.entity.SpawnPlacementRegisterEvent;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegisterEvent;

/**
 * Plays Forge's part for the one mod on the class path: reads its {@code META-INF/mods.toml},
 * checks the mixin agent was given the mixin configs its manifest names, finds its classes in
 * the same class path entry (a classes folder or the mod jar), constructs the {@code @Mod} class
 * with its context, registers its {@code @Mod.EventBusSubscriber} classes,
 * fires the registration and setup events in Forge's order, applies the mod's biome modifiers,
 * then starts the stand-in game: an integrated server with one joined player, whose client ticks
 * post {@link TickEvent.ClientTickEvent}s on the game bus.
 */
public final class ForgeLauncher {
    private static final String MODS_TOML = "META-INF/mods.toml";
    private static final String BIOME_MODIFIER_FOLDER = "/forge/biome_modifier/";
    private static final int TICKS = 100;

    private static ModInfo mod;

    private ForgeLauncher() {
    }

    /** The README's start: loads the mod, joins the player, ticks five seconds of game time and stops. */
    public static void main(String[] args) {
        IntegratedServer server = start();
        ServerPlayer player = server.getPlayer();
        System.out.println("A player joined the game: " + player.getUUID() + " at " + player.getX() + " " + player.getY() + " " + player.getZ());
        server.runTicks(TICKS);
        System.out.println("Ran " + TICKS + " ticks; game time " + player.level().getGameTime());
        server.stop();
        System.out.println("Stopped");
    }

    /**
     * Loads the mod (once per run) and starts the game, or returns the game already running.
     * Tests and the start command both come in here.
     */
    public static synchronized IntegratedServer start() {
        IntegratedServer running = IntegratedServer.current();
        if (running != null) {
            return running;
        }
        if (mod == null) {
            mod = loadMod();
        }
        return IntegratedServer.start();
    }

    /** The loaded mod's id, bus and what was read for it; null before {@link #start()}. */
    public static ModInfo mod() {
        return mod;
    }

    /** What the launcher found and did for the mod. */
    public record ModInfo(String modId, String displayName, String version, Class<?> modClass,
            List<Class<?>> subscribers, IEventBus modEventBus, List<ResourceLocation> biomeModifiers,
            List<String> mixinConfigs) {
    }

    private static ModInfo loadMod() {
        URL toml = ForgeLauncher.class.getClassLoader().getResource(MODS_TOML);
        if (toml == null) {
            throw new IllegalStateException("No " + MODS_TOML + " on the class path");
        }
        Map<String, String> info = readModsToml(toml);
        String modId = info.get("modId");
        if (modId == null) {
            throw new IllegalStateException(MODS_TOML + " names no modId");
        }
        ModSource source = ModSource.of(toml);
        List<String> mixinConfigs = readMixinConfigs(toml);
        checkMixinConfigs(mixinConfigs);
        FMLEnvironment.dist = Dist.CLIENT;
        FMLEnvironment.production = source.isJar();

        // Find the @Mod class and the subscribers among the mod's own classes.
        Class<?> modClass = null;
        List<Class<?>> subscribers = new ArrayList<>();
        for (String name : source.classNames()) {
            Class<?> type = loadWithoutInit(name);
            if (type == null) {
                continue;
            }
            Mod annotation = type.getAnnotation(Mod.class);
            if (annotation != null && annotation.value().equals(modId)) {
                modClass = type;
            }
            Mod.EventBusSubscriber subscriber = type.getAnnotation(Mod.EventBusSubscriber.class);
            if (subscriber != null && (subscriber.modid().isEmpty() || subscriber.modid().equals(modId))
                    && Arrays.asList(subscriber.value()).contains(FMLEnvironment.dist)) {
                subscribers.add(type);
            }
        }
        if (modClass == null) {
            throw new IllegalStateException("No class annotated @Mod(\"" + modId + "\") in " + source);
        }
        subscribers.sort(Comparator.comparing(Class::getName));

        // Construction: the mod's constructor, then its automatic subscribers.
        IEventBus modBus = new EventBus();
        construct(modClass, new FMLJavaModLoadingContext(modBus));
        for (Class<?> subscriber : subscribers) {
            Mod.EventBusSubscriber annotation = subscriber.getAnnotation(Mod.EventBusSubscriber.class);
            IEventBus bus = annotation.bus() == Mod.EventBusSubscriber.Bus.MOD ? modBus : MinecraftForge.EVENT_BUS;
            bus.register(subscriber);
        }

        // Registration: blocks, then items, then every other registry by its id.
        for (Registry<?> registry : registries()) {
            modBus.post(new RegisterEvent(registry));
        }
        modBus.post(new EntityAttributeCreationEvent());
        modBus.post(new SpawnPlacementRegisterEvent());
        postSetup(modBus, FMLCommonSetupEvent::new);

        // The client: model layers, renderers, player render layers, keys, item colours, HUD layers.
        Minecraft minecraft = Minecraft.getInstance();
        Map<ModelLayerLocation, Supplier<LayerDefinition>> layers = new LinkedHashMap<>();
        modBus.post(new EntityRenderersEvent.RegisterLayerDefinitions(layers));
        Map<ModelLayerLocation, LayerDefinition> baked = new LinkedHashMap<>();
        layers.forEach((layer, definition) -> baked.put(layer, definition.get()));
        minecraft.loadEntityModels(baked);
        modBus.post(new EntityRenderersEvent.RegisterRenderers());
        modBus.post(new EntityRenderersEvent.AddLayers(minecraft.getEntityRenderDispatcher().getSkinMap(),
                minecraft.getEntityModels()));
        modBus.post(new RegisterKeyMappingsEvent(minecraft.options));
        modBus.post(new RegisterColorHandlersEvent.Item(minecraft.getItemColors()));
        modBus.post(new RegisterGuiLayersEvent(minecraft.gui));
        postSetup(modBus, FMLClientSetupEvent::new);

        // The server's data: the mod's biome modifiers, applied to every biome.
        List<ResourceLocation> modifierIds = applyBiomeModifiers(source);

        // Client ticks: START before the client's tick work, END after it.
        minecraft.addTickListener(false, client -> MinecraftForge.EVENT_BUS.post(
                new TickEvent.ClientTickEvent(TickEvent.Phase.START)));
        minecraft.addTickListener(true, client -> MinecraftForge.EVENT_BUS.post(
                new TickEvent.ClientTickEvent(TickEvent.Phase.END)));

        ModInfo loaded = new ModInfo(modId, info.getOrDefault("displayName", modId), info.getOrDefault("version", ""),
                modClass, List.copyOf(subscribers), modBus, modifierIds, mixinConfigs);
        printLoaded(loaded);
        return loaded;
    }

    /** The mixin configs named by MixinConfigs in the manifest beside mods.toml; none without a manifest. */
    private static List<String> readMixinConfigs(URL toml) {
        try (InputStream in = new URL(toml, "MANIFEST.MF").openStream()) {
            String configs = new Manifest(in).getMainAttributes().getValue("MixinConfigs");
            return configs == null ? List.of() : List.of(configs.split(","));
        } catch (FileNotFoundException e) {
            return List.of();
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read the manifest beside " + toml, e);
        }
    }

    /**
     * The mixin agent registered its configs with Mixin (on the system class path) before any game
     * class loaded; every config the mod names must be among them.
     */
    private static void checkMixinConfigs(List<String> declared) {
        if (declared.isEmpty()) {
            return;
        }
        List<?> applied;
        try {
            Class<?> environment = Class.forName("org.spongepowered.asm.mixin.MixinEnvironment", true,
                    ClassLoader.getSystemClassLoader());
            applied = (List<?>) environment.getMethod("getMixinConfigs")
                    .invoke(environment.getMethod("getDefaultEnvironment").invoke(null));
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("Mixin is not running: start the JVM with "
                    + "-javaagent:<stub-mixin jar>=" + String.join(",", declared), e);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Could not read Mixin's configs", e);
        }
        if (!applied.containsAll(declared)) {
            throw new IllegalStateException("The mixin agent was not given the mixin configs " + declared
                    + " named in the mod's manifest (it has " + applied + "): start the JVM with "
                    + "-javaagent:<stub-mixin jar>=" + String.join(",", declared));
        }
    }

    /** Posts a setup event, then runs the work its listeners queued for the main thread, in order. */
    private static void postSetup(IEventBus modBus, Function<Executor, ? extends Event> event) {
        List<Runnable> mainThread = new ArrayList<>();
        modBus.post(event.apply(mainThread::add));
        mainThread.forEach(Runnable::run);
    }

    private static void construct(Class<?> modClass, FMLJavaModLoadingContext context) {
        try {
            Constructor<?> constructor;
            try {
                constructor = modClass.getDeclaredConstructor(FMLJavaModLoadingContext.class);
                constructor.setAccessible(true);
                constructor.newInstance(context);
            } catch (NoSuchMethodException e) {
                constructor = modClass.getDeclaredConstructor();
                constructor.setAccessible(true);
                constructor.newInstance();
            }
        } catch (InvocationTargetException e) {
            throw new IllegalStateException("Constructing " + modClass.getName() + " failed", e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot construct " + modClass.getName(), e);
        }
    }

    /** Every registry of the game and of Forge: blocks, then items, then the others by id. */
    private static List<Registry<?>> registries() {
        List<Registry<?>> all = new ArrayList<>();
        for (Class<?> holder : List.of(BuiltInRegistries.class, ForgeRegistries.class)) {
            for (Field field : holder.getFields()) {
                if (Modifier.isStatic(field.getModifiers()) && Registry.class.isAssignableFrom(field.getType())) {
                    try {
                        all.add((Registry<?>) field.get(null));
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
        all.sort(Comparator.comparing((Registry<?> registry) -> registry == BuiltInRegistries.BLOCK ? 0
                        : registry == BuiltInRegistries.ITEM ? 1 : 2)
                .thenComparing(registry -> registry.key().location().toString()));
        return all;
    }

    /** Reads each of the mod's biome modifier files with the codec its type names, and applies them all to every biome. */
    private static List<ResourceLocation> applyBiomeModifiers(ModSource source) {
        List<ResourceLocation> ids = new ArrayList<>();
        List<BiomeModifier> modifiers = new ArrayList<>();
        for (String path : source.entries()) {
            // data/<namespace>/forge/biome_modifier/<name>.json
            if (!path.startsWith("data/") || !path.endsWith(".json")) {
                continue;
            }
            String rest = path.substring("data/".length());
            int slash = rest.indexOf('/');
            if (slash < 0 || !rest.startsWith(BIOME_MODIFIER_FOLDER, slash)) {
                continue;
            }
            String name = rest.substring(slash + BIOME_MODIFIER_FOLDER.length(), rest.length() - ".json".length());
            ResourceLocation id = ResourceLocation.fromNamespaceAndPath(rest.substring(0, slash), name);
            modifiers.add(readBiomeModifier(id, source.read(path)));
            ids.add(id);
        }
        // Touching Biomes makes the stand-in's biomes exist before the registry is read.
        Biomes.holder(Biomes.PLAINS);
        Registry<Biome> biomes = new RegistryAccess() {}.registryOrThrow(Registries.BIOME);
        for (Biome biome : biomes) {
            ModifiableBiomeInfo info = ModifiableBiomeInfo.of(biome);
            info.applyBiomeModifiers(biomes.wrapAsHolder(biome), modifiers);
            // Forge keeps the modified settings in the biome itself: each category's list is replaced.
            for (MobCategory category : MobCategory.values()) {
                biome.getMobSettings().setMobs(category, info.get().mobSpawnSettings().getMobs(category).unwrap());
            }
        }
        return ids;
    }

    private static BiomeModifier readBiomeModifier(ResourceLocation id, String json) {
        JsonElement element = JsonParser.parseString(json);
        String type = element.getAsJsonObject().get("type").getAsString();
        MapCodec<? extends BiomeModifier> codec = ForgeRegistries.BIOME_MODIFIER_SERIALIZERS.get(ResourceLocation.parse(type));
        if (codec == null) {
            throw new IllegalStateException("Biome modifier " + id + " names an unknown type " + type);
        }
        return codec.codec().parse(JsonOps.INSTANCE, element).getOrThrow();
    }

    private static void printLoaded(ModInfo loaded) {
        System.out.println("Forge stand-in: loaded " + loaded.displayName() + " " + loaded.version()
                + " (mod id " + loaded.modId() + ", @Mod " + loaded.modClass().getName() + ")");
        System.out.println("  event subscribers: " + loaded.subscribers().stream().map(Class::getSimpleName).toList());
        System.out.println("  mixin configs (applied by the agent): " + loaded.mixinConfigs());
        for (Registry<?> registry : registries()) {
            long count = countOwn(registry, loaded.modId());
            if (count > 0) {
                System.out.println("  registered " + count + " in " + registry.key().location());
            }
        }
        System.out.println("  biome modifiers: " + loaded.biomeModifiers());
        Registry<Biome> biomes = new RegistryAccess() {}.registryOrThrow(Registries.BIOME);
        for (Biome biome : biomes) {
            ModifiableBiomeInfo info = ModifiableBiomeInfo.of(biome);
            System.out.println("    " + biomes.getKey(biome) + ": " + spawnCount(info.getOriginalBiomeInfo()) + " -> "
                    + spawnCount(info.get()) + " spawn entries; features "
                    + info.get().features().values().stream().flatMap(List::stream).map(key -> key.location().toString()).toList());
        }
        Minecraft minecraft = Minecraft.getInstance();
        System.out.println("  key mappings: " + Arrays.stream(minecraft.options.keyMappings).map(key -> key.getName()).toList());
        System.out.println("  HUD layers: " + minecraft.gui.layerIds());
    }

    private static int spawnCount(ModifiableBiomeInfo.BiomeInfo info) {
        int count = 0;
        for (MobCategory category : MobCategory.values()) {
            count += info.mobSpawnSettings().getMobs(category).unwrap().size();
        }
        return count;
    }

    private static <T> long countOwn(Registry<T> registry, String namespace) {
        long count = 0;
        for (T value : registry) {
            ResourceLocation id = registry.getKey(value);
            if (id != null && id.getNamespace().equals(namespace)) {
                count++;
            }
        }
        return count;
    }

    /** Loads the class without running its static initialiser; null when it cannot be loaded here. */
    private static Class<?> loadWithoutInit(String name) {
        try {
            return Class.forName(name, false, ForgeLauncher.class.getClassLoader());
        } catch (ClassNotFoundException | LinkageError e) {
            System.err.println("Forge stand-in: skipping " + name + ": " + e);
            return null;
        }
    }

    /** The string values (key = "value") of the top level and of the first [[mods]] table. */
    private static Map<String, String> readModsToml(URL toml) {
        Map<String, String> values = new LinkedHashMap<>();
        boolean reading = true;
        int modTables = 0;
        for (String raw : readUrl(toml).split("\n")) {
            String line = raw.strip();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            if (line.startsWith("[")) {
                modTables += line.equals("[[mods]]") ? 1 : 0;
                reading = line.equals("[[mods]]") && modTables == 1;
                continue;
            }
            int equals = line.indexOf('=');
            if (equals < 0 || !reading) {
                continue;
            }
            String value = line.substring(equals + 1).strip();
            if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
                values.put(line.substring(0, equals).strip(), value.substring(1, value.length() - 1));
            }
        }
        return values;
    }

    private static String readUrl(URL url) {
        try (InputStream in = url.openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read " + url, e);
        }
    }

    /** The class path entry the mod came from: a classes folder or a jar. */
    private record ModSource(Path path, boolean isJar) {
        static ModSource of(URL toml) {
            try {
                if (toml.getProtocol().equals("jar")) {
                    URL jar = ((JarURLConnection) toml.openConnection()).getJarFileURL();
                    return new ModSource(Path.of(jar.toURI()), true);
                }
                return new ModSource(Path.of(toml.toURI()).getParent().getParent(), false);
            } catch (IOException | URISyntaxException e) {
                throw new IllegalStateException("Cannot locate the mod from " + toml, e);
            }
        }

        /** Every file in the entry, as a '/'-separated path. */
        List<String> entries() {
            try {
                if (this.isJar) {
                    try (JarFile jar = new JarFile(this.path.toFile())) {
                        return jar.stream().filter(entry -> !entry.isDirectory()).map(JarEntry::getName).toList();
                    }
                }
                try (Stream<Path> files = Files.walk(this.path)) {
                    return files.filter(Files::isRegularFile)
                            .map(file -> this.path.relativize(file).toString().replace('\\', '/'))
                            .sorted()
                            .toList();
                }
            } catch (IOException e) {
                throw new IllegalStateException("Cannot list " + this.path, e);
            }
        }

        List<String> classNames() {
            return entries().stream()
                    .filter(name -> name.endsWith(".class") && !name.endsWith("module-info.class")
                            && !name.endsWith("package-info.class"))
                    .map(name -> name.substring(0, name.length() - ".class".length()).replace('/', '.'))
                    .toList();
        }

        String read(String entry) {
            try {
                if (this.isJar) {
                    try (JarFile jar = new JarFile(this.path.toFile());
                         InputStream in = jar.getInputStream(jar.getEntry(entry))) {
                        return new String(in.readAllBytes(), StandardCharsets.UTF_8);
                    }
                }
                return Files.readString(this.path.resolve(entry));
            } catch (IOException e) {
                throw new IllegalStateException("Cannot read " + entry + " from " + this.path, e);
            }
        }
    }
}
