// Stand-in for Minecraft's net.minecraft.client.MouseHandler: the mouse's input to the client; here only the wheel, turned by a test.
package net.minecraft.client;

public class MouseHandler {
    private final Minecraft minecraft;

    public MouseHandler(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /**
     * A wheel turn; {@code yOffset} is positive when turned away from the user. While playing
     * (a player, no screen open) it moves the hotbar selection. Screens are not scrolled here.
     */
    public void onScroll(long window, double xOffset, double yOffset) {
        if (this.minecraft.screen == null && this.minecraft.player != null && yOffset != 0.0) {
            this.minecraft.player.getInventory().swapPaint(yOffset);
        }
    }
}
