package com.rennelor.falconry.breeding;

import com.rennelor.falconry.block.NestBlock;
import com.rennelor.falconry.block.NestBlockEntity;
import com.rennelor.falconry.block.RoostBlock;
import com.rennelor.falconry.entity.RaptorEntity;
import com.rennelor.falconry.entity.ai.RaptorGoals;
import com.rennelor.falconry.falconer.BirdRegistry;
import com.rennelor.falconry.registry.ModEntities;
import com.rennelor.falconry.species.Family;
import com.rennelor.falconry.species.RaptorSpecies;
import com.rennelor.falconry.trust.FalconryTuning;
import com.rennelor.falconry.trust.RaptorStats;
import com.rennelor.falconry.trust.TrustLevel;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Pairing, nests, eggs and hatching.
 *
 * <p>An in-love female pairs with the nearest in-love male she can mate
 * with; when a nest is free for the pair, both are tied to it and the female
 * lays her clutch. Incubation then alternates between the birds. When the
 * clutch hatches, the chicks get stats inherited from both parents.
 */
public final class Breeding {

    /**
     * Both keys are written by parentInfo and read back by hatch, so renaming one breaks
     * inheritance for nests that are already saved.
     */
    private static final String INFO_STATS = "Stats";
    private static final String INFO_MORPH = "Morph";
    private static final String INFO_GENERATION = "Generation";

    private Breeding() {
    }

    /** A parent's stats and body data, stored into the nest when it claims the pair. */
    public static CompoundTag parentInfo(RaptorEntity bird) {
        CompoundTag tag = new CompoundTag();
        tag.put(INFO_STATS, bird.stats().save());
        tag.putInt(INFO_MORPH, bird.getMorph());
        tag.putInt(INFO_GENERATION, bird.generation());
        return tag;
    }

    /** A clutch size typical for the species; large birds lay fewer eggs. */
    public static int clutchSize(RaptorSpecies species, RandomSource random) {
        Family family = species.family();
        boolean large = family == Family.EAGLE || family == Family.VULTURE
                || family == Family.BEARDED_VULTURE;
        // nextInt(n) yields 0 to n-1, so eagles and vultures lay 1 or 2 eggs and all other
        // families lay 1 to 3.
        return 1 + random.nextInt(large ? 2 : 3);
    }

    /**
     * Ties up an in-love pair at a free nest, called for the female.
     * Returns whether the pair started a nest.
     */
    public static boolean tryPair(RaptorEntity female) {
        if (!(female.level() instanceof ServerLevel level) || !female.isFemale()
                || !female.isInLove()) {
            return false;
        }
        // The search box extends 16 blocks on every side of the female. Among the matches, the
        // male closest by squared distance is chosen.
        double radius = 16.0D;
        RaptorEntity male = level.getEntitiesOfClass(RaptorEntity.class,
                        female.getBoundingBox().inflate(radius),
                        other -> other != female && other.isInLove() && female.canMate(other))
                .stream().min(Comparator.comparingDouble(female::distanceToSqr)).orElse(null);
        if (male == null) {
            return false;
        }
        BlockPos nest = findFreeNest(level, female);
        // A nest position without a nest block entity is treated the same as having no nest at
        // all.
        if (nest == null || !(level.getBlockEntity(nest) instanceof NestBlockEntity entity)) {
            // No nest for the type: say so – once – instead of failing silently.
            if (!female.nestHintShown() && female.getOwner() instanceof Player owner) {
                female.setNestHintShown(true);
                owner.displayClientMessage(Component.translatable(
                        "message.falconry.breed_no_nest", female.getDisplayName(),
                        male.getDisplayName(),
                        Component.translatable("nest_type.falconry."
                                + female.species().nest().name().toLowerCase(Locale.ROOT))), false);
            }
            return false;
        }
        // The male is given 0 eggs, so only the female ever lays into the clutch.
        entity.claim(female, male);
        female.startNesting(nest, male.getUUID(), clutchSize(female.species(), level.random));
        male.startNesting(nest, female.getUUID(), 0);
        if (female.getOwner() instanceof Player owner) {
            owner.displayClientMessage(Component.translatable("message.falconry.paired",
                    female.getDisplayName(), male.getDisplayName()), false);
        }
        return true;
    }

    private static @Nullable BlockPos findFreeNest(ServerLevel level, RaptorEntity female) {
        BlockPos home = female.homePos();
        // The home nest is preferred whenever it is usable, even if another free nest is closer.
        if (home != null && usable(level, home, female)) {
            return home;
        }
        return RaptorGoals.findNest(level, female.blockPosition(), FalconryTuning.BREED_NEST_RANGE,
                female.species().nest(), pos -> usable(level, pos, female));
    }

    /**
     * The block must match the species' nest type. It must be free or already held by this female,
     * so a pair can reuse its own nest.
     */
    private static boolean usable(Level level, BlockPos pos, RaptorEntity female) {
        return level.getBlockState(pos).getBlock() instanceof NestBlock block
                && block.nestType() == female.species().nest()
                && level.getBlockEntity(pos) instanceof NestBlockEntity entity
                && (entity.isFree() || entity.isParent(female.getUUID()));
    }

    /** Whether this bird is the one tending the eggs or nestlings right now. */
    public static boolean isSittingTurn(RaptorEntity bird) {
        // A bird that still has eggs to lay always sits. If its mate still has eggs to lay, this
        // bird stays off the nest.
        if (bird.eggsToLay() > 0) {
            return true;
        }
        RaptorEntity mate = mate(bird);
        if (mate == null || mate.mode() != RaptorEntity.Mode.NESTING
                || !bird.breedingNest().equals(mate.breedingNest())) {
            return true; // No partner at this nest: this bird sits.
        }
        if (mate.eggsToLay() > 0) {
            return false;
        }
        // The cycle is 2000 ticks: the female sits for the first 1600 and the male for the last
        // 400. Both birds read the same game time, so only one of them sits at a time.
        boolean femalesTurn = bird.level().getGameTime() % FalconryTuning.SITTING_CYCLE_TICKS
                < FalconryTuning.FEMALE_SITTING_TICKS;
        return bird.isFemale() == femalesTurn;
    }

    /** The mate, when still alive in the same level. */
    public static @Nullable RaptorEntity mate(RaptorEntity bird) {
        UUID uuid = bird.mateId();
        if (uuid == null || !(bird.level() instanceof ServerLevel level)) {
            return null;
        }
        Entity mate = level.getEntity(uuid);
        // A dead mate, or one not loaded in this level, counts as no mate.
        return mate instanceof RaptorEntity raptor && raptor.isAlive() ? raptor : null;
    }

    /** The female lays the next egg of her clutch at the nest. */
    public static void layEgg(RaptorEntity female) {
        BlockPos nest = female.breedingNest();
        // Only a parent recorded at the nest may lay there.
        if (nest == null || !(female.level().getBlockEntity(nest) instanceof NestBlockEntity entity)
                || !entity.isParent(female.getUUID())) {
            return;
        }
        // If addEgg refuses the egg, only the sound is skipped. The clutch still counts down, so
        // laying always ends.
        if (entity.addEgg()) {
            female.playSound(SoundEvents.TURTLE_LAY_EGG, 0.6F, 1.4F);
        }
        female.layOneEgg();
        // The message reports the nest's egg total, not the clutch size.
        if (female.eggsToLay() == 0 && female.getOwner() instanceof Player owner) {
            // Egg count message once the clutch is complete.
            owner.displayClientMessage(Component.translatable(
                    entity.eggs() == 1 ? "message.falconry.laid_one" : "message.falconry.laid",
                    female.getDisplayName(), entity.eggs()), false);
        }
    }

    /** Hatches the clutch into chicks at the nest. */
    public static void hatch(ServerLevel level, BlockPos pos, NestBlockEntity entity) {
        RaptorSpecies species = entity.species();
        int count = entity.eggs();
        // If there is no species or no egg, the nest is cleared without any chicks.
        if (species == null || count == 0) {
            entity.clear();
            return;
        }
        RandomSource random = level.random;
        // When no standing spot is found, chicks appear at the bottom center of the nest block.
        Vec3 nestSpot = RoostBlock.standingSpot(level, pos);
        if (nestSpot == null) {
            nestSpot = Vec3.atBottomCenterOf(pos);
        }
        CompoundTag mother = entity.motherInfo();
        CompoundTag father = entity.fatherInfo();
        RaptorStats maternal = RaptorStats.load(mother.getCompound(INFO_STATS));
        RaptorStats paternal = RaptorStats.load(father.getCompound(INFO_STATS));
        // The chick's generation is one above the higher parent. For example, parents of
        // generation 0 and 2 give generation 3.
        int generation = Math.max(mother.getInt(INFO_GENERATION),
                father.getInt(INFO_GENERATION)) + 1;
        UUID owner = entity.owner();
        List<UUID> brood = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            RaptorEntity chick = ModEntities.raptor(species).create(level);
            // A chick that fails to be created is skipped. The brood can then be smaller than
            // count, while the message still reports count.
            if (chick == null) {
                continue;
            }
            // Each chick is offset by up to 0.15 blocks in x and z, so chicks are not stacked on
            // one point.
            chick.moveTo(nestSpot.x + (random.nextDouble() - 0.5D) * 0.3D, nestSpot.y,
                    nestSpot.z + (random.nextDouble() - 0.5D) * 0.3D,
                    random.nextFloat() * 360.0F, 0.0F);
            chick.finalizeSpawn(level, level.getCurrentDifficultyAt(pos),
                    MobSpawnType.BREEDING, null);
            // These values are set after finalizeSpawn, so they replace whatever spawning chose.
            chick.setFemale(random.nextBoolean());
            // Morph inherited from either parent.
            chick.setMorph((random.nextBoolean() ? mother : father).getInt(INFO_MORPH));
            chick.setStats(RaptorStats.inherit(paternal, maternal, random));
            chick.setParents(entity.father(), entity.mother(), generation);
            // A negative age makes the chick a baby for 72000 ticks, the same span ChickStage
            // splits into three 24000-tick stages.
            chick.setAge(-FalconryTuning.CHICK_GROWTH_TICKS);
            // feedChicks and leaveBrood find chicks by this home position.
            chick.setHome(pos);
            chick.setPersistenceRequired();
            if (owner != null) {
                // An owned nest yields owned chicks.
                chick.setTame(true, true);
                chick.setOwnerUUID(owner);
                // Chicks hatched in an owned nest start at MANNED trust. Wild chicks claimed by
                // hand start at 0.
                chick.setTrust(TrustLevel.MANNED.threshold);
                chick.setStay(pos);
            }
            level.addFreshEntity(chick);
            // The brood list is handed to startRaising, and chickDone later checks each chick
            // against it.
            brood.add(chick.getUUID());
            if (owner != null) {
                BirdRegistry.update(chick, false); // Appears in the owner's list
            }
        }
        level.playSound(null, pos, SoundEvents.SNIFFER_EGG_HATCH, SoundSource.NEUTRAL,
                0.7F, 1.6F);
        // Only an owner present in this level receives the message.
        Player player = owner != null ? level.getPlayerByUUID(owner) : null;
        if (player != null) {
            player.displayClientMessage(Component.translatable(
                    count == 1 ? "message.falconry.hatched_one" : "message.falconry.hatched",
                    Component.translatable(species.translationKey()), count), false);
        }
        entity.startRaising(brood);
    }

    /** Ends the brood: the parents finish it and the nest is cleared. */
    public static void finishRaising(ServerLevel level, NestBlockEntity entity) {
        // Parent IDs that are null or not loaded are skipped. hatched() is read before clear()
        // resets the nest.
        for (UUID parent : new UUID[]{entity.mother(), entity.father()}) {
            if (parent != null && level.getEntity(parent) instanceof RaptorEntity raptor) {
                raptor.finishBrood(entity.hatched());
            }
        }
        entity.clear();
    }
}
