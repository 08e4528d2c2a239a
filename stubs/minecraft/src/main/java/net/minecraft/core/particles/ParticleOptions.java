// Stand-in for Minecraft's net.minecraft.core.particles.ParticleOptions: what a particle spawn is asked for.
package net.minecraft.core.particles;

public interface ParticleOptions {
}
