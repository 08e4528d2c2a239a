// Stand-in for NeoForge's net.neoforged.neoforge.client.event.RegisterGuiLayersEvent: where mods add layers to the in-game HUD.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterGuiLayersEvent extends Event implements IModBusEvent {
    private final Gui gui;

    public RegisterGuiLayersEvent(Gui gui) {
        this.gui = gui;
    }

    /** A layer drawn after (so over) every layer registered before it. */
    public void registerAboveAll(ResourceLocation id, LayeredDraw.Layer layer) {
        if (this.gui.layerIds().contains(id)) {
            throw new IllegalArgumentException("Duplicate GUI layer " + id);
        }
        this.gui.addLayer(id, layer);
    }
}
