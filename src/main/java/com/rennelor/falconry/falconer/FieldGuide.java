package com.rennelor.falconry.falconer;

import com.rennelor.falconry.entity.RaptorEntity;
import com.rennelor.falconry.species.RaptorSpecies;

import java.util.List;
import java.util.Set;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;

/**
 * The field guide's discoveries. A living bird within range and in line of
 * sight of the player marks its species as seen.
 *
 * <p>Server-side only: the accumulated sets reach the client with the roster
 * sync.
 */
public final class FieldGuide {

    /** Sighting range, in blocks. */
    public static final double SEEN_RANGE = 24;

    private FieldGuide() {
    }

    /** Scans for unseen species in sight every second. */
    public static void tick(ServerPlayer player) {
        // Once a second; spectators discover nothing.
        if (player.tickCount % 20 != 0 || player.isSpectator()) {
            return;
        }
        Set<String> seen = Falconer.of(player).falconry$getSeenSpecies();
        // The inflated box is a cube. The predicate already skips species seen before this scan.
        List<RaptorEntity> fresh = player.level().getEntitiesOfClass(RaptorEntity.class,
                player.getBoundingBox().inflate(SEEN_RANGE),
                bird -> bird.isAlive() && !seen.contains(bird.species().id()));
        for (RaptorEntity bird : fresh) {
            // Trims the cube to a 24-block sphere (576 squared) and requires line of sight.
            if (player.distanceToSqr(bird) <= SEEN_RANGE * SEEN_RANGE && player.hasLineOfSight(bird)) {
                markSeen(player, bird.species());
            }
        }
    }

    /** Records a first sighting, with a message and a page-turn sound. */
    public static void markSeen(ServerPlayer player, RaptorSpecies species) {
        // Set.add is false for a species already seen, so the message and sound play only on a
        // first sighting. Two birds of one new species in a scan announce it once.
        if (Falconer.of(player).falconry$getSeenSpecies().add(species.id())) {
            player.displayClientMessage(Component.translatable(
                    "message.falconry.field_guide_entry",
                    Component.translatable(species.translationKey())), true);
            // A null player in playSound excludes no one, so the falconer hears the page turn too.
            player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                    SoundEvents.BOOK_PAGE_TURN, SoundSource.PLAYERS, 1.0f, 1.0f);
        }
    }

    /**
     * Records a catch; a caught species is also marked seen
     * (see {@link BirdRegistry#update}).
     */
    public static void markCaught(ServerPlayer player, RaptorSpecies species) {
        // Seen is marked first, so catching an unseen species also shows the discovery message.
        markSeen(player, species);
        Falconer.of(player).falconry$getCaughtSpecies().add(species.id());
    }
}
