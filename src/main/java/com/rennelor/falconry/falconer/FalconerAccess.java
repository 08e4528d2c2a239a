package com.rennelor.falconry.falconer;

import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

/**
 * Per-player falconer state: gear, the glove bird, the bird bar and the
 * field guide's species sets.
 */
public interface FalconerAccess {

    ItemStack falconry$getGlove();

    void falconry$setGlove(ItemStack glove);

    ItemStack falconry$getVest();

    void falconry$setVest(ItemStack vest);

    CompoundTag falconry$getGloveBird();

    void falconry$setGloveBird(CompoundTag bird);

    int falconry$getSentinelCooldown();

    void falconry$setSentinelCooldown(int ticks);

    /** The falconer's bar — bird UUIDs; records live in {@link BirdRegistry}. */
    List<UUID> falconry$getBirdBar();

    /**
     * May be out of range for the current bar; readers wrap it with floorMod.
     */
    int falconry$getSelectedBird();

    void falconry$setSelectedBird(int slot);

    /** Bird species ids the falconer has seen — the field guide's discoveries. */
    Set<String> falconry$getSeenSpecies();

    /** Bird species ids the falconer has caught — the field guide's collection. */
    Set<String> falconry$getCaughtSpecies();

    /**
     * Hash of the bar data last sent, which BirdBar.tick compares against to skip unchanged
     * resends.
     */
    int falconry$getBirdBarSent();

    void falconry$setBirdBarSent(int hash);
}
