// Stand-in for NeoForge's net.neoforged.neoforge.network.PacketDistributor: sends payloads to the server or to players.
package net.neoforged.neoforge.network;

import net.minecraft.network.Connection;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

public final class PacketDistributor {
    private PacketDistributor() {
    }

    /** From the client to the server; the payload must be registered with playToServer. */
    public static void sendToServer(CustomPacketPayload payload) {
        Connection.sendToServer(payload);
    }

    /** From the server to one player; the payload must be registered with playToClient. */
    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        Connection.sendToPlayer(player, payload);
    }
}
