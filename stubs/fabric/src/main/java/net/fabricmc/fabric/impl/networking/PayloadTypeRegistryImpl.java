// Stand-in for Fabric API's net.fabricmc.fabric.impl.networking.PayloadTypeRegistryImpl: registers payload types with the game's connection, one registry per direction.
package net.fabricmc.fabric.impl.networking;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.network.Connection;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public final class PayloadTypeRegistryImpl implements PayloadTypeRegistry<RegistryFriendlyByteBuf> {
    public static final PayloadTypeRegistryImpl PLAY_C2S = new PayloadTypeRegistryImpl(PacketFlow.SERVERBOUND);
    public static final PayloadTypeRegistryImpl PLAY_S2C = new PayloadTypeRegistryImpl(PacketFlow.CLIENTBOUND);

    private final PacketFlow flow;
    private final List<CustomPacketPayload.Type<?>> types = new ArrayList<>();

    private PayloadTypeRegistryImpl(PacketFlow flow) {
        this.flow = flow;
    }

    /**
     * This stub's register returns nothing, unlike Fabric API's, which returns the type paired
     * with its codec.
     */
    @Override
    public synchronized <T extends CustomPacketPayload> void register(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec) {
        if (Connection.isRegistered(this.flow, type)) {
            throw new IllegalArgumentException("Packet type " + type.id() + " is already registered for " + this.flow);
        }
        Connection.registerPayload(this.flow, type, codec);
        this.types.add(type);
    }

    /** The types registered through Fabric, in registration order. */
    public synchronized List<CustomPacketPayload.Type<?>> types() {
        return List.copyOf(this.types);
    }
}
