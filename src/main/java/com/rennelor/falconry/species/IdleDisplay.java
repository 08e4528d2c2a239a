package com.rennelor.falconry.species;

import java.util.Map;

/**
 * Idle displays: the gestures a bird makes while idle, each with a length in
 * ticks and the ticks at which it calls or alarms.
 *
 * NONE for species without a display.
 */
public enum IdleDisplay {
    /**
     * Zero length and no cues, so cueAt always returns null.
     */
    NONE(0),
    /** Red-tail: one long scream. */
    SCREAM(44, call(14)),
    /** Black vulture: hiss and hop. */
    HISS_HOP(40, alarm(4), alarm(26)),
    /** Kestrel: the tail pump. */
    TAIL_PUMP(64, call(22)),
    /** Merlin: chattering. */
    CHATTER(44, call(2), call(22)),
    /** Lanner: a wing stretch on the perch. */
    WING_STRETCH(72),
    /** Peregrine: bowing. */
    BOW(62, call(7), call(27), call(47)),
    /** Gyrfalcon: wailing. */
    WAIL(72, call(20), call(42)),
    /** African pygmy falcon: head bobbing. */
    HEAD_BOB(52, call(2), call(18), call(34)),
    /** Barn owl: a dance. */
    DANCE(84, alarm(4), alarm(44)),
    /** Burrowing owl: the bob. */
    BOB(44, alarm(2), call(15), call(28)),
    /** Great horned owl: a series of hoots. */
    HOOT(72, call(10), call(22), call(34), call(44)),
    /** Snowy male: the ground bow. */
    GROUND_BOW(84, call(16)),
    /** Snowy female: sways side to side. */
    SWAY_BOB(56, call(12)),
    /** Eagle owl: wings opened like a cape. */
    CAPE(84, alarm(6), alarm(46)),
    /** Red-shoulder: the "kee-ah" call. */
    KEE_AH(66, call(4), call(16), call(28), call(40), call(52)),
    /** Harris's: tail signalling. */
    TAIL_SIGNAL(60),
    /** Goshawk: repeated kakking. */
    KAKKING(56, call(6), call(18), call(30)),
    /** Golden eagle: mantling. */
    MANTLE(80),
    /** Bald eagle: the peal. */
    PEAL(64, call(12), call(18), call(24), call(30), call(36)),
    /** Harpy: crest up. */
    CREST(72, call(30)),
    /** Osprey: a bout of chirps. */
    CHIRP_BOUT(50, call(4), call(11), call(18), call(25), call(32), call(39));

    /** A sound within a display: the tick it plays at, and whether it is an alarm rather than a call. */
    public record Cue(int tick, boolean alarm) {}

    /** Displays per species. */
    private static final Map<RaptorSpecies, IdleDisplay> BY_SPECIES = Map.ofEntries(
            Map.entry(RaptorSpecies.RED_TAILED_HAWK, SCREAM),
            Map.entry(RaptorSpecies.BLACK_VULTURE, HISS_HOP),
            Map.entry(RaptorSpecies.AMERICAN_KESTREL, TAIL_PUMP),
            Map.entry(RaptorSpecies.MERLIN, CHATTER),
            Map.entry(RaptorSpecies.LANNER_FALCON, WING_STRETCH),
            Map.entry(RaptorSpecies.PEREGRINE_FALCON, BOW),
            Map.entry(RaptorSpecies.GYRFALCON, WAIL),
            Map.entry(RaptorSpecies.AFRICAN_PYGMY_FALCON, HEAD_BOB),
            Map.entry(RaptorSpecies.BARN_OWL, DANCE),
            Map.entry(RaptorSpecies.BURROWING_OWL, BOB),
            Map.entry(RaptorSpecies.GREAT_HORNED_OWL, HOOT),
            Map.entry(RaptorSpecies.EURASIAN_EAGLE_OWL, CAPE),
            Map.entry(RaptorSpecies.RED_SHOULDERED_HAWK, KEE_AH),
            Map.entry(RaptorSpecies.HARRIS_HAWK, TAIL_SIGNAL),
            Map.entry(RaptorSpecies.NORTHERN_GOSHAWK, KAKKING),
            Map.entry(RaptorSpecies.GOLDEN_EAGLE, MANTLE),
            Map.entry(RaptorSpecies.BALD_EAGLE, PEAL),
            Map.entry(RaptorSpecies.HARPY_EAGLE, CREST),
            Map.entry(RaptorSpecies.OSPREY, CHIRP_BOUT));

    /**
     * Every cue tick lies below duration. For example, PEAL lasts 64 ticks and its last cue is at
     * 36.
     */
    private final int duration;
    private final Cue[] cues;

    IdleDisplay(int duration, Cue... cues) {
        this.duration = duration;
        this.cues = cues;
    }

    /**
     * Enum constant arguments can call static methods but cannot read static fields, so cues are
     * built through these helpers.
     */
    private static Cue call(int tick) { return new Cue(tick, false); }
    private static Cue alarm(int tick) { return new Cue(tick, true); }

    /** The display a bird of this species and sex does; snowy owls differ by sex. */
    public static IdleDisplay of(RaptorSpecies species, boolean female) {
        // Snowy owls are checked first because they have no entry in BY_SPECIES and their display
        // depends on sex.
        if (species == RaptorSpecies.SNOWY_OWL) return female ? SWAY_BOB : GROUND_BOW;
        // Species without an entry, such as the bearded vulture, get NONE.
        return BY_SPECIES.getOrDefault(species, NONE);
    }

    public int duration() { return duration; }

    /** The cue to sound at this tick, or null if none starts then. */
    public Cue cueAt(int tick) {
        // The tick must match exactly. If two cues shared a tick, only the first would sound.
        for (Cue cue : cues) if (cue.tick() == tick) return cue;
        return null;
    }
}
