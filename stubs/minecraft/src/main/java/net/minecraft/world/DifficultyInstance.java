// Stand-in for Minecraft's net.minecraft.world.DifficultyInstance: the local difficulty handed to finalizeSpawn (the mod reads nothing from it).
package net.minecraft.world;

public class DifficultyInstance {
}
