// Stand-in for Minecraft's net.minecraft.world.entity.player.Player: a player: a living entity with an inventory, abilities and an open menu.
package net.minecraft.world.entity.player;

import java.util.OptionalInt;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/** The hands and armour are the inventory's slots: the selected hotbar slot, the offhand and the armour slots. */
public abstract class Player extends LivingEntity {
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    /** The menu the player has open; null while none is. */
    @Nullable
    public AbstractContainerMenu containerMenu;

    protected Player(Level level) {
        super(EntityType.PLAYER, level);
    }

    public Inventory getInventory() {
        return this.inventory;
    }

    public Abilities getAbilities() {
        return this.abilities;
    }

    public abstract boolean isSpectator();

    public abstract boolean isCreative();

    /** Whether this player may hurt the other; there are no teams here to forbid it. */
    public boolean canHarmPlayer(Player other) {
        return true;
    }

    /** The unit vector the player looks along, from its yaw and pitch. */
    public Vec3 getLookAngle() {
        float yaw = getYRot() * Mth.DEG_TO_RAD;
        float pitch = getXRot() * Mth.DEG_TO_RAD;
        return new Vec3(-Mth.sin(yaw) * Mth.cos(pitch), -Mth.sin(pitch), Mth.cos(yaw) * Mth.cos(pitch));
    }

    /** Whether the player is looking through a spyglass (holding one in use). */
    public boolean isScoping() {
        return isUsingItem() && getUseItem().is(Items.SPYGLASS);
    }

    /** Sneak-use (shift + right-click) is on while the player crouches. */
    public boolean isSecondaryUseActive() {
        return isCrouching();
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
    }

    @Override
    public void tick() {
        super.tick();
    }

    // ---- equipment lives in the inventory ----

    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return switch (slot) {
            case MAINHAND -> this.inventory.getSelected();
            case OFFHAND -> this.inventory.offhand.get(0);
            default -> this.inventory.armor.get(armorIndex(slot));
        };
    }

    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        switch (slot) {
            case MAINHAND -> this.inventory.items.set(this.inventory.selected, stack);
            case OFFHAND -> this.inventory.offhand.set(0, stack);
            default -> this.inventory.armor.set(armorIndex(slot), stack);
        }
    }

    private static int armorIndex(EquipmentSlot slot) {
        return switch (slot) {
            case FEET -> 0;
            case LEGS -> 1;
            case CHEST -> 2;
            default -> 3;
        };
    }

    /** On death the whole inventory drops, unless keepInventory holds. */
    @Override
    protected void dropEquipment() {
        if (!((ServerLevel) level()).getGameRules().getBoolean(GameRules.RULE_KEEPINVENTORY)) {
            this.inventory.dropAll();
        }
    }

    /**
     * Drops the stack as an item entity from the player's eyes: tossed where the player looks,
     * or in a random direction. Nobody can pick it up for two seconds. Null for an empty stack.
     */
    @Nullable
    public ItemEntity drop(ItemStack stack, boolean throwRandomly) {
        if (stack.isEmpty()) {
            return null;
        }
        ItemEntity item = new ItemEntity(level(), getX(), getEyeY() - 0.3, getZ(), stack);
        item.setPickUpDelay(40);
        if (throwRandomly) {
            float speed = this.random.nextFloat() * 0.5F;
            float angle = this.random.nextFloat() * Mth.TWO_PI;
            item.setDeltaMovement(-Mth.sin(angle) * speed, 0.2, Mth.cos(angle) * speed);
        } else {
            Vec3 look = getLookAngle();
            item.setDeltaMovement(look.x * 0.3, look.y * 0.3 + 0.1, look.z * 0.3);
        }
        if (!level().isClientSide) {
            level().addFreshEntity(item);
        }
        return item;
    }

    /** Opens the provider's menu; only a server player can, so here nothing opens. */
    public OptionalInt openMenu(@Nullable MenuProvider provider) {
        return OptionalInt.empty();
    }

    /** Shows the message in chat, or above the hotbar when {@code actionBar}; only a server player receives it. */
    public void displayClientMessage(Component message, boolean actionBar) {
    }

    /** Shows the message in chat; only a server player receives it. */
    public void sendSystemMessage(Component message) {
    }

    // ---- saving ----

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        ListTag items = new ListTag();
        for (int i = 0; i < this.inventory.getContainerSize(); i++) {
            ItemStack stack = this.inventory.getItem(i);
            if (!stack.isEmpty()) {
                CompoundTag entry = (CompoundTag) stack.save(registryAccess());
                entry.putInt("Slot", i);
                items.add(entry);
            }
        }
        tag.put("Inventory", items);
        tag.putInt("SelectedItemSlot", this.inventory.selected);
        CompoundTag abilities = new CompoundTag();
        abilities.putBoolean("instabuild", this.abilities.instabuild);
        tag.put("abilities", abilities);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        this.inventory.clearContent();
        for (Tag element : tag.getList("Inventory", Tag.TAG_COMPOUND)) {
            CompoundTag entry = (CompoundTag) element;
            this.inventory.setItem(entry.getInt("Slot"), ItemStack.parseOptional(registryAccess(), entry));
        }
        this.inventory.selected = Mth.clamp(tag.getInt("SelectedItemSlot"), 0, 8);
        this.abilities.instabuild = tag.getCompound("abilities").getBoolean("instabuild");
    }
}
