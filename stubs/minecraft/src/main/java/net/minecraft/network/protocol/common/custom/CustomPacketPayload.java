// Stand-in for Minecraft's net.minecraft.network.protocol.common.custom.CustomPacketPayload: a mod's own network message, named by its Type.
package net.minecraft.network.protocol.common.custom;

import net.minecraft.resources.ResourceLocation;

public interface CustomPacketPayload {

    Type<? extends CustomPacketPayload> type();

    /** The id a payload kind is registered and sent under. */
    record Type<T extends CustomPacketPayload>(ResourceLocation id) {
    }
}
