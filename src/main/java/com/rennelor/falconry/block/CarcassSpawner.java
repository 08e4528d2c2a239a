package com.rennelor.falconry.block;

import com.rennelor.falconry.registry.ModBlocks;
import com.rennelor.falconry.species.RaptorSpecies;
import com.rennelor.falconry.trust.FalconryTuning;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BiomeTags;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.util.random.WeightedRandomList;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.biome.MobSpawnSettings;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

import org.jetbrains.annotations.Nullable;

/**
 * Places natural carcasses in the world. Now and then, around a player in a biome where a
 * scavenging species lives, an animal typical of that biome is created, recorded in a
 * {@linkplain CarcassBlock carcass} block at a random stage of decay, and discarded again.
 */
public final class CarcassSpawner {
    /** Fallback animals for badlands. */
    private static final List<EntityType<?>> BADLANDS_ANIMALS =
            List.of(EntityType.GOAT, EntityType.LLAMA, EntityType.HORSE, EntityType.COW);
    /** Fallback animals for deserts. */
    private static final List<EntityType<?>> DESERT_ANIMALS =
            List.of(EntityType.CAMEL, EntityType.GOAT);
    /** Fallback animals everywhere else. */
    private static final List<EntityType<?>> FARM_ANIMALS =
            List.of(EntityType.COW, EntityType.SHEEP, EntityType.PIG, EntityType.HORSE);

    private CarcassSpawner() {}

    /** Called from the player tick; rolls once every 600 ticks per player. */
    public static void tick(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        // Adding the entity id spreads players' rolls over different ticks. Each player is checked
        // once every 600 ticks, 30 seconds at 20 ticks per second.
        if ((level.getGameTime() + player.getId()) % FalconryTuning.CARCASS_SPAWN_INTERVAL != 0L || player.isSpectator()
                || !level.getGameRules().getBoolean(GameRules.RULE_DOMOBSPAWNING))
            return;
        RandomSource random = level.getRandom();
        // With this 5% roll a player averages one attempt per 12,000 ticks, about ten minutes,
        // before placement checks.
        if (random.nextFloat() >= FalconryTuning.CARCASS_SPAWN_CHANCE) return;
        spawnNear(level, player.blockPosition(), FalconryTuning.CARCASS_SPAWN_MIN_DISTANCE,
                  FalconryTuning.CARCASS_SPAWN_MAX_DISTANCE, FalconryTuning.CARCASS_SPAWN_CLEARANCE, random);
    }

    /** Whether any scavenging species spawns in this biome. */
    public static boolean isVultureCountry(Holder<Biome> biome) {
        for (RaptorSpecies species : RaptorSpecies.ALL) {
            if (species.scavenges() && biome.is(species.spawnBiomes())) return true;
        }
        return false;
    }

    /**
     * Tries to place a carcass on the surface at a random spot between {@code minDistance} and
     * {@code maxDistance} blocks from {@code center}. When {@code clearance} is positive, no
     * other known carcass may lie within that range. Returns the position, or null if nothing
     * was placed.
     */
    @Nullable
    public static BlockPos spawnNear(ServerLevel level, BlockPos center, int minDistance,
                                     int maxDistance, double clearance, RandomSource random) {
        float angle = random.nextFloat() * ((float) Math.PI * 2F);
        // The radius is uniform rather than the area, so spots fall more densely near minDistance.
        double radius = minDistance + random.nextDouble() * (maxDistance - minDistance);
        int x = Mth.floor(center.getX() + Mth.cos(angle) * radius);
        int z = Mth.floor(center.getZ() + Mth.sin(angle) * radius);
        // Checked before the heightmap lookup so no chunk is loaded for it; only the column
        // matters, not the Y.
        if (!level.isLoaded(new BlockPos(x, center.getY(), z))) return null;
        // The heightmap gives the first free block above the top motion-blocking non-leaf block,
        // so pos sits on the ground.
        BlockPos pos = new BlockPos(x, level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                                                       x, z), z);
        BlockPos ground = pos.below();
        BlockState below = level.getBlockState(ground);
        // The spot must be replaceable and dry, on a block with a sturdy top that is not leaves.
        if (!level.getBlockState(pos).canBeReplaced() || !level.getFluidState(pos).isEmpty()
            || below.is(BlockTags.LEAVES) || !below.isFaceSturdy(level, ground, Direction.UP))
            return null;
        Holder<Biome> biome = level.getBiome(pos);
        if (!isVultureCountry(biome)) return null;    // only where scavengers live
        // Only carcasses known to CarcassTracker count, whatever their state.
        if (clearance > 0.0D && CarcassTracker.nearest(level, pos.getCenter(),
                                                       clearance, state -> true) != null)
            return null;    // another carcass too near
        EntityType<?> animal = pickAnimal(biome, random);
        Entity body = animal == null ? null : animal.create(level);
        // Aborts on a failed create or a type that is not a living entity.
        if (!(body instanceof LivingEntity living)) return null;
        living.moveTo(pos.getX() + 0.5D, pos.getY(), pos.getZ() + 0.5D,
                      random.nextFloat() * 360.0F, 0.0F);
        if (living instanceof Mob mob) {
            mob.finalizeSpawn(level, level.getCurrentDifficultyAt(pos), MobSpawnType.NATURAL, null);
        }
        // Must follow finalizeSpawn, which may make the animal a baby.
        if (living instanceof AgeableMob ageable) ageable.setAge(0);    // always an adult
        BlockState placed = ModBlocks.CARCASS.get().defaultBlockState()
                .setValue(CarcassBlock.FACING, Direction.from2DDataValue(random.nextInt(4)))
                .setValue(CarcassBlock.ANIMAL, true);
        float rot = random.nextFloat();
        // Badlands: 40% bones only (2 or 3 bones), 15% meat 1 or 2, 45% meat 3 or 4. Elsewhere the
        // shares are 15%, 15% and 70%.
        float skeleton = biome.is(BiomeTags.IS_BADLANDS) ? 0.40F : 0.15F;
        if (rot < skeleton) placed = placed.setValue(CarcassBlock.MEAT, 0)
                .setValue(CarcassBlock.BONES, 2 + random.nextInt(2));
        else if (rot < skeleton + 0.15F) placed = placed.setValue(CarcassBlock.MEAT, 1 + random.nextInt(2));
        else placed = placed.setValue(CarcassBlock.MEAT, 3 + random.nextInt(2));
        level.setBlockAndUpdate(pos, placed);
        // The block entity exists only once the block is set, so the animal is recorded
        // afterwards.
        if (level.getBlockEntity(pos) instanceof CarcassBlockEntity carcass) {
            carcass.setAnimal(living);
        }
        // The body was never added to the level; it only served to fill the record.
        living.discard();
        return pos;
    }

    /**
     * Picks the animal for a carcass: weighted among the biome's creature spawns that leave a
     * carcass, otherwise from the badlands, desert or farm fallback list.
     */
    @Nullable
    private static EntityType<?> pickAnimal(Holder<Biome> biome, RandomSource random) {
        WeightedRandomList<MobSpawnSettings.SpawnerData> creatures =
                biome.value().getMobSettings().getMobs(MobCategory.CREATURE);
        // Weighted choice among the local creatures that leave a carcass.
        List<MobSpawnSettings.SpawnerData> candidates = creatures.unwrap().stream()
                .filter(entry -> entry.type.is(CarcassBlock.LEAVES_CARCASS)).toList();
        if (!candidates.isEmpty()) {
            int total = candidates.stream().mapToInt(entry -> entry.getWeight().asInt()).sum();
            // Math.max keeps nextInt from getting 0 when all weights are zero; then no entry is
            // hit and a fallback list is used.
            int roll = random.nextInt(Math.max(1, total));
            // Weights 10 and 5 give rolls 0 to 14: 0 to 9 pick the first, 10 to 14 the second.
            for (MobSpawnSettings.SpawnerData entry : candidates) {
                roll -= entry.getWeight().asInt();
                if (roll < 0) return entry.type;
            }
        }
        // Badlands is tested first, so a biome with both tags gets the badlands list.
        List<EntityType<?>> pool = biome.is(BiomeTags.IS_BADLANDS) ? BADLANDS_ANIMALS
                : biome.is(Biomes.DESERT) ? DESERT_ANIMALS : FARM_ANIMALS;
        return pool.get(random.nextInt(pool.size()));
    }
}
