// Stand-in for Minecraft's net.minecraft.network.RegistryFriendlyByteBuf: a FriendlyByteBuf that also carries the registries, for codecs of registry content such as item stacks.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.HolderLookup;

public class RegistryFriendlyByteBuf extends FriendlyByteBuf {

    private final HolderLookup.Provider registryAccess;

    public RegistryFriendlyByteBuf(ByteBuf source, HolderLookup.Provider registryAccess) {
        super(source);
        this.registryAccess = registryAccess;
    }

    public HolderLookup.Provider registryAccess() {
        return registryAccess;
    }
}
