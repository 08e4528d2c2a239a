// Stand-in for Minecraft's net.minecraft.network.FriendlyByteBuf: a netty ByteBuf over another buffer's bytes.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.DuplicatedByteBuf;

/**
 * Shares the source buffer's bytes (writes grow the source) but keeps its own read and write
 * positions, starting from the source's positions when wrapped.
 */
@SuppressWarnings("deprecation")
public class FriendlyByteBuf extends DuplicatedByteBuf {

    public FriendlyByteBuf(ByteBuf source) {
        super(source);
    }
}
