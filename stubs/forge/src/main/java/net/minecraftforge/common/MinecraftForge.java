// Stand-in for Forge's net.minecraftforge.common.MinecraftForge: holds the game's event bus.
package net.minecraftforge.common;

import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;

public final class MinecraftForge {
    /** The game bus (subscriber bus FORGE): tick and other in-game events are posted here. */
    public static final IEventBus EVENT_BUS = new EventBus();

    private MinecraftForge() {
    }
}
