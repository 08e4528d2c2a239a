// Stand-in for Minecraft's com.mojang.serialization.codecs.RecordCodecBuilder: builds a map codec for a record-like class from its fields.
package com.mojang.serialization.codecs;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.Function;

/**
 * One part of an object of type O: how to read a value of type F from a map, and how to write
 * that part of a whole O into a map. Built as
 * {@code mapCodec(i -> i.group(field1, field2).apply(i, Constructor::new))}.
 */
public abstract class RecordCodecBuilder<O, F> {

    private RecordCodecBuilder() {
    }

    abstract <T> DataResult<F> decode(DynamicOps<T> ops, Map<String, T> input);

    abstract <T> DataResult<Map<String, T>> encode(O whole, DynamicOps<T> ops, Map<String, T> output);

    /** The part of O that the getter reads, stored with the map codec. */
    public static <O, F> RecordCodecBuilder<O, F> of(Function<O, F> getter, MapCodec<F> codec) {
        return new RecordCodecBuilder<>() {
            @Override
            <T> DataResult<F> decode(DynamicOps<T> ops, Map<String, T> input) {
                return codec.decode(ops, input);
            }

            @Override
            <T> DataResult<Map<String, T>> encode(O whole, DynamicOps<T> ops, Map<String, T> output) {
                return codec.encode(getter.apply(whole), ops, output);
            }
        };
    }

    public static <O> MapCodec<O> mapCodec(Function<Instance<O>, ? extends RecordCodecBuilder<O, O>> builder) {
        RecordCodecBuilder<O, O> record = builder.apply(new Instance<>());
        return new MapCodec<>() {
            @Override
            public <T> DataResult<O> decode(DynamicOps<T> ops, Map<String, T> input) {
                return record.decode(ops, input);
            }

            @Override
            public <T> DataResult<Map<String, T>> encode(O value, DynamicOps<T> ops, Map<String, T> output) {
                return record.encode(value, ops, output);
            }
        };
    }

    public static <O> Codec<O> create(Function<Instance<O>, ? extends RecordCodecBuilder<O, O>> builder) {
        return mapCodec(builder).codec();
    }

    /**
     * The fields read in order and passed to the factory; writing writes every field of the
     * whole object. The first failing field fails the record.
     */
    private static <O> RecordCodecBuilder<O, O> combine(List<RecordCodecBuilder<O, ?>> fields,
            Function<List<Object>, O> factory) {
        return new RecordCodecBuilder<>() {
            @Override
            <T> DataResult<O> decode(DynamicOps<T> ops, Map<String, T> input) {
                List<Object> values = new ArrayList<>();
                for (RecordCodecBuilder<O, ?> field : fields) {
                    DataResult<?> value = field.decode(ops, input);
                    if (value.isError()) {
                        return value.map(ignored -> null);
                    }
                    values.add(value.getOrThrow());
                }
                return DataResult.success(factory.apply(values));
            }

            @Override
            <T> DataResult<Map<String, T>> encode(O whole, DynamicOps<T> ops, Map<String, T> output) {
                for (RecordCodecBuilder<O, ?> field : fields) {
                    DataResult<Map<String, T>> written = field.encode(whole, ops, output);
                    if (written.isError()) {
                        return written;
                    }
                }
                return DataResult.success(output);
            }
        };
    }

    /** A three-argument function, for records of three fields. */
    @FunctionalInterface
    public interface Function3<T1, T2, T3, R> {
        R apply(T1 t1, T2 t2, T3 t3);
    }

    /** Handed to the builder function; groups the fields of an O. */
    public static final class Instance<O> {

        private Instance() {
        }

        public <T1> Group1<O, T1> group(RecordCodecBuilder<O, T1> f1) {
            return new Group1<>(f1);
        }

        public <T1, T2> Group2<O, T1, T2> group(RecordCodecBuilder<O, T1> f1, RecordCodecBuilder<O, T2> f2) {
            return new Group2<>(f1, f2);
        }

        public <T1, T2, T3> Group3<O, T1, T2, T3> group(RecordCodecBuilder<O, T1> f1,
                RecordCodecBuilder<O, T2> f2, RecordCodecBuilder<O, T3> f3) {
            return new Group3<>(f1, f2, f3);
        }
    }

    /** One field, waiting for its factory. */
    public static final class Group1<O, T1> {
        private final RecordCodecBuilder<O, T1> f1;

        Group1(RecordCodecBuilder<O, T1> f1) {
            this.f1 = f1;
        }

        @SuppressWarnings("unchecked")
        public RecordCodecBuilder<O, O> apply(Instance<O> instance, Function<T1, O> factory) {
            return combine(List.of(f1), v -> factory.apply((T1) v.get(0)));
        }
    }

    /** Two fields, waiting for their factory. */
    public static final class Group2<O, T1, T2> {
        private final RecordCodecBuilder<O, T1> f1;
        private final RecordCodecBuilder<O, T2> f2;

        Group2(RecordCodecBuilder<O, T1> f1, RecordCodecBuilder<O, T2> f2) {
            this.f1 = f1;
            this.f2 = f2;
        }

        @SuppressWarnings("unchecked")
        public RecordCodecBuilder<O, O> apply(Instance<O> instance, BiFunction<T1, T2, O> factory) {
            return combine(List.of(f1, f2), v -> factory.apply((T1) v.get(0), (T2) v.get(1)));
        }
    }

    /** Three fields, waiting for their factory. */
    public static final class Group3<O, T1, T2, T3> {
        private final RecordCodecBuilder<O, T1> f1;
        private final RecordCodecBuilder<O, T2> f2;
        private final RecordCodecBuilder<O, T3> f3;

        Group3(RecordCodecBuilder<O, T1> f1, RecordCodecBuilder<O, T2> f2, RecordCodecBuilder<O, T3> f3) {
            this.f1 = f1;
            this.f2 = f2;
            this.f3 = f3;
        }

        @SuppressWarnings("unchecked")
        public RecordCodecBuilder<O, O> apply(Instance<O> instance, Function3<T1, T2, T3, O> factory) {
            return combine(List.of(f1, f2, f3),
                    v -> factory.apply((T1) v.get(0), (T2) v.get(1), (T3) v.get(2)));
        }
    }
}
