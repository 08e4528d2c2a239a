// Stand-in for Minecraft's net.minecraft.world.level.storage.loot.LootTable: a drop table read from data/<ns>/loot_table/<path>.json.
package net.minecraft.world.level.storage.loot;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.jetbrains.annotations.Nullable;

/**
 * Only the plain form is read: {@code {"pools": [{"rolls": n or {"min", "max"}, "entries": [{"type":
 * "minecraft:item", "name": "ns:item", "weight": w, "functions": [{"function": "minecraft:set_count",
 * "count": n or {"min", "max"}}]}]}]}}. Each roll of a pool picks one entry by weight. A table with
 * no file drops nothing.
 */
public class LootTable {
    private static final Map<ResourceLocation, LootTable> LOADED = new ConcurrentHashMap<>();

    private final JsonArray pools;

    private LootTable(JsonArray pools) {
        this.pools = pools;
    }

    /** The table with that id, as found on the classpath. */
    public static LootTable byId(ResourceLocation id) {
        return LOADED.computeIfAbsent(id, LootTable::load);
    }

    private static LootTable load(ResourceLocation id) {
        String path = "data/" + id.getNamespace() + "/loot_table/" + id.getPath() + ".json";
        URL url = LootTable.class.getClassLoader().getResource(path);
        if (url == null) {
            return new LootTable(new JsonArray());
        }
        try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
            JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
            return new LootTable(json.has("pools") ? json.getAsJsonArray("pools") : new JsonArray());
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot read loot table " + url, e);
        }
    }

    /** Rolls every pool and returns the stacks that came out (empty ones left out). */
    public List<ItemStack> getRandomItems(RandomSource random) {
        List<ItemStack> drops = new ArrayList<>();
        for (JsonElement element : this.pools) {
            JsonObject pool = element.getAsJsonObject();
            JsonArray entries = pool.getAsJsonArray("entries");
            int rolls = number(pool.get("rolls"), random);
            for (int i = 0; i < rolls && entries != null && !entries.isEmpty(); i++) {
                ItemStack stack = item(pick(entries, random), random);
                if (!stack.isEmpty()) {
                    drops.add(stack);
                }
            }
        }
        return drops;
    }

    private static JsonObject pick(JsonArray entries, RandomSource random) {
        int total = 0;
        for (JsonElement entry : entries) {
            total += weight(entry.getAsJsonObject());
        }
        int roll = random.nextInt(Math.max(1, total));
        for (JsonElement entry : entries) {
            roll -= weight(entry.getAsJsonObject());
            if (roll < 0) {
                return entry.getAsJsonObject();
            }
        }
        return entries.get(0).getAsJsonObject();
    }

    private static int weight(JsonObject entry) {
        return entry.has("weight") ? entry.get("weight").getAsInt() : 1;
    }

    private static ItemStack item(JsonObject entry, RandomSource random) {
        if (!"minecraft:item".equals(entry.get("type").getAsString())) {
            return ItemStack.EMPTY;
        }
        int count = 1;
        if (entry.has("functions")) {
            for (JsonElement function : entry.getAsJsonArray("functions")) {
                JsonObject f = function.getAsJsonObject();
                if ("minecraft:set_count".equals(f.get("function").getAsString())) {
                    count = number(f.get("count"), random);
                }
            }
        }
        // Touching Items registers the vanilla items before the lookup.
        Item air = Items.AIR;
        Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(entry.get("name").getAsString()));
        return count <= 0 || item == null || item == air ? ItemStack.EMPTY : new ItemStack(item, count);
    }

    /** A whole number, or a uniform pick between min and max. */
    private static int number(@Nullable JsonElement value, RandomSource random) {
        if (value == null) {
            return 1;
        }
        if (value.isJsonPrimitive()) {
            return value.getAsInt();
        }
        JsonObject range = value.getAsJsonObject();
        int min = range.get("min").getAsInt();
        int max = range.get("max").getAsInt();
        return min + random.nextInt(max - min + 1);
    }
}
