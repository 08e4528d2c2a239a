// Stand-in for Minecraft's com.mojang.serialization.DynamicOps: builds and reads one data format (JSON, NBT) for codecs.
package com.mojang.serialization;

import java.util.List;
import java.util.Map;

/**
 * The primitive shapes a codec works with in a format whose values are T: strings, numbers,
 * booleans, lists and maps with string keys.
 */
public interface DynamicOps<T> {

    T empty();

    T createString(String value);

    DataResult<String> getStringValue(T input);

    T createNumeric(Number value);

    DataResult<Number> getNumberValue(T input);

    DataResult<Boolean> getBooleanValue(T input);

    T createList(List<T> values);

    DataResult<List<T>> getList(T input);

    /** A map value from the entries, in their order. */
    T createMap(Map<String, T> entries);

    DataResult<Map<String, T>> getMap(T input);
}
