// Stand-in for Fabric API's net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper: adds a mod's key mapping to the client's controls.
package net.fabricmc.fabric.api.client.keybinding.v1;

import net.fabricmc.fabric.impl.client.FabricClientHooks;
import net.minecraft.client.KeyMapping;

public final class KeyBindingHelper {

    private KeyBindingHelper() {
    }

    /** Adds the mapping to the client's key mappings, where key presses reach it; returns it. */
    public static KeyMapping registerKeyBinding(KeyMapping keyBinding) {
        FabricClientHooks.addKeyMapping(keyBinding);
        return keyBinding;
    }
}
