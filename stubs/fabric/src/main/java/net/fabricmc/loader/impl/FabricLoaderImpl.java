// Stand-in for Fabric Loader's net.fabricmc.loader.impl.FabricLoaderImpl: finds the mods on the classpath and runs their entry points.
package net.fabricmc.loader.impl;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.loader.api.FabricLoader;

/**
 * The loader for one client launch: every {@code fabric.mod.json} on the classpath is a mod. Mixins
 * are applied by the mixin java agent, so loading checks that the agent was given every mixin
 * config the mods name, then runs all "main" entry points and after them all "client" ones.
 */
public final class FabricLoaderImpl implements FabricLoader {
    public static final FabricLoaderImpl INSTANCE = new FabricLoaderImpl();

    private final List<Mod> mods = new ArrayList<>();
    private boolean loaded;

    private FabricLoaderImpl() {
    }

    @Override
    public boolean isDevelopmentEnvironment() {
        return Boolean.getBoolean("fabric.development");
    }

    /** The mods found, in classpath order; empty before {@link #load()}. */
    public synchronized List<Mod> getMods() {
        return List.copyOf(this.mods);
    }

    /** Finds the mods, checks their mixins and runs their entry points; later calls do nothing. */
    public synchronized void load() {
        if (this.loaded) {
            return;
        }
        this.loaded = true;
        this.mods.addAll(findMods());
        checkMixinConfigs(this.mods);
        for (Mod mod : this.mods) {
            for (String entrypoint : mod.mainEntrypoints()) {
                run(mod, "main", () -> create(entrypoint, ModInitializer.class).onInitialize());
            }
        }
        for (Mod mod : this.mods) {
            for (String entrypoint : mod.clientEntrypoints()) {
                run(mod, "client", () -> create(entrypoint, ClientModInitializer.class).onInitializeClient());
            }
        }
    }

    private static List<Mod> findMods() {
        List<Mod> found = new ArrayList<>();
        try {
            Enumeration<URL> files = FabricLoaderImpl.class.getClassLoader().getResources("fabric.mod.json");
            while (files.hasMoreElements()) {
                URL file = files.nextElement();
                try (Reader reader = new InputStreamReader(file.openStream(), StandardCharsets.UTF_8)) {
                    found.add(Mod.parse(JsonParser.parseReader(reader).getAsJsonObject(), file));
                }
            }
        } catch (IOException | RuntimeException e) {
            throw new IllegalStateException("Could not read the mods' fabric.mod.json", e);
        }
        if (found.isEmpty()) {
            throw new IllegalStateException("No fabric.mod.json on the classpath: no mod to load");
        }
        return found;
    }

    /**
     * The mixin agent registered its configs with Mixin before any game class loaded; every config
     * a mod names must be among them (this launch is a client, so the client ones too).
     */
    private static void checkMixinConfigs(List<Mod> mods) {
        Set<String> declared = new LinkedHashSet<>();
        mods.forEach(mod -> mod.mixinConfigs().forEach(config -> declared.add(config.name())));
        if (declared.isEmpty()) {
            return;
        }
        Set<String> applied = agentConfigs();
        List<String> missing = declared.stream().filter(name -> !applied.contains(name)).toList();
        if (!missing.isEmpty()) {
            throw new IllegalStateException("The mixin agent was not given the mixin configs " + missing
                    + " named in fabric.mod.json (it has " + applied + "): start the JVM with "
                    + "-javaagent:<stub-mixin jar>=" + String.join(",", declared));
        }
    }

    /** The names of the configs Mixin was given, read from the agent's Mixin (on the system classpath). */
    private static Set<String> agentConfigs() {
        try {
            Class<?> environment = Class.forName("org.spongepowered.asm.mixin.MixinEnvironment", true,
                    ClassLoader.getSystemClassLoader());
            Object defaults = environment.getMethod("getDefaultEnvironment").invoke(null);
            List<?> names = (List<?>) environment.getMethod("getMixinConfigs").invoke(defaults);
            Set<String> configs = new LinkedHashSet<>();
            names.forEach(name -> configs.add((String) name));
            return configs;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("Mixin is not running: start the JVM with "
                    + "-javaagent:<stub-mixin jar>=<the mods' mixin configs>", e);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Could not read Mixin's configs", e);
        }
    }

    private static void run(Mod mod, String stage, Runnable entrypoint) {
        try {
            entrypoint.run();
        } catch (RuntimeException | LinkageError e) {
            throw new IllegalStateException("Could not execute entrypoint stage '" + stage
                    + "' due to errors, provided by '" + mod.id() + "'", e);
        }
    }

    private static <T> T create(String className, Class<T> type) {
        Class<?> entrypoint;
        try {
            entrypoint = Class.forName(className, true, FabricLoaderImpl.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("Entry point class " + className + " is not on the classpath", e);
        }
        if (!type.isAssignableFrom(entrypoint)) {
            throw new IllegalStateException(className + " is not a " + type.getSimpleName());
        }
        try {
            return type.cast(entrypoint.getConstructor().newInstance());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Could not create entry point " + className, e);
        }
    }

    /** One mixin config a mod names, with the side it is for ("*", "client" or "server"). */
    public record MixinConfig(String name, String environment) {
    }

    /** What the loader reads from one fabric.mod.json. */
    public record Mod(String id, String name, String version, List<String> mainEntrypoints,
            List<String> clientEntrypoints, List<MixinConfig> mixinConfigs, URL source) {

        static Mod parse(JsonObject json, URL source) {
            if (!json.has("id") || !json.has("version")) {
                throw new IllegalStateException(source + " has no id or version");
            }
            String id = json.get("id").getAsString();
            String name = json.has("name") ? json.get("name").getAsString() : id;
            JsonObject entrypoints = json.has("entrypoints") ? json.getAsJsonObject("entrypoints") : new JsonObject();
            List<MixinConfig> mixins = new ArrayList<>();
            if (json.has("mixins")) {
                for (JsonElement element : json.getAsJsonArray("mixins")) {
                    if (element.isJsonObject()) {
                        JsonObject config = element.getAsJsonObject();
                        mixins.add(new MixinConfig(config.get("config").getAsString(),
                                config.has("environment") ? config.get("environment").getAsString() : "*"));
                    } else {
                        mixins.add(new MixinConfig(element.getAsString(), "*"));
                    }
                }
            }
            return new Mod(id, name, json.get("version").getAsString(), entrypoints(entrypoints, "main"),
                    entrypoints(entrypoints, "client"), List.copyOf(mixins), source);
        }

        /** Class names of one entry point stage; an entry is a class name or {"value": class name}. */
        private static List<String> entrypoints(JsonObject entrypoints, String stage) {
            List<String> classes = new ArrayList<>();
            if (entrypoints.has(stage)) {
                JsonArray entries = entrypoints.getAsJsonArray(stage);
                for (JsonElement entry : entries) {
                    classes.add(entry.isJsonObject()
                            ? entry.getAsJsonObject().get("value").getAsString()
                            : entry.getAsString());
                }
            }
            return List.copyOf(classes);
        }
    }
}
