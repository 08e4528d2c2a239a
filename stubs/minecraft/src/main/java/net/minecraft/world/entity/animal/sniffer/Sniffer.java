// Stand-in for Minecraft's net.minecraft.world.entity.animal.sniffer.Sniffer: the sniffer, a plain animal whose client model poses it.
package net.minecraft.world.entity.animal.sniffer;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public class Sniffer extends Animal {
    public Sniffer(EntityType<? extends Sniffer> type, Level level) {
        super(type, level);
    }

    /** Sniffers breed on torchflower seeds, which this stand-in has no item for, so nothing counts as sniffer food. */
    @Override
    public boolean isFood(ItemStack stack) {
        return false;
    }

    @Nullable
    @Override
    public AgeableMob getBreedOffspring(ServerLevel level, AgeableMob otherParent) {
        return getType().create(level) instanceof Sniffer snifflet ? snifflet : null;
    }
}
