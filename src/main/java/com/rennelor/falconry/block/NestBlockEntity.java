/*
 * Keeps one nest's breeding record: the claiming pair's species, ids and parent data, the owner of
 * a tame mother, an egg count with its accumulated warmth, and the chicks still being raised. A
 * pair claims the nest, eggs are added up to three, and serverTick adds 20 warmth once a second
 * while a brooding parent sits near the nest; when warmth reaches the hatch threshold
 * Breeding.hatch is called. Raised chicks are removed one at a time through chickDone, and clear
 * frees the nest. Changes the client should see go through changed, which also pushes a block
 * update carrying only the species and egg count.
 */
package com.rennelor.falconry.block;

import com.rennelor.falconry.breeding.Breeding;
import com.rennelor.falconry.entity.RaptorEntity;
import com.rennelor.falconry.registry.ModBlockEntities;
import com.rennelor.falconry.species.RaptorSpecies;
import com.rennelor.falconry.trust.FalconryTuning;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

import org.jetbrains.annotations.Nullable;

/**
 * What a nest holds beyond the block itself: the eggs, how warm they have become, who laid them,
 * and the chicks still being raised.
 */
public class NestBlockEntity extends BlockEntity {

    /** Most eggs a nest holds. */
    public static final int MAX_EGGS = 3;

    /**
     * Keys shared by saveAdditional and loadAdditional; getUpdateTag reuses the species and egg
     * keys, so the client reads the same names.
     */
    private static final String TAG_SPECIES = "Species";
    private static final String TAG_MOTHER = "Mother";
    private static final String TAG_FATHER = "Father";
    private static final String TAG_MOTHER_INFO = "MotherInfo";
    private static final String TAG_FATHER_INFO = "FatherInfo";
    private static final String TAG_OWNER = "Owner";
    private static final String TAG_EGGS = "Eggs";
    private static final String TAG_WARMTH = "Warmth";
    private static final String TAG_CHICKS = "Chicks";
    private static final String TAG_HATCHED = "Hatched";

    /**
     * Null until claim runs, and addEgg refuses eggs while it is null.
     */
    private @Nullable RaptorSpecies species;
    private @Nullable UUID mother;
    private @Nullable UUID father;
    private @Nullable UUID owner;
    /**
     * Start as empty compounds rather than null, so saveAdditional can always write them without a
     * check.
     */
    private CompoundTag motherInfo = new CompoundTag();
    private CompoundTag fatherInfo = new CompoundTag();
    private int eggs;
    private int warmth;

    // chicks hatched here that are still being raised
    private final List<UUID> chicks = new ArrayList<>();
    /**
     * Keeps the brood size after chicks leave: with 3 hatched and two finished, chicks holds 1 id
     * but hatched stays 3.
     */
    private int hatched;

    public NestBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.NEST.get(), pos, state);
    }

    /** @return whether no pair has claimed this nest. */
    public boolean isFree() {
        // Only the mother is checked, since claim sets mother and father together and clear resets
        // both.
        return this.mother == null;
    }

    /** @return whether the given bird is one of the pair that claimed this nest. */
    public boolean isParent(UUID id) {
        // Calling equals on the given id keeps a null mother or father from matching anything.
        return id.equals(this.mother) || id.equals(this.father);
    }

    public void claim(RaptorEntity female, RaptorEntity male) {
        this.species = female.species();
        this.mother = female.getUUID();
        this.father = male.getUUID();
        this.motherInfo = Breeding.parentInfo(female);
        this.fatherInfo = Breeding.parentInfo(male);
        // The owner follows the female only; a wild mother leaves it null even when the male is
        // tame.
        this.owner = female.isTame() ? female.getOwnerUUID() : null;
        // Claiming resets eggs and warmth but leaves chicks and hatched untouched.
        this.eggs = 0;
        this.warmth = 0;
        changed();
    }

    /** Starts raising the given hatchlings; the eggs and their warmth are gone. */
    public void startRaising(List<UUID> hatchlings) {
        this.chicks.clear();
        this.chicks.addAll(hatchlings);
        this.hatched = hatchlings.size();
        this.eggs = 0;
        this.warmth = 0;
        changed();
    }

    public boolean isRaising() {
        return !this.chicks.isEmpty();
    }

    public List<UUID> chicks() {
        return this.chicks;
    }

    /** How many chicks hatched in this brood. */
    public int hatched() {
        return this.hatched;
    }

    /** A chick is done being raised; @return whether it was the last one. */
    public boolean chickDone(UUID chick) {
        // An id not in the list returns false, so a stray or repeated call can never report the
        // brood as finished.
        if (!this.chicks.remove(chick)) {
            return false;
        }
        // Plain setChanged with no block update, since the client never receives the chick list.
        setChanged();
        return this.chicks.isEmpty();
    }

    /** Starting over frees the nest for whatever lays here next. */
    public void clear() {
        this.chicks.clear();
        this.hatched = 0;
        this.species = null;
        this.mother = null;
        this.father = null;
        this.owner = null;
        this.motherInfo = new CompoundTag();
        this.fatherInfo = new CompoundTag();
        this.eggs = 0;
        this.warmth = 0;
        changed();
    }

    /** @return whether there was room for one more egg in a claimed nest. */
    public boolean addEgg() {
        // A full nest (3 eggs) or an unclaimed one rejects the egg and reports false.
        if (this.eggs >= MAX_EGGS || this.species == null) {
            return false;
        }
        this.eggs++;
        changed();
        return true;
    }

    public int eggs() {
        return this.eggs;
    }

    public @Nullable RaptorSpecies species() {
        return this.species;
    }

    public @Nullable UUID mother() {
        return this.mother;
    }

    public @Nullable UUID father() {
        return this.father;
    }

    public @Nullable UUID owner() {
        return this.owner;
    }

    public CompoundTag motherInfo() {
        return this.motherInfo;
    }

    public CompoundTag fatherInfo() {
        return this.fatherInfo;
    }

    public int warmth() {
        return this.warmth;
    }

    public void warm(int ticks) {
        // Without eggs, or on the client, warmth does not build up, so a call such as wildFamily's
        // random warm on an empty nest has no effect.
        if (this.eggs == 0 || !(this.level instanceof ServerLevel level)) {
            return;
        }
        this.warmth += ticks;
        setChanged();
        // Hatching runs on the call that crosses the threshold; at 20 warmth per second that takes
        // HATCH_TICKS / 20 seconds of brooding.
        if (this.warmth >= FalconryTuning.HATCH_TICKS) {
            Breeding.hatch(level, this.worldPosition, this);
        }
    }

    /** Warms the eggs once a second while one of the parents broods on them. */
    public static void serverTick(Level level, BlockPos pos, BlockState state, NestBlockEntity nest) {
        // Game time modulo 20 limits the work to one tick in twenty, and the egg check skips the
        // entity search for empty nests.
        if (nest.eggs == 0 || level.getGameTime() % 20L != 0L) {
            return;
        }
        // A bird counts only if it is brooding, its breeding nest is this position, and it is one
        // of the claiming pair; the box reaches one block around the nest.
        List<RaptorEntity> sitting = level.getEntitiesOfClass(RaptorEntity.class, new AABB(pos).inflate(1),
                bird -> bird.isBrooding() && pos.equals(bird.breedingNest()) && nest.isParent(bird.getUUID()));
        if (!sitting.isEmpty()) {
            // The same 20 is added whether one or both parents sit, matching the 20 ticks that
            // passed.
            nest.warm(20);
        }
    }

    private void changed() {
        setChanged();
        // The level is null before the block entity is placed in a world, so only the save flag
        // can be set then.
        if (this.level != null) {
            this.level.sendBlockUpdated(this.worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
        }
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // Missing values are left out, so the contains and hasUUID checks on load restore them as
        // null.
        if (this.species != null) tag.putString(TAG_SPECIES, this.species.id());
        if (this.mother != null) tag.putUUID(TAG_MOTHER, this.mother);
        if (this.father != null) tag.putUUID(TAG_FATHER, this.father);
        if (this.owner != null) tag.putUUID(TAG_OWNER, this.owner);
        tag.put(TAG_MOTHER_INFO, this.motherInfo);
        tag.put(TAG_FATHER_INFO, this.fatherInfo);
        tag.putInt(TAG_EGGS, this.eggs);
        tag.putInt(TAG_WARMTH, this.warmth);
        ListTag chicks = new ListTag();
        // Each UUID is written as an int array, which is why loading asks for TAG_INT_ARRAY
        // entries.
        this.chicks.forEach(id -> chicks.add(NbtUtils.createUUID(id)));
        tag.put(TAG_CHICKS, chicks);
        tag.putInt(TAG_HATCHED, this.hatched);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        this.species = tag.contains(TAG_SPECIES) ? RaptorSpecies.byId(tag.getString(TAG_SPECIES)) : null;
        this.mother = tag.hasUUID(TAG_MOTHER) ? tag.getUUID(TAG_MOTHER) : null;
        this.father = tag.hasUUID(TAG_FATHER) ? tag.getUUID(TAG_FATHER) : null;
        this.owner = tag.hasUUID(TAG_OWNER) ? tag.getUUID(TAG_OWNER) : null;
        // getCompound yields an empty compound for a missing key, so the info fields never become
        // null.
        this.motherInfo = tag.getCompound(TAG_MOTHER_INFO);
        this.fatherInfo = tag.getCompound(TAG_FATHER_INFO);
        this.eggs = tag.getInt(TAG_EGGS);
        this.warmth = tag.getInt(TAG_WARMTH);
        // Clearing first keeps a reload from appending to chicks already in the list.
        this.chicks.clear();
        for (Tag id : tag.getList(TAG_CHICKS, Tag.TAG_INT_ARRAY)) {
            this.chicks.add(NbtUtils.loadUUID(id));
        }
        this.hatched = tag.getInt(TAG_HATCHED);
    }

    // the client only gets the species and the egg count
    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // Built fresh instead of from saveAdditional, so parents, owner, warmth and chicks are
        // never sent.
        CompoundTag tag = new CompoundTag();
        if (this.species != null) tag.putString(TAG_SPECIES, this.species.id());
        tag.putInt(TAG_EGGS, this.eggs);
        return tag;
    }

    @Override
    public @Nullable Packet<ClientGamePacketListener> getUpdatePacket() {
        // The packet is filled from getUpdateTag, so updates sent by changed carry only those two
        // fields.
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
