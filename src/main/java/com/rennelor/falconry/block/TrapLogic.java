package com.rennelor.falconry.block;

import com.rennelor.falconry.entity.RaptorEntity;
import com.rennelor.falconry.registry.ModEntities;
import com.rennelor.falconry.species.BaitType;
import com.rennelor.falconry.species.RaptorSpecies;
import com.rennelor.falconry.trust.FalconryTuning;

import java.util.Comparator;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;

import org.jetbrains.annotations.Nullable;

/**
 * What a baited trap does on a check: a raptor already nearby may be lured to it, or else a wild
 * one of a species that eats the bait may fly in. Also releases the live bait as a creature.
 */
public final class TrapLogic {

    private TrapLogic() {
    }

    public static void check(ServerLevel level, BlockPos pos, BaitType bait, RandomSource random) {
        // Bait with no prey (NONE) never draws a bird.
        if (bait.prey == null) return; // bait without prey attracts nothing
        // Around the one-block trap: 97 blocks wide on x and z and 129 tall.
        AABB nearby = new AABB(pos).inflate(FalconryTuning.TRAP_ATTRACT_RANGE, 64.0, FalconryTuning.TRAP_ATTRACT_RANGE);

        // A bird is already headed for this trap: don't send another.
        List<RaptorEntity> raptors = level.getEntitiesOfClass(RaptorEntity.class, nearby, r -> true);
        for (RaptorEntity r : raptors)
            if (pos.equals(r.trapPos())) return;

        // A watched trap attracts nothing: any player within 10 blocks not spectating or in creative.
        boolean watched = !level.getEntitiesOfClass(Player.class, new AABB(pos).inflate(FalconryTuning.TRAP_PLAYER_CLEARANCE),
                p -> !p.isSpectator() && !p.getAbilities().instabuild).isEmpty();
        if (watched) return;

        // The nearest bird that can be lured by this prey has an even chance of coming.
        RaptorEntity eager = raptors.stream().filter(r -> r.canBeLured(bait.prey))
                .min(Comparator.comparingDouble(r -> r.distanceToSqr(pos.getX(), pos.getY(), pos.getZ()))).orElse(null);
        // When a lurable bird is near, the check ends even if the coin toss fails, so no wild bird
        // arrives on that check.
        if (eager != null) {
            if (random.nextFloat() < 0.5F) eager.attractToTrap(pos);
            return;
        }

        // Otherwise a species that eats the bait, active now and native to the biome, may fly in.
        for (RaptorSpecies species : RaptorSpecies.ALL) {
            // RaptorSpecies.ALL is walked in order and the first successful roll ends the check,
            // so earlier species roll first.
            if (!species.eats(bait.prey) || !species.activity().isActive(level)
                    || !level.getBiome(pos).is(species.spawnBiomes())) continue;
            // 0.041666668 is 1/24. A trapChance of 2 gives 1/12, about 8.3% per check.
            float chance = FalconryTuning.TRAP_BASE_CHANCE * species.rarity().trapChance;
            if (random.nextFloat() < chance) {
                RaptorEntity bird = spawnIncoming(level, pos, species, random);
                // If no bird could be spawned, this check ends with nothing arriving.
                if (bird != null) bird.attractToTrap(pos);
                return;
            }
        }
    }

    // ---------------------------------------------------------------- the bird arriving

    /**
     * Spawn a fresh bird 12 to 36 blocks from the trap, high up. Returns null if no loaded spot
     * was found or the bird couldn't be created.
     */
    @Nullable
    static RaptorEntity spawnIncoming(ServerLevel level, BlockPos trap, RaptorSpecies species, RandomSource random) {
        float angle = random.nextFloat() * (float) Math.PI * 2.0F;
        int x = 0, z = 0;
        boolean found = false;
        // Tries 36, 28, 20 and then 12 blocks along the same random bearing, and keeps the first
        // loaded spot.
        for (double distance = 36.0; distance >= 12.0; distance -= 8.0) {
            x = Mth.floor(trap.getX() + Mth.cos(angle) * distance);
            z = Mth.floor(trap.getZ() + Mth.sin(angle) * distance);
            // only spawn in loaded chunks
            if (found = level.isLoaded(new BlockPos(x, trap.getY(), z))) break;
        }
        if (!found) return null;

        int ground = level.getHeight(Heightmap.Types.MOTION_BLOCKING, x, z);
        // At least 18 above the trap and 12 above the highest motion-blocking block. For example,
        // a trap at y 64 with ground at 80 gives y 92.
        int y = Math.max(trap.getY() + 18, ground + 12);
        RaptorEntity bird = ModEntities.raptor(species).create(level);
        if (bird == null) return null;
        bird.moveTo(x + 0.5, y, z + 0.5, random.nextFloat() * 360.0F, 0);
        // Difficulty is read at the trap, not at the spawn spot.
        bird.finalizeSpawn(level, level.getCurrentDifficultyAt(trap), MobSpawnType.EVENT, null);
        level.addFreshEntity(bird);
        return bird;
    }

    // ---------------------------------------------------------------- release

    /** Release a living prey of {@code bait} (vanilla animal or our own mob) at {@code pos}. */
    public static void releaseBait(ServerLevel level, BlockPos pos, BaitType bait) {
        EntityType<?> type = switch (bait) {
            case MOUSE -> ModEntities.MOUSE.get();
            case RAT -> ModEntities.RAT.get();
            case QUAIL -> ModEntities.QUAIL.get();
            case SPARROW -> ModEntities.SPARROW.get();
            case RABBIT -> EntityType.RABBIT;
            case CRICKET -> ModEntities.CRICKET.get();
            case BEETLE -> ModEntities.BEETLE.get();
            // NONE has no creature to release.
            case NONE -> null;
        };
        if (type == null) return;
        Entity entity = type.create(level);
        if (entity != null) {
            // Set on the block's floor at its centre, facing a random way.
            entity.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, level.random.nextFloat() * 360.0F, 0);
            level.addFreshEntity(entity);
        }
    }
}
