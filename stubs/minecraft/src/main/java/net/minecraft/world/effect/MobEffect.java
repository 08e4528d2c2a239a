// Stand-in for Minecraft's net.minecraft.world.effect.MobEffect: a kind of status effect, such as night vision.
package net.minecraft.world.effect;

public class MobEffect {
    private final String descriptionId;

    public MobEffect(String descriptionId) {
        this.descriptionId = descriptionId;
    }

    public String getDescriptionId() {
        return this.descriptionId;
    }
}
