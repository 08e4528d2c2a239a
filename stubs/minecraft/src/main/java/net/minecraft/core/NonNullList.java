// Stand-in for Minecraft's net.minecraft.core.NonNullList: a fixed-size list that never holds null.
package net.minecraft.core;

import java.util.AbstractList;
import java.util.Arrays;
import java.util.Objects;

import org.jetbrains.annotations.Nullable;

public class NonNullList<E> extends AbstractList<E> {
    private final Object[] items;
    @Nullable
    private final E defaultValue;

    private NonNullList(Object[] items, @Nullable E defaultValue) {
        this.items = items;
        this.defaultValue = defaultValue;
    }

    /** {@code size} slots, each filled with {@code defaultValue}. */
    public static <E> NonNullList<E> withSize(int size, E defaultValue) {
        Objects.requireNonNull(defaultValue);
        Object[] items = new Object[size];
        Arrays.fill(items, defaultValue);
        return new NonNullList<>(items, defaultValue);
    }

    /**
     * This stub rejects null elements and copies the array; Minecraft's of checks neither and
     * wraps the caller's array, so later writes show through.
     */
    @SafeVarargs
    public static <E> NonNullList<E> of(E defaultValue, E... values) {
        for (E value : values) {
            Objects.requireNonNull(value);
        }
        return new NonNullList<>(values.clone(), defaultValue);
    }

    @Override
    @SuppressWarnings("unchecked")
    public E get(int index) {
        Objects.checkIndex(index, this.items.length);
        return (E) this.items[index];
    }

    @Override
    public E set(int index, E value) {
        Objects.requireNonNull(value);
        E old = get(index);
        this.items[index] = value;
        return old;
    }

    @Override
    public int size() {
        return this.items.length;
    }

    /** Puts the default value back in every slot; the size stays. */
    @Override
    public void clear() {
        Arrays.fill(this.items, this.defaultValue);
    }
}
