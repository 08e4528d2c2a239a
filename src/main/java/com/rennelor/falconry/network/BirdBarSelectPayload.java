/*
 * Carries a bar slot index from client to server and, on the server, passes it unchanged to
 * BirdBar.select for the sending player; no range check on the slot happens here.
 */
package com.rennelor.falconry.network;

import com.rennelor.falconry.Falconry;
import com.rennelor.falconry.falconer.BirdBar;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

/** C2S: selects a slot on the falconer's bird bar. */
public record BirdBarSelectPayload(int slot) implements CustomPacketPayload {

    public static final Type<BirdBarSelectPayload> TYPE =
            new Type<>(Falconry.id("bird_bar_select"));

    /**
     * VAR_INT keeps small slot numbers to a single byte; the map pairs the constructor for
     * decoding with the slot accessor for encoding.
     */
    public static final StreamCodec<ByteBuf, BirdBarSelectPayload> CODEC =
            ByteBufCodecs.VAR_INT.map(BirdBarSelectPayload::new, BirdBarSelectPayload::slot);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(BirdBarSelectPayload payload, ServerPlayer player) {
        BirdBar.select(player, payload.slot);
    }
}
