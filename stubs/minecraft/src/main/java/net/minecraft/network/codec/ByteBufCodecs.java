// Stand-in for Minecraft's net.minecraft.network.codec.ByteBufCodecs: stream codecs for basic values on a netty ByteBuf.
package net.minecraft.network.codec;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufInputStream;
import io.netty.buffer.ByteBufOutputStream;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;

public final class ByteBufCodecs {

    private ByteBufCodecs() {
    }

    /** An int in 1 to 5 bytes, 7 bits per byte, low bits first; the top bit marks "more follows". */
    public static final StreamCodec<ByteBuf, Integer> VAR_INT = new StreamCodec<>() {
        @Override
        public Integer decode(ByteBuf buffer) {
            int value = 0;
            for (int shift = 0; shift < 35; shift += 7) {
                byte b = buffer.readByte();
                value |= (b & 0x7F) << shift;
                if ((b & 0x80) == 0) {
                    return value;
                }
            }
            throw new IllegalArgumentException("VarInt longer than 5 bytes");
        }

        @Override
        public void encode(ByteBuf buffer, Integer value) {
            int rest = value;
            while ((rest & ~0x7F) != 0) {
                buffer.writeByte(rest & 0x7F | 0x80);
                rest >>>= 7;
            }
            buffer.writeByte(rest);
        }
    };

    /** A compound tag in the binary NBT form. */
    public static final StreamCodec<ByteBuf, CompoundTag> COMPOUND_TAG = new StreamCodec<>() {
        @Override
        public CompoundTag decode(ByteBuf buffer) {
            try {
                // No byte budget here, only the nesting limit; Minecraft's codec caps a decoded
                // compound at about 2 MiB.
                return NbtIo.read(new ByteBufInputStream(buffer));
            } catch (IOException e) {
                throw new UncheckedIOException("Bad NBT in buffer", e);
            }
        }

        @Override
        public void encode(ByteBuf buffer, CompoundTag value) {
            try {
                NbtIo.write(value, new ByteBufOutputStream(buffer));
            } catch (IOException e) {
                throw new UncheckedIOException("Could not write NBT", e);
            }
        }
    };

    /** Lists as their size (a VarInt) followed by each element. */
    public static <B extends ByteBuf, V> StreamCodec.CodecOperation<B, V, List<V>> list() {
        return element -> new StreamCodec<>() {
            @Override
            public List<V> decode(B buffer) {
                int size = VAR_INT.decode(buffer);
                if (size < 0) {
                    throw new IllegalArgumentException("Negative list size " + size);
                }
                List<V> values = new ArrayList<>();
                for (int i = 0; i < size; i++) {
                    values.add(element.decode(buffer));
                }
                return values;
            }

            @Override
            public void encode(B buffer, List<V> values) {
                VAR_INT.encode(buffer, values.size());
                for (V value : values) {
                    element.encode(buffer, value);
                }
            }
        };
    }
}
