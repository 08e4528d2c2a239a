// Stand-in for Minecraft's net.minecraft.world.entity.ai.attributes.AttributeMap: all attribute values of one living entity.
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

public class AttributeMap {
    private final Map<Attribute, AttributeInstance> instances = new LinkedHashMap<>();

    public AttributeMap(AttributeSupplier supplier) {
        supplier.baseValues().forEach((attribute, base) ->
                this.instances.put(attribute.value(), new AttributeInstance(attribute, base)));
    }

    /** The entity's instance of the attribute, or null if its type does not have it. */
    @Nullable
    public AttributeInstance getInstance(Holder<Attribute> attribute) {
        return this.instances.get(attribute.value());
    }

    /** The current value, or the attribute's default when the entity lacks it. */
    public double getValue(Holder<Attribute> attribute) {
        AttributeInstance instance = getInstance(attribute);
        return instance != null ? instance.getValue() : attribute.value().getDefaultValue();
    }

    /** One compound per registered attribute: its id and base value. */
    public ListTag save() {
        ListTag list = new ListTag();
        for (Map.Entry<Attribute, AttributeInstance> entry : this.instances.entrySet()) {
            ResourceLocation id = BuiltInRegistries.ATTRIBUTE.getKey(entry.getKey());
            if (id != null) {
                CompoundTag tag = new CompoundTag();
                tag.putString("id", id.toString());
                tag.putDouble("base", entry.getValue().getBaseValue());
                list.add(tag);
            }
        }
        return list;
    }

    /** Restores the base values of attributes this entity has; other ids are skipped. */
    public void load(ListTag list) {
        for (int i = 0; i < list.size(); i++) {
            CompoundTag tag = list.getCompound(i);
            Attribute attribute = BuiltInRegistries.ATTRIBUTE.get(ResourceLocation.tryParse(tag.getString("id")));
            AttributeInstance instance = attribute == null ? null : this.instances.get(attribute);
            if (instance != null && tag.contains("base", Tag.TAG_DOUBLE)) {
                instance.setBaseValue(tag.getDouble("base"));
            }
        }
    }
}
