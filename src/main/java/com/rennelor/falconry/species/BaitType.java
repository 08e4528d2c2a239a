package com.rennelor.falconry.species;

import net.minecraft.util.StringRepresentable;

import org.jetbrains.annotations.Nullable;

/** What a bait pile baits with, each tied to the prey type it stands for. */
public enum BaitType implements StringRepresentable {
    /**
     * NONE has a null prey, so fromPrey(null) returns NONE.
     */
    NONE("none", null),
    MOUSE("mouse", PreyType.MOUSE),
    RAT("rat", PreyType.RAT),
    QUAIL("quail", PreyType.QUAIL),
    SPARROW("sparrow", PreyType.SPARROW),
    RABBIT("rabbit", PreyType.RABBIT),
    CRICKET("cricket", PreyType.CRICKET),
    BEETLE("beetle", PreyType.BEETLE);

    /**
     * This is the serialized name, so renaming it changes what gets written out.
     */
    private final String name;
    /** The prey this bait stands for, null for NONE. */
    @Nullable public final PreyType prey;

    BaitType(String name, @Nullable PreyType prey) {
        this.name = name;
        this.prey = prey;
    }

    @Override
    public String getSerializedName() { return name; }

    /** The bait that stands for a given prey type, null if none does. */
    @Nullable
    public static BaitType fromPrey(PreyType prey) {
        // The first match in declaration order wins. Prey with no bait, such as WORM or FISH,
        // gives null.
        for (BaitType bait : values()) if (bait.prey == prey) return bait;
        return null;
    }
}
