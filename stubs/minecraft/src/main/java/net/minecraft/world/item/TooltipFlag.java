// Stand-in for Minecraft's net.minecraft.world.item.TooltipFlag: whether tooltips show the advanced (F3+H) details.
package net.minecraft.world.item;

public interface TooltipFlag {
    TooltipFlag NORMAL = () -> false;

    boolean isAdvanced();
}
