// Stand-in for Minecraft's net.minecraft.network.Connection: the in-process link between the integrated server and its client, carrying custom payloads as bytes.
package net.minecraft.network;

import io.netty.buffer.Unpooled;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import net.minecraft.core.RegistryAccess;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

import org.jetbrains.annotations.Nullable;

/**
 * One connection per run, so everything is static. A payload is encoded through its registered
 * codec when it is sent, and decoded when the game delivers it at the other side's delivery
 * point in the tick (see {@link #deliverToServer} and {@link #deliverToClient}); it then goes to
 * the handler the loader set for that side. Payloads arriving while no handler is set are
 * dropped, as by a side that listens for none.
 */
public final class Connection {
    private static final Map<PacketFlow, Map<CustomPacketPayload.Type<?>, StreamCodec<? super RegistryFriendlyByteBuf, ?>>> CODECS =
            new HashMap<>();
    /** Registries are reached through BuiltInRegistries here, so one stateless access serves both sides. */
    private static final RegistryAccess REGISTRIES = new RegistryAccess() {};
    private static final Queue<Consumer<ServerPlayer>> TO_SERVER = new ArrayDeque<>();
    private static final Queue<ToClient> TO_CLIENT = new ArrayDeque<>();
    @Nullable
    private static BiConsumer<ServerPlayer, CustomPacketPayload> serverboundHandler;
    @Nullable
    private static Consumer<CustomPacketPayload> clientboundHandler;

    private Connection() {
    }

    /** Makes the payload type sendable in that direction, written and read by the codec. */
    public static <T extends CustomPacketPayload> void registerPayload(PacketFlow flow, CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec) {
        CODECS.computeIfAbsent(flow, f -> new HashMap<>()).put(type, codec);
    }

    public static boolean isRegistered(PacketFlow flow, CustomPacketPayload.Type<?> type) {
        return CODECS.getOrDefault(flow, Map.of()).containsKey(type);
    }

    /** Where the server hands received payloads, with the player who sent them. */
    public static void setServerboundHandler(@Nullable BiConsumer<ServerPlayer, CustomPacketPayload> handler) {
        serverboundHandler = handler;
    }

    /** Where the client hands received payloads. */
    public static void setClientboundHandler(@Nullable Consumer<CustomPacketPayload> handler) {
        clientboundHandler = handler;
    }

    /** Encodes the payload now and queues it for the server. */
    public static void sendToServer(CustomPacketPayload payload) {
        byte[] bytes = encode(PacketFlow.SERVERBOUND, payload);
        CustomPacketPayload.Type<?> type = payload.type();
        TO_SERVER.add(sender -> {
            CustomPacketPayload received = decode(PacketFlow.SERVERBOUND, type, bytes);
            if (serverboundHandler != null) {
                serverboundHandler.accept(sender, received);
            }
        });
    }

    /** Encodes the payload now and queues it for the player's client. */
    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        byte[] bytes = encode(PacketFlow.CLIENTBOUND, payload);
        CustomPacketPayload.Type<?> type = payload.type();
        TO_CLIENT.add(new ToClient(player, () -> {
            CustomPacketPayload received = decode(PacketFlow.CLIENTBOUND, type, bytes);
            if (clientboundHandler != null) {
                clientboundHandler.accept(received);
            }
        }));
    }

    /**
     * Queues one of the game's own client requests (a menu button press, closing a menu), to be
     * run on the server side of the client's player at the next server-bound delivery, in order
     * with the payloads.
     */
    public static void sendGameRequest(Consumer<ServerPlayer> request) {
        TO_SERVER.add(request);
    }

    /**
     * The server's delivery point: everything the client sent before this call is decoded and
     * handled, in order, as sent by {@code sender}. What the handlers send waits for the next one.
     */
    public static void deliverToServer(ServerPlayer sender) {
        for (int i = TO_SERVER.size(); i > 0; i--) {
            TO_SERVER.poll().accept(sender);
        }
    }

    /**
     * The client's delivery point: payloads sent to {@code player} (the server side of this
     * client's player) are decoded and handled in order; payloads for any other player have no
     * client here and are dropped.
     */
    public static void deliverToClient(ServerPlayer player) {
        for (int i = TO_CLIENT.size(); i > 0; i--) {
            ToClient next = TO_CLIENT.poll();
            if (next.player() == player) {
                next.delivery().run();
            }
        }
    }

    /** Forgets everything still in flight (the registrations and handlers stay). */
    public static void clearQueues() {
        TO_SERVER.clear();
        TO_CLIENT.clear();
    }

    @SuppressWarnings("unchecked")
    private static byte[] encode(PacketFlow flow, CustomPacketPayload payload) {
        StreamCodec<? super RegistryFriendlyByteBuf, ?> codec = codec(flow, payload.type());
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(Unpooled.buffer(), REGISTRIES);
        ((StreamCodec<RegistryFriendlyByteBuf, CustomPacketPayload>) codec).encode(buffer, payload);
        byte[] bytes = new byte[buffer.readableBytes()];
        buffer.readBytes(bytes);
        return bytes;
    }

    private static CustomPacketPayload decode(PacketFlow flow, CustomPacketPayload.Type<?> type, byte[] bytes) {
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(Unpooled.wrappedBuffer(bytes), REGISTRIES);
        Object payload = codec(flow, type).decode(buffer);
        if (buffer.readableBytes() > 0) {
            throw new IllegalStateException("Payload " + type.id() + " left " + buffer.readableBytes()
                    + " bytes unread");
        }
        return (CustomPacketPayload) payload;
    }

    private static StreamCodec<? super RegistryFriendlyByteBuf, ?> codec(PacketFlow flow, CustomPacketPayload.Type<?> type) {
        StreamCodec<? super RegistryFriendlyByteBuf, ?> codec = CODECS.getOrDefault(flow, Map.of()).get(type);
        if (codec == null) {
            throw new IllegalStateException("Payload type " + type.id() + " is not registered for " + flow);
        }
        return codec;
    }

    /** A payload on its way to one player's client. */
    private record ToClient(ServerPlayer player, Runnable delivery) {
    }
}
