package com.rennelor.falconry.registry;

import com.rennelor.falconry.Falconry;
import com.rennelor.falconry.platform.Services;
import com.rennelor.falconry.species.RaptorSpecies;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.sounds.SoundEvent;

/**
 * Sound events. Each raptor species has a small family of calls —
 * call, alarm, hurt, death and begging — plus one shared falconer's whistle.
 * Prey species get ambient, hurt and death sounds.
 */
public final class ModSounds {
    private ModSounds() {}

    /**
     * Variable-range sounds carry farther the louder they are played. The species calls below
     * instead use fixed ranges.
     */
    public static final Supplier<SoundEvent> WHISTLE = register("item.whistle");

    public static final Supplier<SoundEvent> MOUSE_SQUEAK = register("entity.mouse.ambient");
    public static final Supplier<SoundEvent> MOUSE_HURT = register("entity.mouse.hurt");
    public static final Supplier<SoundEvent> MOUSE_DEATH = register("entity.mouse.death");

    // Audible radii of the species calls, in blocks.
    public static final float CALL_RANGE = 48f;
    /**
     * These ranges stay the same at any volume, for example 48 blocks for a call or alarm and 16
     * for a hurt sound.
     */
    public static final float ALARM_RANGE = 48f;
    public static final float HURT_RANGE = 16f;
    public static final float DEATH_RANGE = 24f;
    public static final float BEG_RANGE = 16f;

    /** The five registered calls a species carries. */
    public record SpeciesSounds(Supplier<SoundEvent> call, Supplier<SoundEvent> alarm,
                                Supplier<SoundEvent> hurt, Supplier<SoundEvent> death,
                                Supplier<SoundEvent> beg) {}

    /**
     * Static fields and blocks run in the order they appear. This map must be assigned before the
     * static block below fills it, or that block throws on put.
     */
    private static final Map<RaptorSpecies, SpeciesSounds> SPECIES = new HashMap<>();

    /** Registers a sound whose audible range scales with its volume. */
    private static Supplier<SoundEvent> register(String path) {
        return Services.PLATFORM.register(BuiltInRegistries.SOUND_EVENT, path,
                () -> SoundEvent.createVariableRangeEvent(Falconry.id(path)));
    }

    /** Registers a sound with a fixed audible range in blocks. */
    private static Supplier<SoundEvent> register(String path, float range) {
        return Services.PLATFORM.register(BuiltInRegistries.SOUND_EVENT, path,
                () -> SoundEvent.createFixedRangeEvent(Falconry.id(path), range));
    }

    static {
        for (RaptorSpecies species : RaptorSpecies.ALL) {
            // Paths take the form "entity.<id>.<sound>", so an id of "merlin" gives
            // "entity.merlin.call".
            String base = "entity." + species.id() + ".";
            SPECIES.put(species, new SpeciesSounds(
                    register(base + "call", CALL_RANGE),
                    register(base + "alarm", ALARM_RANGE),
                    register(base + "hurt", HURT_RANGE),
                    register(base + "death", DEATH_RANGE),
                    register(base + "beg", BEG_RANGE)));
        }
    }

    /** The three registered calls prey carries. */
    public record PreySounds(Supplier<SoundEvent> ambient, Supplier<SoundEvent> hurt,
                             Supplier<SoundEvent> death) {}

    /**
     * The mouse is not in this list because its sounds are registered above. prey("mouse")
     * therefore returns null.
     */
    public static final List<String> PREY_IDS =
            List.of("rat", "quail", "sparrow", "cricket", "beetle", "earthworm", "caterpillar", "sloth");
    private static final Map<String, PreySounds> PREY = new HashMap<>();

    static {
        for (String id : PREY_IDS) {
            String base = "entity." + id + ".";
            PREY.put(id, new PreySounds(register(base + "ambient"),
                    register(base + "hurt"), register(base + "death")));
        }
    }

    /**
     * Returns null for an id that is not in PREY_IDS.
     */
    public static PreySounds prey(String id) { return PREY.get(id); }

    /**
     * Returns null for a species that is not in RaptorSpecies.ALL.
     */
    public static SpeciesSounds of(RaptorSpecies species) { return SPECIES.get(species); }

    /** Forces class load so the sounds register. */
    public static void init() {}
}
