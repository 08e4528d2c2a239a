// Stand-in for Forge's net.minecraftforge.network.Channel: a mod's payload types, sent over the game's connection and handed to their handlers.
package net.minecraftforge.network;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BiConsumer;

import net.minecraft.network.Connection;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.network.CustomPayloadEvent;

import org.jetbrains.annotations.Nullable;

public class Channel<MSG extends CustomPacketPayload> {
    /** Every payload type of every channel built, by its id, to find the handler of a received payload. */
    private static final Map<ResourceLocation, Payload<?>> RECEIVERS = new LinkedHashMap<>();

    private final ResourceLocation name;
    private final Map<CustomPacketPayload.Type<?>, Payload<?>> payloads = new LinkedHashMap<>();

    /** Registers each payload's codec with the game's connection for its direction. */
    public Channel(ResourceLocation name, Collection<Payload<?>> payloads) {
        this.name = name;
        for (Payload<?> payload : payloads) {
            payload.registerWithConnection();
            this.payloads.put(payload.type(), payload);
            RECEIVERS.put(payload.type().id(), payload);
        }
        Connection.setServerboundHandler((player, payload) -> receive(PacketFlow.SERVERBOUND, payload, player));
        Connection.setClientboundHandler(payload -> receive(PacketFlow.CLIENTBOUND, payload, null));
    }

    /** Sends the payload where the target says; its type must be one of this channel's, in that direction. */
    public void send(MSG msg, PacketDistributor.PacketTarget target) {
        Payload<?> payload = this.payloads.get(msg.type());
        if (payload == null || payload.flow() != target.flow()) {
            throw new IllegalArgumentException("Channel " + this.name + " has no " + target.flow()
                    + " payload " + msg.type().id());
        }
        target.send(msg);
    }

    private static void receive(PacketFlow flow, CustomPacketPayload received, @Nullable ServerPlayer sender) {
        Payload<?> payload = RECEIVERS.get(received.type().id());
        if (payload == null || payload.flow() != flow) {
            throw new IllegalStateException("No " + flow + " handler for payload " + received.type().id());
        }
        payload.handle(received, new CustomPayloadEvent.Context(sender));
    }

    /** One payload type of a channel: its direction, codec and handler. */
    public record Payload<T extends CustomPacketPayload>(PacketFlow flow, CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, BiConsumer<T, CustomPayloadEvent.Context> handler) {

        void registerWithConnection() {
            Connection.registerPayload(this.flow, this.type, this.codec);
        }

        @SuppressWarnings("unchecked")
        void handle(CustomPacketPayload received, CustomPayloadEvent.Context context) {
            this.handler.accept((T) received, context);
        }
    }
}
