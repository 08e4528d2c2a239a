// Stand-in for Minecraft's net.minecraft.world.item.component.DyedItemColor: the colour a dyeable item was dyed.
package net.minecraft.world.item.component;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.item.ItemStack;

public record DyedItemColor(int rgb, boolean showInTooltip) {

    /** The stack's dyed colour as opaque ARGB, or {@code defaultColor} when it is not dyed. */
    public static int getOrDefault(ItemStack stack, int defaultColor) {
        DyedItemColor color = stack.get(DataComponents.DYED_COLOR);
        return color != null ? 0xFF000000 | color.rgb() : defaultColor;
    }

    /** The saved form: {rgb, show_in_tooltip}. */
    public Tag save() {
        CompoundTag tag = new CompoundTag();
        tag.putInt("rgb", this.rgb);
        tag.putBoolean("show_in_tooltip", this.showInTooltip);
        return tag;
    }

    public static DyedItemColor load(Tag tag) {
        CompoundTag compound = tag instanceof CompoundTag c ? c : new CompoundTag();
        boolean show = !compound.contains("show_in_tooltip") || compound.getBoolean("show_in_tooltip");
        return new DyedItemColor(compound.getInt("rgb"), show);
    }
}
