/*
 * Holds bar state as one NBT compound sent from server to client; the codec only maps the tag to
 * and from the record, so which keys it holds is decided wholly by the code that builds it.
 */
package com.rennelor.falconry.network;

import com.rennelor.falconry.Falconry;

import io.netty.buffer.ByteBuf;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** S2C: bird bar sync. */
public record BirdBarSyncPayload(CompoundTag data) implements CustomPacketPayload {

    public static final Type<BirdBarSyncPayload> TYPE =
            new Type<>(Falconry.id("bird_bar_sync"));

    public static final StreamCodec<ByteBuf, BirdBarSyncPayload> CODEC =
            ByteBufCodecs.COMPOUND_TAG.map(BirdBarSyncPayload::new, BirdBarSyncPayload::data);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
