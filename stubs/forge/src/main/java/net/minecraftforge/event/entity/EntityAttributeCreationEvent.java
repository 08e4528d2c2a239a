// Stand-in for Forge's net.minecraftforge.event.entity.EntityAttributeCreationEvent: where mods give their entity types their attributes.
package net.minecraftforge.event.entity;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraftforge.eventbus.api.Event;

public class EntityAttributeCreationEvent extends Event {
    private final Set<EntityType<?>> seen = new HashSet<>();

    /** Makes the supplier the type's default attributes; a type may be given them once. */
    public void put(EntityType<? extends LivingEntity> entity, AttributeSupplier map) {
        if (!this.seen.add(entity)) {
            throw new IllegalStateException("Duplicate DefaultAttributes entry: " + entity);
        }
        DefaultAttributes.register(entity, map);
    }
}
