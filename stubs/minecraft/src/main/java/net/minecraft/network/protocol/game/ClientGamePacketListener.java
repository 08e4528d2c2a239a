// Stand-in for Minecraft's net.minecraft.network.protocol.game.ClientGamePacketListener: marks packets that go to the client during play.
package net.minecraft.network.protocol.game;

public interface ClientGamePacketListener {
}
