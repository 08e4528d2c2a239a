// Stand-in for Minecraft's net.minecraft.world.level.Level: a world with its day time.
package net.minecraft.world.level;

public abstract class Level {
    protected long dayTime;

    public long getDayTime() {
        return this.dayTime;
    }
}
