/*
 * Sends the roster as one NBT compound from server to client; the TAG_ constants are the keys
 * under which birds, bar, seen and caught entries sit, so writer and reader must use these same
 * strings.
 */
package com.rennelor.falconry.network;

import com.rennelor.falconry.Falconry;

import io.netty.buffer.ByteBuf;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * S2C: the player's roster data — birds, bar, and the seen and caught records.
 */
public record RosterSyncPayload(CompoundTag data) implements CustomPacketPayload {

    public static final String TAG_BIRDS = "Birds";
    public static final String TAG_BAR = "Bar";
    public static final String TAG_SEEN = "Seen";
    public static final String TAG_CAUGHT = "Caught";

    public static final CustomPacketPayload.Type<RosterSyncPayload> TYPE =
            new CustomPacketPayload.Type<>(Falconry.id("roster_sync"));

    /**
     * Encoding and decoding only wrap and unwrap the tag, so a missing key is not detected here.
     */
    public static final StreamCodec<ByteBuf, RosterSyncPayload> CODEC =
            ByteBufCodecs.COMPOUND_TAG.map(RosterSyncPayload::new, RosterSyncPayload::data);

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
