// Stand-in for Forge's net.minecraftforge.network.ChannelBuilder: names a network channel and starts its payload list.
package net.minecraftforge.network;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.payload.PayloadProtocol;

public final class ChannelBuilder {
    private final ResourceLocation name;

    private ChannelBuilder(ResourceLocation name) {
        this.name = name;
    }

    public static ChannelBuilder named(ResourceLocation name) {
        return new ChannelBuilder(name);
    }

    /** The version both ends of a connection must agree on; both ends are this one process here, so nothing checks it. */
    public ChannelBuilder networkProtocolVersion(int version) {
        return this;
    }

    /** A channel of {@code CustomPacketPayload}s, each known by its payload type. */
    public PayloadProtocol payloadChannel() {
        return new PayloadProtocol(this.name);
    }
}
