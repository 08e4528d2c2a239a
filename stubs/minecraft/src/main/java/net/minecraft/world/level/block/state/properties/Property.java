// Stand-in for Minecraft's net.minecraft.world.level.block.state.properties.Property: a named block-state property with a fixed set of values.
package net.minecraft.world.level.block.state.properties;

import java.util.Collection;

public abstract class Property<T extends Comparable<T>> {
    private final String name;
    private final Class<T> clazz;

    protected Property(String name, Class<T> clazz) {
        this.name = name;
        this.clazz = clazz;
    }

    public String getName() {
        return this.name;
    }

    public Class<T> getValueClass() {
        return this.clazz;
    }

    /** Every value this property can take, in a fixed order; the first is the "any" value. */
    public abstract Collection<T> getPossibleValues();

    /** The value as written in a state string, e.g. "north" or "3". */
    public abstract String getName(T value);

    @Override
    public String toString() {
        return "Property{name=" + this.name + ", clazz=" + this.clazz.getSimpleName()
                + ", values=" + getPossibleValues() + "}";
    }
}
