// Stand-in for Minecraft's net.minecraft.client.multiplayer.ClientPacketListener: the client's end of the in-process connection, keeping its level, entity copies, player and menu in step with the server.
package net.minecraft.client.multiplayer;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.jetbrains.annotations.Nullable;

/**
 * Server and client share one process, so instead of decoding packets this end reads the
 * server's state at each client-bound delivery ({@link #sync}) and applies to the client what the
 * game's packets would carry:
 * <ul>
 * <li>the level's time, and every block the server marked as changed, with its block entity's
 * data (the update tag on joining, the update packet afterwards);</li>
 * <li>a copy of each server entity within its type's tracking range of the player, made by its
 * {@code EntityType} on the client level with the same id and UUID, then fed every sync with
 * the changed synced data, motion, pose, name, health, attributes, equipment, an item entity's
 * stack and riding; copies
 * of entities removed or out of range are removed;</li>
 * <li>for the local player: the same, plus its inventory, abilities and open menu (opened
 * through {@link MenuScreens} with the title the server gave, its slots mirrored, closed when
 * the server closes it).</li>
 * </ul>
 * Positions and turns land after the client's own tick ({@link #finishClientTick}), so each
 * copy ticks from where the server had it a tick earlier and ends the tick where the server has
 * it now, with the previous spot in {@code xo/yo/zo} for drawing between the two.
 */
public class ClientPacketListener {
    /** Tracking ranges are counted in chunks of 16 blocks. */
    private static final double CHUNK = 16.0;
    /** Block flag: tell clients, without neighbour shape updates (the server made those). */
    private static final int UPDATE_CLIENTS = 2;

    private final Minecraft minecraft;
    private ServerPlayer serverPlayer;
    private final ClientLevel level;
    private LocalPlayer player;
    /** Each tracked server entity (the player's own included) with its copy, by server entity. */
    private final Map<Entity, Mirror> mirrors = new LinkedHashMap<>();
    private boolean joined;
    /** The server menu the client was last told about; null when none is open. */
    @Nullable
    private AbstractContainerMenu serverMenu;

    /** Makes the client level and local player for the server player, with its id and UUID. */
    public ClientPacketListener(Minecraft minecraft, ServerPlayer serverPlayer) {
        this.minecraft = minecraft;
        this.level = new ClientLevel(serverPlayer.level().dimension());
        respawn(serverPlayer);
    }

    /** Makes the local player for the server player, in place of any local player before it. */
    public void respawn(ServerPlayer serverPlayer) {
        this.mirrors.remove(this.serverPlayer);
        this.serverPlayer = serverPlayer;
        this.player = new LocalPlayer(this.level);
        this.player.setId(serverPlayer.getId());
        this.player.setUUID(serverPlayer.getUUID());
        this.player.moveTo(serverPlayer.getX(), serverPlayer.getY(), serverPlayer.getZ(), serverPlayer.getYRot(),
                serverPlayer.getXRot());
        serverPlayer.getEntityData().packDirty();
        this.player.getEntityData().assignValues(serverPlayer.getEntityData().packAll());
        this.level.addEntity(this.player);
        this.mirrors.put(serverPlayer, new Mirror(serverPlayer, this.player));
    }

    public ClientLevel getLevel() {
        return this.level;
    }

    public LocalPlayer getPlayer() {
        return this.player;
    }

    /** The client copy of the server entity, or null while it has none. */
    @Nullable
    public Entity getCopy(Entity serverEntity) {
        Mirror mirror = this.mirrors.get(serverEntity);
        return mirror != null ? mirror.copy : null;
    }

    /** The client-bound delivery of the game's own state; see the class comment. */
    public void sync() {
        ServerLevel serverLevel = this.serverPlayer.serverLevel();
        this.level.setGameTime(serverLevel.getGameTime());
        this.level.setDayTime(serverLevel.getDayTime());
        syncBlocks(serverLevel);
        syncEntities(serverLevel);
        syncInventory();
        syncMenu();
        this.joined = true;
    }

    /** Puts every copy where the server has it; called by the client tick after the level ticked. */
    public void finishClientTick() {
        for (Mirror mirror : this.mirrors.values()) {
            if (!mirror.copy.isRemoved()) {
                mirror.place();
            }
        }
    }

    // ---- blocks ----

    private void syncBlocks(ServerLevel serverLevel) {
        for (BlockPos pos : serverLevel.getChunkSource().takeChangedBlocks()) {
            this.level.setBlock(pos, serverLevel.getBlockState(pos), UPDATE_CLIENTS);
            BlockEntity serverEntity = serverLevel.getBlockEntity(pos);
            BlockEntity clientEntity = this.level.getBlockEntity(pos);
            if (serverEntity == null || clientEntity == null) {
                continue;
            }
            CompoundTag tag = null;
            if (!this.joined) {
                tag = serverEntity.getUpdateTag(serverLevel.registryAccess());
            } else if (serverEntity.getUpdatePacket() instanceof ClientboundBlockEntityDataPacket packet) {
                tag = packet.getTag();
            }
            if (tag != null && !tag.isEmpty()) {
                clientEntity.loadWithComponents(tag, this.level.registryAccess());
            }
        }
    }

    // ---- entities ----

    private void syncEntities(ServerLevel serverLevel) {
        // Entities do not override equals, so the set holds these very objects.
        Set<Entity> present = new LinkedHashSet<>();
        for (Entity entity : serverLevel.getAllEntities()) {
            if (entity != this.serverPlayer && !entity.isRemoved() && inRange(entity)) {
                present.add(entity);
            }
        }
        // Copies of entities gone from the server, out of range, or removed on the client go first.
        this.mirrors.values().removeIf(mirror -> {
            if (mirror.server == this.serverPlayer) {
                return false;
            }
            boolean gone = !present.contains(mirror.server) || mirror.copy.isRemoved();
            if (gone) {
                this.level.removeEntity(mirror.copy.getId());
            }
            return gone;
        });
        for (Entity entity : present) {
            if (!this.mirrors.containsKey(entity)) {
                spawn(entity);
            }
        }
        for (Mirror mirror : this.mirrors.values()) {
            mirror.update();
        }
        for (Mirror mirror : this.mirrors.values()) {
            mirror.updateVehicle();
        }
    }

    private boolean inRange(Entity entity) {
        double range = entity.getType().clientTrackingRange() * CHUNK;
        double dx = entity.getX() - this.serverPlayer.getX();
        double dz = entity.getZ() - this.serverPlayer.getZ();
        return dx * dx + dz * dz <= range * range;
    }

    /** Makes the copy by the entity's type, with its id, UUID, place and every synced value. */
    private void spawn(Entity entity) {
        Entity copy = entity.getType().create(this.level);
        if (copy == null) {
            return;
        }
        copy.setId(entity.getId());
        copy.setUUID(entity.getUUID());
        copy.moveTo(entity.getX(), entity.getY(), entity.getZ(), entity.getYRot(), entity.getXRot());
        if (entity instanceof LivingEntity living && copy instanceof LivingEntity livingCopy) {
            livingCopy.setYHeadRot(living.yHeadRot);
            livingCopy.setYBodyRot(living.yBodyRot);
            livingCopy.yHeadRotO = living.yHeadRot;
            livingCopy.yBodyRotO = living.yBodyRot;
        }
        SynchedEntityData data = entity.getEntityData();
        data.packDirty();
        copy.getEntityData().assignValues(data.packAll());
        this.level.addEntity(copy);
        this.mirrors.put(entity, new Mirror(entity, copy));
    }

    // ---- the local player ----

    private void syncInventory() {
        Inventory from = this.serverPlayer.getInventory();
        Inventory to = this.player.getInventory();
        for (int slot = 0; slot < from.getContainerSize(); slot++) {
            ItemStack stack = from.getItem(slot);
            if (!sameStack(to.getItem(slot), stack)) {
                to.setItem(slot, stack.copy());
            }
        }
        to.selected = from.selected;
        this.player.getAbilities().instabuild = this.serverPlayer.getAbilities().instabuild;
    }

    /** Opens, switches or closes the client's menu as the server's changed, then mirrors its slots. */
    private void syncMenu() {
        AbstractContainerMenu menu = this.serverPlayer.containerMenu;
        if (menu != this.serverMenu) {
            if (this.serverMenu != null) {
                closeClientMenu(this.serverMenu.containerId);
            }
            this.serverMenu = menu;
            if (menu != null) {
                Component title = this.serverPlayer.getMenuTitle();
                MenuScreens.create(menu.getType(), this.minecraft, menu.containerId,
                        title != null ? title : Component.empty());
            }
        }
        AbstractContainerMenu copy = this.player.containerMenu;
        if (menu == null || copy == null || copy.containerId != menu.containerId) {
            return;
        }
        int slots = Math.min(menu.slots.size(), copy.slots.size());
        for (int i = 0; i < slots; i++) {
            ItemStack stack = menu.getSlot(i).getItem();
            if (!sameStack(copy.getSlot(i).getItem(), stack)) {
                copy.getSlot(i).set(stack.copy());
            }
        }
    }

    private void closeClientMenu(int containerId) {
        AbstractContainerMenu copy = this.player.containerMenu;
        if (copy == null || copy.containerId != containerId) {
            return;
        }
        this.player.containerMenu = null;
        if (this.minecraft.screen instanceof AbstractContainerScreen<?> screen && screen.getMenu() == copy) {
            this.minecraft.setScreen(null);
        }
    }

    private static boolean sameStack(ItemStack a, ItemStack b) {
        if (a.isEmpty() || b.isEmpty()) {
            return a.isEmpty() && b.isEmpty();
        }
        return a.getCount() == b.getCount() && ItemStack.isSameItemSameComponents(a, b);
    }

    /** One server entity, its client copy, and where the copy is to stand after the client tick. */
    private final class Mirror {
        private final Entity server;
        private final Entity copy;
        private double x;
        private double y;
        private double z;
        private float yRot;
        private float xRot;
        private float yHeadRot;
        private float yBodyRot;
        private boolean onGround;

        private Mirror(Entity server, Entity copy) {
            this.server = server;
            this.copy = copy;
            aim();
        }

        /** What the server's entity-data, motion and equipment packets carry; the place is kept for later. */
        private void update() {
            List<SynchedEntityData.DataValue<?>> changed = this.server.getEntityData().packDirty();
            if (changed != null) {
                this.copy.getEntityData().assignValues(changed);
            }
            this.copy.setDeltaMovement(this.server.getDeltaMovement());
            this.copy.setPose(this.server.getPose());
            this.copy.setCustomName(this.server.getCustomName());
            this.copy.setInvisible(this.server.isInvisible());
            this.copy.setNoGravity(this.server.isNoGravity());
            // The stand-in item entity keeps its stack in a field rather than in synced data.
            if (this.server instanceof ItemEntity item && this.copy instanceof ItemEntity itemCopy
                    && !sameStack(itemCopy.getItem(), item.getItem())) {
                itemCopy.setItem(item.getItem().copy());
            }
            if (this.server instanceof LivingEntity living && this.copy instanceof LivingEntity livingCopy) {
                livingCopy.getAttributes().load(living.getAttributes().save());
                livingCopy.setHealth(living.getHealth());
                if (!(living instanceof Player)) {
                    for (EquipmentSlot slot : EquipmentSlot.values()) {
                        ItemStack stack = living.getItemBySlot(slot);
                        if (!sameStack(livingCopy.getItemBySlot(slot), stack)) {
                            livingCopy.setItemSlot(slot, stack.copy());
                        }
                    }
                }
            }
            aim();
        }

        /** Rides what the server entity rides (its copy), or gets off. */
        private void updateVehicle() {
            Entity vehicle = this.server.getVehicle();
            Mirror vehicleMirror = vehicle != null ? mirrors.get(vehicle) : null;
            Entity vehicleCopy = vehicleMirror != null ? vehicleMirror.copy : null;
            if (this.copy.getVehicle() == vehicleCopy) {
                return;
            }
            if (vehicleCopy == null) {
                this.copy.stopRiding();
            } else {
                this.copy.startRiding(vehicleCopy, true);
            }
        }

        private void aim() {
            this.x = this.server.getX();
            this.y = this.server.getY();
            this.z = this.server.getZ();
            this.yRot = this.server.getYRot();
            this.xRot = this.server.getXRot();
            this.onGround = this.server.onGround();
            if (this.server instanceof LivingEntity living) {
                this.yHeadRot = living.yHeadRot;
                this.yBodyRot = living.yBodyRot;
            }
        }

        private void place() {
            this.copy.setPos(this.x, this.y, this.z);
            this.copy.setYRot(this.yRot);
            this.copy.setXRot(this.xRot);
            this.copy.setOnGround(this.onGround);
            if (this.copy instanceof LivingEntity living) {
                living.setYHeadRot(this.yHeadRot);
                living.setYBodyRot(this.yBodyRot);
            }
        }
    }
}
