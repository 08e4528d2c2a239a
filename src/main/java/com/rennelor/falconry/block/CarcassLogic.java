package com.rennelor.falconry.block;

import com.rennelor.falconry.entity.RaptorEntity;
import com.rennelor.falconry.entity.ai.RaptorGoals;
import com.rennelor.falconry.species.RaptorSpecies;
import com.rennelor.falconry.trust.FalconryTuning;

import java.util.Comparator;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

/** Decides when scavenging raptors come to a carcass. */
public final class CarcassLogic {
    private CarcassLogic() {}

    /**
     * One arrival roll for a carcass. Nothing happens while a player is watching or when eight
     * birds are already heading for it. A nearby wild scavenger that wants this carcass is sent
     * first, half the time, and calls its flock along; otherwise, if no bird is inbound yet, a
     * group of a fitting scavenging species may spawn and fly in.
     */
    public static void check(ServerLevel level, BlockPos pos, BlockState state, RandomSource random) {
        final double range = 48.0D;
        // The box reaches 48 blocks sideways and 64 up and down from the carcass block, so birds
        // circling high above are counted too.
        AABB area = new AABB(pos).inflate(range, 64.0D, range);
        List<RaptorEntity> near = level.getEntitiesOfClass(RaptorEntity.class, area,
                                                           bird -> bird.species().scavenges());
        // Tame birds heading here count toward the limit of eight as well.
        long inbound = near.stream().filter(bird -> pos.equals(bird.carcassPos())).count();
        if (inbound >= FalconryTuning.MAX_AT_CARCASS) return;    // enough birds already on their way
        // No arrivals while someone is watching.
        if (isWatched(level, pos)) return;
        RaptorEntity wanting = near.stream()
                .filter(bird -> !bird.isTame() && bird.wantsCarcass(state))
                .min(Comparator.comparingDouble(bird -> bird.distanceToSqr(pos.getCenter())))
                .orElse(null);
        if (wanting != null) {
            // While any wild scavenger wants this carcass, no birds are spawned, even when this
            // roll fails.
            if (random.nextFloat() < 0.5F) {
                wanting.attractToCarcass(pos);
                RaptorGoals.callFlock(wanting, pos);    // the rest of its flock follows
            }
            return;
        }
        // Spawning only brings a carcass its first arrivals.
        if (inbound > 0L) return;
        // The first species in RaptorSpecies.ALL that passes its checks and its roll spawns; later
        // species get no roll.
        for (RaptorSpecies species : RaptorSpecies.ALL) {
            if (!species.scavenges() || !CarcassBlock.feeds(state, species.carrion())
                || !species.activity().isActive(level) || !level.getBiome(pos).is(species.spawnBiomes()))
                continue;
            // The factor is 1/24, so a trapChance of 1 gives about a 4.2% chance per roll.
            float chance = 0.041666668F * species.rarity().trapChance;
            if (random.nextFloat() >= chance) continue;
            // Inclusive range: minGroup 2 and maxGroup 4 give nextInt(3), so 2 to 4 birds. A
            // maxGroup below minGroup makes nextInt throw.
            int count = species.minGroup() + random.nextInt(species.maxGroup() - species.minGroup() + 1);
            for (int i = 0; i < count; i++) {
                RaptorEntity arrival = TrapLogic.spawnIncoming(level, pos, species, random);
                // A failed spawn is not retried, so fewer birds than count may arrive.
                if (arrival != null) arrival.attractToCarcass(pos);
            }
            return;
        }
    }

    /**
     * Whether a player who is neither a spectator nor in creative mode is within ten blocks of
     * the carcass.
     */
    public static boolean isWatched(ServerLevel level, BlockPos pos) {
        // The box is a cube, so its corners reach further than ten blocks. instabuild is set in
        // creative mode.
        return !level.getEntitiesOfClass(Player.class, new AABB(pos).inflate(10.0D),
                                         player -> !player.isSpectator() && !player.getAbilities().instabuild)
                     .isEmpty();
    }
}
