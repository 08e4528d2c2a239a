package com.rennelor.falconry.species;

import net.minecraft.world.level.Level;

/** When a species hunts: by day, by night, or at dusk and dawn. */
public enum Activity {
    DAY, NIGHT, DUSK;

    public boolean isActive(Level level) {
        // Day time keeps counting past 24000, so it is folded back into a single day.
        long time = level.getDayTime() % 24000;
        boolean night = time >= 13000 && time < 23000;
        // Dusk wraps across the day boundary and overlaps both the day and the night windows.
        boolean dusk = (time >= 11500 && time < 14500) || time >= 22000 || time < 1000;
        return switch (this) {
            case DAY -> !night;
            case NIGHT -> night;
            case DUSK -> dusk;
        };
    }
}
