// Stand-in for Minecraft's net.minecraft.client.gui.LayeredDraw: the HUD drawn as a stack of layers, bottom first.
package net.minecraft.client.gui;

import net.minecraft.client.DeltaTracker;

public class LayeredDraw {
    private LayeredDraw() {
    }

    /** One layer of the HUD. */
    @FunctionalInterface
    public interface Layer {
        void render(GuiGraphics graphics, DeltaTracker deltaTracker);
    }
}
