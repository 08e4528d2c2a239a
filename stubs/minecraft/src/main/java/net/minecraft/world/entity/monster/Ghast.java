// Stand-in for Minecraft's net.minecraft.world.entity.monster.Ghast: the large floating Nether monster.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class Ghast extends Mob implements Enemy {
    public Ghast(EntityType<? extends Ghast> type, Level level) {
        super(type, level);
        // It flies, so gravity does not pull it down.
        setNoGravity(true);
    }
}
