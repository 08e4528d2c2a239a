// Stand-in for Minecraft's net.minecraft.core.particles.SimpleParticleType: a particle that needs no options.
package net.minecraft.core.particles;

public class SimpleParticleType extends ParticleType<SimpleParticleType> implements ParticleOptions {
    protected SimpleParticleType() {
    }
}
