// Stand-in for Minecraft's net.minecraft.world.level.block.state.StateDefinition: the properties of an owner (a block) and one state for every combination of their values.
package net.minecraft.world.level.block.state;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.minecraft.world.level.block.state.properties.Property;

public class StateDefinition<O, S> {
    private final O owner;
    private final Map<String, Property<?>> properties;
    private final List<S> states;
    private final Map<Map<Property<?>, Comparable<?>>, S> byValues = new HashMap<>();

    protected StateDefinition(O owner, Map<String, Property<?>> properties, Factory<O, S> factory) {
        this.owner = owner;
        this.properties = Collections.unmodifiableMap(properties);
        List<Map<Property<?>, Comparable<?>>> combinations = new ArrayList<>();
        combinations.add(new LinkedHashMap<>());
        for (Property<?> property : properties.values()) {
            List<Map<Property<?>, Comparable<?>>> next = new ArrayList<>();
            for (Map<Property<?>, Comparable<?>> partial : combinations) {
                for (Comparable<?> value : property.getPossibleValues()) {
                    Map<Property<?>, Comparable<?>> values = new LinkedHashMap<>(partial);
                    values.put(property, value);
                    next.add(values);
                }
            }
            combinations = next;
        }
        List<S> states = new ArrayList<>();
        for (Map<Property<?>, Comparable<?>> values : combinations) {
            Map<Property<?>, Comparable<?>> fixed = Collections.unmodifiableMap(values);
            S state = factory.create(owner, fixed);
            states.add(state);
            this.byValues.put(fixed, state);
        }
        this.states = Collections.unmodifiableList(states);
    }

    /** The state with every property at its first value. */
    public S any() {
        return this.states.get(0);
    }

    /** The state holding exactly these values; null if they do not fit this definition. */
    S stateFor(Map<Property<?>, Comparable<?>> values) {
        return this.byValues.get(values);
    }

    @Override
    public String toString() {
        return "StateDefinition{" + this.owner + ", " + this.properties.keySet() + "}";
    }

    /** Makes one state of {@code owner} from its property values. */
    public interface Factory<O, S> {
        S create(O owner, Map<Property<?>, Comparable<?>> values);
    }

    public static class Builder<O, S> {
        private final O owner;
        private final Map<String, Property<?>> properties = new TreeMap<>();

        public Builder(O owner) {
            this.owner = owner;
        }

        public Builder<O, S> add(Property<?>... properties) {
            for (Property<?> property : properties) {
                // Only duplicates and bad value names are refused here; Minecraft also refuses a
                // property name outside [a-z0-9_] and a property with fewer than two possible
                // values.
                if (this.properties.containsKey(property.getName())) {
                    throw new IllegalArgumentException(this.owner + " has property " + property.getName() + " twice");
                }
                for (Object value : property.getPossibleValues()) {
                    String name = ((Property) property).getName((Comparable) value);
                    if (!name.matches("[a-z0-9_]+")) {
                        throw new IllegalArgumentException(this.owner + " has property " + property.getName()
                                + " with the invalid value name " + name);
                    }
                }
                this.properties.put(property.getName(), property);
            }
            return this;
        }

        /**
         * Takes only the factory, unlike Minecraft, whose create also takes a function giving the
         * owner's default state.
         */
        public StateDefinition<O, S> create(Factory<O, S> factory) {
            return new StateDefinition<>(this.owner, new LinkedHashMap<>(this.properties), factory);
        }
    }
}
