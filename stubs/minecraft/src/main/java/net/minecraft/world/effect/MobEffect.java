// Stand-in for Minecraft's net.minecraft.world.effect.MobEffect: a kind of status effect, such as night vision.
package net.minecraft.world.effect;

public class MobEffect {
    public MobEffect(String descriptionId) {
    }
}
