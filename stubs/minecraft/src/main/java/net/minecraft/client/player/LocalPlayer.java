// Stand-in for Minecraft's net.minecraft.client.player.LocalPlayer: the player this client controls.
package net.minecraft.client.player;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.Connection;
import net.minecraft.world.inventory.AbstractContainerMenu;

public class LocalPlayer extends AbstractClientPlayer {

    public LocalPlayer(ClientLevel level) {
        super(level);
    }

    /**
     * Closes the open menu: the server is asked to close its side too, and the client drops its
     * copy of the menu and the screen.
     */
    public void closeContainer() {
        AbstractContainerMenu menu = this.containerMenu;
        if (menu != null) {
            int containerId = menu.containerId;
            Connection.sendGameRequest(player -> {
                if (player.containerMenu != null && player.containerMenu.containerId == containerId) {
                    player.closeContainer();
                }
            });
        }
        this.containerMenu = null;
        Minecraft.getInstance().setScreen(null);
    }
}
