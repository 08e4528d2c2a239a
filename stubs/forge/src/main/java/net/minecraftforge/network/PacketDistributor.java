// Stand-in for Forge's net.minecraftforge.network.PacketDistributor: where a channel's payload goes.
package net.minecraftforge.network;

import java.util.function.BiConsumer;
import java.util.function.Consumer;

import net.minecraft.network.Connection;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

public final class PacketDistributor<T> {
    /** From the client to the server. */
    public static final PacketDistributor<Void> SERVER = new PacketDistributor<>(PacketFlow.SERVERBOUND,
            (ignored, payload) -> Connection.sendToServer(payload));
    /** From the server to one player. */
    public static final PacketDistributor<ServerPlayer> PLAYER = new PacketDistributor<>(PacketFlow.CLIENTBOUND,
            Connection::sendToPlayer);

    private final PacketFlow flow;
    private final BiConsumer<T, CustomPacketPayload> sender;

    private PacketDistributor(PacketFlow flow, BiConsumer<T, CustomPacketPayload> sender) {
        this.flow = flow;
        this.sender = sender;
    }

    /** The target of a distributor that needs no argument (SERVER). */
    public PacketTarget noArg() {
        return with(null);
    }

    /** The target for the given argument (the player, for PLAYER). */
    public PacketTarget with(T argument) {
        return new PacketTarget(this.flow, payload -> this.sender.accept(argument, payload));
    }

    /** A resolved destination: the direction and how to send there. */
    public record PacketTarget(PacketFlow flow, Consumer<CustomPacketPayload> sender) {
        void send(CustomPacketPayload payload) {
            this.sender.accept(payload);
        }
    }
}
