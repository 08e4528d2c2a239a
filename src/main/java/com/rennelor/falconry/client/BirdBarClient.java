package com.rennelor.falconry.client;

import com.rennelor.falconry.client.screen.JournalScreen;
import com.rennelor.falconry.falconer.BirdBar;
import com.rennelor.falconry.network.BirdBarSelectPayload;
import com.rennelor.falconry.platform.Services;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;

/**
 * Client-side bird bar state. The data is built by the server; the
 * client only draws it, tracks the selection, and reports scrolls.
 */
public final class BirdBarClient {
    private BirdBarClient() {}

    /**
     * Replaced as a whole by receiveBar, never changed in place, so a caller holding the list from
     * slots() keeps a consistent snapshot.
     */
    private static List<CompoundTag> slots = List.of();
    private static int selected;
    private static boolean shown;
    private static boolean scrolled;
    private static double scrollAccumulator;

    public static void receiveBar(CompoundTag data) {
        List<CompoundTag> newSlots = new ArrayList<>();
        for (Tag tag : data.getList(BirdBar.TAG_SLOTS, Tag.TAG_COMPOUND)) {
            newSlots.add((CompoundTag) tag);
        }
        slots = newSlots;
        selected = data.getInt(BirdBar.TAG_SELECTED);
    }

    /**
     * The journal opens only when no screen is up; a roster that arrives while another screen is
     * open is dropped.
     */
    public static void receiveRoster(CompoundTag data) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.screen instanceof JournalScreen journal) {
            journal.update(data);
        } else if (mc.screen == null) {
            mc.setScreen(new JournalScreen(data));
        }
    }

    public static List<CompoundTag> slots() {
        return slots;
    }

    public static int selected() {
        return selected;
    }

    public static boolean isShown() {
        return shown;
    }

    static void setShown(boolean value) {
        shown = value;
    }

    /** Reset per-hold tracking when the glove key goes down. */
    static void startHold() {
        scrolled = false;
        scrollAccumulator = 0;
    }

    static boolean scrolledThisHold() {
        return scrolled;
    }

    /** A scroll while the glove key is held. */
    public static void scroll(double delta) {
        // Set before the empty check, so a scroll with no birds still stops the release from
        // counting as a tap.
        scrolled = true;
        shown = true;
        if (slots.isEmpty()) {
            return;
        }
        // Fractional wheel deltas accumulate; each whole step moves the selection.
        scrollAccumulator += delta;
        // The cast truncates toward zero and the remainder keeps its sign: 1.4 gives 1 step with
        // 0.4 left, and -0.6 gives no step yet.
        int steps = (int) scrollAccumulator;
        scrollAccumulator -= steps;
        if (steps == 0) {
            return;
        }
        // floorMod wraps both ways, and a positive delta moves toward index 0. With 4 slots,
        // selected 0 and 1 step, the result is floorMod(-1, 4) = 3.
        selected = Math.floorMod(selected - steps, slots.size());
        Services.PLATFORM.sendToServer(new BirdBarSelectPayload(selected));
    }
}
