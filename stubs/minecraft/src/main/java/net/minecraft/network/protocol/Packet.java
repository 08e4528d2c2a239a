// Stand-in for Minecraft's net.minecraft.network.protocol.Packet: a message for the side whose listener type is T; nothing is sent in the stand-in.
package net.minecraft.network.protocol;

public interface Packet<T> {
}
