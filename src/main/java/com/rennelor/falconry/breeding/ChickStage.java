package com.rennelor.falconry.breeding;

import com.rennelor.falconry.trust.FalconryTuning;

import net.minecraft.util.Mth;

/**
 * The stages of a hatchling between hatching and fledging, plus the grown
 * bird. Size and plumage follow from the stage.
 */
public enum ChickStage {
    NESTLING,
    FEATHERING,
    FLEDGLING,
    GROWN;

    /** The stage a bird of the given age (ticks) is in. */
    public static ChickStage of(int age) {
        // A negative age, or any age from 72000 on, counts as grown. The span in between splits
        // into three stages of 24000 ticks each.
        if (age < 0 || age >= FalconryTuning.CHICK_GROWTH_TICKS) {
            return GROWN;
        }
        int third = 24000;
        if (age < third) {
            return NESTLING;
        }
        return age < 2 * third ? FEATHERING : FLEDGLING;
    }

    /** Whether the bird still wears down. */
    public boolean downy() {
        return this == NESTLING || this == FEATHERING;
    }

    /** The chick's size as a fraction of the adult size. */
    public static float size(int age) {
        if (age < 0) {
            return 1.0F;
        }
        float third = 24000.0F;
        return switch (of(age)) {
            // At age 12000 the size is 0.33. Size jumps from 0.6 at the end of FEATHERING to 0.78
            // when FLEDGLING starts.
            case NESTLING -> Mth.lerp(age / third, 0.22F, 0.44F);
            case FEATHERING -> Mth.lerp((age - third) / third, 0.44F, 0.6F);
            case FLEDGLING -> Mth.lerp((age - 2 * third) / third, 0.78F, 1.0F);
            case GROWN -> 1.0F;
        };
    }
}
