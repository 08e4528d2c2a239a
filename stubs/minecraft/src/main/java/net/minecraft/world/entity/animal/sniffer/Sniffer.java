// Stand-in for Minecraft's net.minecraft.world.entity.animal.sniffer.Sniffer: the sniffer, named here only as the entity its client model poses.
package net.minecraft.world.entity.animal.sniffer;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.level.Level;

public abstract class Sniffer extends Animal {
    protected Sniffer(EntityType<? extends Sniffer> type, Level level) {
        super(type, level);
    }
}
