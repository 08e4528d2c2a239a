// Stand-in for Minecraft's net.minecraft.world.entity.MobCategory: the spawn group an entity type belongs to.
package net.minecraft.world.entity;

public enum MobCategory {
    CREATURE,
    AMBIENT,
    WATER_AMBIENT,
    MISC,
    MONSTER
}
