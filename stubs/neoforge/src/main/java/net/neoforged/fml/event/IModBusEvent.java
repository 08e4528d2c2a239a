// Stand-in for NeoForge's net.neoforged.fml.event.IModBusEvent: marks the events that are posted on a mod's own bus.
package net.neoforged.fml.event;

/** A mod bus refuses listeners for events without this mark, and the game bus those with it. */
public interface IModBusEvent {
}
