// Stand-in for Minecraft's net.minecraft.world.entity.OwnableEntity: an entity that can belong to another one.
package net.minecraft.world.entity;

import java.util.UUID;

import org.jetbrains.annotations.Nullable;

public interface OwnableEntity {
    @Nullable
    UUID getOwnerUUID();

    @Nullable
    LivingEntity getOwner();
}
