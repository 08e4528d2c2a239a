// Stand-in for Fabric API's net.fabricmc.fabric.api.object.builder.v1.entity.FabricDefaultAttributeRegistry: gives a living entity type its default attributes.
package net.fabricmc.fabric.api.object.builder.v1.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;

public final class FabricDefaultAttributeRegistry {

    private FabricDefaultAttributeRegistry() {
    }

    /** Every entity of the type is created with these attributes; registering again replaces them. */
    public static void register(EntityType<? extends LivingEntity> type, AttributeSupplier container) {
        DefaultAttributes.register(type, container);
    }
}
