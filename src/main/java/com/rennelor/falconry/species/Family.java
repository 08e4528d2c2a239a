package com.rennelor.falconry.species;

/** Flight families: flapping rhythm, soaring height, call interval and perching habits. */
public enum Family {
    /**
     * A falcon flaps for 30 of every 60 ticks, which is half its cycle. A bearded vulture flaps
     * for only 10 of 300.
     */
    FALCON(60, 30, 1.0f, 1.0f, 400, true),
    HAWK(120, 25, 0.7f, 1.0f, 400, false),
    EAGLE(160, 20, 0.6f, 1.2f, 500, true),
    OWL(40, 30, 0.8f, 0.6f, 400, false),
    VULTURE(90, 18, 1.2f, 1.4f, 1600, false),
    BEARDED_VULTURE(300, 10, 0.5f, 1.5f, 1600, true);

    /** Length of one flap cycle in ticks. */
    public final int flapCycle;
    /** Ticks of flapping within a cycle. */
    public final int flapTicks;
    public final float flapStrength;
    public final float soarHeight;
    public final int callInterval;
    /** Whether the family perches on rock. */
    public final boolean perchesOnRock;

    /**
     * The arguments follow the field order, and flapTicks should not exceed flapCycle.
     */
    Family(int flapCycle, int flapTicks, float flapStrength, float soarHeight, 
        int callInterval, boolean perchesOnRock) {
        this.flapCycle = flapCycle;
        this.flapTicks = flapTicks;
        this.flapStrength = flapStrength;
        this.soarHeight = soarHeight;
        this.callInterval = callInterval;
        this.perchesOnRock = perchesOnRock;
    }
}
