/*
 * Registers two creative tabs through the platform layer, each built inside the supplier passed to
 * register. Icons and contents are read from ModItems only when the tab asks for them, so each tab
 * lists whatever TAB_ORDER or ENCLOSURE_TAB_ORDER holds at display time, in that order.
 */
package com.rennelor.falconry.registry;

import com.rennelor.falconry.platform.Services;

import java.util.function.Supplier;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;

/**
 * Nothing here runs until the class is loaded, which init triggers. The ENCLOSURE icon relies on
 * ModItems.DECOR holding an "oak_branch" key, a name that ModBlocks builds from oak plus _branch.
 */
public final class ModCreativeTabs {

    /**
     * The main tab, with the falconer glove as icon. Items follow ModItems.TAB_ORDER.
     */
    public static final Supplier<CreativeModeTab> FALCONRY = Services.PLATFORM.register(
            BuiltInRegistries.CREATIVE_MODE_TAB,
            "falconry",
            () -> Services.PLATFORM.creativeTabBuilder()
                    .title(Component.translatable("itemGroup.falconry"))
                    .icon(() -> new ItemStack(ModItems.FALCONER_GLOVE.get()))
                    .displayItems((params, output) -> ModItems.TAB_ORDER.forEach(item -> output.accept(item.get())))
                    .build()
    );

    /** The enclosure tab; items follow ModItems.ENCLOSURE_TAB_ORDER. */
    public static final Supplier<CreativeModeTab> ENCLOSURE = Services.PLATFORM.register(
            BuiltInRegistries.CREATIVE_MODE_TAB,
            "falconry_enclosure",
            () -> Services.PLATFORM.creativeTabBuilder()
                    .title(Component.translatable("itemGroup.falconry_enclosure"))
                    .icon(() -> new ItemStack(ModItems.DECOR.get("oak_branch").get()))
                    .displayItems((params, output) ->
                            ModItems.ENCLOSURE_TAB_ORDER.forEach(item -> output.accept(item.get())))
                    .build()
    );

    private ModCreativeTabs() { }

    /** Forces class load so the tabs register. */
    public static void init() { }
}
