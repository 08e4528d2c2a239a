// Stand-in for Minecraft's net.minecraft.world.entity.animal.camel.Camel: the camel, named here only as the entity its client model poses.
package net.minecraft.world.entity.animal.camel;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.level.Level;

public abstract class Camel extends Animal {
    protected Camel(EntityType<? extends Camel> type, Level level) {
        super(type, level);
    }
}
