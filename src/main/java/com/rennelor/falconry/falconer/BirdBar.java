package com.rennelor.falconry.falconer;

import com.rennelor.falconry.entity.RaptorEntity;
import com.rennelor.falconry.network.BirdBarSyncPayload;
import com.rennelor.falconry.network.RosterSyncPayload;
import com.rennelor.falconry.platform.Services;
import com.rennelor.falconry.registry.ModEntities;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;

import org.jetbrains.annotations.Nullable;

/**
 * A falconer's quick bar of up to {@value #SIZE} birds, one of which is
 * selected.
 *
 * <p>The bar holds bird UUIDs; the birds' records live in {@link BirdRegistry}.
 * The selected index is kept in {@link FalconerAccess} next to the bar it
 * indexes. The server owns the bar and syncs it to the client.
 */
public final class BirdBar {

    /** Bar capacity. */
    public static final int SIZE = 6;

    /** List of the synced bar's slots. */
    public static final String TAG_SLOTS = "Slots";
    /** Int of the synced selected slot. */
    public static final String TAG_SELECTED = "Selected";
    /** A bird's {@link Status}, stamped into each synced slot. */
    public static final String TAG_STATUS = "Status";

    /**
     * A bird's standing, shown on the bar.
     */
    public enum Status {
        /** On your glove. */
        ON_GLOVE,
        /** Loaded in your dimension and within 64 blocks. */
        NEARBY,
        /** Nearby, but hooded. */
        HOODED,
        /** Anywhere else — not loaded, another dimension, or too far away. */
        FAR
    }

    private BirdBar() {
    }

    // ---------------------------------------------------------------------
    // State (server)
    // ---------------------------------------------------------------------

    /** The live, mutable bar — callers mutate it, then {@link #sync} or route through a method here. */
    public static List<UUID> slots(Player player) {
        return Falconer.of(player).falconry$getBirdBar();
    }

    /** The selected bird's UUID, wrapped to the bar length. Null when the bar is empty. */
    @Nullable
    public static UUID selected(Player player) {
        List<UUID> bar = slots(player);
        if (bar.isEmpty()) {
            return null;
        }
        // floorMod keeps a stale or negative stored index inside the bar. For example, 7 on a
        // 6-slot bar reads slot 1, and -1 reads slot 5.
        int index = Math.floorMod(Falconer.of(player).falconry$getSelectedBird(), bar.size());
        return bar.get(index);
    }

    /** Appends a bird to the bar — false when it is already there or the bar is full. */
    public static boolean add(ServerPlayer player, UUID bird) {
        List<UUID> slots = slots(player);
        if (slots.contains(bird) || slots.size() >= SIZE) {
            return false;
        }
        slots.add(bird);
        // The first bird on an empty bar becomes the selection, replacing whatever index was left
        // from an earlier bar.
        if (slots.size() == 1) {
            Falconer.of(player).falconry$setSelectedBird(0);
        }
        sync(player);
        return true;
    }

    /** Removes a bird from the bar without retiring it — it stays in the registry. */
    public static boolean remove(ServerPlayer player, UUID bird) {
        List<UUID> slots = slots(player);
        int index = slots.indexOf(bird);
        if (index < 0) {
            return false;
        }
        // Capture the selected bird before removing, so reselect can follow it by identity instead
        // of by its shifted index.
        UUID selected = selected(player);
        slots.remove(index);
        reselect(player, selected);
        sync(player);
        return true;
    }

    /** Moves a bird to {@code slot}, shifting the others. */
    public static void move(ServerPlayer player, UUID bird, int slot) {
        List<UUID> slots = slots(player);
        int from = slots.indexOf(bird);
        if (from < 0) {
            return;
        }
        // Captured before the move for the same reason as in remove: reselect follows the bird,
        // not the index.
        UUID selected = selected(player);
        slots.remove(from);
        // The target is clamped to the shortened bar. With 4 birds left, slot 10 appends at index
        // 4 and a negative slot inserts at 0.
        slots.add(Math.max(0, Math.min(slot, slots.size())), bird);
        reselect(player, selected);
        sync(player);
    }

    /** Selects the bird in a slot, wrapped to the bar length. */
    public static void select(ServerPlayer player, int slot) {
        List<UUID> slots = slots(player);
        // An empty bar is left alone, since floorMod by a size of zero throws ArithmeticException.
        if (!slots.isEmpty()) {
            Falconer.of(player).falconry$setSelectedBird(Math.floorMod(slot, slots.size()));
            sync(player);
        }
    }

    /**
     * Re-derives the selected index after the bar changed shape: the selected
     * bird keeps its selection wherever it moved to, and otherwise the selection
     * stays on the same slot, clamped to the bar's new end.
     */
    private static void reselect(ServerPlayer player, @Nullable UUID previouslySelected) {
        List<UUID> slots = slots(player);
        // -1 when nothing was selected or the selected bird is no longer on the bar.
        int tracked = previouslySelected == null ? -1 : slots.indexOf(previouslySelected);
        int current = Falconer.of(player).falconry$getSelectedBird();
        // The selection falls back to the same slot, clamped. A selection on slot 5 of a bar
        // shrunk to 5 birds becomes 4. An empty bar stores 0, because Math.max lifts the -1.
        Falconer.of(player)
                .falconry$setSelectedBird(tracked >= 0 ? tracked : Math.max(0, Math.min(current, slots.size() - 1)));
    }

    /**
     * The living bird entity, or null when it is not loaded or not alive.
     */
    @Nullable
    public static RaptorEntity find(ServerPlayer player, UUID bird) {
        // Look in the bird's recorded dimension, falling back to the player's own.
        CompoundTag record = BirdRegistry.get(player.server).bird(bird);
        ServerLevel where = player.serverLevel();
        if (record != null) {
            // An unparsable or unknown recorded dimension leaves the lookup in the player's own
            // level.
            var dim = ResourceLocation.tryParse(record.getString(BirdRegistry.TAG_DIMENSION));
            if (dim != null) {
                ServerLevel recorded = player.server.getLevel(ResourceKey.create(Registries.DIMENSION, dim));
                if (recorded != null) {
                    where = recorded;
                }
            }
        }
        Entity entity = where.getEntity(bird);
        // A dead entity, or a non-raptor under this UUID, counts as not found.
        return entity instanceof RaptorEntity raptor && raptor.isAlive() ? raptor : null;
    }

    /** The bird on the glove, when one is riding it. */
    @Nullable
    public static UUID gloveBird(Player player) {
        CompoundTag glove = Falconer.of(player).falconry$getGloveBird();
        // A glove tag without a UUID means an empty glove.
        return glove.hasUUID("UUID") ? glove.getUUID("UUID") : null;
    }

    /**
     * A slot's display name — the recorded name, else the species name, or
     * "unknown bird" when there is no record or the type is unknown.
     */
    public static Component name(@Nullable CompoundTag record) {
        if (record == null) {
            return Component.translatable("message.falconry.unknown_bird");
        }
        // A recorded custom name wins over the species name.
        if (record.contains(BirdRegistry.TAG_NAME)) {
            return Component.literal(record.getString(BirdRegistry.TAG_NAME));
        }
        return EntityType.byString(record.getString(BirdRegistry.TAG_TYPE))
                .map(EntityType::getDescription)
                .orElse(Component.translatable("message.falconry.unknown_bird"));
    }

    // ---------------------------------------------------------------------
    // Sync (server -> client), once a second
    // ---------------------------------------------------------------------

    /**
     * Once a second: refreshes the glove bird when the registry no longer knows
     * it, drops unknown birds from the bar, and resends the bar when its data
     * changed since the last send.
     */
    public static void tick(ServerPlayer player) {
        // Runs on every 20th tick only, which is once a second.
        if (player.tickCount % 20 != 0) {
            return;
        }
        BirdRegistry registry = BirdRegistry.get(player.server);
        UUID gloveBird = gloveBird(player);
        if (gloveBird != null && !registry.contains(gloveBird)) {
            Falconer.modifyGloveBird(player, tag -> {
            });
        }
        // Capture the selection before pruning, so reselect can keep it on the same bird.
        UUID selected = selected(player);
        // removeIf is true only when something was dropped, so the selection is re-derived only
        // then.
        if (slots(player).removeIf(bird -> !registry.contains(bird))) {
            reselect(player, selected);
        }
        CompoundTag data = barData(player);
        // Only the hash of the last send is kept, so a resend happens only when the hash differs.
        // Status changes also alter the data, so a bird flying out of range triggers a send with
        // no bar edit.
        if (data.hashCode() != Falconer.of(player).falconry$getBirdBarSent()) {
            send(player, data);
        }
    }

    /** Syncs the bar to the client unconditionally — after any operation that changed it. */
    public static void sync(ServerPlayer player) {
        send(player, barData(player));
    }

    private static void send(ServerPlayer player, CompoundTag data) {
        // Records what was sent, so tick skips identical data until something changes.
        Falconer.of(player).falconry$setBirdBarSent(data.hashCode());
        Services.PLATFORM.sendToPlayer(player, new BirdBarSyncPayload(data));
    }

    /**
     * The sync payload body: every slot as a registry record stamped with
     * identity ({@link BirdRegistry#TAG_ID}) and a {@link #TAG_STATUS}, plus
     * the selected index.
     */
    public static CompoundTag barData(ServerPlayer player) {
        BirdRegistry registry = BirdRegistry.get(player.server);
        UUID glove = gloveBird(player);
        ListTag slots = new ListTag();
        for (UUID bird : slots(player)) {
            CompoundTag record = registry.bird(bird);
            // A bird without a record still gets a slot, holding only its id and status. Records
            // are copied so the stamps never reach the saved registry.
            CompoundTag slot = record == null ? new CompoundTag() : record.copy();
            slot.putUUID(BirdRegistry.TAG_ID, bird);
            slot.putString(TAG_STATUS, status(player, bird, record, glove).name());
            slots.add(slot);
        }
        CompoundTag data = new CompoundTag();
        data.put(TAG_SLOTS, slots);
        data.putInt(TAG_SELECTED,
                slots(player).isEmpty() ? 0 : Math.floorMod(Falconer.of(player).falconry$getSelectedBird(), slots(player).size()));
        return data;
    }

    private static Status status(ServerPlayer player, UUID bird, @Nullable CompoundTag record, @Nullable UUID gloveBird) {
        // Checked first: a bird on the glove is ON_GLOVE whatever its entity state.
        if (bird.equals(gloveBird)) {
            return Status.ON_GLOVE;
        }
        RaptorEntity entity = find(player, bird);
        // find may look in the bird's recorded dimension, so the level must match the player's.
        // Comparing squared distance to 4096 avoids a square root.
        if (entity != null && entity.level() == player.level()
                && entity.distanceToSqr(player) <= 64.0 * 64.0) {
            // Hooding is only reported for nearby birds; a far bird shows FAR even when hooded.
            return entity.isHooded() ? Status.HOODED : Status.NEARBY;
        }
        return Status.FAR;
    }

    private static void parentName(BirdRegistry registry, CompoundTag record,
                                   String idTag, String nameTag, CompoundTag into) {
        // With no parent id, no parent record, or an unnamed parent, the name tag stays unset.
        if (record.hasUUID(idTag)) {
            CompoundTag parent = registry.bird(record.getUUID(idTag));
            if (parent != null && parent.contains(BirdRegistry.TAG_NAME)) {
                into.putString(nameTag, parent.getString(BirdRegistry.TAG_NAME));
            }
        }
    }

    /**
     * Sends the roster: every owned bird record (with a {@link #TAG_STATUS},
     * {@link BirdRegistry#TAG_FATHER_NAME} and
     * {@link BirdRegistry#TAG_MOTHER_NAME} stamped), plus the bar as UUIDs and
     * the field guide's seen and caught species ids.
     */
    public static void sendRoster(ServerPlayer player) {
        BirdRegistry registry = BirdRegistry.get(player.server);
        UUID glove = gloveBird(player);
        ListTag birds = new ListTag();
        for (CompoundTag record : registry.ownedBy(player)) {
            // Copied so the roster stamps never reach the saved registry record.
            CompoundTag bird = record.copy();
            // Every stored record has an id: load keeps only records with one, and snapshot always
            // writes it.
            UUID id = record.getUUID(BirdRegistry.TAG_ID);
            bird.putString(TAG_STATUS, status(player, id, record, glove).name());
            // Parents' names are looked up in their own records.
            parentName(registry, record, BirdRegistry.TAG_FATHER, BirdRegistry.TAG_FATHER_NAME, bird);
            parentName(registry, record, BirdRegistry.TAG_MOTHER, BirdRegistry.TAG_MOTHER_NAME, bird);
            birds.add(bird);
        }
        ListTag bar = new ListTag();
        slots(player).forEach(bird -> bar.add(NbtUtils.createUUID(bird)));
        // The species of every owned bird counts as seen and caught.
        FalconerAccess state = Falconer.of(player);
        // This writes into the player's persistent sets, without the message or sound markSeen
        // gives. Records whose type no longer resolves are skipped.
        for (CompoundTag record : registry.ownedBy(player)) {
            EntityType.byString(record.getString(BirdRegistry.TAG_TYPE))
                    .map(ModEntities::speciesOf)
                    .ifPresent(species -> {
                        state.falconry$getSeenSpecies().add(species.id());
                        state.falconry$getCaughtSpecies().add(species.id());
                    });
        }
        ListTag seen = new ListTag();
        state.falconry$getSeenSpecies().forEach(id -> seen.add(StringTag.valueOf(id)));
        ListTag caught = new ListTag();
        state.falconry$getCaughtSpecies().forEach(id -> caught.add(StringTag.valueOf(id)));
        CompoundTag data = new CompoundTag();
        data.put("Birds", birds);
        data.put("Bar", bar);
        data.put("Seen", seen);
        data.put("Caught", caught);
        Services.PLATFORM.sendToPlayer(player, new RosterSyncPayload(data));
    }
}
