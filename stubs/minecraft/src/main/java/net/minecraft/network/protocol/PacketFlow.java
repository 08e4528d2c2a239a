// Stand-in for Minecraft's net.minecraft.network.protocol.PacketFlow: which way a packet travels.
package net.minecraft.network.protocol;

public enum PacketFlow {
    /** From the client to the server. */
    SERVERBOUND,
    /** From the server to a client. */
    CLIENTBOUND
}
