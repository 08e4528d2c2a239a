package com.rennelor.falconry.breeding;

import com.rennelor.falconry.block.NestBlockEntity;
import com.rennelor.falconry.entity.RaptorEntity;
import com.rennelor.falconry.falconer.BirdBar;
import com.rennelor.falconry.falconer.BirdRegistry;
import com.rennelor.falconry.trust.FalconryTuning;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;

/**
 * Feeding, claiming and fledging of chicks.
 */
public final class Chicks {

    private Chicks() {
    }

    /**
     * Feeds a chick by hand; after enough feedings a wild chick is claimed.
     * The food is consumed on every feeding.
     */
    public static void feedByHand(RaptorEntity chick, Player player, ItemStack food) {
        // The chick is fed and the food used before the tame check, so tame chicks eat here too.
        chick.feedChick();
        // Players in creative mode keep their food.
        if (!player.getAbilities().instabuild) {
            food.shrink(1);
        }
        if (chick.isTame()) {
            return; // Was not a wild chick; nothing to claim.
        }
        // This is the count including the current feeding. The third feeding claims the chick, and
        // earlier feedings show progress out of 3.
        int feeds = chick.countWildFeed(player);
        if (feeds >= FalconryTuning.WILD_CHICK_FEEDS) {
            claim(chick, player);
        } else {
            player.displayClientMessage(Component.translatable(
                    "message.falconry.chick_fed", chick.getDisplayName(),
                    feeds, FalconryTuning.WILD_CHICK_FEEDS), true);
        }
    }

    /** Claims a chick for a player: owned, trust reset, kept at its home nest. */
    public static void claim(RaptorEntity chick, Player player) {
        chick.setTame(true, true);
        chick.setOwnerUUID(player.getUUID());
        // Claimed chicks start with trust 0, while chicks hatched in an owned nest start at
        // MANNED.
        chick.setTrust(0);
        chick.setPersistenceRequired();
        BlockPos home = chick.homePos();
        // A chick with no home nest gets no stay position.
        if (home != null) {
            chick.setStay(home);
        }
        BirdRegistry.update(chick, false);
        player.displayClientMessage(Component.translatable(
                "message.falconry.chick_claimed", chick.getDisplayName()), false);
    }

    /** Whether a parent, or a player holding food for the species, is close by. */
    public static boolean foodNear(RaptorEntity chick) {
        // A parent counts only if it is within 2.5 blocks, grown, of the same species, and matches
        // the recorded father or mother ID.
        List<RaptorEntity> parents = chick.level().getEntitiesOfClass(RaptorEntity.class,
                chick.getBoundingBox().inflate(2.5D),
                bird -> bird != chick && !bird.isBaby()
                        && bird.species() == chick.species()
                        && (bird.getUUID().equals(chick.fatherId())
                        || bird.getUUID().equals(chick.motherId())));
        if (!parents.isEmpty()) {
            return true;
        }
        // Only the single nearest player within 4 blocks is checked. A farther player holding food
        // does not count.
        Player player = chick.level().getNearestPlayer(chick, 4.0D);
        return player != null && !player.isSpectator()
                && (RaptorEntity.isFoodFor(chick.species(), player.getMainHandItem())
                || RaptorEntity.isFoodFor(chick.species(), player.getOffhandItem()));
    }

    /** Feeds the chicks of the given nest standing near it; returns how many were fed. */
    public static int feedChicks(ServerLevel level, BlockPos nest) {
        // Only babies whose home is this exact nest are fed, so chicks of a neighboring nest
        // within range are left out.
        List<RaptorEntity> chicks = level.getEntitiesOfClass(RaptorEntity.class,
                new AABB(nest).inflate(2.5D),
                bird -> bird.isBaby() && nest.equals(bird.homePos()));
        chicks.forEach(RaptorEntity::feedChick);
        return chicks.size();
    }

    /** The moment of fledging: the chick leaves the brood. */
    public static void fledge(RaptorEntity chick) {
        if (!(chick.level() instanceof ServerLevel level)) {
            return;
        }
        level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK,
                        Blocks.WHITE_WOOL.defaultBlockState()),
                chick.getX(), chick.getY() + chick.getBbHeight() * 0.5D, chick.getZ(),
                16, 0.2D, 0.15D, 0.2D, 0.02D);
        // The brood tie is released whether or not the chick has an owner.
        leaveBrood(chick);
        // Registry and bird bar updates happen only for tame chicks whose owner is online.
        if (chick.isTame() && chick.getOwner() instanceof ServerPlayer owner) {
            BirdRegistry.update(chick, false);
            BirdBar.add(owner, chick.getUUID());
            owner.displayClientMessage(Component.translatable(
                    "message.falconry.fledged", chick.getDisplayName()), false);
        }
    }

    /** The chick leaves the brood tie; the last one finishes the brood. */
    public static void leaveBrood(RaptorEntity chick) {
        BlockPos nest = chick.homePos();
        if (nest == null || !(chick.level() instanceof ServerLevel level)
                || !(level.getBlockEntity(nest) instanceof NestBlockEntity entity)) {
            return;
        }
        // chickDone reports true for the last chick of the brood. The nest is then cleared through
        // finishRaising.
        if (entity.chickDone(chick.getUUID())) {
            Breeding.finishRaising(level, entity);
        }
    }
}
