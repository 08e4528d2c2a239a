package com.rennelor.falconry.falconer;

import com.rennelor.falconry.block.NestBlockEntity;
import com.rennelor.falconry.entity.RaptorEntity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.saveddata.SavedData;

import org.jetbrains.annotations.Nullable;

/**
 * Every tamed bird, kept beside the world as a {@link SavedData}.
 * The entity's own NBT is only reachable while it is loaded; the registry
 * keeps a record of each bird so it can be listed while unloaded or in
 * another dimension.
 */
public final class BirdRegistry extends SavedData {

    /** The keys that make up a record — shared by {@link #snapshot} and SavedData I/O. */
    public static final String TAG_ID = "Id";
    public static final String TAG_OWNER = "Owner";
    public static final String TAG_TYPE = "Type";
    public static final String TAG_NAME = "Name";
    public static final String TAG_FEMALE = "Female";
    public static final String TAG_MORPH = "Morph";
    public static final String TAG_TRUST = "Trust";
    public static final String TAG_STATS = "Stats";
    public static final String TAG_HOODED = "Hooded";
    public static final String TAG_MODE = "Mode";
    public static final String TAG_DIMENSION = "Dimension";
    public static final String TAG_X = "X";
    public static final String TAG_Y = "Y";
    public static final String TAG_Z = "Z";
    /** Whether the bird was on the falconer's glove at the snapshot. */
    public static final String TAG_ON_GLOVE = "OnGlove";
    /** UUID of the father — absent when the bird has none. */
    public static final String TAG_FATHER = "Father";
    public static final String TAG_MOTHER = "Mother";
    /** Name of the father, filled in from his own record for the roster. */
    public static final String TAG_FATHER_NAME = "FatherName";
    public static final String TAG_MOTHER_NAME = "MotherName";
    /** Generation number. */
    public static final String TAG_GENERATION = "Generation";
    /** Number of chicks this bird has raised. */
    public static final String TAG_CHICKS_RAISED = "ChicksRaised";
    /** Chick age; -1 when not a baby. */
    public static final String TAG_CHICK_AGE = "ChickAge";
    public static final String TAG_JUVENILE = "Juvenile";
    /** Breeding state: {@code chicks}, {@code eggs}, {@code laying} or {@code resting}; empty when not breeding. */
    public static final String TAG_BREEDING = "Breeding";
    /** Chicks in the nest, or eggs in the clutch — the count {@link #TAG_BREEDING} refers to. */
    public static final String TAG_BREEDING_COUNT = "BreedingCount";
    /** Game time the breeding cooldown ends; only present while resting. */
    public static final String TAG_RESTING_UNTIL = "RestingUntil";

    private static final String FILE = "falconry_birds";

    /**
     * Insertion-ordered, so save and ownedBy list birds in the order they were first recorded.
     * Re-putting an existing bird keeps its place.
     */
    private final Map<UUID, CompoundTag> birds = new LinkedHashMap<>();

    private BirdRegistry() {
    }

    /**
     * Loads or creates the single saved file. The null argument means no data fixing is applied on
     * load.
     */
    public static BirdRegistry get(MinecraftServer server) {
        // The registry is world-wide, so it always lives in the overworld.
        return server.overworld().getDataStorage()
                .computeIfAbsent(new SavedData.Factory<>(BirdRegistry::new, BirdRegistry::load, null), FILE);
    }

    private static BirdRegistry load(CompoundTag tag, HolderLookup.Provider registries) {
        BirdRegistry registry = new BirdRegistry();
        // getList yields an empty list when the key is missing or holds another tag type.
        for (Tag entry : tag.getList("Birds", Tag.TAG_COMPOUND)) {
            CompoundTag bird = (CompoundTag) entry;
            // Records without an id are dropped. For duplicate ids, the later entry wins.
            if (bird.hasUUID(TAG_ID)) {
                registry.birds.put(bird.getUUID(TAG_ID), bird);
            }
        }
        return registry;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        list.addAll(this.birds.values());
        tag.put("Birds", list);
        return tag;
    }

    /** Builds a registry record from a (loaded) entity — identity, taming, stats and last position. */
    public static CompoundTag snapshot(RaptorEntity bird, boolean onGlove) {
        CompoundTag record = new CompoundTag();
        record.putUUID(TAG_ID, bird.getUUID());
        // A record with no owner never appears in ownedBy.
        if (bird.getOwnerUUID() != null) {
            record.putUUID(TAG_OWNER, bird.getOwnerUUID());
        }
        record.putString(TAG_TYPE, EntityType.getKey(bird.getType()).toString());
        if (bird.hasCustomName()) {
            record.putString(TAG_NAME, bird.getCustomName().getString());
        }
        record.putBoolean(TAG_FEMALE, bird.isFemale());
        record.putInt(TAG_MORPH, bird.getMorph());
        record.putInt(TAG_TRUST, bird.getTrust());
        record.put(TAG_STATS, bird.stats().save());
        record.putBoolean(TAG_HOODED, bird.isHooded());
        record.putString(TAG_MODE, bird.mode().name());
        record.putString(TAG_DIMENSION, bird.level().dimension().location().toString());
        record.putInt(TAG_X, bird.getBlockX());
        record.putInt(TAG_Y, bird.getBlockY());
        record.putInt(TAG_Z, bird.getBlockZ());
        record.putBoolean(TAG_ON_GLOVE, onGlove);
        if (bird.fatherId() != null) {
            record.putUUID(TAG_FATHER, bird.fatherId());
        }
        if (bird.motherId() != null) {
            record.putUUID(TAG_MOTHER, bird.motherId());
        }
        record.putInt(TAG_GENERATION, bird.generation());
        record.putInt(TAG_CHICKS_RAISED, bird.chicksRaised());
        // -1 marks a non-baby, so a real chick age of 0 stays distinct.
        record.putInt(TAG_CHICK_AGE, bird.isBaby() ? bird.chickAge() : -1);
        record.putBoolean(TAG_JUVENILE, bird.isJuvenile());
        breeding(bird, record);
        return record;
    }

    /**
     * Writes the breeding status and count, read from the bird's nest, and,
     * while resting, the cooldown's end.
     */
    private static void breeding(RaptorEntity bird, CompoundTag into) {
        // With no nest and no cooldown, the status stays empty and the count stays 0. Laying and
        // resting also report 0.
        String status = "";
        int count = 0;
        BlockPos nest = bird.breedingNest();
        // A nest position whose block entity is gone or isn't a nest falls through to the cooldown
        // check. A live nest takes precedence over resting.
        if (nest != null && bird.level().getBlockEntity(nest) instanceof NestBlockEntity brood) {
            if (brood.isRaising()) {
                status = "chicks";
                count = brood.chicks().size();
            } else if (brood.eggs() > 0) {
                status = "eggs";
                count = brood.eggs();
            } else {
                status = "laying";
            }
        } else if (bird.breedCooldownUntil() > bird.level().getGameTime()) {
            status = "resting";
            into.putLong(TAG_RESTING_UNTIL, bird.breedCooldownUntil());
        }
        into.putString(TAG_BREEDING, status);
        into.putInt(TAG_BREEDING_COUNT, count);
    }

    /**
     * Refreshes the record of a loaded bird. Ignored for untamed birds and
     * anywhere but a server: the registry tracks the falconer's birds.
     */
    public static void update(RaptorEntity bird, boolean onGlove) {
        // Client-side copies and untamed birds never reach the registry.
        if (!(bird.level() instanceof ServerLevel level) || !bird.isTame()) {
            return;
        }
        BirdRegistry registry = get(level.getServer());
        CompoundTag record = snapshot(bird, onGlove);
        CompoundTag old = registry.birds.put(bird.getUUID(), record);
        // put returns the previous record. The registry is marked dirty only when the snapshot
        // differs; a first record (old is null) always counts as a change.
        if (!record.equals(old)) {
            registry.setDirty();
        }
        // A newly recorded bird marks its species caught for an online owner
        // and joins the owner's bar, unless it is still a nestling.
        if (old == null && bird.getOwnerUUID() != null
                && level.getServer().getPlayerList().getPlayer(bird.getOwnerUUID()) instanceof ServerPlayer falconer) {
            FieldGuide.markCaught(falconer, bird.species());
            if (!bird.isNestling()) {
                BirdBar.add(falconer, bird.getUUID());
            }
        }
    }

    /** Drops a bird from the registry. */
    public static void remove(MinecraftServer server, UUID uuid) {
        BirdRegistry registry = get(server);
        // Marks dirty only when a record was actually removed.
        if (registry.birds.remove(uuid) != null) {
            registry.setDirty();
        }
    }

    /** The stored record, or null if the bird is unknown. */
    @Nullable
    public CompoundTag bird(UUID uuid) {
        return this.birds.get(uuid);
    }

    /** Whether the registry knows this bird — the bar sync uses it to drop lost ones. */
    public boolean contains(UUID uuid) {
        return this.birds.containsKey(uuid);
    }

    /** Every bird this registry knows about that belongs to the given owner. */
    public List<CompoundTag> ownedBy(Player owner) {
        List<CompoundTag> owned = new ArrayList<>();
        for (CompoundTag bird : this.birds.values()) {
            if (bird.hasUUID(TAG_OWNER) && bird.getUUID(TAG_OWNER).equals(owner.getUUID())) {
                owned.add(bird);
            }
        }
        return owned;
    }
}
