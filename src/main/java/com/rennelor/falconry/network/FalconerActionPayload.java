/*
 * Turns one integer action code sent by the client into a single server-side falconer operation.
 * The code travels as a VAR_INT; handle first drops requests from spectators and dead players,
 * then switches on the code to open the gear menu, run the glove action, whistle, or resend the
 * roster. Codes outside 0 to 3 reach the empty default and do nothing.
 */
package com.rennelor.falconry.network;

import com.rennelor.falconry.Falconry;
import com.rennelor.falconry.falconer.BirdBar;
import com.rennelor.falconry.falconer.Falconer;
import com.rennelor.falconry.menu.FalconerGearMenu;
import com.rennelor.falconry.menu.GearContainer;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleMenuProvider;

/**
 * C2S falconer actions: open the falconer gear menu, glove action, whistle, or request a
 * roster sync. Ignored for spectators and dead players.
 */
public record FalconerActionPayload(int action) implements CustomPacketPayload {

    public static final int OPEN_GEAR = 0;
    public static final int GLOVE_ACTION = 1;
    public static final int WHISTLE = 2;
    /** Request a roster sync. */
    public static final int ROSTER = 3;

    public static final Type<FalconerActionPayload> TYPE =
            new Type<>(Falconry.id("falconer_action"));

    public static final StreamCodec<ByteBuf, FalconerActionPayload> CODEC =
            ByteBufCodecs.VAR_INT.map(FalconerActionPayload::new, FalconerActionPayload::action);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(FalconerActionPayload payload, ServerPlayer player) {
        // Checked before the switch, so no action runs for these players, not even a roster
        // request.
        if (player.isSpectator() || !player.isAlive()) {
            return;
        }
        switch (payload.action) {
            // The provider's lambda receives the opening player as p and wraps that player in a
            // GearContainer, so the menu works on that player's gear; the title comes from a
            // translation key.
            case OPEN_GEAR ->
                    player.openMenu(new SimpleMenuProvider(
                            (id, inventory, p) -> new FalconerGearMenu(id, inventory,
                                    new GearContainer(p)),
                            Component.translatable("container.falconry.falconer_gear")));
            case GLOVE_ACTION -> Falconer.gloveAction(player);
            case WHISTLE -> Falconer.whistleFromAnywhere(player);
            case ROSTER -> BirdBar.sendRoster(player);
            default -> {
            }
        }
    }
}
