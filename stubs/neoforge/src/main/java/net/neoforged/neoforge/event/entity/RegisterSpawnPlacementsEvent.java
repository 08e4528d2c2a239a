// Stand-in for NeoForge's net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent: where mods set where their mob types may spawn naturally.
package net.neoforged.neoforge.event.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.SpawnPlacementType;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterSpawnPlacementsEvent extends Event implements IModBusEvent {

    public <T extends Mob> void register(EntityType<T> entityType, SpawnPlacementType placementType,
                                         Heightmap.Types heightmap, SpawnPlacements.SpawnPredicate<T> predicate,
                                         Operation operation) {
        switch (operation) {
            case REPLACE -> SpawnPlacements.register(entityType, placementType, heightmap, predicate);
        }
    }

    /** How a registration meets one already made for the type. */
    public enum Operation {
        /** Drops the earlier placement and predicate. */
        REPLACE
    }
}
