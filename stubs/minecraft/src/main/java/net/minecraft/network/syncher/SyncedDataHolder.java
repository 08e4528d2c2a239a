// Stand-in for Minecraft's net.minecraft.network.syncher.SyncedDataHolder: the owner of a SynchedEntityData (an entity), told when a value changes.
package net.minecraft.network.syncher;

public interface SyncedDataHolder {

    /** Called after the value under the accessor was set to something new. */
    void onSyncedDataUpdated(EntityDataAccessor<?> accessor);
}
