// Stand-in for Forge's net.minecraftforge.network.payload.PayloadFlow: adds the payloads of each direction, then builds the channel.
package net.minecraftforge.network.payload;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BiConsumer;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.event.network.CustomPayloadEvent;
import net.minecraftforge.network.Channel;

public final class PayloadFlow {
    private final ResourceLocation name;
    private final Map<CustomPacketPayload.Type<?>, Channel.Payload<?>> payloads = new LinkedHashMap<>();
    private PacketFlow flow = PacketFlow.SERVERBOUND;

    PayloadFlow(ResourceLocation name) {
        this.name = name;
    }

    /** The payloads added next go from the client to the server. */
    public PayloadFlow serverbound() {
        this.flow = PacketFlow.SERVERBOUND;
        return this;
    }

    /** The payloads added next go from the server to the client. */
    public PayloadFlow clientbound() {
        this.flow = PacketFlow.CLIENTBOUND;
        return this;
    }

    /** Adds a payload type of the current direction, with its codec and the handler on the receiving side. */
    public <T extends CustomPacketPayload> PayloadFlow addMain(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, BiConsumer<T, CustomPayloadEvent.Context> handler) {
        if (this.payloads.containsKey(type)) {
            throw new IllegalArgumentException("Payload " + type.id() + " added twice to channel " + this.name);
        }
        this.payloads.put(type, new Channel.Payload<>(this.flow, type, codec, handler));
        return this;
    }

    /** The channel, its payloads registered with the connection. */
    public Channel<CustomPacketPayload> build() {
        return new Channel<>(this.name, this.payloads.values());
    }
}
