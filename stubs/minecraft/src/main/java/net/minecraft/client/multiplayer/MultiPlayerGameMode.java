// Stand-in for Minecraft's net.minecraft.client.multiplayer.MultiPlayerGameMode: the client's requests to the server; each is kept and sent.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.Connection;

public class MultiPlayerGameMode {
    private final List<ButtonClick> buttonClicks = new ArrayList<>();

    /**
     * Asks the server to press a button of the open menu: at the next server-bound delivery the
     * server's menu with that id gets clickMenuButton (if the player is no spectator and the
     * menu is still valid), and its changes are broadcast when it handled the press.
     */
    public void handleInventoryButtonClick(int containerId, int buttonId) {
        this.buttonClicks.add(new ButtonClick(containerId, buttonId));
        Connection.sendGameRequest(player -> {
            if (player.containerMenu != null && player.containerMenu.containerId == containerId
                    && !player.isSpectator() && player.containerMenu.stillValid(player)
                    && player.containerMenu.clickMenuButton(player, buttonId)) {
                player.containerMenu.broadcastChanges();
            }
        });
    }

    /** Every menu button press requested so far, oldest first. */
    public List<ButtonClick> buttonClicks() {
        return this.buttonClicks;
    }

    /** One requested press of button {@code buttonId} in menu {@code containerId}. */
    public record ButtonClick(int containerId, int buttonId) {
    }
}
