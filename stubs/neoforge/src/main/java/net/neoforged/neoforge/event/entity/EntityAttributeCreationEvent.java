// Stand-in for NeoForge's net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent: where mods give their living entity types default attributes.
package net.neoforged.neoforge.event.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

import java.util.HashSet;
import java.util.Set;

public class EntityAttributeCreationEvent extends Event implements IModBusEvent {
    private final Set<EntityType<?>> given = new HashSet<>();

    /** The type's attributes; a type gets them only once. */
    public void put(EntityType<? extends LivingEntity> entity, AttributeSupplier map) {
        if (!this.given.add(entity)) {
            throw new IllegalStateException("Duplicate attribute registration for " + entity);
        }
        DefaultAttributes.register(entity, map);
    }
}
