// Stand-in for Fabric API's net.fabricmc.fabric.api.client.rendering.v1.ColorProviderRegistry: gives items their tint provider.
package net.fabricmc.fabric.api.client.rendering.v1;

import java.util.function.BiConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.color.item.ItemColor;
import net.minecraft.world.item.ItemLike;

public final class ColorProviderRegistry<T, P> {
    /** Item tints, handed to the client's item colors. */
    public static final ColorProviderRegistry<ItemLike, ItemColor> ITEM =
            new ColorProviderRegistry<>((provider, items) ->
                    Minecraft.getInstance().getItemColors().register(provider, items));

    private final BiConsumer<P, T[]> sink;

    private ColorProviderRegistry(BiConsumer<P, T[]> sink) {
        this.sink = sink;
    }

    @SafeVarargs
    public final void register(P provider, T... objects) {
        this.sink.accept(provider, objects);
    }
}
