// Stand-in for Minecraft's net.minecraft.client.multiplayer.MultiPlayerGameMode: the client's requests to the server; here they are kept, not sent.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;

public class MultiPlayerGameMode {
    private final List<ButtonClick> buttonClicks = new ArrayList<>();

    /** Asks the server to press a button of the open menu (its clickMenuButton). */
    public void handleInventoryButtonClick(int containerId, int buttonId) {
        this.buttonClicks.add(new ButtonClick(containerId, buttonId));
    }

    /** Every menu button press requested so far, oldest first. */
    public List<ButtonClick> buttonClicks() {
        return this.buttonClicks;
    }

    /** One requested press of button {@code buttonId} in menu {@code containerId}. */
    public record ButtonClick(int containerId, int buttonId) {
    }
}
