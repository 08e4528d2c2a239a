// Stand-in for Minecraft's net.minecraft.core.particles.ParticleType: a kind of particle, with options of type T.
package net.minecraft.core.particles;

public class ParticleType<T extends ParticleOptions> {
    protected ParticleType() {
    }
}
