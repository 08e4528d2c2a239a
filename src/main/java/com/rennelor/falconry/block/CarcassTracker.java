package com.rennelor.falconry.block;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Remembers carcass positions per server level so they can be found without searching the
 * world. The {@link WeakHashMap} lets unloaded levels go. Stale entries are dropped when a
 * lookup finds no carcass there any more.
 */
public final class CarcassTracker {
    /**
     * Levels are weak keys; each level's set of positions lives as long as its level.
     */
    private static final Map<ServerLevel, Set<BlockPos>> KNOWN = new WeakHashMap<>();

    private CarcassTracker() {}

    static void add(ServerLevel level, BlockPos pos) {
        // immutable() keeps a mutable position, changed later by the caller, from corrupting the
        // set.
        KNOWN.computeIfAbsent(level, ignored -> new HashSet<>()).add(pos.immutable());
    }

    static void remove(ServerLevel level, BlockPos pos) {
        Set<BlockPos> known = KNOWN.get(level);
        if (known != null) known.remove(pos);
    }

    /**
     * The nearest known carcass within {@code range} matching {@code wanted}, or null. Positions
     * in unloaded chunks are skipped; entries that no longer hold a carcass are removed.
     */
    @Nullable
    public static BlockPos nearest(ServerLevel level, Vec3 from, double range,
                                   Predicate<BlockState> wanted) {
        Set<BlockPos> known = KNOWN.get(level);
        if (known == null) return null;
        BlockPos best = null;
        // Squared distances throughout. A carcass exactly at range still counts, and on a tie the
        // later one in set order wins.
        double bestDistance = range * range;
        Iterator<BlockPos> it = known.iterator();
        while (it.hasNext()) {
            BlockPos pos = it.next();
            double distance = pos.distToCenterSqr(from);
            // Positions in unloaded chunks stay in the set, since their block cannot be read.
            if (distance > bestDistance || !level.isLoaded(pos)) continue;
            BlockState state = level.getBlockState(pos);
            if (!CarcassBlock.isCarcass(state)) {
                // Removing through the iterator avoids a ConcurrentModificationException.
                it.remove();    // no longer a carcass
                continue;
            }
            if (wanted.test(state)) {
                best = pos;
                bestDistance = distance;
            }
        }
        return best;
    }
}
