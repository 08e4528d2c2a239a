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
import net.minecraft.class_1299;
import net.minecraft.class_1308;
import net.minecraft.class_1703;
import net.minecraft.class_1761;
import net.minecraft.class_1792;
import net.minecraft.class_1826;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2378;
import net.minecraft.class_2586;
import net.minecraft.class_2591;
import net.minecraft.class_2680;
import net.minecraft.class_3222;
import net.minecraft.class_3917;
import net.minecraft.class_7701;
import net.minecraft.class_8710;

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
            class_2378<R> registry,
            String name,
            Supplier<T> factory
    ) {
        // The factory runs exactly once, here, and its result is registered under the mod's
        // namespaced id built from name.
        T value = class_2378.method_10230(
                registry,
                Falconry.id(name),
                factory.get()
        );
        // The returned supplier always hands back that same captured instance; calling it never
        // invokes the factory again.
        return () -> value;
    }

    @Override
    public class_1792 createSpawnEgg(
            Supplier<? extends class_1299<? extends class_1308>> type,
            int baseColor,
            int spotColor,
            class_1792.class_1793 properties
    ) {
        return new class_1826(type.get(), baseColor, spotColor, properties);
    }

    @Override
    public class_1761.class_7913 creativeTabBuilder() {
        return FabricItemGroup.builder();
    }

    @Override
    public <T extends class_2586> class_2591<T> createBlockEntityType(
            BiFunction<class_2338, class_2680, T> factory,
            class_2248... blocks
    ) {
        // factory::apply adapts the BiFunction to the builder's own factory interface, so callers
        // need no Fabric types.
        return FabricBlockEntityTypeBuilder.create(factory::apply, blocks).build();
    }

    @Override
    public <T extends class_1703> class_3917<T> createMenuType(
            PlatformHelper.MenuFactory<T> factory
    ) {
        // factory::create adapts the platform-neutral MenuFactory to the constructor's factory
        // argument.
        return new class_3917<>(factory::create, class_7701.field_40182);
    }

    @Override
    public void sendToServer(class_8710 payload) {
        ClientPlayNetworking.send(payload);
    }

    @Override
    public void sendToPlayer(class_3222 player, class_8710 payload) {
        // Sending only when the player's connection can receive this payload type means a player
        // without a receiver for it gets nothing, and no error is raised.
        if (ServerPlayNetworking.canSend(player, payload.method_56479())) {
            ServerPlayNetworking.send(player, payload);
        }
    }
}
