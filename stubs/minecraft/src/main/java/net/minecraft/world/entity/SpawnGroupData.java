// Stand-in for Minecraft's net.minecraft.world.entity.SpawnGroupData: data shared by the members of one spawned group.
package net.minecraft.world.entity;

public interface SpawnGroupData {
}
