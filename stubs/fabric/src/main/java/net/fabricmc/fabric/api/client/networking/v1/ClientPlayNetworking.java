// Stand-in for Fabric API's net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking: the client's payload receivers and sending to the server.
package net.fabricmc.fabric.api.client.networking.v1;

import net.fabricmc.fabric.impl.networking.NetworkingImpl;
import net.minecraft.client.Minecraft;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public final class ClientPlayNetworking {

    private ClientPlayNetworking() {
    }

    /**
     * Calls the handler on the client for every payload of this type the server sends. The type
     * must be registered with {@code PayloadTypeRegistry.playS2C()} first.
     *
     * @return false when the type already has a receiver (the old one stays)
     */
    public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(CustomPacketPayload.Type<T> type,
            PlayPayloadHandler<T> handler) {
        return NetworkingImpl.CLIENT.registerReceiver(type, handler);
    }

    /** Encodes the payload now; the server receives it at the game's next delivery point. */
    public static void send(CustomPacketPayload payload) {
        if (IntegratedServer.current() == null) {
            throw new IllegalStateException("Cannot send packets when not in game!");
        }
        Connection.sendToServer(payload);
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends CustomPacketPayload> {
        /** Runs on the client thread. */
        void receive(T payload, Context context);
    }

    /** The client the payload arrived at. */
    public interface Context {
        Minecraft client();
    }
}
