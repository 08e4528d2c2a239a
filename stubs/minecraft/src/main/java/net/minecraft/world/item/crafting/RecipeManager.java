// Stand-in for Minecraft's net.minecraft.world.item.crafting.RecipeManager: the recipes of a world, read from the data files on the classpath and looked up by type.
package net.minecraft.world.item.crafting;

import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.JsonOps;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.jar.JarFile;
import java.util.jar.Manifest;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RecipeManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(RecipeManager.class);
    /** A recipe file, data/<ns>/recipe/<path>.json, whose id is ns:path. */
    private static final Pattern RECIPE_FILE = Pattern.compile("data/([a-z0-9_.-]+)/recipe/([a-z0-9_./-]+)\\.json");

    /** The text of every recipe file on the classpath by id, read once (the classpath does not change). */
    @Nullable
    private static Map<String, String> recipeFiles;

    /** Null until the recipes are first asked for; then read from the data files (what a data reload does). */
    @Nullable
    private List<RecipeHolder<?>> recipes;

    /** Every loaded recipe of the type, in load order (by id). */
    @SuppressWarnings("unchecked")
    public <I extends RecipeInput, T extends Recipe<I>> List<RecipeHolder<T>> getAllRecipesFor(RecipeType<T> type) {
        if (this.recipes == null) {
            this.recipes = loadRecipes();
        }
        List<RecipeHolder<T>> found = new ArrayList<>();
        for (RecipeHolder<?> holder : this.recipes) {
            if (holder.value().getType() == type) {
                found.add((RecipeHolder<T>) holder);
            }
        }
        return found;
    }

    /**
     * Every data/<ns>/recipe/<path>.json on the classpath, each read through the codec of the
     * serializer its "type" names. A file that does not parse is logged and left out, as the game
     * does. When two classpath entries hold the same id, the first one wins.
     */
    private static List<RecipeHolder<?>> loadRecipes() {
        if (recipeFiles == null) {
            Map<String, String> files = new TreeMap<>();
            for (Path root : classpathRoots()) {
                readRecipeFiles(root, files);
            }
            recipeFiles = files;
        }
        List<RecipeHolder<?>> loaded = new ArrayList<>();
        recipeFiles.forEach((id, text) -> {
            DataResult<RecipeHolder<?>> recipe;
            try {
                recipe = parse(ResourceLocation.parse(id), JsonParser.parseString(text));
            } catch (JsonParseException | IllegalStateException e) {
                recipe = DataResult.error(e::getMessage);
            }
            if (recipe.isSuccess()) {
                recipe.result().ifPresent(loaded::add);
            } else {
                LOGGER.error("Parsing error loading recipe {}: {}", id, recipe.error().get().message());
            }
        });
        LOGGER.info("Loaded {} recipes", loaded.size());
        return loaded;
    }

    /** The recipe in the JSON: the "type" picks the serializer, whose codec reads the other fields. */
    private static DataResult<RecipeHolder<?>> parse(ResourceLocation id, JsonElement json) {
        return JsonOps.INSTANCE.getMap(json).flatMap(fields -> {
            JsonElement type = fields.get("type");
            if (type == null) {
                return DataResult.error(() -> "Missing recipe type");
            }
            return JsonOps.INSTANCE.getStringValue(type).flatMap(name -> {
                ResourceLocation typeId = ResourceLocation.tryParse(name);
                RecipeSerializer<?> serializer = typeId == null ? null : BuiltInRegistries.RECIPE_SERIALIZER.get(typeId);
                if (serializer == null) {
                    // Vanilla types the stand-in does not run (e.g. the crafting table's) are passed over.
                    return typeId != null && typeId.getNamespace().equals("minecraft") ? DataResult.success(null)
                            : DataResult.error(() -> "Unknown recipe serializer " + name);
                }
                return serializer.codec().decode(JsonOps.INSTANCE, fields)
                        .<RecipeHolder<?>>map(recipe -> new RecipeHolder<>(id, recipe));
            });
        });
    }

    /**
     * The directories and jars on the classpath: java.class.path with the Class-Path of any jar's
     * manifest (a launcher's manifest-only jar), plus those a class loader finds a data/ folder in.
     */
    private static Set<Path> classpathRoots() {
        Set<Path> roots = new LinkedHashSet<>();
        for (String entry : System.getProperty("java.class.path", "").split(File.pathSeparator)) {
            if (!entry.isEmpty()) {
                addRoot(Paths.get(entry), roots);
            }
        }
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        try {
            Enumeration<URL> dataDirs = (loader != null ? loader : RecipeManager.class.getClassLoader()).getResources("data");
            while (dataDirs.hasMoreElements()) {
                URL url = dataDirs.nextElement();
                if (url.getProtocol().equals("file")) {
                    addRoot(Paths.get(url.toURI()).getParent(), roots);
                } else if (url.getProtocol().equals("jar")) {
                    URL jar = ((JarURLConnection) url.openConnection()).getJarFileURL();
                    if (jar.getProtocol().equals("file")) {
                        addRoot(Paths.get(jar.toURI()), roots);
                    }
                }
            }
        } catch (IOException | URISyntaxException e) {
            throw new IllegalStateException("Cannot list the classpath", e);
        }
        return roots;
    }

    /** Adds the directory, or the jar with the jars its manifest's Class-Path names; anything else is skipped. */
    private static void addRoot(Path path, Set<Path> roots) {
        Path root = path.toAbsolutePath().normalize();
        if (roots.contains(root) || !Files.exists(root)) {
            return;
        }
        if (Files.isDirectory(root)) {
            roots.add(root);
            return;
        }
        try (JarFile jar = new JarFile(root.toFile())) {
            roots.add(root);
            Manifest manifest = jar.getManifest();
            String classPath = manifest == null ? null : manifest.getMainAttributes().getValue("Class-Path");
            if (classPath != null) {
                URI base = root.getParent().toUri();
                for (String entry : classPath.trim().split("\\s+")) {
                    URI uri = entry.isEmpty() ? null : base.resolve(entry);
                    if (uri != null && "file".equals(uri.getScheme())) {
                        addRoot(Paths.get(uri), roots);
                    }
                }
            }
        } catch (IOException | IllegalArgumentException e) {
            // not a jar (or a Class-Path entry that is no file), so nothing more to read from it
        }
    }

    /** Adds the text of each recipe file under the directory or jar, by id, unless the id is already there. */
    private static void readRecipeFiles(Path root, Map<String, String> files) {
        try {
            if (Files.isDirectory(root)) {
                Path data = root.resolve("data");
                if (!Files.isDirectory(data)) {
                    return;
                }
                try (Stream<Path> walk = Files.walk(data)) {
                    for (Path file : walk.filter(Files::isRegularFile).toList()) {
                        String name = root.relativize(file).toString().replace(File.separatorChar, '/');
                        String id = recipeId(name);
                        if (id != null && !files.containsKey(id)) {
                            files.put(id, Files.readString(file, StandardCharsets.UTF_8));
                        }
                    }
                }
            } else {
                try (ZipFile zip = new ZipFile(root.toFile())) {
                    Enumeration<? extends ZipEntry> entries = zip.entries();
                    while (entries.hasMoreElements()) {
                        ZipEntry entry = entries.nextElement();
                        String id = entry.isDirectory() ? null : recipeId(entry.getName());
                        if (id != null && !files.containsKey(id)) {
                            try (InputStream in = zip.getInputStream(entry)) {
                                files.put(id, new String(in.readAllBytes(), StandardCharsets.UTF_8));
                            }
                        }
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot read recipes from " + root, e);
        }
    }

    /** The id ns:path of a data/<ns>/recipe/<path>.json resource name, or null for any other name. */
    @Nullable
    private static String recipeId(String name) {
        Matcher matcher = RECIPE_FILE.matcher(name);
        return matcher.matches() ? matcher.group(1) + ":" + matcher.group(2) : null;
    }
}
