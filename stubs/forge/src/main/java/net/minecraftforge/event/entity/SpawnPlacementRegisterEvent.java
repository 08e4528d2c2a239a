// Stand-in for Forge's net.minecraftforge.event.entity.SpawnPlacementRegisterEvent: where mods give entity types their natural spawn rules.
package net.minecraftforge.event.entity;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.SpawnPlacementType;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraftforge.eventbus.api.Event;

public class SpawnPlacementRegisterEvent extends Event {
    /** The predicates registered through this event so far, by type, for AND and OR to build on. */
    private final Map<EntityType<?>, SpawnPlacements.SpawnPredicate<?>> predicates = new HashMap<>();

    /**
     * Sets the type's placement kind, heightmap and spawn predicate. The predicate replaces one
     * registered earlier in this event, or with AND / OR is combined with it.
     */
    @SuppressWarnings("unchecked")
    public <T extends Mob> void register(EntityType<T> entityType, SpawnPlacementType placementType,
            Heightmap.Types heightmap, SpawnPlacements.SpawnPredicate<T> predicate, Operation operation) {
        SpawnPlacements.SpawnPredicate<T> earlier = (SpawnPlacements.SpawnPredicate<T>) this.predicates.get(entityType);
        SpawnPlacements.SpawnPredicate<T> combined = predicate;
        if (earlier != null && operation == Operation.AND) {
            combined = (type, level, spawnType, pos, random) -> earlier.test(type, level, spawnType, pos, random)
                    && predicate.test(type, level, spawnType, pos, random);
        } else if (earlier != null && operation == Operation.OR) {
            combined = (type, level, spawnType, pos, random) -> earlier.test(type, level, spawnType, pos, random)
                    || predicate.test(type, level, spawnType, pos, random);
        }
        this.predicates.put(entityType, combined);
        SpawnPlacements.register(entityType, placementType, heightmap, combined);
    }

    /** How a predicate joins one registered before it for the same type. */
    public enum Operation {
        AND,
        OR,
        REPLACE
    }
}
