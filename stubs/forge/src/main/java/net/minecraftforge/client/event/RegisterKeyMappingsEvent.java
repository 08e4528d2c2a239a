// Stand-in for Forge's net.minecraftforge.client.event.RegisterKeyMappingsEvent: where mods add their key binds.
package net.minecraftforge.client.event;

import java.util.Arrays;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Options;
import net.minecraftforge.eventbus.api.Event;

public class RegisterKeyMappingsEvent extends Event {
    private final Options options;

    public RegisterKeyMappingsEvent(Options options) {
        this.options = options;
    }

    /** Appends the bind to the options' key binds. */
    public void register(KeyMapping key) {
        KeyMapping[] keys = Arrays.copyOf(this.options.keyMappings, this.options.keyMappings.length + 1);
        keys[keys.length - 1] = key;
        this.options.keyMappings = keys;
    }
}
