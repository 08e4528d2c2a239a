/*
 * Builds the Forge channel for five payload types: three serverbound ones, each passed to its
 * handler along with the sending player, and two clientbound sync payloads whose data goes to
 * BirdBarClient. The channel is a static field, so it is built when the class is first
 * initialized, and init() exists only to trigger that. play adapts each ByteBuf codec to the
 * buffer type Forge asks for, and fromPlayer wraps a handler so it receives a ServerPlayer instead
 * of the Forge context.
 */
package com.rennelor.falconry.forge;

import com.rennelor.falconry.Falconry;
import com.rennelor.falconry.client.BirdBarClient;
import com.rennelor.falconry.network.BirdBarSelectPayload;
import com.rennelor.falconry.network.BirdBarSyncPayload;
import com.rennelor.falconry.network.FalconerActionPayload;
import com.rennelor.falconry.network.RosterEditPayload;
import com.rennelor.falconry.network.RosterSyncPayload;

import io.netty.buffer.ByteBuf;

import java.util.function.BiConsumer;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.network.CustomPayloadEvent;
import net.minecraftforge.network.Channel;
import net.minecraftforge.network.ChannelBuilder;

/**
 * The Forge network channel for the falconry payloads. Serverbound handlers only run when the
 * context has a sending player ({@link CustomPayloadEvent.Context#getSender()}).
 */
final class FalconryForgeNetwork {
    /**
     * Forge compares this protocol version between client and server. Payloads added after
     * serverbound() are the ones the server receives, and those after clientbound() are received
     * by the client; each entry pairs a payload type, its codec and its handler.
     */
    static final Channel<CustomPacketPayload> CHANNEL = ChannelBuilder.named(Falconry.id("main"))
            .networkProtocolVersion(1)
            .payloadChannel()
            .play()
            .serverbound()
            .addMain(FalconerActionPayload.TYPE, play(FalconerActionPayload.CODEC),
                    fromPlayer(FalconerActionPayload::handle))
            .addMain(BirdBarSelectPayload.TYPE, play(BirdBarSelectPayload.CODEC),
                    fromPlayer(BirdBarSelectPayload::handle))
            .addMain(RosterEditPayload.TYPE, play(RosterEditPayload.CODEC),
                    fromPlayer(RosterEditPayload::handle))
            .clientbound()
            .addMain(BirdBarSyncPayload.TYPE, play(BirdBarSyncPayload.CODEC),
                    (payload, context) -> BirdBarClient.receiveBar(payload.data()))
            .addMain(RosterSyncPayload.TYPE, play(RosterSyncPayload.CODEC),
                    (payload, context) -> BirdBarClient.receiveRoster(payload.data()))
            .build();

    private FalconryForgeNetwork() {}

    static void init() {
        // Channel class loading registers everything.
    }

    /**
     * The payload codecs are built on {@code ByteBuf}; Forge wants {@code RegistryFriendlyByteBuf},
     * which is a {@code ByteBuf}, so the codec is narrowed to it.
     */
    private static <T> StreamCodec<RegistryFriendlyByteBuf, T> play(StreamCodec<ByteBuf, T> codec) {
        // cast() only changes the declared buffer type; the codec still reads and writes through
        // ByteBuf methods, which RegistryFriendlyByteBuf inherits.
        return codec.cast();
    }

    private static <T> BiConsumer<T, CustomPayloadEvent.Context> fromPlayer(BiConsumer<T, ServerPlayer> handler) {
        return (payload, context) -> {
            // When the context has no sender, the payload is dropped without calling the handler
            // or replying.
            ServerPlayer player = context.getSender();
            if (player != null) {
                handler.accept(payload, player);
            }
        };
    }
}
