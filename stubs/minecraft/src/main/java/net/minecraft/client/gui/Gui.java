// Stand-in for Minecraft's net.minecraft.client.gui.Gui: the in-game HUD, a list of named layers drawn in order.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.DeltaTracker;
import net.minecraft.resources.ResourceLocation;

/** The vanilla HUD (hotbar, health, ...) is not drawn here; the layers are those added with {@link #addLayer}. */
public class Gui {
    private final Map<ResourceLocation, LayeredDraw.Layer> layers = new LinkedHashMap<>();

    /** Draws every layer, in the order they were added (each later one over the earlier). */
    public void render(GuiGraphics graphics, DeltaTracker deltaTracker) {
        for (LayeredDraw.Layer layer : this.layers.values()) {
            layer.render(graphics, deltaTracker);
        }
    }

    /** Adds a layer on top of the others; an id can be used once. */
    public void addLayer(ResourceLocation id, LayeredDraw.Layer layer) {
        if (this.layers.putIfAbsent(id, layer) != null) {
            throw new IllegalArgumentException("HUD layer " + id + " is already added");
        }
    }

    /** The ids of the layers, bottom first. */
    public List<ResourceLocation> layerIds() {
        return new ArrayList<>(this.layers.keySet());
    }
}
