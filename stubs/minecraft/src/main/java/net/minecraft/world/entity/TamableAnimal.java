// Stand-in for Minecraft's net.minecraft.world.entity.TamableAnimal: an animal a player can tame, own and order to sit.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public abstract class TamableAnimal extends Animal implements OwnableEntity {
    private static final EntityDataAccessor<Boolean> DATA_TAME =
            SynchedEntityData.defineId(TamableAnimal.class, EntityDataSerializers.BOOLEAN);

    @Nullable
    private UUID ownerUUID;
    private boolean orderedToSit;

    protected TamableAnimal(EntityType<? extends TamableAnimal> type, Level level) {
        super(type, level);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_TAME, false);
    }

    public boolean isTame() {
        return entityData.get(DATA_TAME);
    }

    /** The second flag is whether taming side effects apply; this stand-in has none beyond the flag. */
    public void setTame(boolean tame, boolean applyTamingSideEffects) {
        entityData.set(DATA_TAME, tame);
    }

    /** Tames the animal to this player. */
    public void tame(Player player) {
        setTame(true, true);
        setOwnerUUID(player.getUUID());
    }

    @Nullable
    @Override
    public UUID getOwnerUUID() {
        return ownerUUID;
    }

    public void setOwnerUUID(@Nullable UUID uuid) {
        this.ownerUUID = uuid;
    }

    /** The owner while it is loaded in the same (server) level, else null. */
    @Nullable
    @Override
    public LivingEntity getOwner() {
        UUID uuid = ownerUUID;
        if (uuid == null || !(level() instanceof ServerLevel level)) {
            return null;
        }
        Player player = level.getPlayerByUUID(uuid);
        if (player != null) {
            return player;
        }
        return level.getEntity(uuid) instanceof LivingEntity living ? living : null;
    }

    public boolean isOwnedBy(LivingEntity entity) {
        return ownerUUID != null && ownerUUID.equals(entity.getUUID());
    }

    public boolean isOrderedToSit() {
        return orderedToSit;
    }

    /** Whether this animal would attack the target on its owner's behalf. */
    public boolean wantsToAttack(LivingEntity target, LivingEntity owner) {
        return true;
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        if (ownerUUID != null) {
            tag.putUUID("Owner", ownerUUID);
        }
        tag.putBoolean("Tame", isTame());
        tag.putBoolean("Sitting", orderedToSit);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        ownerUUID = tag.hasUUID("Owner") ? tag.getUUID("Owner") : null;
        setTame(tag.getBoolean("Tame") || ownerUUID != null, false);
        orderedToSit = tag.getBoolean("Sitting");
    }
}
