// Stand-in for NeoForge's net.neoforged.neoforge.common.NeoForge: holds the game event bus.
package net.neoforged.neoforge.common;

import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.event.IModBusEvent;

public final class NeoForge {
    /** The bus of the game's own events; mod loading events go to each mod's bus instead. */
    public static final IEventBus EVENT_BUS = BusBuilder.builder()
            .classChecker(type -> {
                if (IModBusEvent.class.isAssignableFrom(type)) {
                    throw new IllegalArgumentException(type.getName() + " is a mod bus event, not a game bus event");
                }
            })
            .build();

    private NeoForge() {
    }
}
