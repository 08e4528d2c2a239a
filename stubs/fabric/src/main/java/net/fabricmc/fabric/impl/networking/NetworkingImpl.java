// Stand-in for Fabric API's networking implementation: the receivers of each side, and the dispatch the game's connection hands payloads to.
package net.fabricmc.fabric.impl.networking;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

public final class NetworkingImpl {
    /** Receivers of server-bound payloads, run on the server. */
    public static final Receivers<ServerPlayNetworking.PlayPayloadHandler<?>> SERVER =
            new Receivers<>(PacketFlow.SERVERBOUND);
    /** Receivers of client-bound payloads, run on the client. */
    public static final Receivers<ClientPlayNetworking.PlayPayloadHandler<?>> CLIENT =
            new Receivers<>(PacketFlow.CLIENTBOUND);

    private NetworkingImpl() {
    }

    /** Hands the game's incoming payloads of both sides to the registered receivers. */
    public static void install() {
        Connection.setServerboundHandler(NetworkingImpl::receiveOnServer);
        Connection.setClientboundHandler(NetworkingImpl::receiveOnClient);
    }

    /** Whether the player is the one joined over the running game's connection. */
    public static boolean isConnected(ServerPlayer player) {
        IntegratedServer server = IntegratedServer.current();
        return server != null && server.getPlayer() != null && server.getPlayer().getUUID().equals(player.getUUID());
    }

    @SuppressWarnings("unchecked")
    private static void receiveOnServer(ServerPlayer player, CustomPacketPayload payload) {
        ServerPlayNetworking.PlayPayloadHandler<CustomPacketPayload> handler =
                (ServerPlayNetworking.PlayPayloadHandler<CustomPacketPayload>) SERVER.get(payload.type());
        if (handler == null) {
            System.err.println("[fabric] No server receiver for payload " + payload.type().id() + "; dropped");
            return;
        }
        SERVER.received(payload.type());
        handler.receive(payload, () -> player);
    }

    @SuppressWarnings("unchecked")
    private static void receiveOnClient(CustomPacketPayload payload) {
        ClientPlayNetworking.PlayPayloadHandler<CustomPacketPayload> handler =
                (ClientPlayNetworking.PlayPayloadHandler<CustomPacketPayload>) CLIENT.get(payload.type());
        if (handler == null) {
            System.err.println("[fabric] No client receiver for payload " + payload.type().id() + "; dropped");
            return;
        }
        CLIENT.received(payload.type());
        handler.receive(payload, Minecraft::getInstance);
    }

    /** One side's receivers, by payload type id. */
    public static final class Receivers<H> {
        private final PacketFlow flow;
        private final Map<ResourceLocation, H> handlers = new LinkedHashMap<>();
        private final Map<ResourceLocation, Integer> received = new LinkedHashMap<>();

        Receivers(PacketFlow flow) {
            this.flow = flow;
        }

        /** @return false when the type already has a receiver */
        public synchronized boolean registerReceiver(CustomPacketPayload.Type<?> type, H handler) {
            if (!Connection.isRegistered(this.flow, type)) {
                throw new IllegalArgumentException("Cannot register a receiver for " + type.id()
                        + ": no payload type is registered with that id for " + this.flow);
            }
            return this.handlers.putIfAbsent(type.id(), handler) == null;
        }

        public synchronized boolean hasReceiver(CustomPacketPayload.Type<?> type) {
            return this.handlers.containsKey(type.id());
        }

        synchronized H get(CustomPacketPayload.Type<?> type) {
            return this.handlers.get(type.id());
        }

        synchronized void received(CustomPacketPayload.Type<?> type) {
            this.received.merge(type.id(), 1, Integer::sum);
        }

        /** How many payloads of each type this side has handed to its receivers. */
        public synchronized Map<ResourceLocation, Integer> receivedCounts() {
            return new LinkedHashMap<>(this.received);
        }

        /** The ids with a receiver, in registration order. */
        public synchronized List<ResourceLocation> ids() {
            return new ArrayList<>(this.handlers.keySet());
        }
    }
}
