// Stand-in for Minecraft's net.minecraft.server.level.ServerPlayer: a player on a server level, without a network connection; messages it is sent are kept.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.OptionalInt;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.GameRules;

import org.jetbrains.annotations.Nullable;

public class ServerPlayer extends Player {
    public final MinecraftServer server;
    public final ServerPlayerGameMode gameMode = new ServerPlayerGameMode(this);
    /** Chat lines the player was sent, oldest first. */
    public final List<Component> chatMessages = new ArrayList<>();
    /** Action-bar messages the player was sent, oldest first. */
    public final List<Component> actionBarMessages = new ArrayList<>();
    private boolean spectator;
    private int containerCounter;
    @Nullable
    private Component menuTitle;

    public ServerPlayer(ServerLevel level) {
        super(level);
        this.server = level.getServer();
    }

    public ServerLevel serverLevel() {
        return (ServerLevel) level();
    }

    @Override
    public boolean isSpectator() {
        return this.spectator;
    }

    /** Switches spectator mode on or off. */
    public void setSpectator(boolean spectator) {
        this.spectator = spectator;
    }

    @Override
    public boolean isCreative() {
        return getAbilities().instabuild;
    }

    /** Closes any open menu, then opens the provider's menu under a new container id. */
    @Override
    public OptionalInt openMenu(@Nullable MenuProvider provider) {
        if (provider == null) {
            return OptionalInt.empty();
        }
        if (this.containerMenu != null) {
            closeContainer();
        }
        this.containerCounter = this.containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.createMenu(this.containerCounter, getInventory(), this);
        if (menu == null) {
            return OptionalInt.empty();
        }
        this.containerMenu = menu;
        this.menuTitle = provider.getDisplayName();
        return OptionalInt.of(this.containerCounter);
    }

    /** The title the open menu was opened with (what the client's screen shows); null with no menu. */
    @Nullable
    public Component getMenuTitle() {
        return this.containerMenu != null ? this.menuTitle : null;
    }

    public void closeContainer() {
        this.containerMenu = null;
    }

    /** Also keeps the open menu in step, and closes it once it is no longer valid for this player. */
    @Override
    public void tick() {
        super.tick();
        if (this.containerMenu != null) {
            this.containerMenu.broadcastChanges();
            if (!this.containerMenu.stillValid(this)) {
                closeContainer();
            }
        }
    }

    /**
     * Takes over from the player this one respawns in place of: the inventory when everything is
     * kept or keepInventory holds (else it was dropped at death), and the abilities.
     */
    public void restoreFrom(ServerPlayer that, boolean keepEverything) {
        if (keepEverything || that.serverLevel().getGameRules().getBoolean(GameRules.RULE_KEEPINVENTORY)) {
            for (int i = 0; i < getInventory().getContainerSize(); i++) {
                getInventory().setItem(i, that.getInventory().getItem(i));
            }
            getInventory().selected = that.getInventory().selected;
        }
        getAbilities().instabuild = that.getAbilities().instabuild;
    }

    @Override
    public void displayClientMessage(Component message, boolean actionBar) {
        (actionBar ? this.actionBarMessages : this.chatMessages).add(message);
    }

    @Override
    public void sendSystemMessage(Component message) {
        this.chatMessages.add(message);
    }
}
