// Stand-in for Fabric API's net.fabricmc.fabric.api.itemgroup.v1.FabricItemGroup: a builder for a mod's creative tab.
package net.fabricmc.fabric.api.itemgroup.v1;

import net.minecraft.world.item.CreativeModeTab;

public final class FabricItemGroup {

    private FabricItemGroup() {
    }

    /** A fresh tab builder; the built tab still has to be registered in the creative tab registry. */
    public static CreativeModeTab.Builder builder() {
        return CreativeModeTab.builder();
    }
}
