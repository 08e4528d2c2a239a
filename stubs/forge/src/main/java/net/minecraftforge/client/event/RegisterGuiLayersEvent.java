// Stand-in for Forge's net.minecraftforge.client.event.RegisterGuiLayersEvent: where mods add layers to the 1.21.1 layered HUD.
package net.minecraftforge.client.event;

import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.Event;

public class RegisterGuiLayersEvent extends Event {
    private final Gui gui;

    public RegisterGuiLayersEvent(Gui gui) {
        this.gui = gui;
    }

    /** Adds the layer over every layer added before it. */
    public void registerAboveAll(ResourceLocation id, LayeredDraw.Layer layer) {
        this.gui.addLayer(id, layer);
    }
}
