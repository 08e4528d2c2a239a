package com.rennelor.falconry.block;

import com.rennelor.falconry.registry.ModBlockEntities;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.WalkAnimationState;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * Holds the killed animal's type and saved data, so the carcass can render
 * its body.
 */
public class CarcassBlockEntity extends BlockEntity {
    private static final String TAG_ANIMAL = "Animal";
    private static final String TAG_DATA = "AnimalData";

    /** Entity data that is not kept with the carcass. */
    private static final List<String> NOT_KEPT = List.of(
            "Pos", "Motion", "Rotation", "UUID", "Health", "HurtTime", "HurtByTimestamp",
            "DeathTime", "FallDistance", "Fire", "Air", "OnGround", "Invulnerable", "PortalCooldown",
            "CustomName", "CustomNameVisible", "leash", "Leash", "Passengers",
            "ArmorItems", "HandItems", "ArmorDropChances", "HandDropChances",
            "body_armor_item", "body_armor_drop_chance", "SaddleItem", "Saddle", "Items",
            "DecorItem", "ChestedHorse", "active_effects", "Brain", "attributes",
            "Tags", "Owner", "InLove", "Age");

    @Nullable
    private EntityType<?> animal;
    private CompoundTag animalData = new CompoundTag();

    @Nullable
    private Entity shown;
    /** How far the shown body is rolled onto its side, in degrees. */
    private float roll = 90.0F;

    public CarcassBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.CARCASS.get(), pos, state);
    }

    public void setAnimal(LivingEntity dead) {
        CompoundTag data = new CompoundTag();
        // saveWithoutId leaves out the entity type, which is kept in animal instead.
        dead.saveWithoutId(data);
        NOT_KEPT.forEach(data::remove);
        animal = dead.getType();
        animalData = data;
        // Dropping the cached body makes the next shownAnimal() rebuild it from the new data.
        shown = null;
        setChanged();
        if (level != null) {
            // UPDATE_ALL also notifies clients, which then get the new data through getUpdatePacket.
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
        }
    }

    @Nullable
    public EntityType<?> animal() {
        return animal;
    }

    public CompoundTag animalData() {
        return animalData;
    }

    /**
     * The animal to render, built lazily from the saved data and laid out
     * as it fell.
     */
    @Nullable
    public Entity shownAnimal() {
        // Built only once level is set and the type is known; until then this returns null.
        if (shown == null && animal != null && level != null) {
            Entity entity = animal.create(level);
            if (entity != null) {
                // Loads a copy so the built entity cannot change the stored data.
                entity.load(animalData.copy());
                // Current and previous rotations are set alike so the body does not swing when
                // interpolated.
                entity.setYRot(180.0F);
                entity.yRotO = 180.0F;
                if (entity instanceof LivingEntity living) {
                    living.yBodyRot = 180.0F;
                    living.yBodyRotO = 180.0F;
                    layOut(living);
                }
                shown = entity;
            }
        }
        return shown;
    }

    /**
     * Poses the body: rolled on its side, legs frozen mid-stride, head turned
     * and tilted. Seeded by the block position, so the pose is always the same
     * for the same carcass.
     */
    private void layOut(LivingEntity animal) {
        // Seeded from the position, so the same spot always gives the same pose. roll becomes 78
        // to 90 degrees here and stays 90 until this runs.
        RandomSource random = RandomSource.create(worldPosition.asLong());
        // Down on its side.
        roll = 78.0F + random.nextFloat() * 12.0F;
        // Mid-stride: leg swing frozen at some point off the neutral pose.
        float swing = 0.3F + random.nextFloat() * 0.35F;
        // swing is 0.3 to 0.65, and the walk history runs from phase - swing up to swing.
        float phase = random.nextBoolean() ? 0.0F : 4.71569F;
        WalkAnimationState walk = animal.walkAnimation;
        // setupAnim reads position against speed, so there has to be a history.
        walk.setSpeed(phase - swing);
        walk.update(phase - swing, 1.0F);
        walk.update(swing, 1.0F);
        walk.update(swing, 1.0F);
        // Head turned aside from the body.
        float headTurn = 18.0F + random.nextFloat() * 22.0F;
        // headTurn is 18 to 40 degrees, so the head yaw lands between 140 and 162.
        animal.yHeadRot = 180.0F - headTurn;
        animal.yHeadRotO = animal.yHeadRot;
        // Head pitched at a random angle.
        float pitch = -25.0F + random.nextFloat() * 35.0F;
        // pitch is -25 to 10 degrees.
        animal.setXRot(pitch);
        animal.xRotO = pitch;
    }

    /** How far the body is rolled; see {@link #shownAnimal()}. */
    public float roll() {
        return roll;
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        if (animal != null) {
            tag.putString(TAG_ANIMAL, EntityType.getKey(animal).toString());
            // Nothing is written while no animal is set, and loading then leaves animal null.
            tag.put(TAG_DATA, animalData);
        }
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // A missing, malformed or unknown id leaves animal null, so no body is shown.
        ResourceLocation id = tag.contains(TAG_ANIMAL) ? ResourceLocation.tryParse(tag.getString(TAG_ANIMAL)) : null;
        animal = id != null ? BuiltInRegistries.ENTITY_TYPE.getOptional(id).orElse(null) : null;
        animalData = tag.getCompound(TAG_DATA);
        // Clears the cached body so it is rebuilt from the loaded data.
        shown = null;
    }

    @SuppressWarnings("null")
    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // The full saved data goes to the client, since the renderer needs the animal type and
        // data.
        return saveWithoutMetadata(registries);
    }

    @SuppressWarnings("null")
    @Nullable
    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
