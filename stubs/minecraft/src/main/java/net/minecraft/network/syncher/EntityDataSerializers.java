// Stand-in for Minecraft's net.minecraft.network.syncher.EntityDataSerializers: the synced value types the mod uses.
package net.minecraft.network.syncher;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

/**
 * Four of the game's serializers, here holding only a copy function: Integer and Boolean return
 * themselves, while item stacks and tags are copied.
 */
public final class EntityDataSerializers {

    private EntityDataSerializers() {
    }

    public static final EntityDataSerializer<Integer> INT = value -> value;
    public static final EntityDataSerializer<Boolean> BOOLEAN = value -> value;
    public static final EntityDataSerializer<ItemStack> ITEM_STACK = ItemStack::copy;
    public static final EntityDataSerializer<CompoundTag> COMPOUND_TAG = CompoundTag::copy;
}
