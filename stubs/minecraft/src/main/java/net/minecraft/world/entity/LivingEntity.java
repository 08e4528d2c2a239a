// Stand-in for Minecraft's net.minecraft.world.entity.LivingEntity: an entity with health, attributes, effects, equipment, walking and death.
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public abstract class LivingEntity extends Entity {
    /** Ticks after a full hit during which only a harder hit does (the extra) damage. */
    private static final int INVULNERABLE_TICKS = 20;
    /** Ticks a death takes before the body is removed. */
    private static final int DEATH_TICKS = 20;
    /** How long a hit is remembered for kill credit and revenge. */
    private static final int MEMORY_TICKS = 100;

    private final AttributeMap attributes;
    private final Map<MobEffect, MobEffectInstance> activeEffects = new LinkedHashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    public final WalkAnimationState walkAnimation = new WalkAnimationState();

    private float health;
    private float absorptionAmount;
    private float lastHurt;
    public int invulnerableTime;
    public int hurtTime;
    public int deathTime;
    protected boolean dead;

    public float yBodyRot;
    public float yBodyRotO;
    public float yHeadRot;
    public float yHeadRotO;

    /** Sideways, vertical and forward steering input, set by move controls. */
    public float xxa;
    public float yya;
    public float zza;
    private float speed;

    @Nullable
    private LivingEntity lastHurtByMob;
    private int lastHurtByMobTimestamp;
    @Nullable
    private Player lastHurtByPlayer;
    private int lastHurtByPlayerTime;
    @Nullable
    private LivingEntity lastHurtMob;

    private ItemStack useItem = ItemStack.EMPTY;
    private int useItemRemaining;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        this.attributes = new AttributeMap(DefaultAttributes.getSupplier(type));
        this.health = getMaxHealth();
        refreshDimensions();
        this.yRotO = getYRot();
        this.yBodyRot = getYRot();
        this.yHeadRot = getYRot();
    }

    /** The attributes every living entity has; mobs add theirs on top. */
    public static AttributeSupplier.Builder createLivingAttributes() {
        return AttributeSupplier.builder()
                .add(Attributes.MAX_HEALTH)
                .add(Attributes.MOVEMENT_SPEED)
                .add(Attributes.ARMOR)
                .add(Attributes.SCALE);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    // ---- attributes ----

    /** The entity's instance of the attribute, or null if its type lacks it. */
    @Nullable
    public AttributeInstance getAttribute(Holder<Attribute> attribute) {
        return this.attributes.getInstance(attribute);
    }

    /** All of the entity's attribute instances. */
    public AttributeMap getAttributes() {
        return this.attributes;
    }

    public double getAttributeValue(Holder<Attribute> attribute) {
        return this.attributes.getValue(attribute);
    }

    /** The size factor from the SCALE attribute. */
    public float getScale() {
        return (float) getAttributeValue(Attributes.SCALE);
    }

    /** Babies are half size. */
    public float getAgeScale() {
        return isBaby() ? 0.5F : 1.0F;
    }

    @Override
    public EntityDimensions getDimensions(Pose pose) {
        // Guarded in case a subclass asks for its size before the attributes exist.
        float scale = this.attributes == null ? 1.0F : getScale();
        return super.getDimensions(pose).scale(getAgeScale() * scale);
    }

    public boolean isBaby() {
        return false;
    }

    // ---- health ----

    public float getHealth() {
        return this.health;
    }

    public void setHealth(float health) {
        this.health = Mth.clamp(health, 0.0F, getMaxHealth());
    }

    public float getMaxHealth() {
        return (float) getAttributeValue(Attributes.MAX_HEALTH);
    }

    public void heal(float amount) {
        if (getHealth() > 0.0F) {
            setHealth(getHealth() + amount);
        }
    }

    public float getAbsorptionAmount() {
        return this.absorptionAmount;
    }

    public void setAbsorptionAmount(float amount) {
        this.absorptionAmount = Math.max(0.0F, amount);
    }

    public boolean isDeadOrDying() {
        return getHealth() <= 0.0F;
    }

    @Override
    public boolean isAlive() {
        return !isRemoved() && getHealth() > 0.0F;
    }

    @Override
    public boolean isPushable() {
        return isAlive();
    }

    /** Living entities walk up steps of up to 0.6 blocks. */
    @Override
    public float maxUpStep() {
        return 0.6F;
    }

    /**
     * Takes a hit on the server. For a while after a full hit only a harder one gets through, and
     * then only by the difference. The hit is remembered against the attacker, and a fatal one kills.
     */
    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (isInvulnerableTo(source) || level().isClientSide || isDeadOrDying()) {
            return false;
        }
        if (amount <= 0.0F) {
            return false;
        }
        boolean fullHit = true;
        if (this.invulnerableTime > INVULNERABLE_TICKS / 2) {
            if (amount <= this.lastHurt) {
                return false;
            }
            actuallyHurt(source, amount - this.lastHurt);
            this.lastHurt = amount;
            fullHit = false;
        } else {
            this.lastHurt = amount;
            this.invulnerableTime = INVULNERABLE_TICKS;
            actuallyHurt(source, amount);
            this.hurtTime = 10;
        }
        Entity attacker = source.getEntity();
        if (attacker instanceof LivingEntity living) {
            setLastHurtByMob(living);
        }
        if (attacker instanceof Player player) {
            this.lastHurtByPlayer = player;
            this.lastHurtByPlayerTime = MEMORY_TICKS;
        }
        if (fullHit) {
            markHurt();
        }
        if (isDeadOrDying()) {
            die(source);
        }
        return true;
    }

    /** Armor softens the blow, absorption soaks up what it can, and health takes the rest. */
    protected void actuallyHurt(DamageSource source, float amount) {
        float armor = (float) Math.min(20.0, getAttributeValue(Attributes.ARMOR));
        float damage = amount * (1.0F - armor / 25.0F);
        float absorbed = Math.min(damage, this.absorptionAmount);
        this.absorptionAmount -= absorbed;
        damage -= absorbed;
        if (damage > 0.0F) {
            setHealth(getHealth() - damage);
        }
    }

    /** The damage of a fall: one point per block beyond three. */
    @Override
    public boolean causeFallDamage(float fallDistance, float multiplier, DamageSource source) {
        int damage = Mth.ceil((fallDistance - 3.0F) * multiplier);
        if (damage <= 0) {
            return false;
        }
        hurt(source, damage);
        return true;
    }

    /** Dies: the killer is told, loot drops on the server, and the body takes the dying pose. */
    public void die(DamageSource source) {
        if (isRemoved() || this.dead) {
            return;
        }
        Entity killer = source.getEntity();
        this.dead = true;
        if (level() instanceof ServerLevel serverLevel) {
            if (killer != null) {
                killer.killedEntity(serverLevel, this);
            }
            dropAllDeathLoot(serverLevel, source);
        }
        this.setPose(Pose.DYING);
    }

    /** Loot (when the game rule allows and the body is grown), then equipment. */
    protected void dropAllDeathLoot(ServerLevel level, DamageSource source) {
        boolean hitByPlayer = this.lastHurtByPlayerTime > 0;
        if (!isBaby() && level.getGameRules().getBoolean(GameRules.RULE_DOMOBLOOT)) {
            dropFromLootTable(source, hitByPlayer);
        }
        dropEquipment();
    }

    /** Rolls the type's loot table ({@code <ns>:entities/<path>}) and drops what comes out where the body lies. */
    protected void dropFromLootTable(DamageSource source, boolean hitByPlayer) {
        ResourceLocation id = EntityType.getKey(getType());
        if (id == null) {
            return;
        }
        LootTable table = LootTable.byId(
                ResourceLocation.fromNamespaceAndPath(id.getNamespace(), "entities/" + id.getPath()));
        for (ItemStack stack : table.getRandomItems(getRandom())) {
            ItemEntity item = new ItemEntity(level(), getX(), getY(), getZ(), stack);
            item.setDefaultPickUpDelay();
            level().addFreshEntity(item);
        }
    }

    /** Drops what the entity carries; living entities carry nothing to drop by default. */
    protected void dropEquipment() {
    }

    /** Counts the dying body down and removes it. */
    protected void tickDeath() {
        this.deathTime++;
        if (this.deathTime >= DEATH_TICKS && !isRemoved()) {
            discard();
        }
    }

    // ---- who hit whom ----

    @Nullable
    public LivingEntity getLastHurtByMob() {
        return this.lastHurtByMob;
    }

    public void setLastHurtByMob(@Nullable LivingEntity mob) {
        this.lastHurtByMob = mob;
        this.lastHurtByMobTimestamp = this.tickCount;
    }

    /** The living entity this one last hit. */
    @Nullable
    public LivingEntity getLastHurtMob() {
        return this.lastHurtMob;
    }

    public void setLastHurtMob(Entity target) {
        this.lastHurtMob = target instanceof LivingEntity living ? living : null;
    }

    /** Who gets the credit for this entity's death: a player who hit it lately, else the last mob. */
    @Nullable
    public LivingEntity getKillCredit() {
        if (this.lastHurtByPlayer != null) {
            return this.lastHurtByPlayer;
        }
        return this.lastHurtByMob;
    }

    // ---- effects ----

    /** Whether the effect may be applied at all; everything may by default. */
    public boolean canBeAffected(MobEffectInstance effect) {
        return true;
    }

    /** Applies the effect unless refused; a stronger or longer one replaces a weaker running one. */
    public boolean addEffect(MobEffectInstance effect) {
        if (!canBeAffected(effect)) {
            return false;
        }
        MobEffectInstance running = this.activeEffects.get(effect.getEffect().value());
        if (running != null && (running.getAmplifier() > effect.getAmplifier()
                || running.getAmplifier() == effect.getAmplifier() && running.getDuration() >= effect.getDuration())) {
            return false;
        }
        this.activeEffects.put(effect.getEffect().value(), effect);
        return true;
    }

    public boolean hasEffect(Holder<MobEffect> effect) {
        return this.activeEffects.containsKey(effect.value());
    }

    private void tickEffects() {
        Iterator<MobEffectInstance> it = this.activeEffects.values().iterator();
        while (it.hasNext()) {
            if (!it.next().tick()) {
                it.remove();
            }
        }
    }

    // ---- equipment and item use ----

    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return this.equipment.getOrDefault(slot, ItemStack.EMPTY);
    }

    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        this.equipment.put(slot, stack);
    }

    public ItemStack getItemInHand(InteractionHand hand) {
        return getItemBySlot(slotFor(hand));
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        setItemSlot(slotFor(hand), stack);
    }

    public ItemStack getMainHandItem() {
        return getItemBySlot(EquipmentSlot.MAINHAND);
    }

    public ItemStack getOffhandItem() {
        return getItemBySlot(EquipmentSlot.OFFHAND);
    }

    private static EquipmentSlot slotFor(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND;
    }

    /** Starts using (holding down use on) the item in the hand, for as long as the item allows. */
    public void startUsingItem(InteractionHand hand) {
        ItemStack stack = getItemInHand(hand);
        if (!stack.isEmpty() && !isUsingItem()) {
            this.useItem = stack;
            this.useItemRemaining = stack.getItem().getUseDuration(stack, this);
        }
    }

    /** Lets go of the item in use, telling it how many ticks of use were left. */
    public void releaseUsingItem() {
        if (isUsingItem()) {
            this.useItem.getItem().releaseUsing(this.useItem, level(), this, this.useItemRemaining);
        }
        stopUsingItem();
    }

    public void stopUsingItem() {
        this.useItem = ItemStack.EMPTY;
        this.useItemRemaining = 0;
    }

    public boolean isUsingItem() {
        return !this.useItem.isEmpty();
    }

    public ItemStack getUseItem() {
        return this.useItem;
    }

    // ---- sight ----

    /** Whether a straight line from eye to eye is free of block collision shapes. */
    public boolean hasLineOfSight(Entity other) {
        if (other.level() != level()) {
            return false;
        }
        return level().clip(new ClipContext(getEyePosition(), other.getEyePosition(), ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, this)).getType() == HitResult.Type.MISS;
    }

    // ---- rotation and steering ----

    public void setYHeadRot(float yHeadRot) {
        this.yHeadRot = yHeadRot;
    }

    public void setYBodyRot(float yBodyRot) {
        this.yBodyRot = yBodyRot;
    }

    public float getSpeed() {
        return this.speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public void setXxa(float xxa) {
        this.xxa = xxa;
    }

    public void setYya(float yya) {
        this.yya = yya;
    }

    public void setZza(float zza) {
        this.zza = zza;
    }

    /** The push given by the steering input while airborne. */
    protected float getFlyingSpeed() {
        return 0.02F;
    }

    // ---- ticking ----

    @Override
    public void baseTick() {
        super.baseTick();
        this.yBodyRotO = this.yBodyRot;
        this.yHeadRotO = this.yHeadRot;
        if (this.hurtTime > 0) {
            this.hurtTime--;
        }
        if (this.invulnerableTime > 0) {
            this.invulnerableTime--;
        }
        if (this.lastHurtByPlayerTime > 0 && --this.lastHurtByPlayerTime == 0) {
            this.lastHurtByPlayer = null;
        }
        if (this.lastHurtByMob != null
                && (!this.lastHurtByMob.isAlive() || this.tickCount - this.lastHurtByMobTimestamp > MEMORY_TICKS)) {
            this.lastHurtByMob = null;
        }
        if (!level().isClientSide) {
            tickEffects();
        }
        tickUsingItem();
        if (isDeadOrDying()) {
            tickDeath();
        }
    }

    /** Use stops when the item leaves the hand or its time runs out; meanwhile it is told of each tick. */
    private void tickUsingItem() {
        if (!isUsingItem()) {
            return;
        }
        if (this.useItem != getMainHandItem() && this.useItem != getOffhandItem()) {
            stopUsingItem();
            return;
        }
        this.useItem.getItem().onUseTick(level(), this, this.useItem, this.useItemRemaining);
        if (--this.useItemRemaining <= 0) {
            stopUsingItem();
        }
    }

    /** One tick: timers, then movement, then body turn, size, walk animation and riders. */
    @Override
    public void tick() {
        super.tick();
        if (isRemoved()) {
            return;
        }
        aiStep();
        double dx = getX() - this.xo;
        double dz = getZ() - this.zo;
        float moved = (float) Math.sqrt(dx * dx + dz * dz);
        if (moved > 0.05F) {
            this.yBodyRot += Mth.wrapDegrees(getYRot() - this.yBodyRot) * 0.3F;
        }
        this.walkAnimation.update(Math.min(moved * 4.0F, 1.0F), 0.4F);
        if (!getDimensions(getPose()).equals(new EntityDimensions(getBbWidth(), getBbHeight()))) {
            refreshDimensions();
        }
        for (Entity passenger : getPassengers()) {
            positionRider(passenger);
        }
    }

    /** Moves by the steering input; the dying do not steer and riders do not move themselves. */
    public void aiStep() {
        if (isDeadOrDying()) {
            this.xxa = 0.0F;
            this.yya = 0.0F;
            this.zza = 0.0F;
        }
        if (isPassenger()) {
            setDeltaMovement(Vec3.ZERO);
            return;
        }
        travel(new Vec3(this.xxa, this.yya, this.zza));
    }

    /**
     * Applies the steering input and moves: on the ground the walking speed (with friction),
     * in the air the flying speed, in water a slow swim. Gravity and drag follow.
     */
    public void travel(Vec3 input) {
        if (isInWater()) {
            moveRelative(0.02F, input);
            move(MoverType.SELF, getDeltaMovement());
            Vec3 motion = getDeltaMovement().scale(0.8);
            setDeltaMovement(isNoGravity() ? motion : motion.add(0.0, -GRAVITY / 4.0, 0.0));
            return;
        }
        float friction = onGround() ? 0.6F * 0.91F : 0.91F;
        float push = onGround() ? getSpeed() * (0.216F / (friction * friction * friction)) : getFlyingSpeed();
        moveRelative(push, input);
        move(MoverType.SELF, getDeltaMovement());
        Vec3 motion = getDeltaMovement();
        double y = isNoGravity() ? motion.y : motion.y - GRAVITY;
        setDeltaMovement(motion.x * friction, y * 0.98, motion.z * friction);
    }

    /** Adds the input, turned to the entity's facing and scaled to the speed, to the motion. */
    protected void moveRelative(float speed, Vec3 input) {
        double lengthSqr = input.lengthSqr();
        if (lengthSqr < 1.0E-7) {
            return;
        }
        Vec3 scaled = (lengthSqr > 1.0 ? input.normalize() : input).scale(speed);
        float sin = Mth.sin(getYRot() * Mth.DEG_TO_RAD);
        float cos = Mth.cos(getYRot() * Mth.DEG_TO_RAD);
        setDeltaMovement(getDeltaMovement().add(scaled.x * cos - scaled.z * sin, scaled.y,
                scaled.z * cos + scaled.x * sin));
    }

    /** Gets off the vehicle and lands where the vehicle lets riders off. */
    @Override
    public void stopRiding() {
        Entity vehicle = getVehicle();
        super.stopRiding();
        if (vehicle != null) {
            setPos(vehicle.getDismountLocationForPassenger(this));
        }
    }

    // ---- sounds ----

    @Nullable
    protected SoundEvent getHurtSound(DamageSource source) {
        return null;
    }

    @Nullable
    protected SoundEvent getDeathSound() {
        return null;
    }

    protected float getSoundVolume() {
        return 1.0F;
    }

    // ---- saving ----

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        tag.putFloat("Health", getHealth());
        tag.putFloat("AbsorptionAmount", getAbsorptionAmount());
        tag.putInt("HurtTime", this.hurtTime);
        tag.putInt("DeathTime", this.deathTime);
        tag.putInt("HurtByTimestamp", this.lastHurtByMobTimestamp);
        tag.put("attributes", this.attributes.save());
        if (!this.activeEffects.isEmpty()) {
            ListTag effects = new ListTag();
            for (MobEffectInstance effect : this.activeEffects.values()) {
                effects.add(effect.save());
            }
            tag.put("active_effects", effects);
        }
        tag.put("HandItems", saveItems(EquipmentSlot.MAINHAND, EquipmentSlot.OFFHAND));
        tag.put("ArmorItems", saveItems(EquipmentSlot.FEET, EquipmentSlot.LEGS, EquipmentSlot.CHEST, EquipmentSlot.HEAD));
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        // Attributes come first, so the saved health fits under the saved maximum.
        if (tag.contains("attributes", Tag.TAG_LIST)) {
            this.attributes.load(tag.getList("attributes", Tag.TAG_COMPOUND));
        }
        if (tag.contains("Health")) {
            setHealth(tag.getFloat("Health"));
        }
        setAbsorptionAmount(tag.getFloat("AbsorptionAmount"));
        this.hurtTime = tag.getInt("HurtTime");
        this.deathTime = tag.getInt("DeathTime");
        this.lastHurtByMobTimestamp = tag.getInt("HurtByTimestamp");
        this.activeEffects.clear();
        ListTag effects = tag.getList("active_effects", Tag.TAG_COMPOUND);
        for (int i = 0; i < effects.size(); i++) {
            MobEffectInstance effect = MobEffectInstance.load(effects.getCompound(i));
            if (effect != null) {
                this.activeEffects.put(effect.getEffect().value(), effect);
            }
        }
        loadItems(tag.getList("HandItems", Tag.TAG_COMPOUND), EquipmentSlot.MAINHAND, EquipmentSlot.OFFHAND);
        loadItems(tag.getList("ArmorItems", Tag.TAG_COMPOUND),
                EquipmentSlot.FEET, EquipmentSlot.LEGS, EquipmentSlot.CHEST, EquipmentSlot.HEAD);
    }

    private ListTag saveItems(EquipmentSlot... slots) {
        ListTag list = new ListTag();
        for (EquipmentSlot slot : slots) {
            list.add(getItemBySlot(slot).saveOptional(registryAccess()));
        }
        return list;
    }

    private void loadItems(ListTag list, EquipmentSlot... slots) {
        if (list.size() != slots.length) {
            return;
        }
        for (int i = 0; i < slots.length; i++) {
            setItemSlot(slots[i], ItemStack.parseOptional(registryAccess(), list.getCompound(i)));
        }
    }
}
