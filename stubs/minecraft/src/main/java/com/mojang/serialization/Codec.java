// Stand-in for Minecraft's com.mojang.serialization.Codec: turns values of A into a data format (JSON, NBT) and back.
package com.mojang.serialization;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;
import java.util.function.Supplier;

public interface Codec<A> {

    /** Reads a value from the format's input. */
    <T> DataResult<A> parse(DynamicOps<T> ops, T input);

    /** Writes the value in the format. */
    <T> DataResult<T> encodeStart(DynamicOps<T> ops, A value);

    Codec<String> STRING = new Codec<>() {
        @Override
        public <T> DataResult<String> parse(DynamicOps<T> ops, T input) {
            return ops.getStringValue(input);
        }

        @Override
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, String value) {
            return DataResult.success(ops.createString(value));
        }
    };

    Codec<Integer> INT = new Codec<>() {
        @Override
        public <T> DataResult<Integer> parse(DynamicOps<T> ops, T input) {
            return ops.getNumberValue(input).map(Number::intValue);
        }

        @Override
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, Integer value) {
            return DataResult.success(ops.createNumeric(value));
        }
    };

    /** A codec that writes nothing and always reads the supplied value. */
    static <A> Codec<A> unit(Supplier<A> value) {
        return new Codec<>() {
            @Override
            public <T> DataResult<A> parse(DynamicOps<T> ops, T input) {
                return DataResult.success(value.get());
            }

            @Override
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, A ignored) {
                return DataResult.success(ops.empty());
            }
        };
    }

    /** A codec for lists whose elements use the element codec; any bad element fails the list. */
    static <E> Codec<List<E>> list(Codec<E> element) {
        return new Codec<>() {
            @Override
            public <T> DataResult<List<E>> parse(DynamicOps<T> ops, T input) {
                return ops.getList(input).flatMap(items -> {
                    List<E> values = new ArrayList<>();
                    for (int i = 0; i < items.size(); i++) {
                        int index = i;
                        DataResult<E> value = element.parse(ops, items.get(i))
                                .mapError(message -> "[" + index + "]: " + message);
                        if (value.isError()) {
                            return value.map(e -> values);
                        }
                        values.add(value.getOrThrow());
                    }
                    return DataResult.success(values);
                });
            }

            @Override
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, List<E> values) {
                List<T> items = new ArrayList<>();
                for (E value : values) {
                    DataResult<T> item = element.encodeStart(ops, value);
                    if (item.isError()) {
                        return item;
                    }
                    items.add(item.getOrThrow());
                }
                return DataResult.success(ops.createList(items));
            }
        };
    }

    default Codec<List<A>> listOf() {
        return list(this);
    }

    /** The same data read and written as another type, through two plain conversions. */
    default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        Codec<A> self = this;
        return new Codec<>() {
            @Override
            public <T> DataResult<S> parse(DynamicOps<T> ops, T input) {
                return self.parse(ops, input).map(to);
            }

            @Override
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, S value) {
                return self.encodeStart(ops, from.apply(value));
            }
        };
    }

    /** Like {@link #xmap}, but reading may fail (for example an unknown name). */
    default <S> Codec<S> comapFlatMap(Function<? super A, ? extends DataResult<? extends S>> to,
            Function<? super S, ? extends A> from) {
        Codec<A> self = this;
        return new Codec<>() {
            @Override
            public <T> DataResult<S> parse(DynamicOps<T> ops, T input) {
                return self.parse(ops, input).flatMap(a -> to.apply(a).map(s -> s));
            }

            @Override
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, S value) {
                return self.encodeStart(ops, from.apply(value));
            }
        };
    }

    /** This codec as the named field of a map; reading fails when the field is missing. */
    default MapCodec<A> fieldOf(String name) {
        Codec<A> self = this;
        return new MapCodec<>() {
            @Override
            public <T> DataResult<A> decode(DynamicOps<T> ops, Map<String, T> input) {
                T value = input.get(name);
                if (value == null) {
                    return DataResult.error(() -> "Missing field '" + name + "'");
                }
                return self.parse(ops, value).mapError(message -> name + ": " + message);
            }

            @Override
            public <T> DataResult<Map<String, T>> encode(A value, DynamicOps<T> ops, Map<String, T> output) {
                return self.encodeStart(ops, value).mapError(message -> name + ": " + message)
                        .map(item -> {
                            output.put(name, item);
                            return output;
                        });
            }
        };
    }

    /**
     * This codec as an optional field: a missing field reads as the default, and the default is
     * not written. A field that is present but invalid still fails.
     */
    default MapCodec<A> optionalFieldOf(String name, A defaultValue) {
        MapCodec<Optional<A>> optional = optionalFieldOf(name);
        return new MapCodec<>() {
            @Override
            public <T> DataResult<A> decode(DynamicOps<T> ops, Map<String, T> input) {
                return optional.decode(ops, input).map(value -> value.orElse(defaultValue));
            }

            @Override
            public <T> DataResult<Map<String, T>> encode(A value, DynamicOps<T> ops, Map<String, T> output) {
                return Objects.equals(value, defaultValue)
                        ? DataResult.success(output)
                        : optional.encode(Optional.of(value), ops, output);
            }
        };
    }

    /** This codec as an optional field: missing reads as empty, and empty is not written. */
    default MapCodec<Optional<A>> optionalFieldOf(String name) {
        MapCodec<A> field = fieldOf(name);
        return new MapCodec<>() {
            @Override
            public <T> DataResult<Optional<A>> decode(DynamicOps<T> ops, Map<String, T> input) {
                return input.containsKey(name)
                        ? field.decode(ops, input).map(Optional::of)
                        : DataResult.success(Optional.empty());
            }

            @Override
            public <T> DataResult<Map<String, T>> encode(Optional<A> value, DynamicOps<T> ops,
                    Map<String, T> output) {
                return value.isPresent() ? field.encode(value.get(), ops, output) : DataResult.success(output);
            }
        };
    }
}
