package com.rennelor.falconry.neoforge;

import com.rennelor.falconry.Falconry;
import com.rennelor.falconry.platform.PlatformHelper;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.common.DeferredSpawnEggItem;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.registries.DeferredRegister;

import org.jetbrains.annotations.Nullable;

/**
 * NeoForge implementation of {@link PlatformHelper}. Registrations are queued in deferred
 * registers and made when NeoForge posts each registry's register event; payloads go out through
 * NeoForge's packet distributor.
 */
public class NeoForgePlatformHelper implements PlatformHelper {

    /**
     * One deferred register per registry under the "falconry" namespace, in the order common code
     * first registered into each.
     */
    private static final Map<ResourceKey<? extends Registry<?>>, DeferredRegister<?>> REGISTERS =
            new LinkedHashMap<>();

    /** The mod bus once registerAll has run; null before. */
    @Nullable
    private static IEventBus modBus;

    /**
     * Attaches every deferred register to the mod bus. Called once from the mod constructor, after
     * Falconry.init() has queued all of the mod's entries.
     */
    static void registerAll(IEventBus bus) {
        if (modBus != null) {
            throw new IllegalStateException("NeoForgePlatformHelper.registerAll ran twice");
        }
        modBus = bus;
        REGISTERS.values().forEach(register -> register.register(bus));
    }

    @Override
    public String getPlatformName() {
        return "NeoForge";
    }

    @Override
    public boolean isDevelopmentEnvironment() {
        return !FMLEnvironment.production;
    }

    @Override
    public <R, T extends R> Supplier<T> register(Registry<R> registry, String name, Supplier<T> factory) {
        // The factory does not run here: the returned holder is empty until NeoForge posts the
        // registry's register event, so callers must not call get() before that.
        return registerFor(registry).register(name, factory);
    }

    @SuppressWarnings("unchecked")
    private static <R> DeferredRegister<R> registerFor(Registry<R> registry) {
        return (DeferredRegister<R>) REGISTERS.computeIfAbsent(registry.key(), key -> {
            DeferredRegister<R> register = DeferredRegister.create(registry.key(), Falconry.MOD_ID);
            // A registry first used after registerAll still gets its register onto the mod bus.
            if (modBus != null) {
                register.register(modBus);
            }
            return register;
        });
    }

    /**
     * NeoForge registers items before entity types, so the egg keeps the supplier and reads the
     * type only when it is used.
     */
    @Override
    public Item createSpawnEgg(Supplier<? extends EntityType<? extends Mob>> type,
            int backgroundColor, int highlightColor, Item.Properties properties) {
        return new DeferredSpawnEggItem(type, backgroundColor, highlightColor, properties);
    }

    @Override
    public CreativeModeTab.Builder creativeTabBuilder() {
        return CreativeModeTab.builder();
    }

    @Override
    public <T extends BlockEntity> BlockEntityType<T> createBlockEntityType(
            BiFunction<BlockPos, BlockState, T> factory, Block... blocks) {
        // factory::apply adapts the BiFunction to the vanilla builder's own factory interface.
        return BlockEntityType.Builder.of(factory::apply, blocks).build(null);
    }

    @Override
    public <T extends AbstractContainerMenu> MenuType<T> createMenuType(PlatformHelper.MenuFactory<T> factory) {
        // factory::create adapts the platform-neutral MenuFactory to the menu type's supplier.
        return new MenuType<>(factory::create, FeatureFlags.VANILLA_SET);
    }

    @Override
    public void sendToServer(CustomPacketPayload payload) {
        PacketDistributor.sendToServer(payload);
    }

    @Override
    public void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        PacketDistributor.sendToPlayer(player, payload);
    }
}
