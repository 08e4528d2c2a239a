// Stand-in for Minecraft's net.minecraft.world.level.biome.MobSpawnSettings: which mobs a biome spawns, by category, with weights.
package net.minecraft.world.level.biome;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.util.random.WeightedEntry;
import net.minecraft.util.random.WeightedRandomList;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;

public class MobSpawnSettings {
    private final Map<MobCategory, WeightedRandomList<SpawnerData>> spawners;

    private MobSpawnSettings(Map<MobCategory, WeightedRandomList<SpawnerData>> spawners) {
        this.spawners = spawners;
    }

    /** The spawn entries of one category; empty when the biome has none. */
    public WeightedRandomList<SpawnerData> getMobs(MobCategory category) {
        WeightedRandomList<SpawnerData> mobs = this.spawners.get(category);
        return mobs != null ? mobs : WeightedRandomList.create(List.of());
    }

    /**
     * Replaces one category's entries (none removes the category). The loaders' biome
     * modifications write through this, where the real loaders use their own accessors.
     */
    public void setMobs(MobCategory category, List<SpawnerData> entries) {
        if (entries.isEmpty()) {
            this.spawners.remove(category);
        } else {
            this.spawners.put(category, WeightedRandomList.create(entries));
        }
    }

    /** One spawn entry: a mob type, its weight and its group size. */
    public static class SpawnerData extends WeightedEntry.IntrusiveBase {
        public final EntityType<?> type;
        public final int minCount;
        public final int maxCount;

        public SpawnerData(EntityType<?> type, int weight, int minCount, int maxCount) {
            super(weight);
            this.type = type;
            this.minCount = minCount;
            this.maxCount = maxCount;
        }
    }

    public static class Builder {
        private final Map<MobCategory, List<SpawnerData>> spawners = new EnumMap<>(MobCategory.class);

        public Builder addSpawn(MobCategory category, SpawnerData data) {
            this.spawners.computeIfAbsent(category, c -> new ArrayList<>()).add(data);
            return this;
        }

        public MobSpawnSettings build() {
            Map<MobCategory, WeightedRandomList<SpawnerData>> lists = new EnumMap<>(MobCategory.class);
            this.spawners.forEach((category, entries) -> lists.put(category, WeightedRandomList.create(entries)));
            return new MobSpawnSettings(lists);
        }
    }
}
