// Stand-in for Minecraft's net.minecraft.core.component.DataComponents: the item data components the mod uses, registered under minecraft ids.
package net.minecraft.core.component;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.DyedItemColor;
import net.minecraft.world.item.component.ItemContainerContents;

public final class DataComponents {
    /** Free-form NBT the mod stores on a stack. */
    public static final DataComponentType<CustomData> CUSTOM_DATA = register("custom_data",
            new DataComponentType<>(CustomData::copyTag,
                    tag -> tag instanceof CompoundTag compound ? CustomData.of(compound) : CustomData.EMPTY));

    /** A name replacing the item's own. Saved as its plain text, so it reads back as a literal. */
    public static final DataComponentType<Component> CUSTOM_NAME = register("custom_name",
            new DataComponentType<>(name -> StringTag.valueOf(name.getString()),
                    tag -> Component.literal(tag.getAsString())));

    /** The stacks held inside a container item, by slot. */
    public static final DataComponentType<ItemContainerContents> CONTAINER = register("container",
            new DataComponentType<>(ItemContainerContents::save, ItemContainerContents::load));

    /** A dyed colour (0xRRGGBB). */
    public static final DataComponentType<DyedItemColor> DYED_COLOR = register("dyed_color",
            new DataComponentType<>(DyedItemColor::save, DyedItemColor::load));

    private DataComponents() {
    }

    private static <T> DataComponentType<T> register(String name, DataComponentType<T> type) {
        return Registry.register(BuiltInRegistries.DATA_COMPONENT_TYPE, ResourceLocation.withDefaultNamespace(name), type);
    }
}
