// Stand-in for Minecraft's net.minecraft.client.KeyMapping: a named key bind with its default key, held state and pending presses.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.List;

/**
 * A real key press both holds the key and counts one click; without a window, tests do the
 * same with {@link #set} (for every bind on a key), or {@link #setDown} and {@link #click}.
 * Every bind made is known to {@link #set}; the ones a loader registered are also listed in
 * {@code Minecraft.getInstance().options.keyMappings}.
 */
public class KeyMapping {
    private static final List<KeyMapping> ALL = new ArrayList<>();

    private final String name;
    private final InputConstants.Key defaultKey;
    private boolean down;
    private int clickCount;

    public KeyMapping(String name, InputConstants.Type type, int keyCode, String category) {
        this.name = name;
        this.defaultKey = type.getOrCreate(keyCode);
        ALL.add(this);
    }

    /**
     * The window's key event: every bind on the key is held or released; a bind that goes from
     * released to held also counts one click.
     */
    public static void set(InputConstants.Key key, boolean held) {
        for (KeyMapping mapping : ALL) {
            if (mapping.defaultKey.equals(key)) {
                if (held && !mapping.down) {
                    mapping.click();
                }
                mapping.setDown(held);
            }
        }
    }

    /** The translation key naming this bind. */
    public String getName() {
        return this.name;
    }

    public InputConstants.Key getDefaultKey() {
        return this.defaultKey;
    }

    /** Whether the key is held right now. */
    public boolean isDown() {
        return this.down;
    }

    public void setDown(boolean down) {
        this.down = down;
    }

    /** Counts one press of the key, to be taken by {@link #consumeClick}. */
    public void click() {
        this.clickCount++;
    }

    /** Takes one pending press: true if there was one. */
    public boolean consumeClick() {
        if (this.clickCount == 0) {
            return false;
        }
        this.clickCount--;
        return true;
    }
}
