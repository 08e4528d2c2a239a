package com.rennelor.falconry.forge;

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
import net.minecraftforge.common.ForgeSpawnEggItem;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.registries.DeferredRegister;

/**
 * Forge implementation of {@link PlatformHelper}. Registration is deferred: each registry gets one
 * {@link DeferredRegister} under the mod id, and the objects are made when Forge fires that
 * registry's registration event.
 */
public class ForgePlatformHelper implements PlatformHelper {
    /**
     * One register per registry, in the order the registries are first used. Common code fills them
     * from its static initialisers during {@code Falconry.init()}, before {@link #registerAll}.
     */
    private static final Map<ResourceKey<?>, DeferredRegister<?>> REGISTERS = new LinkedHashMap<>();

    /** Attaches every register to the mod bus. Called once, right after {@code Falconry.init()}. */
    static void registerAll(IEventBus modBus) {
        REGISTERS.values().forEach(register -> register.register(modBus));
    }

    @Override
    public String getPlatformName() {
        return "Forge";
    }

    @Override
    public boolean isDevelopmentEnvironment() {
        return !FMLEnvironment.production;
    }

    @Override
    public <R, T extends R> Supplier<T> register(Registry<R> registry, String name, Supplier<T> factory) {
        // The factory runs later, when the registry's event fires. The returned supplier throws if
        // called before then.
        return registerFor(registry).register(name, factory);
    }

    @SuppressWarnings("unchecked")
    private static <R> DeferredRegister<R> registerFor(Registry<R> registry) {
        return (DeferredRegister<R>) REGISTERS.computeIfAbsent(registry.key(),
                key -> DeferredRegister.create(registry.key(), Falconry.MOD_ID));
    }

    @Override
    public Item createSpawnEgg(Supplier<? extends EntityType<? extends Mob>> type,
            int backgroundColor, int highlightColor, Item.Properties properties) {
        // Items register before entity types on Forge, so the egg keeps the supplier and resolves
        // it only when used.
        return new ForgeSpawnEggItem(type, backgroundColor, highlightColor, properties);
    }

    @Override
    public CreativeModeTab.Builder creativeTabBuilder() {
        return CreativeModeTab.builder();
    }

    @Override
    public <T extends BlockEntity> BlockEntityType<T> createBlockEntityType(
            BiFunction<BlockPos, BlockState, T> factory, Block... blocks) {
        // factory::apply adapts the BiFunction to the vanilla builder's own factory interface.
        return BlockEntityType.Builder.<T>of(factory::apply, blocks).build(null);
    }

    @Override
    public <T extends AbstractContainerMenu> MenuType<T> createMenuType(PlatformHelper.MenuFactory<T> factory) {
        return new MenuType<>(factory::create, FeatureFlags.VANILLA_SET);
    }

    @Override
    public void sendToServer(CustomPacketPayload payload) {
        FalconryForgeNetwork.CHANNEL.send(payload, PacketDistributor.SERVER.noArg());
    }

    @Override
    public void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        FalconryForgeNetwork.CHANNEL.send(payload, PacketDistributor.PLAYER.with(player));
    }
}
