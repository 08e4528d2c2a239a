/*
 * Adds falconry state to every player and implements FalconerAccess over it. The glove, the vest
 * and the glove bird live in synched entity data so that clients see them; the cooldown, the bird
 * bar, the selected slot, the species sets and the last-sent bar hash are plain fields. Saving and
 * loading cover everything except the cooldown and the sent hash, under one Falconry compound.
 * Each server tick passes the player to Falconer and then to CarcassSpawner, and dropping
 * equipment passes it to Falconer.
 */
package com.rennelor.falconry.mixin;

import com.rennelor.falconry.block.CarcassSpawner;
import com.rennelor.falconry.falconer.Falconer;
import com.rennelor.falconry.falconer.FalconerAccess;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Per-player falconry state: the worn glove, vest and glove bird (synced) plus the sentinel cooldown,
 * bird selection bar and species records (saved with the player). */
@Mixin(Player.class)
public abstract class PlayerMixin extends LivingEntity implements FalconerAccess {

	/**
	 * IDs are allocated on Player; each one must also be given a default in falconry$defineData
	 * before entityData can get or set it.
	 */
	@Unique
	private static final EntityDataAccessor<ItemStack> FALCONRY$GLOVE =
			SynchedEntityData.defineId(Player.class, EntityDataSerializers.ITEM_STACK);

	@Unique
	private static final EntityDataAccessor<ItemStack> FALCONRY$VEST =
			SynchedEntityData.defineId(Player.class, EntityDataSerializers.ITEM_STACK);

	/** The bird riding the glove, synced to clients. */
	@Unique
	private static final EntityDataAccessor<CompoundTag> FALCONRY$GLOVE_BIRD =
			SynchedEntityData.defineId(Player.class, EntityDataSerializers.COMPOUND_TAG);

	/**
	 * In ticks; it is not written by falconry$save, so a newly loaded player starts at 0.
	 */
	@Unique
	private int falconry$sentinelCooldown;

	/** UUIDs of the birds in the selection bar. */
	@Unique
	private final List<UUID> falconry$birdBar = new ArrayList<>();

	/** Index of the selected slot in the bar. */
	@Unique
	private int falconry$selectedBird;

	/**
	 * Insertion-ordered with no duplicates; save writes the names in this order and load re-adds
	 * them in the same order.
	 */
	@Unique
	private final Set<String> falconry$seenSpecies = new LinkedHashSet<>();

	@Unique
	private final Set<String> falconry$caughtSpecies = new LinkedHashSet<>();

	/** Hash of the last bird bar sent to the client. */
	@Unique
	private int falconry$birdBarSent;

	protected PlayerMixin(EntityType<? extends LivingEntity> entityType, Level level) {
		super(entityType, level);
	}

	/**
	 * The defaults are an empty stack and an empty compound, so a player with no glove bird reads
	 * an empty tag, not null.
	 */
	@Inject(method = "defineSynchedData", at = @At("TAIL"))
	private void falconry$defineData(SynchedEntityData.Builder builder, CallbackInfo ci) {
		builder.define(FALCONRY$GLOVE, ItemStack.EMPTY);
		builder.define(FALCONRY$VEST, ItemStack.EMPTY);
		builder.define(FALCONRY$GLOVE_BIRD, new CompoundTag());
	}

	@Inject(method = "addAdditionalSaveData", at = @At("TAIL"))
	private void falconry$save(CompoundTag nbt, CallbackInfo ci) {
		CompoundTag data = new CompoundTag();
		// saveOptional writes an empty stack as an empty compound, which parseOptional in
		// falconry$load reads back as ItemStack.EMPTY.
		data.put("Glove", this.falconry$getGlove().saveOptional(this.registryAccess()));
		data.put("Vest", this.falconry$getVest().saveOptional(this.registryAccess()));
		// Copied, so the saved tag does not share the live synched compound.
		data.put("GloveBird", this.falconry$getGloveBird().copy());
		ListTag bar = new ListTag();
		this.falconry$birdBar.forEach(uuid -> bar.add(NbtUtils.createUUID(uuid)));
		data.put("BirdBar", bar);
		data.putInt("SelectedBird", this.falconry$selectedBird);
		data.put("Seen", falconry$names(this.falconry$seenSpecies));
		data.put("Caught", falconry$names(this.falconry$caughtSpecies));
		nbt.put("Falconry", data);
	}

	@Inject(method = "readAdditionalSaveData", at = @At("TAIL"))
	private void falconry$load(CompoundTag nbt, CallbackInfo ci) {
		// getCompound gives an empty compound when the key is missing, so a player saved without
		// falconry data loads with no gear and empty lists.
		CompoundTag data = nbt.getCompound("Falconry");
		this.falconry$setGlove(ItemStack.parseOptional(this.registryAccess(), data.getCompound("Glove")));
		this.falconry$setVest(ItemStack.parseOptional(this.registryAccess(), data.getCompound("Vest")));
		this.falconry$setGloveBird(data.getCompound("GloveBird"));
		this.falconry$birdBar.clear();
		// Only int-array entries are read, which is the form NbtUtils.createUUID wrote them in.
		for (Tag uuid : data.getList("BirdBar", Tag.TAG_INT_ARRAY)) {
			this.falconry$birdBar.add(NbtUtils.loadUUID(uuid));
		}
		this.falconry$selectedBird = data.getInt("SelectedBird");
		// Cleared before refilling, so loading into an existing player replaces its sets instead
		// of merging into them.
		this.falconry$seenSpecies.clear();
		this.falconry$caughtSpecies.clear();
		data.getList("Seen", Tag.TAG_STRING).forEach(s -> this.falconry$seenSpecies.add(s.getAsString()));
		data.getList("Caught", Tag.TAG_STRING).forEach(s -> this.falconry$caughtSpecies.add(s.getAsString()));
	}

	@Unique
	private static ListTag falconry$names(Set<String> names) {
		ListTag tag = new ListTag();
		names.forEach(name -> tag.add(StringTag.valueOf(name)));
		return tag;
	}

	@Override
	public Set<String> falconry$getSeenSpecies() {
		return this.falconry$seenSpecies;
	}

	@Override
	public Set<String> falconry$getCaughtSpecies() {
		return this.falconry$caughtSpecies;
	}

	@Inject(method = "tick", at = @At("TAIL"))
	private void falconry$tick(CallbackInfo ci) {
		// Server players only; Falconer ticks before CarcassSpawner each time.
		if ((Object) this instanceof ServerPlayer serverPlayer) {
			Falconer.tick(serverPlayer);
			CarcassSpawner.tick(serverPlayer);
		}
	}

	@Inject(method = "dropEquipment", at = @At("TAIL"))
	private void falconry$dropGear(CallbackInfo ci) {
		// Unlike tick, this has no side check and passes any Player.
		Falconer.onDropEquipment((Player) (Object) this);
	}

	@Override
	public ItemStack falconry$getGlove() {
		return this.entityData.get(FALCONRY$GLOVE);
	}

	@Override
	public void falconry$setGlove(ItemStack glove) {
		// Set through entityData so the new stack is synced to clients tracking this player.
		this.entityData.set(FALCONRY$GLOVE, glove);
	}

	@Override
	public ItemStack falconry$getVest() {
		return this.entityData.get(FALCONRY$VEST);
	}

	@Override
	public void falconry$setVest(ItemStack vest) {
		this.entityData.set(FALCONRY$VEST, vest);
	}

	@Override
	public CompoundTag falconry$getGloveBird() {
		return this.entityData.get(FALCONRY$GLOVE_BIRD);
	}

	@Override
	public void falconry$setGloveBird(CompoundTag birdTag) {
		this.entityData.set(FALCONRY$GLOVE_BIRD, birdTag);
	}

	@Override
	public int falconry$getSentinelCooldown() {
		return this.falconry$sentinelCooldown;
	}

	@Override
	public void falconry$setSentinelCooldown(int ticks) {
		this.falconry$sentinelCooldown = ticks;
	}

	@Override
	public List<UUID> falconry$getBirdBar() {
		// Returns the live list; changes made by callers are what falconry$save writes.
		return this.falconry$birdBar;
	}

	@Override
	public int falconry$getSelectedBird() {
		return this.falconry$selectedBird;
	}

	@Override
	public void falconry$setSelectedBird(int slot) {
		this.falconry$selectedBird = slot;
	}

	@Override
	public int falconry$getBirdBarSent() {
		return this.falconry$birdBarSent;
	}

	/**
	 * Held only in memory and never saved, so a newly loaded player starts at 0.
	 */
	@Override
	public void falconry$setBirdBarSent(int hash) {
		this.falconry$birdBarSent = hash;
	}
}
