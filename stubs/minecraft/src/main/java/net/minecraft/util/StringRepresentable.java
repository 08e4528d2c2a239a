// Stand-in for Minecraft's net.minecraft.util.StringRepresentable: a value with a name for saving (enums mostly).
package net.minecraft.util;

import java.util.function.Supplier;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

public interface StringRepresentable {
    String getSerializedName();

    /** A codec writing each constant as its serialized name; reading an unknown name is an error. */
    static <E extends Enum<E> & StringRepresentable> Codec<E> fromEnum(Supplier<E[]> values) {
        E[] constants = values.get();
        return Codec.STRING.comapFlatMap(name -> {
            for (E constant : constants) {
                if (constant.getSerializedName().equals(name)) {
                    return DataResult.success(constant);
                }
            }
            return DataResult.<E>error(() -> "Unknown name: " + name);
        }, StringRepresentable::getSerializedName);
    }
}
