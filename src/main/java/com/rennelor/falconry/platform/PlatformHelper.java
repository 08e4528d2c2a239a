package com.rennelor.falconry.platform;

import java.util.function.BiFunction;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Platform abstraction for the pieces that differ between mod loaders. Each platform module
 * provides an implementation.
 */
public interface PlatformHelper {

    /**
     * Each loader module answers these itself; common code reaches loader-specific behaviour only
     * through this interface.
     */
    String getPlatformName();

    /**
     * Lets common code tell a development run from a packaged install.
     */
    boolean isDevelopmentEnvironment();

    /**
     * Registers an object in the given registry and returns a supplier for it.
     */
    <R, T extends R> Supplier<T> register(Registry<R> registry, String name, Supplier<T> factory);

    /** Creates a spawn egg item for the given entity type. */
    Item createSpawnEgg(Supplier<? extends EntityType<? extends Mob>> type,
            int backgroundColor, int highlightColor, Item.Properties properties);

    /**
     * A creative-tab builder for the current loader.
     */
    CreativeModeTab.Builder creativeTabBuilder();

    /** A BlockEntityType for the given factory and blocks. */
    <T extends BlockEntity>
    BlockEntityType<T> createBlockEntityType(
            BiFunction<BlockPos, BlockState, T> factory, Block... blocks);

    /** A MenuType for the given factory. */
    <T extends AbstractContainerMenu> MenuType<T> createMenuType(MenuFactory<T> factory);

    /** Creates a menu from a container id and the player's inventory. */
    @FunctionalInterface
    interface MenuFactory<T extends AbstractContainerMenu> {
        /**
         * The factory gets only the container id and the player's inventory; any other state the
         * menu needs must be found from those.
         */
        T create(int containerId, Inventory inventory);
    }

    // -- network --------------

    /** Send a custom payload from the client to the server. */
    void sendToServer(CustomPacketPayload payload);

    /** Send a custom payload from the server to one player. */
    void sendToPlayer(ServerPlayer player, CustomPacketPayload payload);
}
