// Stand-in for Minecraft's net.minecraft.client.gui.screens.Screen: a full-window GUI with widgets, drawn each frame and fed mouse input.
package net.minecraft.client.gui.screens;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

/** Opened by {@link Minecraft#setScreen}, which calls {@link #init(Minecraft, int, int)}. */
public abstract class Screen {
    /** The dimming drawn over the world behind a screen. */
    private static final int BACKDROP = 0x80000000;

    protected final Component title;
    protected Minecraft minecraft;
    protected Font font;
    public int width;
    public int height;
    private final List<AbstractWidget> renderables = new ArrayList<>();

    protected Screen(Component title) {
        this.title = title;
    }

    /** Sizes the screen and lays it out afresh: widgets from an earlier layout are dropped. */
    public void init(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        this.font = minecraft.font;
        this.width = width;
        this.height = height;
        this.renderables.clear();
        init();
    }

    /** Adds this screen's widgets; called on every layout. */
    protected void init() {
    }

    /** Adds a widget to be drawn with the screen and to take its clicks. */
    protected <T extends AbstractWidget> T addRenderableWidget(T widget) {
        this.renderables.add(widget);
        return widget;
    }

    /** Called once per client tick while the screen is open. */
    public void tick() {
    }

    /** The background first, then the widgets in the order they were added. */
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        renderBackground(graphics, mouseX, mouseY, partialTick);
        for (AbstractWidget widget : this.renderables) {
            widget.render(graphics, mouseX, mouseY, partialTick);
        }
    }

    /** Dims whatever is behind the screen. */
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.fill(0, 0, this.width, this.height, BACKDROP);
    }

    /** Offers the click to each widget in turn; true once one takes it. */
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        for (AbstractWidget widget : this.renderables) {
            if (widget.mouseClicked(mouseX, mouseY, button)) {
                return true;
            }
        }
        return false;
    }

    /** A wheel turn; {@code scrollY} is positive for away from the user. True if it was used. */
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        return false;
    }

    /** Closes this screen (what Escape does). */
    public void onClose() {
        this.minecraft.setScreen(null);
    }

    /** Whether a single-player game pauses while this screen is open. */
    public boolean isPauseScreen() {
        return true;
    }

    public static boolean hasShiftDown() {
        return InputConstants.isKeyDown(GLFW.GLFW_KEY_LEFT_SHIFT) || InputConstants.isKeyDown(GLFW.GLFW_KEY_RIGHT_SHIFT);
    }
}
