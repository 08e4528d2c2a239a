// Stand-in for Fabric API's net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking: the server's payload receivers and sending to a player.
package net.fabricmc.fabric.api.networking.v1;

import net.fabricmc.fabric.impl.networking.NetworkingImpl;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

public final class ServerPlayNetworking {

    private ServerPlayNetworking() {
    }

    /**
     * Calls the handler on the server for every payload of this type a client sends. The type must
     * be registered with {@link PayloadTypeRegistry#playC2S()} first.
     *
     * @return false when the type already has a receiver (the old one stays)
     */
    public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(CustomPacketPayload.Type<T> type,
            PlayPayloadHandler<T> handler) {
        return NetworkingImpl.SERVER.registerReceiver(type, handler);
    }

    /**
     * Whether the player's client can take this payload type: the type is registered for sending to
     * clients, the player is the one connected, and the client has a receiver for the type.
     */
    public static boolean canSend(ServerPlayer player, CustomPacketPayload.Type<?> type) {
        return NetworkingImpl.isConnected(player) && NetworkingImpl.CLIENT.hasReceiver(type);
    }

    /** Encodes the payload now; the player's client receives it at the game's next delivery point. */
    public static void send(ServerPlayer player, CustomPacketPayload payload) {
        Connection.sendToPlayer(player, payload);
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends CustomPacketPayload> {
        /** Runs on the server thread. */
        void receive(T payload, Context context);
    }

    /** Who sent the payload being handled. */
    public interface Context {
        ServerPlayer player();
    }
}
