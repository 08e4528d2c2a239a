// Stand-in for Minecraft's net.minecraft.network.syncher.SynchedEntityData: an entity's values kept in sync with clients; set() marks changed values for the next sync.
package net.minecraft.network.syncher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

import org.jetbrains.annotations.Nullable;

public class SynchedEntityData {

    /** Ids handed out so far per class; a subclass continues after its nearest superclass. */
    private static final Map<Class<?>, Integer> ID_COUNTS = new HashMap<>();

    private final SyncedDataHolder owner;
    private final Map<Integer, DataItem<?>> items;
    private boolean dirty;

    private SynchedEntityData(SyncedDataHolder owner, Map<Integer, DataItem<?>> items) {
        this.owner = owner;
        this.items = items;
    }

    /**
     * A new accessor for the class. Ids are unique along a class hierarchy: a class's ids follow
     * those of its superclasses (superclasses are initialized first, so they have defined theirs).
     */
    public static synchronized <T> EntityDataAccessor<T> defineId(Class<? extends SyncedDataHolder> owner,
            EntityDataSerializer<T> serializer) {
        int id = 0;
        for (Class<?> type = owner; type != null; type = type.getSuperclass()) {
            Integer count = ID_COUNTS.get(type);
            if (count != null) {
                id = count;
                break;
            }
        }
        ID_COUNTS.put(owner, id + 1);
        return new EntityDataAccessor<>(id, serializer);
    }

    public <T> T get(EntityDataAccessor<T> accessor) {
        return item(accessor).value;
    }

    /** Stores a different value, marks it for the next sync and tells the owner; an equal value changes nothing. */
    public <T> void set(EntityDataAccessor<T> accessor, T value) {
        DataItem<T> item = item(accessor);
        if (!Objects.equals(item.value, value)) {
            item.value = value;
            item.dirty = true;
            dirty = true;
            owner.onSyncedDataUpdated(accessor);
        }
    }

    /** Copies of the values changed since the last call (null if none), which are then marked clean. */
    @Nullable
    public List<DataValue<?>> packDirty() {
        if (!dirty) {
            return null;
        }
        List<DataValue<?>> changed = new ArrayList<>();
        for (DataItem<?> item : items.values()) {
            if (item.dirty) {
                item.dirty = false;
                changed.add(item.pack());
            }
        }
        dirty = false;
        return changed;
    }

    /** Copies of every value, for a fresh copy of the owner on the other side; dirty marks stay. */
    public List<DataValue<?>> packAll() {
        List<DataValue<?>> all = new ArrayList<>();
        for (DataItem<?> item : items.values()) {
            all.add(item.pack());
        }
        return all;
    }

    /** Applies values received from the other side, telling the owner about each one. */
    public void assignValues(List<DataValue<?>> values) {
        for (DataValue<?> value : values) {
            assign(value);
        }
    }

    private <T> void assign(DataValue<T> value) {
        DataItem<?> item = items.get(value.id());
        if (item == null || item.accessor.serializer() != value.serializer()) {
            throw new IllegalStateException("Synced value " + value.id() + " does not match the defined data");
        }
        @SuppressWarnings("unchecked")
        DataItem<T> typed = (DataItem<T>) item;
        typed.value = value.value();
        owner.onSyncedDataUpdated(typed.accessor);
    }

    @SuppressWarnings("unchecked")
    private <T> DataItem<T> item(EntityDataAccessor<T> accessor) {
        DataItem<?> item = items.get(accessor.id());
        if (item == null || item.accessor.serializer() != accessor.serializer()) {
            throw new IllegalArgumentException("Synced data id " + accessor.id() + " is not defined for "
                    + owner.getClass().getName());
        }
        return (DataItem<T>) item;
    }

    /** One synced value as sent to the other side. */
    public record DataValue<T>(int id, EntityDataSerializer<T> serializer, T value) {
    }

    private static final class DataItem<T> {
        private final EntityDataAccessor<T> accessor;
        private T value;
        private boolean dirty;

        private DataItem(EntityDataAccessor<T> accessor, T value) {
            this.accessor = accessor;
            this.value = value;
        }

        private DataValue<T> pack() {
            return new DataValue<>(accessor.id(), accessor.serializer(), accessor.serializer().copy(value));
        }
    }

    /** Collects the owner's values with their defaults, then builds the data. */
    public static class Builder {

        private final SyncedDataHolder owner;
        private final Map<Integer, DataItem<?>> items = new TreeMap<>();

        public Builder(SyncedDataHolder owner) {
            this.owner = owner;
        }

        public <T> Builder define(EntityDataAccessor<T> accessor, T defaultValue) {
            if (items.containsKey(accessor.id())) {
                throw new IllegalArgumentException("Duplicate synced data id " + accessor.id());
            }
            items.put(accessor.id(), new DataItem<>(accessor, defaultValue));
            return this;
        }

        public SynchedEntityData build() {
            return new SynchedEntityData(owner, items);
        }
    }
}
