// Stand-in for Forge's net.minecraftforge.fml.common.Mod: marks a mod's entry class, and its event subscriber classes.
package net.minecraftforge.fml.common;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import net.minecraftforge.api.distmarker.Dist;

/** The launcher constructs the class whose value is the mod id in META-INF/mods.toml. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Mod {
    /** The mod id. */
    String value();

    /**
     * A class whose static {@code @SubscribeEvent} methods the launcher registers on the bus
     * named here, when the running game is one of the given kinds.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.TYPE)
    @interface EventBusSubscriber {
        Dist[] value() default {Dist.CLIENT, Dist.DEDICATED_SERVER};

        String modid() default "";

        Bus bus() default Bus.FORGE;

        enum Bus {
            /** The game's bus, {@code MinecraftForge.EVENT_BUS}: ticks and other game events. */
            FORGE,
            /** The mod's own bus: registration and setup events. */
            MOD
        }
    }
}
