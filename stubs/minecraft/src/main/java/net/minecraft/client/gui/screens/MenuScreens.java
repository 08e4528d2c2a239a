// Stand-in for Minecraft's net.minecraft.client.gui.screens.MenuScreens: which screen shows each kind of menu, and opening one.
package net.minecraft.client.gui.screens;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;

public class MenuScreens {
    private static final Map<MenuType<?>, ScreenConstructor<?, ?>> SCREENS = new HashMap<>();

    private MenuScreens() {
    }

    /** Binds the menu type to its screen; a second binding for the same type is refused. */
    public static <M extends AbstractContainerMenu, U extends Screen> void register(
            MenuType<? extends M> type, ScreenConstructor<M, U> constructor) {
        if (SCREENS.putIfAbsent(type, constructor) != null) {
            throw new IllegalStateException("Duplicate screen registration for " + type);
        }
    }

    /**
     * What the client does when the server opens a menu: builds the client's copy of the menu,
     * makes it the player's open menu and shows its screen. A type with no screen opens nothing.
     */
    @SuppressWarnings("unchecked")
    public static <T extends AbstractContainerMenu> void create(MenuType<T> type, Minecraft minecraft,
                                                                int containerId, Component title) {
        ScreenConstructor<T, ?> constructor = (ScreenConstructor<T, ?>) SCREENS.get(type);
        if (constructor == null || minecraft.player == null) {
            return;
        }
        Inventory inventory = minecraft.player.getInventory();
        T menu = type.create(containerId, inventory);
        minecraft.player.containerMenu = menu;
        minecraft.setScreen(constructor.create(menu, inventory, title));
    }

    /** Makes the screen for a menu. */
    @FunctionalInterface
    public interface ScreenConstructor<T extends AbstractContainerMenu, U extends Screen> {
        U create(T menu, Inventory inventory, Component title);
    }
}
