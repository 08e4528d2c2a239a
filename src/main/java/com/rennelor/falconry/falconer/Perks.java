package com.rennelor.falconry.falconer;

import com.rennelor.falconry.registry.ModSounds;
import com.rennelor.falconry.species.RaptorSpecies;
import com.rennelor.falconry.trust.FalconryTuning;
import com.rennelor.falconry.trust.TrustLevel;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.world.RandomizableContainer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.animal.Wolf;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * What the species perks actually do. A perk is {@link RaptorSpecies#uniquePerk()}, a string on the
 * species; {@link #gloveBirdHasPerk} checks whether the glove bird carries one.
 */
public final class Perks {
    public static final String PACK_TAG = "falconry_pack";

    private Perks() {}

    /** The wolves a "Call Pack" order would recruit — nearby, tame, owned and not sitting. */
    public static List<Wolf> packWolves(Player owner) {
        // inflate gives a cube 24 blocks out on every axis, not a sphere, so corners reach further
        // than 24.
        return owner.level().getEntitiesOfClass(Wolf.class,
                owner.getBoundingBox().inflate(FalconryTuning.PACK_HUNT_RANGE),
                w -> w.isAlive() && w.isTame() && w.isOwnedBy(owner) && !w.isOrderedToSit());
    }

    /** Points the pack at {@code target}. */
    public static void callPack(Player owner, LivingEntity target) {
        for (Wolf wolf : packWolves(owner)) {
            // wantsToAttack has the last word, so a wolf may ignore the order. Wolves already on
            // this target are left untouched.
            if (wolf.getTarget() != target && wolf.wantsToAttack(target, owner)) {
                wolf.setTarget(target);
            }
        }
    }

    /**
     * The nearest valuable block within {@code range} of {@code origin}, or {@code null} if there is none.
     *
     * <p>Columns in unloaded chunks are skipped.
     */
    @Nullable
    public static BlockPos keenEyeSpot(Level level, BlockPos origin, int range) {
        BlockPos best = null;
        // Start just past range squared so a block exactly at range still counts: range 16 gives
        // 257, and a block 16 away (256) passes.
        double bestDistance = (double) range * range + 1.0;
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        // Vertical half-height of the search box.
        int column = Math.max(8, range / 2);
        for (int dx = -range; dx <= range; dx++) {
            for (int dz = -range; dz <= range; dz++) {
                // If the horizontal offset alone already reaches the best distance, no dy in this
                // column can beat it. This also skips the loaded check.
                if (dx * dx + dz * dz >= bestDistance) {
                    continue;
                }
                // The cursor is reused for the chunk probe at origin height and is reset per block
                // below.
                if (!level.isLoaded(cursor.set(origin.getX() + dx, origin.getY(), origin.getZ() + dz))) {
                    continue;
                }
                for (int dy = -column; dy <= column; dy++) {
                    double d2 = dx * dx + dy * dy + dz * dz;
                    // Strictly less, so on a tie the first block scanned wins (lowest dx, then dz,
                    // then dy).
                    if (d2 >= bestDistance) {
                        continue;
                    }
                    cursor.set(origin.getX() + dx, origin.getY() + dy, origin.getZ() + dz);
                    BlockState state = level.getBlockState(cursor);
                    if (valuable(level, cursor, state)) {
                        // The cursor keeps moving, so store a frozen copy.
                        best = cursor.immutable();
                        bestDistance = d2;
                    }
                }
            }
        }
        return best;
    }

    private static boolean valuable(Level level, BlockPos pos, BlockState state) {
        if (state.is(Blocks.SUSPICIOUS_SAND) || state.is(Blocks.SUSPICIOUS_GRAVEL)) {
            return true;
        }
        if (state.is(Blocks.CHEST) || state.is(Blocks.TRAPPED_CHEST) || state.is(Blocks.BARREL)) {
            // Only containers that still hold an unrolled loot table count.
            return level.getBlockEntity(pos) instanceof RandomizableContainer container
                    && container.getLootTable() != null;
        }
        // Ore only counts when at least one face is open to air.
        return (state.is(BlockTags.IRON_ORES) || state.is(BlockTags.GOLD_ORES) || state.is(BlockTags.REDSTONE_ORES)
                || state.is(BlockTags.LAPIS_ORES) || state.is(BlockTags.DIAMOND_ORES) || state.is(BlockTags.EMERALD_ORES)
                || state.is(Blocks.ANCIENT_DEBRIS))
                && exposed(level, pos);
    }

    /** Some face of this block is air. */
    private static boolean exposed(Level level, BlockPos pos) {
        for (Direction side : Direction.values()) {
            if (level.getBlockState(pos.relative(side)).isAir()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Cuts the first cost of each offer by 20 % (at least one) when the glove bird carries the
     * King's Falcon perk.
     *
     * @return {@code true} if the discount was applied
     */
    public static boolean kingsFalconDiscount(Player player, MerchantOffers offers) {
        if (!gloveBirdHasPerk(player, "kings_falcon")) {
            return false;
        }
        for (MerchantOffer offer : offers) {
            // Cost 3 gives floor(0.6) = 0, raised to 1. Cost 10 gives 2 and cost 64 gives 12. The
            // cut is added to whatever special price diff the offer already has.
            int cut = Math.max(1, Mth.floor(offer.getBaseCostA().getCount() * FalconryTuning.KINGS_FALCON_DISCOUNT));
            offer.addToSpecialPriceDiff(-cut);
        }
        return true;
    }

    public static boolean gloveBirdHasPerk(Player player, String perk) {
        RaptorSpecies species = Falconer.gloveBirdSpecies(player);
        // The perk needs both the matching species and a glove bird trust of PARTNER or higher.
        return species != null && perk.equals(species.uniquePerk())
                && TrustLevel.fromTrust(Falconer.of(player).falconry$getGloveBird().getInt("Trust"))
                .atLeast(TrustLevel.PARTNER);
    }

    /** Grants 400 ticks of ambient Night Vision without particles. */
    public static void giveNightVision(Player player) {
        // 400 ticks is 20 seconds. Flags: ambient, no particles, icon shown.
        player.addEffect(new MobEffectInstance(MobEffects.NIGHT_VISION, 400, 0, true, false, true));
    }

    /**
     * Marks hostile mobs within the bird's sight range ({@link FalconryTuning#sightRange}) with a
     * 5-second Glowing effect, plays the species alarm at the bird and tells the owner how many.
     *
     * @return {@code true} if anything was marked
     */
    public static boolean sentinelScan(ServerPlayer owner, Vec3 birdPos, RaptorSpecies species, int sight) {
        double r = FalconryTuning.sightRange(sight);
        // The box is a cube of half-size r around the owner. Mobs already glowing are skipped, so
        // a repeat scan neither re-marks nor re-counts them. 64.0 squared is 8 blocks.
        List<Mob> mobs = owner.level().getEntitiesOfClass(Mob.class,
                owner.getBoundingBox().inflate(r),
                m -> m instanceof Enemy && m.isAlive()
                        && !m.hasEffect(MobEffects.GLOWING)
                        // A creeper counts at any range; anything else has to be after the owner or close.
                        && (m instanceof Creeper
                        || m.getTarget() == owner || m.distanceToSqr(owner) < 64.0));
        if (mobs.isEmpty()) {
            return false;
        }
        for (Mob mob : mobs) {
            // 100 ticks is 5 seconds.
            mob.addEffect(new MobEffectInstance(MobEffects.GLOWING, FalconryTuning.SENTINEL_GLOW_TICKS, 0, false, false));
        }
        // A null player means every nearby client hears it, the owner included.
        owner.level().playSound(null, birdPos.x, birdPos.y, birdPos.z,
                ModSounds.of(species).alarm().get(), SoundSource.NEUTRAL, 1.0f, 1f);
        // true puts the message on the action bar instead of in chat.
        owner.displayClientMessage(Component.translatable("message.falconry.sentinel", mobs.size()), true);
        return true;
    }
}
