// Stand-in for Minecraft's com.mojang.blaze3d.platform.InputConstants: kinds of input keys, and which keyboard keys are held.
package com.mojang.blaze3d.platform;

import java.util.HashSet;
import java.util.Set;

/**
 * Key codes are GLFW's (org.lwjgl.glfw.GLFW.GLFW_KEY_*); they are compile-time constants, so
 * nothing here loads GLFW or any native code. There is no window: which keys are held is set
 * with {@link #setKeyDown} in place of the window reporting it.
 */
public final class InputConstants {
    private static final Set<Integer> HELD = new HashSet<>();

    private InputConstants() {
    }

    /** Whether the keyboard key with this GLFW key code is held. */
    public static boolean isKeyDown(int keyCode) {
        return HELD.contains(keyCode);
    }

    /** Stand-in for the window's key events: marks the key as held or released. */
    public static void setKeyDown(int keyCode, boolean down) {
        if (down) {
            HELD.add(keyCode);
        } else {
            HELD.remove(keyCode);
        }
    }

    /** Where a key code comes from. */
    public enum Type {
        /** A keyboard key, by its GLFW key code. */
        KEYSYM;

        public Key getOrCreate(int value) {
            return new Key(this, value);
        }
    }

    /** One input key: its kind and code. */
    public record Key(Type type, int value) {
    }
}
