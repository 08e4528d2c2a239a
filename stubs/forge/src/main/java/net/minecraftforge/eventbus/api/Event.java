// Stand-in for Forge's net.minecraftforge.eventbus.api.Event: the base of every event posted on a Forge bus.
package net.minecraftforge.eventbus.api;

/**
 * Forge's events are NeoForge bus events underneath, so the served bus dispatches them. Abstract,
 * as that bus wants every abstract event's supertypes to be abstract too.
 */
public abstract class Event extends net.neoforged.bus.api.Event {
    protected Event() {
    }
}
