// Stand-in for NeoForge's net.neoforged.neoforge.network.registration.NetworkRegistry: the registered payloads, and the dispatch of received ones to their handlers.
package net.neoforged.neoforge.network.registration;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.network.Connection;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public final class NetworkRegistry {
    private static final Map<PacketFlow, Map<ResourceLocation, Registration<?>>> PAYLOADS = Map.of(
            PacketFlow.SERVERBOUND, new LinkedHashMap<>(),
            PacketFlow.CLIENTBOUND, new LinkedHashMap<>());

    private NetworkRegistry() {
    }

    private record Registration<T extends CustomPacketPayload>(IPayloadHandler<T> handler) {
        @SuppressWarnings("unchecked")
        void handle(CustomPacketPayload payload, Player player) {
            this.handler.handle((T) payload, () -> player);
        }
    }

    static synchronized <T extends CustomPacketPayload> void register(
            PacketFlow flow, CustomPacketPayload.Type<T> type, StreamCodec<? super RegistryFriendlyByteBuf, T> codec,
            IPayloadHandler<T> handler) {
        // Unlike NeoForge, which keys payloads by id alone and refuses registrations once network
        // setup is done, this stub keeps one map per flow, so an id can be registered once in each
        // direction, and it accepts registrations at any time.
        if (PAYLOADS.get(flow).putIfAbsent(type.id(), new Registration<>(handler)) != null) {
            throw new IllegalStateException("Payload " + type.id() + " is already registered " + flow);
        }
        Connection.registerPayload(flow, type, codec);
    }

    /** The ids of the payloads registered for one direction, in registration order. */
    public static synchronized List<ResourceLocation> payloads(PacketFlow flow) {
        return List.copyOf(PAYLOADS.get(flow).keySet());
    }

    /** Hands payloads the game delivers to the registered handlers, on both sides. */
    public static void install() {
        Connection.setServerboundHandler(NetworkRegistry::onServerbound);
        Connection.setClientboundHandler(NetworkRegistry::onClientbound);
    }

    private static void onServerbound(ServerPlayer sender, CustomPacketPayload payload) {
        registration(PacketFlow.SERVERBOUND, payload).handle(payload, sender);
    }

    private static void onClientbound(CustomPacketPayload payload) {
        registration(PacketFlow.CLIENTBOUND, payload).handle(payload, Minecraft.getInstance().player);
    }

    private static synchronized Registration<?> registration(PacketFlow flow, CustomPacketPayload payload) {
        Registration<?> registration = PAYLOADS.get(flow).get(payload.type().id());
        if (registration == null) {
            throw new IllegalStateException("No " + flow + " handler for payload " + payload.type().id());
        }
        return registration;
    }
}
