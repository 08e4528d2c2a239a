// Stand-in for Minecraft's net.minecraft.network.syncher.EntityDataSerializer: how a synced value type is copied when it is handed out for sending.
package net.minecraft.network.syncher;

@FunctionalInterface
public interface EntityDataSerializer<T> {

    /** A copy that later changes to the original cannot affect; immutable values return themselves. */
    T copy(T value);
}
