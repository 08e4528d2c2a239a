// Stand-in for Minecraft's net.minecraft.world.entity.monster.Phantom: the flying monster that hunts sleepless players.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class Phantom extends Mob implements Enemy {
    public Phantom(EntityType<? extends Phantom> type, Level level) {
        super(type, level);
        // It flies, so gravity does not pull it down.
        setNoGravity(true);
    }
}
