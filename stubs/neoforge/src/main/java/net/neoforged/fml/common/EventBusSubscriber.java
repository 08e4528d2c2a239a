// Stand-in for NeoForge's net.neoforged.fml.common.EventBusSubscriber: a class whose static @SubscribeEvent methods the loader registers on a bus.
package net.neoforged.fml.common;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import net.neoforged.api.distmarker.Dist;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface EventBusSubscriber {
    /** The sides the class is registered on. */
    Dist[] value() default {Dist.CLIENT, Dist.DEDICATED_SERVER};

    /** The mod the class belongs to; empty means the mod of the jar it is in. */
    String modid() default "";

    Bus bus() default Bus.GAME;

    enum Bus {
        /** The game's own events (ticks, players, levels): NeoForge.EVENT_BUS. */
        GAME,
        /** The loading events of one mod (registration, setup): the bus handed to its @Mod class. */
        MOD
    }
}
