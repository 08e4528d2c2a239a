/*
 * Carries a roster edit from client to server as an action code, a bird UUID and a target slot.
 * The server looks up the bird's record in BirdRegistry, works out ownership, applies the edit
 * through BirdBar, and then sends the roster back in every case, so the client gets the server's
 * state even when an ADD was refused or the action code is unknown.
 */
package com.rennelor.falconry.network;

import com.rennelor.falconry.Falconry;
import com.rennelor.falconry.falconer.BirdBar;
import com.rennelor.falconry.falconer.BirdRegistry;

import io.netty.buffer.ByteBuf;

import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

/** C2S roster editing: add, remove or move a bird on the player's bar. */
public record RosterEditPayload(int action, UUID bird, int slot) implements CustomPacketPayload {

    public static final int ADD = 0;
    public static final int REMOVE = 1;
    public static final int MOVE = 2;

    public static final CustomPacketPayload.Type<RosterEditPayload> TYPE =
            new CustomPacketPayload.Type<>(Falconry.id("roster_edit"));

    /**
     * The composite writes and reads the fields in the listed order; slot is sent for every
     * action, though only MOVE reads it.
     */
    public static final StreamCodec<ByteBuf, RosterEditPayload> CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, RosterEditPayload::action,
            UUIDUtil.STREAM_CODEC, RosterEditPayload::bird,
            ByteBufCodecs.VAR_INT, RosterEditPayload::slot,
            RosterEditPayload::new);

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(RosterEditPayload payload, ServerPlayer player) {
        // Only the player's own birds can be added to their bar.
        CompoundTag record = BirdRegistry.get(player.server).bird(payload.bird);
        // A missing record, or one with no Owner UUID, counts as not owned.
        boolean owned = record != null && record.hasUUID("Owner")
                && record.getUUID("Owner").equals(player.getUUID());
        switch (payload.action) {
            case ADD -> {
                if (owned) {
                    BirdBar.add(player, payload.bird);
                }
            }
            case REMOVE -> BirdBar.remove(player, payload.bird);
            case MOVE -> BirdBar.move(player, payload.bird, payload.slot);
            default -> {
            }
        }
        BirdBar.sendRoster(player);
    }
}
