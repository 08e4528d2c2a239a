// Stand-in for Minecraft's net.minecraft.tags.TagLoader: reads tag JSON from the classpath, once per tag.
package net.minecraft.tags;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.resources.ResourceLocation;

/**
 * A tag of registry {@code ns:dir} lives at {@code data/<tag ns>/tags/<dir>/<tag path>.json}
 * (the registry's namespace is prefixed to dir when it is not minecraft). The file holds
 * {@code {"replace": false, "values": ["ns:id", "#ns:other_tag", {"id": "ns:id", "required": false}]}};
 * {@code #} entries pull in every member of that tag of the same registry. All copies of the file
 * on the classpath are merged unless one says {@code "replace": true}.
 */
public final class TagLoader {
    private static final Map<TagKey<?>, Set<ResourceLocation>> MEMBERS = new ConcurrentHashMap<>();
    private static final Map<TagKey<?>, Boolean> EXISTS = new ConcurrentHashMap<>();

    private TagLoader() {
    }

    public static boolean contains(TagKey<?> tag, ResourceLocation id) {
        return members(tag).contains(id);
    }

    /** Whether any JSON file defines the tag. */
    public static boolean exists(TagKey<?> tag) {
        return EXISTS.computeIfAbsent(tag, key -> resources(key).hasMoreElements());
    }

    /** The ids in the tag, nested tags resolved. */
    public static Set<ResourceLocation> members(TagKey<?> tag) {
        Set<ResourceLocation> known = MEMBERS.get(tag);
        if (known == null) {
            known = Collections.unmodifiableSet(resolve(tag, new HashSet<>()));
            MEMBERS.put(tag, known);
        }
        return known;
    }

    private static Set<ResourceLocation> resolve(TagKey<?> tag, Set<ResourceLocation> visiting) {
        Set<ResourceLocation> result = new LinkedHashSet<>();
        if (!visiting.add(tag.location())) {
            return result; // a tag that includes itself adds nothing more
        }
        Enumeration<URL> files = resources(tag);
        while (files.hasMoreElements()) {
            JsonObject json = read(files.nextElement());
            if (json.has("replace") && json.get("replace").getAsBoolean()) {
                result.clear();
            }
            if (!json.has("values")) {
                continue;
            }
            for (JsonElement entry : json.getAsJsonArray("values")) {
                String value = entry.isJsonObject() ? entry.getAsJsonObject().get("id").getAsString() : entry.getAsString();
                if (value.startsWith("#")) {
                    TagKey<?> nested = new TagKey<>(tag.registry(), ResourceLocation.parse(value.substring(1)));
                    result.addAll(MEMBERS.containsKey(nested) ? MEMBERS.get(nested) : resolve(nested, visiting));
                } else {
                    result.add(ResourceLocation.parse(value));
                }
            }
        }
        visiting.remove(tag.location());
        return result;
    }

    private static Enumeration<URL> resources(TagKey<?> tag) {
        ResourceLocation registry = tag.registry().location();
        String dir = registry.getNamespace().equals(ResourceLocation.DEFAULT_NAMESPACE)
                ? registry.getPath() : registry.getNamespace() + "/" + registry.getPath();
        String path = "data/" + tag.location().getNamespace() + "/tags/" + dir + "/" + tag.location().getPath() + ".json";
        try {
            ClassLoader loader = Thread.currentThread().getContextClassLoader();
            return (loader != null ? loader : TagLoader.class.getClassLoader()).getResources(path);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static JsonObject read(URL url) {
        try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot read tag file " + url, e);
        }
    }
}
