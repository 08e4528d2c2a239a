/*
 * Supplies the Fabric side of the common platform layer. Registration writes straight into vanilla
 * registries under ids built by Falconry.id, object factories wrap Fabric API builders or vanilla
 * constructors, and packets travel through Fabric's client and server play networking.
 */
package com.rennelor.falconry.fabric;

import com.rennelor.falconry.Falconry;
import com.rennelor.falconry.platform.PlatformHelper;

import java.util.function.BiFunction;
import java.util.function.Supplier;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.itemgroup.v1.FabricItemGroup;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.fabric.api.object.builder.v1.block.entity.FabricBlockEntityTypeBuilder;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Fabric implementation of {@link PlatformHelper}, backed by the Fabric loader
 * and Fabric API registration and networking helpers.
 */
public class FabricPlatformHelper implements PlatformHelper {
    @Override
    public String getPlatformName() {
        return "Fabric";
    }

    @Override
    public boolean isDevelopmentEnvironment() {
        return FabricLoader.getInstance().isDevelopmentEnvironment();
    }

    @Override
    public <R, T extends R> Supplier<T> register(
            Registry<R> registry,
            String name,
            Supplier<T> factory
    ) {
        // The factory runs right away and only once, during this call rather than later, so
        // callers must register while the target registry still accepts entries.
        T value = Registry.register(
                registry,
                Falconry.id(name),
                factory.get()
        );
        // The supplier captures the already registered instance, so every get() returns that same
        // object.
        return () -> value;
    }

    @Override
    public Item createSpawnEgg(
            Supplier<? extends EntityType<? extends Mob>> type,
            int baseColor,
            int spotColor,
            Item.Properties properties
    ) {
        // type.get() is called here, so the entity type supplier must already resolve when the egg
        // item is built.
        return new SpawnEggItem(type.get(), baseColor, spotColor, properties);
    }

    @Override
    public CreativeModeTab.Builder creativeTabBuilder() {
        return FabricItemGroup.builder();
    }

    @Override
    public <T extends BlockEntity> BlockEntityType<T> createBlockEntityType(
            BiFunction<BlockPos, BlockState, T> factory,
            Block... blocks
    ) {
        // factory::apply adapts the common BiFunction to the factory interface Fabric's builder
        // expects; the blocks array lists the blocks this block entity type is valid for.
        return FabricBlockEntityTypeBuilder.create(factory::apply, blocks).build();
    }

    @Override
    public <T extends AbstractContainerMenu> MenuType<T> createMenuType(
            PlatformHelper.MenuFactory<T> factory
    ) {
        // factory::create adapts the common menu factory to the vanilla constructor, and the
        // vanilla feature set keeps the menu enabled whenever vanilla features are.
        return new MenuType<>(factory::create, FeatureFlags.VANILLA_SET);
    }

    @Override
    public void sendToServer(CustomPacketPayload payload) {
        // Uses the client networking API, so this is only meaningful on the client side.
        ClientPlayNetworking.send(payload);
    }

    @Override
    public void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        // If the player's connection has no receiver for this payload type, the packet is skipped
        // instead of being sent.
        if (ServerPlayNetworking.canSend(player, payload.type())) {
            ServerPlayNetworking.send(player, payload);
        }
    }
}
