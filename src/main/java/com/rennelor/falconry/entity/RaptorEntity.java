package com.rennelor.falconry.entity;

import com.rennelor.falconry.Falconry;
import com.rennelor.falconry.block.BalChatriBlock;
import com.rennelor.falconry.block.CarcassBlock;
import com.rennelor.falconry.block.NestBlock;
import com.rennelor.falconry.block.NestBlockEntity;
import com.rennelor.falconry.block.PerchBlock;
import com.rennelor.falconry.block.RoostBlock;
import com.rennelor.falconry.breeding.Breeding;
import com.rennelor.falconry.breeding.ChickStage;
import com.rennelor.falconry.breeding.Chicks;
import com.rennelor.falconry.breeding.JuvenilePlumage;
import com.rennelor.falconry.entity.ai.RaptorGoals;
import com.rennelor.falconry.entity.ai.RaptorMoveControl;
import com.rennelor.falconry.falconer.BirdBar;
import com.rennelor.falconry.falconer.BirdRegistry;
import com.rennelor.falconry.falconer.Falconer;
import com.rennelor.falconry.falconer.Perks;
import com.rennelor.falconry.item.FalconerVestItem;
import com.rennelor.falconry.item.HoodItem;
import com.rennelor.falconry.item.JessesItem;
import com.rennelor.falconry.registry.ModEntities;
import com.rennelor.falconry.registry.ModItems;
import com.rennelor.falconry.registry.ModSounds;
import com.rennelor.falconry.species.Activity;
import com.rennelor.falconry.species.BreedingFood;
import com.rennelor.falconry.species.Carrion;
import com.rennelor.falconry.species.Family;
import com.rennelor.falconry.species.IdleDisplay;
import com.rennelor.falconry.species.PreyType;
import com.rennelor.falconry.species.RaptorSpecies;
import com.rennelor.falconry.trust.FalconryTuning;
import com.rennelor.falconry.trust.RaptorStats;
import com.rennelor.falconry.trust.Stat;
import com.rennelor.falconry.trust.TrustLevel;
import com.rennelor.falconry.trust.TrustSource;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ItemParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntArrayTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.WrappedGoal;
import net.minecraft.world.entity.ai.navigation.FlyingPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.FlyingAnimal;
import net.minecraft.world.entity.animal.WaterAnimal;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.AbstractSkeleton;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.monster.Ghast;
import net.minecraft.world.entity.monster.Phantom;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.MobSpawnSettings;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.pathfinder.PathType;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * One entity class serves every species; the species drives the variation.
 */
public class RaptorEntity extends TamableAnimal implements FlyingAnimal {

    public enum Mode { FOLLOW, STAY, CIRCLE, RECALL, LURE, KEEN_EYE, NESTING }

    public static final int MAX_STAIN = 3;

    public static final TagKey<Item> BIRD_FOOD = TagKey.create(Registries.ITEM, Falconry.id("bird_food"));
    public static final TagKey<Block> SPAWNABLE_ON =
            TagKey.create(Registries.BLOCK, Falconry.id("raptors_spawnable_on"));
    public static final TagKey<Block> OCHRE_SOIL =
            TagKey.create(Registries.BLOCK, Falconry.id("ochre_soil"));
    public static final TagKey<Block> BONE_BREAKING_ROCK =
            TagKey.create(Registries.BLOCK, Falconry.id("bone_breaking_rock"));

    private static final EntityDataAccessor<Integer> DATA_TRUST = SynchedEntityData.defineId(RaptorEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Boolean> DATA_HOODED = SynchedEntityData.defineId(RaptorEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> DATA_JESSES = SynchedEntityData.defineId(RaptorEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> DATA_SNAGGED = SynchedEntityData.defineId(RaptorEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> DATA_BATHING = SynchedEntityData.defineId(RaptorEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> DATA_FEEDING = SynchedEntityData.defineId(RaptorEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> DATA_SUNNING = SynchedEntityData.defineId(RaptorEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> DATA_GORGED = SynchedEntityData.defineId(RaptorEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> DATA_BONE =
            SynchedEntityData.defineId(RaptorEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> DATA_DUST_BATHING =
            SynchedEntityData.defineId(RaptorEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Integer> DATA_STAIN =
            SynchedEntityData.defineId(RaptorEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> DATA_MORPH =
            SynchedEntityData.defineId(RaptorEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Boolean> DATA_FEMALE =
            SynchedEntityData.defineId(RaptorEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> DATA_HOVERING =
            SynchedEntityData.defineId(RaptorEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Integer> DATA_DISPLAY =
            SynchedEntityData.defineId(RaptorEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Boolean> DATA_BROODING =
            SynchedEntityData.defineId(RaptorEntity.class, EntityDataSerializers.BOOLEAN);

    private static final EntityDataAccessor<Integer> DATA_CHICK_AGE =
            SynchedEntityData.defineId(RaptorEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Boolean> DATA_BEGGING =
            SynchedEntityData.defineId(RaptorEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> DATA_JUVENILE =
            SynchedEntityData.defineId(RaptorEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Integer> DATA_FLIGHT_ACTION =
            SynchedEntityData.defineId(RaptorEntity.class, EntityDataSerializers.INT);

    private final RaptorSpecies species;

    private RaptorStats stats = new RaptorStats();
    private boolean statsRolled;
    /**
     * Indexed by TrustSource ordinal, and saved as a plain int array. So the saved counts follow
     * the enum's order.
     */
    private final int[] dailyTrust = new int[TrustSource.values().length];
    /**
     * -1 matches no real day, so the first addTrust always clears the daily counts.
     */
    private long trustDay = -1L;
    private Mode mode = Mode.FOLLOW;
    /** Ticks spent in the current mode. */
    private int modeTicks;
    /** Distance to the owner when recalled; feeds the long-recall bonus. */
    private double recallDistance;
    /** Perch the bird was sent to; a recall from it once settled counts as a trick. */
    @Nullable private BlockPos hopPerch;
    /** Ticks settled on the hop perch. */
    private int hopSettledTicks;
    /** Stay position held before the current call, restored if the call is given up. */
    @Nullable private BlockPos callStayPos;
    /** Ticks following with no owner within range. */
    private int strandedTicks;
    @Nullable
    private BlockPos stayPos;
    @Nullable private BlockPos homePos;

    // Breeding.
    @Nullable private BlockPos breedingNest;
    @Nullable private UUID mateId;
    private int eggsToLay;
    /** Ticks toward the next egg; one is laid every 600. */
    private int layTicks;
    private long breedCooldownUntil;
    /** Whether the nesting hint was already shown during this courtship. */
    private boolean nestHintShown;
    @Nullable private UUID fatherId;
    @Nullable private UUID motherId;
    /** 0 for wild birds. */
    private int generation;
    private int chicksRaised;

    // Chick life.
    /** Ticks since the last feeding; counts while a baby. */
    private int chickHunger;
    @Nullable private UUID wildFeeder;
    private int wildFeeds;
    /** For edge detection when the age crosses into fledgling. */
    @Nullable private ChickStage lastStage;
    /** Ticks left in the juvenile plumage window; synced to clients. */
    private int juvenileTicks;

    @Nullable private BlockPos trapPos;
    private int snagTicks;
    private int trapCooldown;
    private final SimpleContainer carriedCatch = new SimpleContainer(9);
    /** Where the last catch fell, tracked for a few ticks to collect the drops. */
    @Nullable private Vec3 pendingCatchPos;
    private int pendingCatchTicks;
    /** A wild or barely trusted raptor eats its catch; a trusted tamed one carries it. */
    private boolean eatPendingCatch;
    private int sentinelCooldown;
    /** Height of the current stoop, for the stoop perk's damage. */
    private double stoopHeight;
    /** Ticks left in which the next strike is an ambush for double damage. */
    private int ambushTicks;
    /** Ticks until the next keen-eye sweep. */
    private int keenEyeTicks = FalconryTuning.KEEN_EYE_MIN_TICKS;
    /** Spot marked during a keen-eye sweep. */
    @Nullable private BlockPos keenEyeSpot;
    /** Ticks until the next fishing dive. */
    private int fisherTicks = FalconryTuning.FISHER_MIN_TICKS;
    /** Where the bird seized its carried prey. */
    @Nullable private Vec3 carryFrom;
    private int carryTicks;
    private int preenedTicks;
    private int bathCooldown;
    @Nullable private Vec3 firstSeenAt;

    @Nullable private BlockPos carcassPos;
    private int bitesEaten;
    private int gorgedTicks;
    private int scavengeCooldown;
    private int sunTicks;
    private int sunCooldown;
    /** Ticks until the next stain fades. */
    private int stainTicks;
    /** Ticks spent on the current display run-through. */
    private int displayTicks;
    /** Ticks of calm ground-sitting left before the next display may begin. */
    private int displayCooldown = 200;
    private int dustCooldown;
    @Nullable public Vec3 soarCenter;
    public double soarRadius;
    public boolean soaringNow;
    /** Player carrying this bird on the glove, if any. */
    @Nullable private Player gloveCarrier;

    // Flight animation state, computed client-side; never saved.
    public float flap, flapSpeed, hoverAmount, oHoverAmount;
    public float oFlap, oFlapSpeed;
    /** How clearly airborne (0 = grounded, 1 = in the air); eased per tick. */
    public float airborne, oAirborne;
    /** Body roll into a turn, in radians; eased per tick, zero on the ground. */
    public float bank, oBank;
    /** Animation progress 0→1 for eat/sun/broods, eased so transitions blend. */
    public float feedAmount, oFeedAmount;
    public float sunAmount, oSunAmount;
    public float broodAmount, oBroodAmount;

    // Behaviour overlays (cosmetic).
    public float begAmount, oBegAmount;
    public float sleepAmount, oSleepAmount;
    public float stoopAmount, oStoopAmount;
    public float reachAmount, oReachAmount;
    private int airTicks, groundTicks;

    public RaptorEntity(EntityType<? extends RaptorEntity> type, Level level) {
        super(type, level);
        // Species comes from the entity type; unknown types fall back to red-tail.
        RaptorSpecies derived = ModEntities.speciesOf(type);
        // An unknown type falls back to red-tailed hawk, so species is never null.
        this.species = derived != null ? derived : RaptorSpecies.RED_TAILED_HAWK;
        this.moveControl = new RaptorMoveControl(this);
        // A negative malus makes these path types impassable to the pathfinder.
        this.setPathfindingMalus(PathType.DANGER_FIRE, -1.0F);
        this.setPathfindingMalus(PathType.DAMAGE_FIRE, -1.0F);
        this.setPathfindingMalus(PathType.WATER, -1.0F);
        this.setPathfindingMalus(PathType.COCOA, -1.0F);
    }

    public static AttributeSupplier.Builder createAttributes(RaptorSpecies s) {
        return Mob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, s.baseHealth())
                .add(Attributes.FLYING_SPEED, s.baseFlySpeed())
                .add(Attributes.MOVEMENT_SPEED, 0.2)
                .add(Attributes.ATTACK_DAMAGE, s.baseDamage())
                .add(Attributes.FOLLOW_RANGE, 32.0);
    }

    /**
     * Layer over the animal spawn rules: the species' activity gate, and for
     * natural and chunk-generation spawns the species rarity rolled against the
     * biome's creature weights.
     */
    public static boolean checkRaptorSpawnRules(EntityType<RaptorEntity> type,
                                                ServerLevelAccessor level, MobSpawnType spawnType,
                                                BlockPos pos, RandomSource random) {
        RaptorSpecies species = ModEntities.speciesOf(type);
        // Spawns that ignore light requirements skip the activity check. So do level accessors
        // that aren't a full Level.
        if (species != null && !MobSpawnType.ignoresLightRequirements(spawnType)
                && level instanceof Level world && !species.activity().isActive(world)) {
            return false;
        }
        // Chunk generation gets the same rarity gate as natural spawns.
        if (species != null && (spawnType == MobSpawnType.NATURAL || spawnType == MobSpawnType.CHUNK_GENERATION)
                && random.nextDouble() >= spawnAcceptance(species,
                        level.getBiome(pos).value())) {
            return false;
        }
        return level.getBlockState(pos.below()).is(SPAWNABLE_ON)
                && isBrightEnoughToSpawn(level, pos);
    }

    /**
     * The probability gate: a species' spawn weight against the summed weight
     * of the biome's creature mobs, capped so its share stays within 1.5% per
     * point of weight.
     */
    public static double spawnAcceptance(RaptorSpecies species, Biome biome) {
        int total = 0;
        for (MobSpawnSettings.SpawnerData data
                : biome.getMobSettings().getMobs(MobCategory.CREATURE).unwrap()) {
            total += data.getWeight().asInt();
        }
        // A biome with no creature spawns has nothing to weigh against. It accepts outright, which
        // also keeps the division below from dividing by zero.
        if (total <= 0) {
            return 1.0;
        }
        int weight = species.rarity().spawnWeight;
        double share = (double) weight / total;
        double cap = weight * FalconryTuning.SPAWN_SHARE_PER_WEIGHT;
        // Share and cap both grow with the species weight, so the result reduces to min(1, 0.015 ×
        // total), whatever the species weight. A biome total of 40 gives 0.6. Any total of 67 or
        // more gives 1.0. A weight of 0 makes both sides 0, so it also gives 1.0.
        return share <= cap ? 1.0 : cap / share;
    }

    /** Items every species accepts as food. See {@link #isFoodFor} for what
     * this bird eats beyond them. */
    public static boolean isBirdFood(ItemStack stack) {
        return !stack.isEmpty() && stack.is(BIRD_FOOD);
    }

    /**
     * What a bird of this species eats: bird food, plus whatever its carrion
     * style names.
     */
    public static boolean isFoodFor(@Nullable RaptorSpecies species, ItemStack stack) {
        if (isBirdFood(stack)) return true;
        if (species == null) return false;
        // && binds tighter than ||. Rotten flesh counts only for flesh eaters, and bones only for
        // bone eaters.
        return species.carrion() == Carrion.FLESH && stack.is(Items.ROTTEN_FLESH)
                || species.carrion() == Carrion.BONES && stack.is(Items.BONE);
    }

    public RaptorSpecies species() {
        return species;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_TRUST, 0);
        builder.define(DATA_HOODED, false);
        builder.define(DATA_JESSES, false);
        builder.define(DATA_SNAGGED, false);
        builder.define(DATA_BATHING, false);
        builder.define(DATA_FEEDING, false);
        builder.define(DATA_SUNNING, false);
        builder.define(DATA_GORGED, false);
        builder.define(DATA_BONE, false);
        builder.define(DATA_DUST_BATHING, false);
        builder.define(DATA_STAIN, 0);
        builder.define(DATA_MORPH, 0);
        builder.define(DATA_FEMALE, false);
        builder.define(DATA_HOVERING, false);
        // -1 means not displaying. Otherwise this holds the game time the display started.
        builder.define(DATA_DISPLAY, -1);
        builder.define(DATA_BROODING, false);
        // -1 means grown.
        builder.define(DATA_CHICK_AGE, -1);
        builder.define(DATA_BEGGING, false);
        builder.define(DATA_JUVENILE, false);
        // Stored as an ordinal and read back through flightAction().
        builder.define(DATA_FLIGHT_ACTION, FlightAction.NONE.ordinal());
    }

    public int getTrust() {
        return entityData.get(DATA_TRUST);
    }

    public void setTrust(int trust) {
        // Trust never goes below 0.
        entityData.set(DATA_TRUST, Math.max(0, trust));
    }

    public TrustLevel trustLevel() {
        return TrustLevel.fromTrust(getTrust());
    }

    public boolean isHooded() {
        return entityData.get(DATA_HOODED);
    }

    /** Owls can't tolerate a hood — refuse to don one. */
    public boolean canBeHooded() {
        return canBeHooded(species);
    }

    public static boolean canBeHooded(RaptorSpecies species) {
        return species.family() != Family.OWL;
    }

    public void setHooded(boolean hooded) {
        entityData.set(DATA_HOODED, hooded);
    }

    public boolean hasJesses() {
        return entityData.get(DATA_JESSES);
    }

    public void setJesses(boolean jesses) {
        entityData.set(DATA_JESSES, jesses);
    }

    public boolean isSnagged() {
        return entityData.get(DATA_SNAGGED);
    }

    private void setSnagged(boolean snagged) {
        entityData.set(DATA_SNAGGED, snagged);
    }

    public boolean isFeeding() {
        return entityData.get(DATA_FEEDING);
    }

    public void setFeeding(boolean feeding) {
        entityData.set(DATA_FEEDING, feeding);
    }

    public boolean isSunning() {
        return entityData.get(DATA_SUNNING);
    }

    public void setSunning(boolean sunning) {
        entityData.set(DATA_SUNNING, sunning);
    }

    public boolean isGorged() {
        return entityData.get(DATA_GORGED);
    }

    private void setGorged(boolean gorged) {
        entityData.set(DATA_GORGED, gorged);
    }

    public boolean isDustBathing() {
        return entityData.get(DATA_DUST_BATHING);
    }

    public void setDustBathing(boolean bathing) {
        entityData.set(DATA_DUST_BATHING, bathing);
    }

    /** Whether the bird is carrying off a bone. */
    public boolean isCarryingBone() { return entityData.get(DATA_BONE); }
    public void setCarryingBone(boolean carrying) { entityData.set(DATA_BONE, carrying); }

    public int getMorph() {
        return entityData.get(DATA_MORPH);
    }

    public void setMorph(int morph) {
        entityData.set(DATA_MORPH, morph);
    }

    /** Synced hover pose; only written when it changes. */
    public boolean isHovering() { return entityData.get(DATA_HOVERING); }
    public void setHovering(boolean hovering) {
        // Written only on change, so the entry isn't marked dirty and resent each tick.
        if (hovering != isHovering()) entityData.set(DATA_HOVERING, hovering);
    }

    /** A pose held in flight: a stoop (wings folded) or a reach (talons forward);
     * the renderer eases it in and out. */
    public enum FlightAction { NONE, STOOP, REACH }

    public FlightAction flightAction() {
        FlightAction[] values = FlightAction.values();
        int v = entityData.get(DATA_FLIGHT_ACTION);
        // An out-of-range synced ordinal reads as NONE instead of throwing.
        return v >= 0 && v < values.length ? values[v] : FlightAction.NONE;
    }

    public void setFlightAction(FlightAction action) {
        if (action != flightAction()) entityData.set(DATA_FLIGHT_ACTION, action.ordinal());
    }

    /** The bird's sex; its scale follows the species' size for that sex. */
    public boolean isFemale() { return entityData.get(DATA_FEMALE); }
    public void setFemale(boolean female) {
        entityData.set(DATA_FEMALE, female);
        // The scale base value is set only when the SCALE attribute is present.
        AttributeInstance scale = getAttribute(Attributes.SCALE);
        if (scale != null) {
            scale.setBaseValue(species.sizeFor(female));
        }
    }

    /** 0 = clean coat; up to three stains. */
    public int getStain() { return entityData.get(DATA_STAIN); }
    public void setStain(int stain) {
        entityData.set(DATA_STAIN, Mth.clamp(stain, 0, MAX_STAIN));
        // Every stain change restarts the countdown, including the fade at serverTick. So each
        // stain takes a full 72000 ticks to fade: three stains take 216000 ticks to clear.
        stainTicks = FalconryTuning.STAIN_FADE_TICKS; // ticks until the next stain fades
    }

    public RaptorStats stats() {
        return stats;
    }

    public Mode mode() {
        return mode;
    }

    /** Ticks spent in the current mode. */
    public int modeTicks() {
        return modeTicks;
    }

    @Nullable
    public BlockPos stayPos() {
        return stayPos;
    }

    @Nullable public BlockPos homePos() { return homePos; }
    public void setHome(@Nullable BlockPos pos) { this.homePos = pos == null ? null : pos.immutable(); }

    /** Home as the bird sees it — the roost block's standing spot, or the block's bottom center. */
    @Nullable
    public Vec3 homeSpot() {
        if (homePos == null) {
            return null;
        }
        Vec3 spot = RoostBlock.standingSpot(level(), homePos);
        return spot != null ? spot : Vec3.atBottomCenterOf(homePos);
    }
    @Nullable public BlockPos trapPos() { return trapPos; }
    public SimpleContainer carriedCatch() { return carriedCatch; }
    public void setGloveCarrier(@Nullable Player player) { this.gloveCarrier = player; }

    /** Flying navigation that can float and pass doors but not open them. */
    @Override
    protected PathNavigation createNavigation(Level level) {
        FlyingPathNavigation nav = new FlyingPathNavigation(this, level);
        nav.setCanOpenDoors(false);
        nav.setCanFloat(true);
        nav.setCanPassDoors(true);
        return nav;
    }

    /** Airborne whenever off the ground. */
    public boolean isFlying() {
        return !onGround();
    }

    @Override
    protected float getFlyingSpeed() {
        // Airspeed scales with the SPEED stat.
        return (float) (0.065 * (0.85 + 0.05 * stats.get(Stat.SPEED)));
    }

    /** Steers the move control toward a point or entity. */
    public void flyTo(Vec3 target, double speed) {
        this.getMoveControl().setWantedPosition(target.x, target.y, target.z, speed);
    }

    public void flyTo(Entity target, double speed) {
        flyTo(target.position().add(0, target.getBbHeight() * 0.5, 0), speed);
    }

    @Override
    public boolean causeFallDamage(float fallDistance, float multiplier, DamageSource source) {
        return false; // hawks land on their feet
    }

    // No fall handling and no step sounds.
    @Override
    protected void checkFallDamage(double y, boolean onGround, BlockState state, BlockPos pos) {}

    @Override
    protected void playStepSound(BlockPos pos, BlockState state) {}

    public boolean isOnPerch() {
        // The perch can be at the bird's own block or the block below it.
        return level().getBlockState(blockPosition()).getBlock() instanceof PerchBlock
                || level().getBlockState(blockPosition().below()).getBlock() instanceof PerchBlock;
    }

    @Override
    protected void registerGoals() {
        RaptorGoals.register(this, goalSelector, targetSelector);
    }

    /** Simple class names of the running goals, space-separated. */
    public String describeRunningGoals() {
        StringBuilder out = new StringBuilder();
        goalSelector.getAvailableGoals().stream()
                .filter(WrappedGoal::isRunning)
                .forEach(goal -> out.append(goal.getGoal().getClass().getSimpleName()).append(' '));
        return out.toString().trim();
    }

    // --- Display: plumage-revealing ground postures ---

    /** The species' signature show, read by renderer and goal alike. */
    public IdleDisplay idleDisplay() {
        return IdleDisplay.of(species, isFemale());
    }

    public boolean isDisplaying() {
        return entityData.get(DATA_DISPLAY) >= 0;
    }

    /** Display progress in ticks since it began, or -1 when not displaying. */
    public float displayTime(float partialTick) {
        int start = entityData.get(DATA_DISPLAY);
        // Ticks since the start, plus the partial tick for smooth rendering.
        return start < 0 ? -1 : (int) level().getGameTime() - start + partialTick;
    }

    private void tickDisplay() {
        IdleDisplay show = idleDisplay();
        if (show == IdleDisplay.NONE) {
            return;
        }
        if (isDisplaying()) {
            if (!canKeepDisplaying()) {
                stopDisplay();
                return;
            }
            getNavigation().stop();
            // Hold in place while displaying.
            setDeltaMovement(getDeltaMovement().multiply(0, 1, 0));
            // Sound cues are timed from the start of the display.
            displayTicks++;
            IdleDisplay.Cue cue = show.cueAt(displayTicks);
            if (cue != null) {
                SoundEvent sound = cue.alarm()
                        ? getAlarmSound() : ModSounds.of(species).call().get();
                playSound(sound, getSoundVolume(), getVoicePitch());
            }
            if (displayTicks >= show.duration()) {
                stopDisplay();
            }
            return;
        }
        if (displayCooldown > 0) {
            displayCooldown--;
            return;
        }
        // Occasionally show off while at ease on the ground.
        if (canKeepDisplaying() && getNavigation().isDone() && random.nextInt(900) == 0) {
            startDisplay();
        }
    }

    /** Begins the species' display, if it has one. */
    public void startDisplay() {
        if (idleDisplay() == IdleDisplay.NONE) {
            return;
        }
        displayTicks = 0;
        // The start is stored as int game time, and -1 marks no display.
        entityData.set(DATA_DISPLAY, (int) level().getGameTime());
        getNavigation().stop();
    }

    private void stopDisplay() {
        entityData.set(DATA_DISPLAY, -1);
        // The next display waits 500–1199 ticks.
        displayCooldown = 500 + random.nextInt(700);
    }

    /** Whether the bird is grounded and free of anything more urgent, so it may display. */
    private boolean canKeepDisplaying() {
        return onGround() && !isHooded() && !isSnagged() && !isFeeding() && !isSunning()
                && !isBathing() && !isDustBathing() && getTarget() == null && isAlive();
    }

    /** Falls are slowed: downward speed is damped while off the ground. */
    @Override
    public void aiStep() {
        super.aiStep();
        Vec3 motion = getDeltaMovement();
        // Each airborne tick keeps 60% of the downward speed.
        if (!onGround() && motion.y < 0 && !this.isNoGravity()) {
            setDeltaMovement(motion.multiply(1, 0.6, 1));
        }
        if (level().isClientSide) {
            updateFlapAnimation();
        } else {
            serverTick();
        }
    }

    private void updateFlapAnimation() {
        // Gliding and the bank are inferred from the bird's own motion and turn,
        // so they need no server sync.
        oFlap = flap;
        oFlapSpeed = flapSpeed;
        oAirborne = airborne;
        oBank = bank;

        if (onGround()) {
            groundTicks++;
            airTicks = 0;
        } else {
            airTicks++;
            groundTicks = 0;
        }
        // Eased, so take-off and landing blend between the ground and air poses.
        // Landing needs sustained grounding; take-off needs a few airborne ticks.
        float targetAir = isSnagged() || airTicks > 3 ? 1f : groundTicks > 1 ? 0f : Math.round(airborne);
        // Moves 20% of the gap each tick.
        airborne = Mth.clamp(airborne + (targetAir - airborne) * 0.2f, 0f, 1f);
        // Body bank into a turn, eased.
        float turnRate = Mth.wrapDegrees(yBodyRot - yBodyRotO);
        // The turn is in degrees per tick. For example, a 10° turn gives -0.6 rad, the clamp
        // limit. On the ground there is no bank.
        float targetBank = airborne > 0.5F ? Mth.clamp(-turnRate * 0.06F, -0.6F, 0.6F) : 0f;
        bank += (targetBank - bank) * 0.15f;
        // Vertical speed this tick picks the climbing and landing wingbeats.
        double gain = getY() - yo;

        float target;
        if (isSnagged()) {
            target = 2.0F;                // trapped: flapping in place
        } else if (isHovering() && airborne > 0.5F) {
            target = 2.4F;                // hard, even wing-beats = station-keeping
        } else if (airborne < 0.05F) {
            target = 0.0F;                // perched or grounded
        } else if (airborne < 0.9F) {
            target = 1.5F;                // lifting off or settling
        } else if (gain > 0.03) {
            target = 1.3F;                // beating for altitude
        } else if (gain < -0.05 && isNearGround()) {
            target = 1.6F;                // descending near the ground to land
        } else {
            // Level flight: each family beats in its own rhythm.
            Family fam = species.family();
            // The entity id shifts each bird's phase, so nearby birds don't beat in unison.
            target = (tickCount + getId() * 7) % fam.flapCycle < fam.flapTicks
                    ? fam.flapStrength : 0.04F;
        }
        flapSpeed += (target - flapSpeed) * 0.15f;
        flap += flapSpeed * 0.6f;

        // Stoop pose, eased in and out.
        float stoopTarget = flightAction() == FlightAction.STOOP ? airborne : 0f;
        oStoopAmount = stoopAmount;
        stoopAmount += (stoopTarget - stoopAmount) * 0.25f;

        // Talons forward when reaching, or when slowly settling down to land.
        boolean landing = flightAction() == FlightAction.NONE && gain < -0.03
                && Math.hypot(getX() - xo, getZ() - zo) < 0.3 && isNearGround();
        float reachTarget = flightAction() == FlightAction.REACH
                || landing ? airborne : 0f;
        oReachAmount = reachAmount;
        // Snap out, relax back.
        reachAmount += (reachTarget - reachAmount) * (reachTarget > reachAmount ? 0.35f : 0.15f);

        // Ease hover in and out so it doesn't snap between the level and angled poses.
        oHoverAmount = hoverAmount;
        hoverAmount += ((isHovering() && airborne > 0.5F ? 1.0F : 0.0F) - hoverAmount) * 0.15F;

        // Ease the feed pose in and out so it blends rather than snapping.
        oFeedAmount = feedAmount;
        feedAmount += ((isFeeding() ? 1.0F : 0.0F) - feedAmount) * 0.2F;

        // Ease the sun pose in slowly and out quickly.
        oSunAmount = sunAmount;
        sunAmount += ((isSunning() ? 1.0F : 0.0F) - sunAmount) * (isSunning() ? 0.06F : 0.2F);

        // Brooding pose: settles in slowly, rises quickly.
        oBroodAmount = broodAmount;
        broodAmount += ((isBrooding() ? 1.0F : 0.0F) - broodAmount)
                * (isBrooding() ? 0.05F : 0.15F);

        // Begging pose, eased in and out quickly.
        float targetBeg = isBegging() ? 1f : 0f;
        oBegAmount = begAmount;
        begAmount += (targetBeg - begAmount) * 0.25f;

        // Chicks nap now and then, and sleep outside their species' active hours.
        boolean napping = (tickCount + getId() * 53) % 1600 < 280;
        boolean asleep = isBaby() && !isBegging() && (napping || !species.activity().isActive(level()));
        float targetSleep = asleep ? 1f : 0f;
        oSleepAmount = sleepAmount;
        sleepAmount += (targetSleep - sleepAmount) * (asleep ? 0.03f : 0.12f);
    }

    /** A block with a collision shape one or two blocks below. */
    private boolean isNearGround() {
        BlockPos below = blockPosition();
        // Looks one and two blocks below the bird's own block.
        return !level().getBlockState(below.below())
                .getCollisionShape(level(), below.below()).isEmpty()
                || !level().getBlockState(below.below(2))
                .getCollisionShape(level(), below.below(2)).isEmpty();
    }

    /** Heads turn far, like a bird's. */
    @Override
    public int getMaxHeadYRot() {
        return 110;
    }

    private void serverTick() {
        if (isSnagged()) {
            tickSnagged();
        }
        tickDisplay();
        if (trapCooldown > 0) {
            trapCooldown--;
        }
        if (sentinelCooldown > 0) {
            sentinelCooldown--;
        }
        modeTicks++;
        tickPerchHop();
        if (isTame()) {
            // Refresh the registry entry every two seconds.
            if ((tickCount + getId()) % 40 == 0) {
                BirdRegistry.update(this, false);
            }
            tickLeftBehind();
            tickKeenEye();
            tickFisher();
            tickOwlsEyes();
        }
        if (ambushTicks > 0) {
            ambushTicks--;
        }
        tickChick();
        tickJuvenile();
        // Once a second: pair up, reset the nest hint, and check the nest.
        if (isTame() && (tickCount + getId()) % 20 == 0) {
            if (isInLove() && isFemale()) {
                Breeding.tryPair(this);
            }
            // The hint is shown again on the next courtship.
            if (!isInLove()) {
                nestHintShown = false;
            }
            if (breedingNest != null && !nestStillOurs()) {
                endNesting();
            }
        }
        // Once a minute, molt if sitting at a nest home.
        if ((tickCount + getId()) % FalconryTuning.MOLT_TICKS == 0) {
            moltAtHome();
        }
        collectPendingCatch();
        // A wild bird's home: found or built near where it was first seen.
        if (homePos == null && !isTame()) {
            if (firstSeenAt == null) {
                firstSeenAt = position();
            } else if (tickCount >= 40) {
                homePos = RaptorGoals.findOrBuildHome(this, firstSeenAt);
            }
        }
        if (bathCooldown > 0) {
            bathCooldown--;
        }
        // When the preen runs out, the stats are reapplied without the 1.15 speed factor.
        if (preenedTicks > 0 && --preenedTicks == 0) {
            applyStats(); // the preen bonus has worn off
        }
        if (scavengeCooldown > 0) {
            scavengeCooldown--;
        }
        if (dustCooldown > 0) {
            dustCooldown--;
        }
        if (isGorged() && --gorgedTicks <= 0) {
            setGorged(false);
        }
        if (getStain() > 0 && --stainTicks <= 0) {
            setStain(getStain() - 1);
        }
        tickSunning();
        if (isTame() && trustLevel().atLeast(TrustLevel.MANNED) && !isHooded() && !isBaby()
                && sentinelCooldown == 0 && tickCount % FalconryTuning.SENTINEL_SCAN_TICKS == 0) {
            if (getOwner() instanceof ServerPlayer player
                    && distanceToSqr(player) < 32.0 * 32.0
                    && Perks.sentinelScan(player, position(), species, stats.get(Stat.SIGHT))) {
                sentinelCooldown = FalconryTuning.SENTINEL_COOLDOWN_TICKS;
            }
        }
    }

    // --- trust mechanics ---

    /** Adds trust for a recognized act, honoring the per-source daily cap. */
    public boolean addTrust(TrustSource source, @Nullable Player owner) {
        // A day is 24000 ticks of game time. For example, game time 50000 falls in day 2. Each
        // source may add at most 4 trust per day.
        long day = level().getGameTime() / 24000L;
        if (day != trustDay) {
            Arrays.fill(dailyTrust, 0);
            trustDay = day;
        }
        if (dailyTrust[source.ordinal()] >= FalconryTuning.DAILY_TRUST_CAP) {
            // Only a capped feeding tells the owner. Other capped sources fail silently.
            if (owner != null && source == TrustSource.FEED) {
                owner.displayClientMessage(Component.translatable(
                        "message.falconry.trust_capped", getDisplayName()), true);
            }
            return false;
        }
        dailyTrust[source.ordinal()]++;
        TrustLevel before = trustLevel();
        setTrust(getTrust() + 1);
        TrustLevel after = trustLevel();
        showHearts();
        // The announcement fires only when this single point crosses into a new TrustLevel, and
        // only if there is someone to tell.
        if (after != before && owner != null) {
            announceTrustLevel(after, owner);
        }
        return true;
    }

    private void announceTrustLevel(TrustLevel level, Player owner) {
        owner.sendSystemMessage(Component.translatable("message.falconry.trust_level_up",
                getDisplayName(), Component.translatable(level.translationKey())));
        owner.sendSystemMessage(Component.translatable("message.falconry.unlocked."
                + level.name().toLowerCase(Locale.ROOT)));
        if (level == TrustLevel.PARTNER && species.uniquePerk() != null) {
            owner.sendSystemMessage(Component.translatable("message.falconry.perk."
                    + species.uniquePerk()));
        }
        owner.level().playSound(null, owner.getX(), owner.getY(), owner.getZ(),
                SoundEvents.PLAYER_LEVELUP, SoundSource.PLAYERS, 0.6f, 1.2f);
    }

    private void showHearts() {
        if (level() instanceof ServerLevel sl) {
            Vec3 at = gloveCarrier != null
                    ? Falconer.handPosition(gloveCarrier).add(0, 0.5, 0)
                    : position().add(0, getBbHeight(), 0);
            sl.sendParticles(ParticleTypes.HEART, at.x, at.y, at.z, 3, 0.25, 0.2, 0.25, 0.0);
        }
    }

    // --- interaction ---

    @Override
    public InteractionResult mobInteract(Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // The client doesn't know every outcome the server will reach. It predicts CONSUME for the
        // owner, for a capture attempt on a snagged or gorged bird, and for feeding a chick.
        // Everything else passes.
        if (level().isClientSide) {
            boolean captureGear = stack.getItem() instanceof HoodItem
                    || (!canBeHooded() && stack.getItem() instanceof JessesItem);
            boolean capturable = isSnagged() || isGorged();
            boolean feedingChick = isBaby() && isFoodFor(species, stack);
            return isOwnedBy(player) || ((capturable && captureGear) || feedingChick)
                    ? InteractionResult.CONSUME : InteractionResult.PASS;
        }

        // A chick accepts feeding from anyone.
        if (isBaby() && isFoodFor(species, stack)) {
            Chicks.feedByHand(this, player, stack);
            return InteractionResult.SUCCESS;
        }

        // A wild bird is only taken while snagged or gorged. Hoodable species take a hood, and
        // non-hoodable ones (owls) take jesses.
        if (!isTame()) {
            if ((isSnagged() || isGorged()) && canBeHooded()
                    && stack.getItem() instanceof HoodItem) {
                capture(player, stack, true);
                return InteractionResult.SUCCESS;
            }
            if ((isSnagged() || isGorged()) && !canBeHooded()
                    && stack.getItem() instanceof JessesItem) {
                capture(player, stack, false);
                return InteractionResult.SUCCESS;
            }
            if ((isSnagged() || isGorged()) && !canBeHooded()
                    && stack.getItem() instanceof HoodItem) {
                player.displayClientMessage(Component.translatable(
                        "message.falconry.owl_no_hood_wild", getDisplayName()), true);
                return InteractionResult.SUCCESS;
            }
            return InteractionResult.PASS;
        }

        if (!isOwnedBy(player)) {
            return InteractionResult.PASS;
        }

        // Ochre is rubbed onto species that stain.
        if (stack.is(ModItems.RED_OCHRE.get()) && species.stains()) {
            rubOchre(player, stack);
            return InteractionResult.SUCCESS;
        }

        // Breeding food: fall in love if ready, otherwise say why not.
        if (isFood(stack)) {
            if (canFallInLove()) {
                feed(player, stack, false);
                setInLove(player);
                if (!player.getAbilities().instabuild) stack.shrink(1);
                return InteractionResult.SUCCESS;
            }
            String why = breedingRefusal();
            if (why != null) {
                player.displayClientMessage(Component.translatable(why, getDisplayName()), true);
            }
        }

        // Feeding the bird itself works from anywhere, glove optional.
        if (isFoodFor(species, stack)) {
            // The item is used up only when feed accepts it, and never in creative.
            if (feed(player, stack, false) && !player.getAbilities().instabuild) {
                stack.shrink(1);
            }
            return InteractionResult.SUCCESS;
        }

        if (stack.getItem() instanceof HoodItem) {
            if (!canBeHooded()) {
                player.displayClientMessage(Component.translatable(
                        "message.falconry.owl_no_hood", getDisplayName()), true);
            } else if (!isHooded()) {
                setHooded(true);
                playSound(SoundEvents.ARMOR_EQUIP_LEATHER.value(), 0.8f, 1.3f);
                if (!player.getAbilities().instabuild) stack.shrink(1);
            }
            return InteractionResult.SUCCESS;
        }
        if (stack.getItem() instanceof JessesItem) {
            if (!hasJesses()) {
                setJesses(true);
                playSound(SoundEvents.ARMOR_EQUIP_LEATHER.value(), 0.8f, 1.0f);
                if (!player.getAbilities().instabuild) stack.shrink(1);
                player.displayClientMessage(Component.translatable(
                        "message.falconry.jesses_on", getDisplayName()), true);
            }
            return InteractionResult.SUCCESS;
        }

        if (stack.isEmpty()) {
            if (player.isSecondaryUseActive()) {
                if (isHooded()) {
                    removeHood(player);
                } else {
                    toggleStay(player);
                }
                return InteractionResult.SUCCESS;
            }
            if (isNestling()) {
                // Too young to take onto the glove.
                player.displayClientMessage(Component.translatable(
                        "message.falconry.too_young", getDisplayName()), true);
            } else if (Falconer.canTakeBird(player)) {
                Falconer.putOnGlove(player, this);
            } else {
                // The glove can't take the bird: toggle stay instead.
                toggleStay(player);
            }
            return InteractionResult.SUCCESS;
        }
        return InteractionResult.PASS;
    }

    /** Captures a snagged or gorged bird: clears any trap, tames it and puts on the hood or jesses. */
    private void capture(Player player, ItemStack gear, boolean withHood) {
        BlockPos trap = trapPos;
        // Nest duties and trap state are cleared before taming. The tame override then vacates a
        // wild nest home.
        endNesting();           // a snagged bird's nest duties lapse with it
        setSnagged(false);
        trapPos = null;
        carcassPos = null;
        setFeeding(false);
        tame(player);
        // Trust set after tame() starts a captured bird from zero.
        setTrust(0);
        if (withHood) {
            setHooded(true);
        } else {
            setJesses(true);
        }
        stayPos = blockPosition();
        mode = Mode.STAY;
        setPersistenceRequired();
        if (!player.getAbilities().instabuild) {
            gear.shrink(1);
        }
        if (trap != null) {
            BalChatriBlock.clearBait(level(), trap);
        }
        playSound(SoundEvents.ARMOR_EQUIP_LEATHER.value(), 1.0f, 1.0f);
        player.sendSystemMessage(Component.translatable(
                withHood ? "message.falconry.captured" : "message.falconry.captured_jessed",
                getDisplayName()));
        if (Falconer.canTakeBird(player)) {
            Falconer.putOnGlove(player, this);
        }
    }

    public boolean feed(Player player, ItemStack food, boolean fromGlove) {
        if (!isFoodFor(species, food)) {
            return false;
        }
        heal(4.0f);
        if (level() instanceof ServerLevel sl) {
            Vec3 at = fromGlove ? Falconer.handPosition(player).add(0, 0.4, 0) : getEyePosition();
            sl.sendParticles(new ItemParticleOption(ParticleTypes.ITEM, food.copyWithCount(1)),
                    at.x, at.y, at.z, 6, 0.1, 0.1, 0.1, 0.05);
            sl.playSound(null, at.x, at.y, at.z, SoundEvents.GENERIC_EAT, SoundSource.NEUTRAL,
                    0.6f, 1.4f);
        }
        // Trust flows only for feeding on the glove or on a perch, capped daily.
        if (isOwnedBy(player) && (fromGlove || isOnPerch())) {
            addTrust(TrustSource.FEED, player);
        }
        return true;
    }

    public void removeHood(Player player) {
        if (!isHooded()) {
            return;
        }
        setHooded(false);
        ItemStack hood = new ItemStack(ModItems.HOOD.get());
        if (!player.getInventory().add(hood)) {
            player.drop(hood, false);
        }
        if (gloveCarrier == null) {
            playSound(SoundEvents.ARMOR_EQUIP_LEATHER.value(), 0.8f, 1.6f);
        } else {
            player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                    SoundEvents.ARMOR_EQUIP_LEATHER.value(), SoundSource.PLAYERS, 0.8f, 1.6f);
        }
    }

    private void toggleStay(Player player) {
        if (mode == Mode.STAY) {
            releaseToFollow();
            player.displayClientMessage(Component.translatable("message.falconry.follow",
                    getDisplayName()), true);
        } else {
            setStay(blockPosition());
            player.displayClientMessage(Component.translatable(
                    hasJesses() ? "message.falconry.stay" : "message.falconry.stay_no_jesses",
                    getDisplayName()), true);
        }
    }

    // --- glove handoff & stance hooks ---

    public void prepareForGlove() {
        // Clears every task and stance, so the bird on the glove starts from a plain follow.
        setTarget(null);
        getNavigation().stop();
        setFeeding(false);
        setSunning(false);
        setDustBathing(false);
        carcassPos = null;
        mode = Mode.FOLLOW;
        stayPos = null;
        callStayPos = null;
    }

    /** Tame birds hear the whistle unless hooded, snagged or still nestlings. */
    public boolean canHearWhistle() {
        return isTame() && !isHooded() && !isSnagged() && !isNestling();
    }

    /** Recalls the bird to its owner's glove. The current stay point is
     * remembered so a given-up call can return the bird there. */
    public void recallToGlove(Player owner) {
        // Measured at the moment of the call, not at landing.
        recallDistance = distanceTo(owner);
        rememberStay();
        setTarget(null);
        setMode(Mode.RECALL);
    }

    private void rememberStay() {
        // A call made while already recalling or circling keeps the stay point saved by the first
        // call. So giving up still returns the bird to where it was first called from.
        if (mode == Mode.STAY) {
            callStayPos = stayPos;
        } else if (mode != Mode.RECALL && mode != Mode.CIRCLE) {
            callStayPos = null; // an earlier give-up point must not outlive this call
        }
    }

    /** The call was given up: the bird goes back to the spot it was called
     * from, or follows if it was never told to stay. */
    public void giveUpCall() {
        // Both the saved stay point and the perch hop are used up by giving up.
        BlockPos settle = callStayPos;
        callStayPos = null;
        hopPerch = null;
        if (settle != null) {
            setStay(settle);
        } else {
            releaseToFollow();
        }
    }

    /**
     * A following bird that has lost its owner settles nearby and stays there.
     */
    private void tickLeftBehind() {
        // Stranding only counts while following with no target and no snag. Anything else resets
        // the count.
        if (mode != Mode.FOLLOW || getTarget() != null || isSnagged()) {
            strandedTicks = 0;
            return;
        }
        Player owner = getOwner() instanceof Player p ? p : null;
        // Within 48 blocks of the owner the bird is not stranded. After 100 ticks (5 seconds) out
        // of range, it settles.
        double range = FalconryTuning.FOLLOW_GIVE_UP_RANGE;
        if (owner != null && owner.distanceToSqr(this) <= range * range) {
            strandedTicks = 0;
            return;
        }
        if (++strandedTicks >= FalconryTuning.LEFT_BEHIND_TICKS) {
            strandedTicks = 0;
            setStay(RaptorGoals.settlingSpot(this));
        }
    }

    /** Sends the bird to sit on a perch; recalled from there once settled, it
     * earns the perch-hop trick. */
    public void sendToPerch(BlockPos perch, Player owner) {
        setTarget(null);
        stayPos = perch.immutable();
        setMode(Mode.STAY);
        hopPerch = perch.immutable();
        hopSettledTicks = 0;
        owner.displayClientMessage(
                Component.translatable("message.falconry.perch_hop_sent", getDisplayName()), true);
    }

    /** The bird has sat settled on its hop perch for two seconds. */
    public boolean isPerchHopReady() {
        return hopPerch != null && hopSettledTicks >= FalconryTuning.PERCH_HOP_SETTLE_TICKS;
    }

    /** Counts ticks settled on the hop perch; the perch is dropped once the
     * bird is sent anywhere but the glove. */
    private void tickPerchHop() {
        if (hopPerch == null) return;
        if (mode == Mode.STAY && hopPerch.equals(stayPos)) {
            Vec3 spot = RoostBlock.standingSpot(level(), hopPerch);
            // 0.36 is 0.6 blocks squared. The bird must be on the ground within 0.6 blocks of the
            // perch's standing spot.
            if (spot != null && !isFlying() && position().distanceToSqr(spot) < 0.36) {
                hopSettledTicks++;
            }
        } else if (mode != Mode.RECALL) {
            hopPerch = null; // given up or re-routed
        }
    }

    /** Landing on the glove: rewards a perch hop or a long recall. */
    public void arriveOnGlove(Player owner) {
        Component event = null;
        if (isPerchHopReady()) {
            event = Component.translatable("message.falconry.perch_hop", getDisplayName());
        } else if (recallDistance >= FalconryTuning.LONG_RECALL_DISTANCE) {
            event = Component.translatable("message.falconry.long_recall",
                    getDisplayName(), Mth.floor(recallDistance));
        }
        if (event != null) {
            addTrust(TrustSource.TRICK, owner);
            heal(2.0f);
            playSound(SoundEvents.GENERIC_EAT, 0.7f, 1.3f);
            owner.displayClientMessage(event, true);
        }
        // Reset on every arrival, rewarded or not, so an old recall distance can't reward a later
        // landing.
        hopPerch = null;
        hopSettledTicks = 0;
        recallDistance = 0.0;
    }

    /** Recall can't reach — keep circling the owner until it can. */
    public void circleOwner() {
        rememberStay();
        setTarget(null);
        setMode(Mode.CIRCLE);
    }

    /** Molts into the home nest while standing at it. */
    public void moltAtHome() {
        BlockPos home = homePos;
        if (home == null || isFlying() || !level().isLoaded(home)) {
            return;
        }
        Vec3 spot = RoostBlock.standingSpot(level(), home);
        // Within 0.8 blocks of the nest's standing spot, and only if the home is a nest block.
        if (spot != null && position().distanceToSqr(spot) < 0.8 * 0.8
                && level().getBlockState(home).getBlock()
                        instanceof NestBlock) {
            NestBlock.molt(level(), home, species.family() == Family.OWL);
        }
    }

    @Override
    public void tame(Player player) {
        // Taming a wild bird vacates its nest home.
        if (!isTame() && homePos != null && level().isLoaded(homePos)
                && level().getBlockState(homePos).getBlock()
                        instanceof NestBlock) {
            NestBlock.vacate(level(), homePos);
            homePos = null;
        }
        super.tame(player);
        BirdRegistry.update(this, false);
    }

    @Override
    public void die(DamageSource source) {
        // Death is handled first, then the chick leaves its brood and a tame bird leaves the
        // registry and bird bar.
        super.die(source);
        // A chick that dies leaves its brood.
        if (isBaby()) {
            Chicks.leaveBrood(this);
        }
        // A tame bird leaves the registry and its owner's bird bar.
        if (level() instanceof ServerLevel sl && isTame()) {
            BirdRegistry.remove(sl.getServer(), getUUID());
            if (getOwner() instanceof ServerPlayer owner) {
                BirdBar.remove(owner, getUUID());
            }
        }
    }

    public void releaseToFollow() {
        stayPos = null;
        setMode(Mode.FOLLOW);
    }

    public void setStay(BlockPos pos) {
        stayPos = pos;
        // Resting at a roost claims it as home, and the position is made immutable before it is
        // kept.
        if (level().getBlockState(pos).getBlock() instanceof RoostBlock) {
            homePos = pos.immutable(); // resting at a roost block claims it as home
        }
        // Sitting on its own nest is brooding; anywhere else the nest waits.
        setMode(pos.equals(breedingNest) ? Mode.NESTING : Mode.STAY);
    }

    // --- lure ---

    public void startLurePass() {
        setTarget(null);
        setMode(Mode.LURE);
    }

    /** The lure was let go: a bird close enough catches it and gains trust. */
    public void onLureReleased(Player owner) {
        if (mode != Mode.LURE) {
            return;
        }
        double distance = position().distanceTo(Falconer.lurePoint(owner));
        if (distance < FalconryTuning.LURE_CATCH_DISTANCE) {
            addTrust(TrustSource.TRICK, owner);
            heal(2.0f);
            playSound(SoundEvents.GENERIC_EAT, 0.7f, 1.3f);
            owner.displayClientMessage(Component.translatable(
                    "message.falconry.lure_caught", getDisplayName()), true);
        } else {
            owner.displayClientMessage(Component.translatable("message.falconry.lure_missed"), true);
        }
        releaseToFollow();
    }

    // --- bathing ---

    public boolean isBathing() {
        return entityData.get(DATA_BATHING);
    }

    public void setBathing(boolean bathing) {
        entityData.set(DATA_BATHING, bathing);
    }

    public boolean wantsBath() {
        return bathCooldown == 0 && !isHooded() && !isSnagged() && getTarget() == null;
    }

    public boolean isPreened() {
        return preenedTicks > 0;
    }

    /** A finished bath preens the bird, boosting its flying speed for a while. */
    public void finishBath() {
        setBathing(false);
        preenedTicks = FalconryTuning.PREENED_TICKS;
        bathCooldown = FalconryTuning.BATH_COOLDOWN_TICKS;
        applyStats();
    }

    private void setMode(Mode mode) {
        this.mode = mode;
        modeTicks = 0;
        getNavigation().stop();
    }

    // --- hunting ---

    public boolean canBeSlippedAt(LivingEntity target) {
        if (!species.hunts()) {
            return isBoneBreakerTarget(target);
        }
        if (canHunt(target)) {
            return true;
        }
        return trustLevel().atLeast(TrustLevel.MANNED) && isFightableMonster(target);
    }

    public void slipAt(LivingEntity target, Player owner) {
        // Switching to FOLLOW stops navigation before the new target is set.
        setMode(Mode.FOLLOW);
        setTarget(target);
    }

    /** Live, unnamed, unowned prey from the species' diet; fish only when open air is just above them. */
    public boolean canHunt(LivingEntity target) {
        // Dead, owned, player, named, tamed and leashed targets are never prey.
        if (!target.isAlive() || target == getOwner() || target instanceof Player || target.hasCustomName()) {
            return false;
        }
        if (target instanceof TamableAnimal tamable && tamable.isTame()) {
            return false;
        }
        if (target instanceof Mob mob && mob.isLeashed()) {
            return false;
        }
        for (PreyType prey : species.diet()) {
            if (prey.matches(target)) {
                // Water animals count as prey only when the surface above them is open.
                return !(target instanceof WaterAnimal) || surfaceAbove(target) != null;
            }
        }
        return false;
    }

    /** The Y of the water surface just above a fish, or null if it swims too deep or under a block. */
    @Nullable
    public static Double surfaceAbove(LivingEntity fish) {
        Level level = fish.level();
        BlockPos top = BlockPos.containing(fish.getX(), fish.getY() + fish.getBbHeight(), fish.getZ());
        // The fish's top block and the block above it are checked. The first block without fluid
        // must have no collision. For example, a top at y 62.3 in water with air at 63 returns
        // 63.0. Water in both blocks, or a solid block above, returns null.
        for (int up = 0; up <= 1; up++) {
            BlockPos pos = top.above(up);
            if (level.getFluidState(pos).isEmpty()) {
                return level.getBlockState(pos).getCollisionShape(level, pos).isEmpty()
                        ? Double.valueOf(pos.getY()) : null;
            }
        }
        return null;
    }

    public boolean hasBoneBreaker() {
        return hasPerk("bone_breaker");
    }

    /** The species' unique perk, unlocked for a tame bird at partner trust. */
    public boolean hasPerk(String perk) {
        return perk.equals(species.uniquePerk()) && isTame() && trustLevel().atLeast(TrustLevel.PARTNER);
    }

    public boolean isBoneBreakerTarget(LivingEntity target) {
        return hasBoneBreaker() && target instanceof AbstractSkeleton && target.isAlive();
    }

    public boolean isFightableMonster(LivingEntity target) {
        return target instanceof Enemy && !(target instanceof Creeper)
                && !(target instanceof Ghast) && target.isAlive();
    }

    public boolean wantsToHuntWild(LivingEntity target) {
        return !isTame() && !isSnagged() && trapPos == null && !isBaby() && canHunt(target);
    }

    public boolean wantsToAttack(LivingEntity target, LivingEntity owner) {
        // Creepers, ghasts and other raptors are never attacked, whatever the species or perk.
        if (target instanceof Creeper || target instanceof Ghast || target instanceof RaptorEntity) {
            return false;
        }
        if (!species.hunts()) {
            return isBoneBreakerTarget(target);
        }
        if (target instanceof TamableAnimal tamable && tamable.isTame()) {
            return false;
        }
        if (target instanceof Player victim && owner instanceof Player attacker && !attacker.canHarmPlayer(victim)) {
            return false;
        }
        // Players are never accepted here, even when the check above would allow harm.
        return !(target instanceof Player);
    }

    @Override
    public boolean doHurtTarget(Entity target) {
        // Bone breakers strike skeletons for triple damage.
        if (target instanceof LivingEntity living && isBoneBreakerTarget(living)) {
            // A bone breaker deals three times its attack damage to skeletons. For example, base 4
            // gives 12.
            float damage = (float) getAttributeValue(Attributes.ATTACK_DAMAGE) * FalconryTuning.BONE_BREAKER_DAMAGE;
            boolean hit = living.hurt(damageSources().mobAttack(this), damage);
            if (hit) {
                setLastHurtMob(living);
                playSound(SoundEvents.BONE_BLOCK_BREAK, 0.9f, 1.2f);
            }
            return hit;
        }
        if (target instanceof LivingEntity victim && !level().isClientSide) {
            float multiplier = 1.0f;
            boolean crit = false;
            // The multipliers stack. Stoop ×3 with an ambush ×2 gives ×6. All five together give 3
            // × 2 × 1.5 × 2 × 1.5 = ×27 the attack damage.
            if (hasPerk("stoop") && stoopHeight >= FalconryTuning.STOOP_HEIGHT) {
                multiplier *= FalconryTuning.STOOP_DAMAGE;
            }
            if (hasPerk("big_quarry") && victim instanceof Enemy && victim.getBbHeight() >= FalconryTuning.BIG_QUARRY_HEIGHT) {
                multiplier *= FalconryTuning.BIG_QUARRY_DAMAGE;
            }
            if (hasPerk("whiteout") && unaware(victim)) {
                multiplier *= FalconryTuning.WHITEOUT_DAMAGE;
                crit = true;
            }
            if (ambushTicks > 0) {
                multiplier *= FalconryTuning.AMBUSH_DAMAGE;
                // The ambush is used up by the first strike, whether or not the strike lands.
                ambushTicks = 0;
            }
            if (packHunting(victim)) {
                multiplier *= FalconryTuning.PACK_HUNT_DAMAGE;
                victim.addTag(Perks.PACK_TAG);
            }
            // A stooping bird takes a phantom in one blow.
            boolean phantom = hasPerk("stoop") && victim instanceof Phantom;
            // The stoop height is used up by every strike, hit or miss. A later strike gets the ×3
            // only after a new stoop calls setStoopHeight.
            stoopHeight = 0.0;
            boolean hit;
            // An unmodified strike goes through the normal Mob attack path. Any multiplier, or a
            // phantom, calls hurt directly with the computed damage instead.
            if (multiplier == 1.0f && !phantom) {
                hit = super.doHurtTarget(target);
            } else {
                float damage = (float) getAttributeValue(Attributes.ATTACK_DAMAGE) * multiplier;
                if (phantom) {
                    // Damage is raised to at least one more than the phantom's health plus
                    // absorption, so the blow is meant to kill it outright.
                    damage = Math.max(damage, victim.getHealth() + victim.getAbsorptionAmount() + 1.0f);
                }
                hit = victim.hurt(damageSources().mobAttack(this), damage);
                if (hit) {
                    setLastHurtMob(victim);
                }
            }
            if (hit) {
                playSound(SoundEvents.PLAYER_ATTACK_SWEEP, 0.5f, 1.6f);
                if (crit && level() instanceof ServerLevel sl) {
                    sl.sendParticles(ParticleTypes.CRIT, victim.getX(), victim.getY(0.6), victim.getZ(),
                            14, 0.3, 0.3, 0.3, 0.3);
                    playSound(SoundEvents.PLAYER_ATTACK_CRIT, 0.8f, 1.2f);
                }
                seize(victim);
            }
            return hit;
        }
        return super.doHurtTarget(target);
    }

    /** Never hurt and not targeting anything. */
    private static boolean unaware(LivingEntity target) {
        // Never hurt by a mob, and, if it is a mob, with no target.
        return target.getLastHurtByMob() == null && (!(target instanceof Mob mob) || mob.getTarget() == null);
    }

    /** One of the owner's pack wolves is already on this target. */
    private boolean packHunting(LivingEntity target) {
        if (isTame() && trustLevel().atLeast(TrustLevel.BONDED) && getOwner() instanceof Player owner) {
            // Only tame birds at bonded trust, whose owner is a player, count wolves.
            return Perks.packWolves(owner).stream().anyMatch(wolf -> wolf.getTarget() == target);
        }
        return false;
    }

    @Override
    public void setTarget(@Nullable LivingEntity target) {
        LivingEntity before = getTarget();
        super.setTarget(target);
        // A bonded bird calls the owner's pack onto its new target.
        if (target != null && target != before && !level().isClientSide && isTame()
                && trustLevel().atLeast(TrustLevel.BONDED) && getOwner() instanceof Player owner) {
            Perks.callPack(owner, target);
        }
    }

    /** With the canopy-strike perk, small prey is lifted and carried off. */
    private void seize(LivingEntity target) {
        // Players, raptors, bosses, riders and anything wider than 1 or taller than 1.9 are never
        // lifted.
        if (!hasPerk("canopy_strike") || !target.isAlive() || isVehicle() || target.isPassenger()
                || target.isVehicle() || target instanceof Player || target instanceof RaptorEntity
                || target instanceof EnderDragon || target instanceof WitherBoss
                || target.getBbWidth() > FalconryTuning.CANOPY_MAX_WIDTH || target.getBbHeight() > FalconryTuning.CANOPY_MAX_HEIGHT) {
            return;
        }
        // Carried prey hangs with its top 0.28 above the bird's feet (see
        // getPassengerAttachmentPoint). The bird is lifted first so the prey's current top is no
        // higher than where it will hang.
        double clear = target.getY() + target.getBbHeight() - 0.28;
        if (getY() < clear) {
            setPos(getX(), clear, getZ());
        }
        // Forced riding: the prey doesn't have to agree to mount. carryFrom is only set when the
        // mount succeeds.
        if (target.startRiding(this, true)) {
            carryFrom = position();
            carryTicks = 0;
            setTarget(null);
            playSound(SoundEvents.PHANTOM_FLAP, 1.0f, 0.6f);
        }
    }

    @Nullable
    public Vec3 carryFrom() {
        return carryFrom;
    }

    public int tickCarry() {
        return ++carryTicks;
    }

    public void dropCarried() {
        // The list is copied because stopRiding removes each passenger from the list being walked.
        for (Entity passenger : List.copyOf(getPassengers())) {
            passenger.stopRiding();
            // The dropped prey keeps half the bird's horizontal speed and falls at 0.3 per tick.
            // hurtMarked pushes that new velocity to clients.
            passenger.setDeltaMovement(getDeltaMovement().multiply(0.5, 0.0, 0.5).add(0.0, -0.3, 0.0));
            passenger.hurtMarked = true;
        }
        carryFrom = null;
        carryTicks = 0;
    }

    /** Carried prey hangs below the talons. */
    @Override
    protected Vec3 getPassengerAttachmentPoint(Entity passenger, EntityDimensions dimensions, float scale) {
        return new Vec3(0.0, -passenger.getBbHeight() + 0.28, 0.0);
    }

    @Override
    public Vec3 getDismountLocationForPassenger(LivingEntity passenger) {
        // A released passenger stays where it hung. It is not moved to a safe spot beside the
        // bird.
        return passenger.position();
    }

    @Nullable
    @Override
    public LivingEntity getControllingPassenger() {
        // No passenger ever steers, so carried prey can't control the bird.
        return null;
    }

    public void setStoopHeight(double height) {
        stoopHeight = height;
    }

    public void startAmbush() {
        ambushTicks = FalconryTuning.AMBUSH_TICKS;
    }

    public boolean isAmbushing() {
        return ambushTicks > 0;
    }

    @Nullable
    public BlockPos keenEyeSpot() {
        return keenEyeSpot;
    }

    public void endKeenEye() {
        keenEyeSpot = null;
        releaseToFollow();
    }

    /** Now and then a partner bird following its owner marks a spot within sight. */
    private void tickKeenEye() {
        if (!trustLevel().atLeast(TrustLevel.PARTNER) || mode != Mode.FOLLOW || getTarget() != null || isHooded()) {
            return;
        }
        // The countdown only runs while a partner bird is following with no target and no hood. At
        // other times it pauses.
        if (--keenEyeTicks > 0) {
            return;
        }
        // The next sweep comes 4800–7199 ticks later, whether or not a spot is found.
        keenEyeTicks = FalconryTuning.KEEN_EYE_MIN_TICKS + random.nextInt(FalconryTuning.KEEN_EYE_SPREAD_TICKS);
        // 1024 is 32 blocks squared.
        if (getOwner() instanceof Player owner && owner.distanceToSqr(this) <= 1024.0) {
            BlockPos spot = Perks.keenEyeSpot(level(), owner.blockPosition(),
                    (int) FalconryTuning.sightRange(stats.get(Stat.SIGHT)));
            if (spot != null) {
                keenEyeSpot = spot;
                setMode(Mode.KEEN_EYE);
                playSound(ModSounds.of(species).call().get(), 1.0f, 1.0f);
                owner.displayClientMessage(Component.translatable(
                        "message.falconry.keen_eye", getDisplayName()), true);
            }
        }
    }

    public void lookAboutNow() {
        // Setting the countdown to 1 lets the decrement reach 0 at once. The partner and follow
        // checks in tickKeenEye still apply.
        keenEyeTicks = 1;
        tickKeenEye();
    }

    private void tickFisher() {
        // Because of short-circuiting, the countdown only runs while the other conditions hold.
        if (hasPerk("fisher") && mode == Mode.FOLLOW && getTarget() == null && --fisherTicks <= 0) {
            // The next dive comes 1200–2399 ticks later.
            fisherTicks = FalconryTuning.FISHER_MIN_TICKS + random.nextInt(FalconryTuning.FISHER_SPREAD_TICKS);
            goFishing();
        }
    }

    /** Targets the nearest catchable fish, if the owner is close by. */
    public boolean goFishing() {
        // 400 is 20 blocks squared. The search box reaches 20 blocks out and 10 up or down.
        if (getOwner() instanceof Player owner && owner.distanceToSqr(this) <= 400.0) {
            double range = FalconryTuning.FISHER_RANGE;
            LivingEntity fish = level().getEntitiesOfClass(WaterAnimal.class,
                            getBoundingBox().inflate(range, range * 0.5, range), this::canHunt)
                    .stream().min(Comparator.comparingDouble(this::distanceToSqr)).orElse(null);
            if (fish != null) {
                setTarget(fish);
                return true;
            }
        }
        return false;
    }

    /** At night the owl lends night vision to an owner close by. */
    private void tickOwlsEyes() {
        if (hasPerk("owls_eyes") && mode != Mode.STAY && (tickCount + getId()) % 100 == 0
                && Activity.NIGHT.isActive(level())) {
            // 576 is 24 blocks squared. The check runs every 100 ticks, offset by entity id.
            if (getOwner() instanceof Player owner && owner.distanceToSqr(this) <= 576.0) {
                Perks.giveNightVision(owner);
            }
        }
    }

    @Override
    public boolean killedEntity(ServerLevel level, LivingEntity victim) {
        LivingEntity owner = getOwner();
        // 1024 is 32 blocks squared. Only a tame bird with its owner this close earns HUNT trust.
        boolean ownerNearby = owner != null && distanceToSqr(owner) < 1024.0;
        if (isTame() && ownerNearby && owner instanceof Player player) {
            addTrust(TrustSource.HUNT, player);
        }
        // Whether the catch is eaten or carried is decided at the kill. Wild birds and tame birds
        // below manned trust eat it.
        eatPendingCatch = !isTame() || !trustLevel().atLeast(TrustLevel.MANNED);
        pendingCatchPos = victim.position();
        // Drops are gathered for 4 ticks, within 1.5 blocks of the kill. Only items younger than
        // 20 ticks count, so older items nearby are left alone.
        pendingCatchTicks = 4;
        if (eatPendingCatch) {
            heal(4.0f);
        }
        return super.killedEntity(level, victim);
    }

    /** Eats or pockets the fresh drops around the last kill. */
    private void collectPendingCatch() {
        if (pendingCatchPos == null) {
            return;
        }
        List<ItemEntity> drops = level().getEntitiesOfClass(ItemEntity.class,
                new AABB(pendingCatchPos, pendingCatchPos).inflate(1.5),
                item -> item.isAlive() && item.getAge() < 20);
        for (ItemEntity drop : drops) {
            if (eatPendingCatch) {
                drop.discard();
                continue;
            }
            // A partial fit leaves the remainder on the ground in the same item entity.
            ItemStack rest = carriedCatch.addItem(drop.getItem().copy());
            if (rest.isEmpty()) {
                drop.discard();
                continue;
            }
            drop.setItem(rest);
        }
        if (--pendingCatchTicks <= 0) {
            pendingCatchPos = null;
        }
    }

    /** Hands the carried catch to the owner's game bag, dropping what doesn't fit. */
    public void deliverCatch(Player owner) {
        for (int i = 0; i < carriedCatch.getContainerSize(); i++) {
            ItemStack stack = carriedCatch.removeItemNoUpdate(i);
            if (!stack.isEmpty()) {
                ItemStack rest = FalconerVestItem.addToGameBag(owner, stack);
                if (!rest.isEmpty()) {
                    ItemEntity item = new ItemEntity(level(), owner.getX(), owner.getY() + 0.5, owner.getZ(), rest);
                    item.setPickUpDelay(0);
                    level().addFreshEntity(item);
                }
            }
        }
        playSound(SoundEvents.ITEM_PICKUP, 0.6f, 0.8f);
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // This check comes first, so a hit the bird ignores costs no trust and frees no trap.
        if (isInvulnerableTo(source)) {
            return false;
        }
        Entity attacker = source.getEntity();
        // Striking your own bird costs trust.
        if (!level().isClientSide && attacker instanceof Player player && isOwnedBy(player)) {
            // Each hit from the owner costs 5 trust. setTrust clamps the result at 0.
            setTrust(getTrust() - FalconryTuning.TRUST_LOST_WHEN_HIT);
            player.displayClientMessage(Component.translatable(
                    "message.falconry.trust_lost", getDisplayName()), true);
        }
        if (isSnagged() && attacker instanceof Player) {
            breakFree();
        }
        if (!level().isClientSide && isGorged() && !isTame() && attacker instanceof Player) {
            spookWhileGorged();
        }
        return super.hurt(source, amount);
    }

    // --- scavenging ---

    @Nullable
    public BlockPos carcassPos() {
        return carcassPos;
    }

    public void attractToCarcass(BlockPos pos) {
        carcassPos = pos.immutable();
        setTarget(null);
    }

    public void abandonCarcass() {
        carcassPos = null;
        setFeeding(false);
        // Abandoning never shortens a longer cooldown that is already running. It only ensures at
        // least 600 ticks.
        if (scavengeCooldown < 600) {
            scavengeCooldown = 600;
        }
    }

    public boolean canScavengeNow() {
        if (!species.scavenges() || isGorged() || isCarryingBone() || scavengeCooldown > 0 || isHooded()
                || isSnagged() || trapPos != null || getTarget() != null || gloveCarrier != null) {
            return false;
        }
        if (!isTame()) {
            return species.activity().isActive(level());
        }
        // && binds tighter than ||. A tame bird scavenges while following, or while staying
        // without jesses.
        return mode == Mode.FOLLOW || mode == Mode.STAY && !hasJesses();
    }

    public boolean wantsCarcass(BlockState state) {
        return canScavengeNow() && carcassPos == null && CarcassBlock.feeds(state, species.carrion());
    }

    /** One bite at a carcass: bone eaters carry off a bone every third bite,
     * flesh eaters heal and gorge after eight bites. */
    public void takeBite(BlockPos pos, int bite) {
        if (species.carrion() == Carrion.BONES) {
            // Bone eaters take a bone on bite numbers divisible by three. Taking a bone ends the
            // feed.
            if (bite % FalconryTuning.BITES_PER_BONE == 0 && CarcassBlock.takeBone(level(), pos)) {
                setFeeding(false);
                setCarryingBone(true);
                carcassPos = null;
            }
            return;
        }
        heal(1.0f);
        // A flesh eater has an 8% chance per bite to take meat off the carcass.
        if (random.nextFloat() < FalconryTuning.MEAT_PER_BITE) {
            CarcassBlock.takeMeat(level(), pos);
        }
        if (++bitesEaten >= FalconryTuning.BITES_TO_GORGE) {
            gorge();
        }
    }

    public int mealProgress() {
        return bitesEaten;
    }

    public void ateMeal() {
        heal(4.0f);
        // A meal counts as four bites, so two meals gorge the bird.
        bitesEaten += 4;
        if (bitesEaten >= FalconryTuning.BITES_TO_GORGE) {
            gorge();
        }
    }

    public void gorge() {
        bitesEaten = 0;
        setGorged(true);
        setFeeding(false);
        // The gorge lasts 1200 ticks, and the bird won't scavenge again for 6000 ticks.
        gorgedTicks = FalconryTuning.GORGED_TICKS;
        scavengeCooldown = FalconryTuning.SCAVENGE_COOLDOWN_TICKS;
        carcassPos = null;
        // 576 is 24 blocks squared. Gorging near the owner counts as a FEED trust point, under the
        // daily cap.
        if (getOwner() instanceof Player owner && distanceToSqr(owner) < 576.0) {
            addTrust(TrustSource.FEED, owner);
        }
    }

    /** A startled gorged bird throws up its meal and takes off. */
    public void spookWhileGorged() {
        if (!isGorged()) {
            return;
        }
        if (species.carrion() == Carrion.FLESH) {
            ItemEntity meal = new ItemEntity(level(), getX(), getY() + 0.3, getZ(), new ItemStack(Items.ROTTEN_FLESH));
            meal.setDefaultPickUpDelay();
            level().addFreshEntity(meal);
            playSound(SoundEvents.SLIME_SQUISH, 0.8f, 1.3f);
        }
        playSound(getAlarmSound(), 1.0f, 1.0f);
        setGorged(false);
        gorgedTicks = 0;
        setDeltaMovement(getDeltaMovement().add(0.0, 0.5, 0.0));
    }

    /** Scavengers sun themselves while gorged, in the morning, or when still damp from a bath. */
    private void tickSunning() {
        // 0.001 squared horizontal speed is about 0.03 blocks per tick.
        boolean still = onGround() && getDeltaMovement().horizontalDistanceSqr() < 0.001 && !isFeeding()
                && !isBathing() && !isDustBathing() && !isHooded() && !isSnagged() && gloveCarrier == null;
        if (isGorged() && still && species.scavenges() && !isSunning()) {
            // A gorged scavenger suns for as long as it stays gorged.
            startSunning(gorgedTicks);
            return;
        }
        if (isSunning()) {
            if (!still || --sunTicks <= 0) {
                setSunning(false);
                // Sunning ends with a 2400–5999 tick cooldown, whether it ran out or was
                // interrupted.
                sunCooldown = 2400 + random.nextInt(3600);
            }
            return;
        }
        if (sunCooldown > 0) {
            sunCooldown--;
            return;
        }
        // Checked every 40 ticks, and even then only a third of the time.
        if (species.scavenges() && still && tickCount % 40 == 0) {
            // Morning is the first 4000 ticks of each 24000-tick day.
            boolean morning = level().getDayTime() % 24000L < 4000L;
            // A bath sets preenedTicks to 12000, so above 10800 means within 1200 ticks of the
            // bath.
            boolean damp = preenedTicks > 10800;
            if ((morning || damp) && random.nextInt(3) == 0 && level().canSeeSky(blockPosition().above())) {
                startSunning(FalconryTuning.SUNNING_TICKS + random.nextInt(FalconryTuning.SUNNING_EXTRA_TICKS));
            }
        }
    }

    public void startSunning(int ticks) {
        setSunning(true);
        sunTicks = ticks;
    }

    public boolean wantsDustBath() {
        return species.stains() && dustCooldown == 0 && !isHooded() && !isSnagged() && !isGorged()
                && !isCarryingBone() && getTarget() == null && gloveCarrier == null;
    }

    /** A dust bath adds a stain; the next bath waits longer once well stained. */
    public void finishDustBath() {
        setDustBathing(false);
        setStain(getStain() + 1);
        int cooldown = isTame() ? FalconryTuning.DUST_BATH_COOLDOWN_TICKS : FalconryTuning.WILD_DUST_BATH_COOLDOWN_TICKS;
        // Tame birds wait 24000 ticks at two stains or more, otherwise 8000. Wild birds wait 6000
        // or 2000.
        dustCooldown = getStain() >= 2 ? cooldown : cooldown / 3;
    }

    private void rubOchre(Player player, ItemStack ochre) {
        if (getStain() >= MAX_STAIN) {
            player.displayClientMessage(Component.translatable(
                    "message.falconry.ochre_full", getDisplayName()), true);
            return;
        }
        setStain(getStain() + 1);
        if (!player.getAbilities().instabuild) {
            ochre.shrink(1);
        }
        if (level() instanceof ServerLevel sl) {
            sl.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, Blocks.RED_SAND.defaultBlockState()),
                    getX(), getY() + getBbHeight() * 0.6, getZ(), 16, 0.3, 0.3, 0.3, 0.05);
        }
        playSound(SoundEvents.SAND_BREAK, 1.0f, 1.2f);
        player.displayClientMessage(Component.translatable("message.falconry.ochre", getDisplayName()), true);
    }

    // --- trapping ---

    public boolean canBeLured(PreyType bait) {
        return !isTame() && !isSnagged() && trapPos == null && trapCooldown == 0 && species.eats(bait)
                && species.activity().isActive(level());
    }

    public void attractToTrap(BlockPos pos) {
        trapPos = pos.immutable();
        setTarget(null);
        getNavigation().stop();
    }

    public void abandonTrap() {
        trapPos = null;
        trapCooldown = 1200;
    }

    public void snag() {
        if (trapPos == null) {
            return;
        }
        setSnagged(true);
        snagTicks = FalconryTuning.SNAG_TICKS;
        Vec3 top = BalChatriBlock.snagPoint(trapPos);
        moveTo(top.x, top.y, top.z, getYRot(), 0.0f);
        setDeltaMovement(Vec3.ZERO);
        playSound(getAlarmSound(), 1.0f, 1.0f);
    }

    /** Held on the trap, calling in alarm, until it breaks free or the trap is gone. */
    private void tickSnagged() {
        // If the trap block is gone, the bird goes free with no trap cooldown.
        if (trapPos == null || !(level().getBlockState(trapPos).getBlock() instanceof BalChatriBlock)) {
            setSnagged(false);
            trapPos = null;
            return;
        }
        Vec3 top = BalChatriBlock.snagPoint(trapPos);
        // Pinned to the snag point every tick, so outside motion can't pull it off.
        setPos(top.x, top.y, top.z);
        setDeltaMovement(Vec3.ZERO);
        if (tickCount % 50 == 0) {
            playSound(getAlarmSound(), 1.0f, 0.95f + random.nextFloat() * 0.1f);
        }
        // 1200 ticks (one minute) on the trap before it breaks free by itself.
        if (--snagTicks <= 0) {
            breakFree();
        }
    }

    private void breakFree() {
        BlockPos trap = trapPos;
        setSnagged(false);
        abandonTrap();
        if (trap != null) {
            BalChatriBlock.clearBait(level(), trap);
        }
        // Breaking free throws the bird upward, replacing any other motion.
        setDeltaMovement(0.0, 0.6, 0.0);
    }

    // --- breeding state (see class-level fields) ---

    /** Whether this food is the species' breeding food. */
    public boolean isFood(ItemStack stack) {
        return BreedingFood.isFor(species, stack);
    }

    /** The pair-gate, minus the mate's own side. */
    private boolean readyToBreed() {
        return isTame() && !isBaby() && !isJuvenile() && trustLevel().atLeast(TrustLevel.BONDED)
                && !isHooded() && breedingNest == null
                && level().getGameTime() >= breedCooldownUntil;
    }

    /** Why a bird won't answer breeding food right now, as a lang key — or null
     * when there's nothing to explain. */
    @Nullable
    private String breedingRefusal() {
        if (!isTame() || isBaby()) {
            return null;
        }
        if (isJuvenile()) {
            return "message.falconry.breed_juvenile";
        }
        if (!trustLevel().atLeast(TrustLevel.BONDED)) {
            return "message.falconry.breed_not_bonded";
        }
        // "Resting" is only reported when the bird is not nesting. A nesting bird gets no message.
        if (breedingNest == null && level().getGameTime() < breedCooldownUntil) {
            return "message.falconry.breed_resting";
        }
        return null;
    }

    @Override
    public boolean canFallInLove() {
        return super.canFallInLove() && readyToBreed();
    }

    @Override
    public boolean canMate(Animal mate) {
        // Mates must be the same species, of opposite sex, owned by the same player, and both
        // ready.
        return mate instanceof RaptorEntity other
                && other != this
                && other.species == species
                && other.isFemale() != isFemale()
                && getOwnerUUID() != null && getOwnerUUID().equals(other.getOwnerUUID())
                && readyToBreed()
                && other.readyToBreed();
    }

    @Nullable
    @Override
    public AgeableMob getBreedOffspring(ServerLevel level, AgeableMob otherParent) {
        // spawnChildFromBreeding does nothing, so this offspring is never spawned by vanilla
        // breeding.
        return ModEntities.raptor(species).create(level);
    }

    @Override
    public void spawnChildFromBreeding(ServerLevel level, Animal mate) {
        // No vanilla offspring: chicks come from the nest.
    }

    /** Sets up a waiting nest: the mate and clutch, then sit down and brood. */
    public void startNesting(BlockPos nest, UUID mate, int eggs) {
        // Love ends when nesting starts, so a pair can't pair again while nesting.
        resetLove();
        breedingNest = nest.immutable();
        // A bird makes its nest its home.
        homePos = nest.immutable();   // a bird returns to where it nested
        mateId = mate;
        eggsToLay = eggs;
        layTicks = 0;
        stayPos = null;
        setMode(Mode.NESTING);
    }

    /** Leaves the nest. A tame bird stays on the nest if it is a roost, otherwise follows. */
    public void endNesting() {
        BlockPos at = breedingNest;
        breedingNest = null;
        mateId = null;
        eggsToLay = 0;
        setBrooding(false);
        // The mode only changes if the bird was nesting. A wild bird's mode is set directly,
        // without stopping navigation or resetting modeTicks.
        if (mode == Mode.NESTING) {
            if (!isTame()) {
                mode = Mode.FOLLOW;
            } else if (at != null && level().getBlockState(at).getBlock()
                    instanceof RoostBlock) {
                setStay(at);
            } else {
                releaseToFollow();
            }
        }
    }

    /** The brood is done: books the chicks, starts the breeding cooldown, leaves the nest. */
    public void finishBrood(int fledged) {
        chicksRaised += fledged;
        // 48000 ticks is two in-game days.
        breedCooldownUntil = level().getGameTime() + FalconryTuning.BREED_COOLDOWN_TICKS;
        endNesting();
        BirdRegistry.update(this, false);
    }

    /** True while the nest block entity still lists this bird as a parent.
     * Unloaded nests get the benefit of the doubt. */
    private boolean nestStillOurs() {
        BlockPos at = breedingNest;
        // An unloaded nest counts as still ours, so an unloaded chunk doesn't end nesting.
        if (at == null || !level().isLoaded(at)) {
            return true;
        }
        return level().getBlockEntity(at)
                instanceof NestBlockEntity be
                && be.isParent(getUUID());
    }

    @Nullable public BlockPos breedingNest() { return breedingNest; }
    @Nullable public UUID mateId() { return mateId; }
    public int eggsToLay() { return eggsToLay; }

    /** Ticks toward laying the next egg; true once one is due. */
    public boolean readyToLay() { return eggsToLay > 0 && ++layTicks >= FalconryTuning.EGG_INTERVAL_TICKS; }
    /**
     * Never drops below zero, and always restarts the timer.
     */
    public void layOneEgg() { eggsToLay = Math.max(0, eggsToLay - 1); layTicks = 0; }

    /** Crouched on the nest — the renderer's brooding pose. */
    public boolean isBrooding() { return entityData.get(DATA_BROODING); }
    public void setBrooding(boolean brooding) {
        if (brooding != isBrooding()) entityData.set(DATA_BROODING, brooding);
    }

    public boolean nestHintShown() { return nestHintShown; }
    public void setNestHintShown(boolean shown) { this.nestHintShown = shown; }
    public long breedCooldownUntil() { return breedCooldownUntil; }

    public void setParents(@Nullable UUID father, @Nullable UUID mother, int generation) {
        this.fatherId = father;
        this.motherId = mother;
        this.generation = generation;
    }

    @Nullable public UUID fatherId() { return fatherId; }
    @Nullable public UUID motherId() { return motherId; }
    public int generation() { return generation; }
    public int chicksRaised() { return chicksRaised; }

    /** Synced chick age in ticks since hatching, or -1 once grown. */
    public int chickAge() { return entityData.get(DATA_CHICK_AGE); }

    /** The chick's growth stage. */
    public ChickStage chickStage() { return ChickStage.of(chickAge()); }

    /** Still downy and in the nest. */
    public boolean isNestling() { return chickStage().downy(); }

    /** Calling for food. Synced, so the renderer can show it. */
    public boolean isBegging() { return entityData.get(DATA_BEGGING); }

    /** A fledgling, or in juvenile plumage. Synced for the renderer. */
    public boolean isJuvenile() {
        return chickStage() == ChickStage.FLEDGLING
                || entityData.get(DATA_JUVENILE);
    }

    /** Sets the juvenile plumage window, synced; 0 ends it. */
    public void setJuvenileTicks(int ticks) {
        this.juvenileTicks = ticks;
        entityData.set(DATA_JUVENILE, ticks > 0);
    }

    /** Keeps the synced chick age in step with the real age. */
    @Override
    public void setAge(int age) {
        super.setAge(age);
        if (!level().isClientSide) {
            // Babies carry a negative age that counts up to 0. Age -72000 shows as 0 (just
            // hatched) and age -24000 shows as 48000. Anything younger than -72000 clamps to 0,
            // and a grown bird (age 0 or more) shows as -1.
            int shown = age < 0 ? Math.max(0, FalconryTuning.CHICK_GROWTH_TICKS + age) : -1;
            int was = entityData.get(DATA_CHICK_AGE);
            // Only push the synced value on a stage change, a large jump, or when
            // becoming or leaving a chick, to spare network updates.
            if (was < 0 || shown < 0 || Math.abs(shown - was) >= 20
                    || ChickStage.of(shown) != ChickStage.of(was)) {
                entityData.set(DATA_CHICK_AGE, shown);
            }
        }
    }

    /** Render scale for the chick's current age. */
    public float getAgeScale() {
        return ChickStage.size(chickAge());
    }

    /** Rebuilds the bounding box whenever the synced chick age changes. */
    @Override
    public void onSyncedDataUpdated(EntityDataAccessor<?> key) {
        super.onSyncedDataUpdated(key);
        if (DATA_CHICK_AGE.equals(key)) {
            // Clients rebuild the box when the synced age arrives.
            refreshDimensions();
        }
    }

    /** Sets the synced chick age directly and rebuilds the bounding box. */
    public void showChickAge(int age) {
        entityData.set(DATA_CHICK_AGE, age);
        // Refreshed here as well as on sync, so the server's bounding box matches too.
        refreshDimensions();
    }

    /** A chick was fed: hunger reset, a little healing, begging stops. */
    public void feedChick() {
        chickHunger = 0;
        heal(2.0f);
        entityData.set(DATA_BEGGING, false);
        if (level() instanceof ServerLevel sl) {
            sl.sendParticles(new ItemParticleOption(ParticleTypes.ITEM,
                    new ItemStack(Items.RABBIT)),
                    getX(), getY() + getBbHeight(), getZ(),
                    5, 0.1, 0.1, 0.1, 0.03);
            playSound(SoundEvents.GENERIC_EAT, 0.4f, 1.8f);
        }
    }

    /** Sets the hunger clock directly. */
    public void setChickHunger(int ticks) {
        chickHunger = ticks;
    }

    /** True once the chick's hunger clock has passed the hungry threshold. */
    public boolean isChickHungry() {
        // Hungry after 6000 ticks (five minutes) without food.
        return chickHunger > FalconryTuning.CHICK_HUNGER_TICKS;
    }

    /** Counts one wild feed from this player, restarting the count when a
     * different player feeds the chick. */
    public int countWildFeed(Player from) {
        // A different player restarts the count, so the first feed from a new player returns 1.
        if (!from.getUUID().equals(wildFeeder)) {
            wildFeeder = from.getUUID();
            wildFeeds = 0;
        }
        return ++wildFeeds;
    }

    /** Chick upkeep: hunger, the synced age and begging, and fledging. */
    private void tickChick() {
        if (!isBaby()) {
            // A grown bird keeps -1 and has no stage to track.
            if (chickAge() != -1) entityData.set(DATA_CHICK_AGE, -1);
            lastStage = null;
            return;
        }
        // AgeableMob's aiStep moves a baby's age up by one each tick, and super.aiStep runs before
        // serverTick. Taking one tick back here cancels that growth, so the age stands still while
        // chickHunger stays above 6000.
        if (++chickHunger > FalconryTuning.CHICK_HUNGER_TICKS) {
            setAge(getAge() - 1); // a hungry chick stops growing
        }
        int ageNow = Math.max(0, FalconryTuning.CHICK_GROWTH_TICKS + getAge());
        // Refresh the synced age and begging about once a second.
        if ((tickCount + getId()) % 20 == 0 || chickAge() < 0) {
            entityData.set(DATA_CHICK_AGE, ageNow);
            entityData.set(DATA_BEGGING, isChickHungry()
                    || Chicks.foodNear(this));
        }
        // Fledging is a crossing, not a state: edge-detect it.
        ChickStage here = ChickStage.of(ageNow);
        // lastStage is null on the first baby tick after loading or hatching. So a chick that
        // loads already fledged doesn't fledge a second time. Only a change from another stage
        // into FLEDGLING counts.
        if (lastStage != null && lastStage != here
                && here == ChickStage.FLEDGLING) {
            Chicks.fledge(this);
        }
        lastStage = here;
    }

    /** Grown up: juvenile plumage where the species has one, and a wild bird
     * forgets its nest home. */
    @Override
    protected void ageBoundaryReached() {
        super.ageBoundaryReached();
        if (!isBaby() && !level().isClientSide) {
            // Grown birds keep -1 as their synced age.
            entityData.set(DATA_CHICK_AGE, -1);
            if (JuvenilePlumage.has(species)) {
                // Juvenile plumage lasts 48000 ticks after growing up.
                setJuvenileTicks(FalconryTuning.JUVENILE_TICKS);
            }
            if (!isTame()) {
                // A wild bird looks for a new home about 40 ticks later.
                homePos = null;
                firstSeenAt = null;
            }
            refreshDimensions();
        }
    }

    /** Ages the juvenile window away, shedding a few feathers at its end. */
    private void tickJuvenile() {
        // The flag clears only when the countdown reaches 0 here. Feathers are shed only at that
        // moment.
        if (juvenileTicks > 0 && --juvenileTicks == 0) {
            entityData.set(DATA_JUVENILE, false);
            if (level() instanceof ServerLevel sl) {
                sl.sendParticles(new ItemParticleOption(ParticleTypes.ITEM,
                        new ItemStack(Items.FEATHER)),
                        getX(), getY() + getBbHeight() * 0.6, getZ(),
                        8, 0.25, 0.2, 0.25, 0.02);
            }
        }
    }

    // --- creation & ecology ---

    public void setStats(RaptorStats newStats) {
        this.stats = newStats;
        this.statsRolled = true;
        applyStats();
        setHealth(getMaxHealth());
    }

    /** Rolls stats, sex, morph, juvenile plumage and stains for fresh spawns. */
    @Override
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty,
                                        MobSpawnType spawnType, @Nullable SpawnGroupData spawnGroupData) {
        rollStatsIfNeeded();
        // Breeding spawns skip the sex, morph, juvenile and stain rolls.
        if (spawnType != MobSpawnType.BREEDING) {
            // ~50/50 sex, and one of the species' morphs.
            setFemale(random.nextBoolean());
            if (!species.morphs().isEmpty()) {
                setMorph(random.nextInt(species.morphs().size()));
            }
        }
        // Some wild birds still wear juvenile plumage.
        if (spawnType != MobSpawnType.BREEDING && !isBaby()
                && JuvenilePlumage.has(species) && random.nextInt(4) == 0) {
            // 1–48000 ticks, so the plumage is partly worn off from the start.
            setJuvenileTicks(1 + random.nextInt(FalconryTuning.JUVENILE_TICKS));
        }
        // Wild birds of staining species arrive already stained.
        if (species.stains() && !isTame() && spawnType != MobSpawnType.BREEDING) {
            // A wild bird starts with 2–3 stains.
            setStain(2 + random.nextInt(2)); // 2–3 stains
        }
        return super.finalizeSpawn(level, difficulty, spawnType, spawnGroupData);
    }

    private void rollStatsIfNeeded() {
        if (!statsRolled) {
            this.stats = RaptorStats.rollWild(species, random);
            this.statsRolled = true;
            applyStats();
            setHealth(getMaxHealth());
        }
    }

    private void applyStats() {
        // Health is base + 2 per VITALITY and damage is base + 0.4 per POWER. Flying speed is base
        // × (0.9 + 0.04 × SPEED), ×1.15 while preened. For example, SPEED 5 gives ×1.1, or ×1.265
        // when preened.
        setBase(Attributes.MAX_HEALTH, species.baseHealth() + 2.0 * stats.get(Stat.VITALITY));
        setBase(Attributes.ATTACK_DAMAGE, species.baseDamage() + 0.4 * stats.get(Stat.POWER));
        double preen = preenedTicks > 0 ? 1.15 : 1.0;
        setBase(Attributes.FLYING_SPEED, species.baseFlySpeed()
                * (0.9 + 0.04 * stats.get(Stat.SPEED)) * preen);
        setBase(Attributes.FOLLOW_RANGE,
                FalconryTuning.sightRange(stats.get(Stat.SIGHT)));
    }

    /**
     * A missing attribute is skipped silently.
     */
    private void setBase(Holder<Attribute> attribute, double value) {
        AttributeInstance inst = getAttribute(attribute);
        if (inst != null) {
            inst.setBaseValue(value);
        }
    }

    // --- persistence ---

    public static final String TAG_TRUST = "Trust";
    public static final String TAG_HOODED = "Hooded";
    public static final String TAG_JESSES = "Jesses";
    public static final String TAG_STATS = "Stats";
    private static final String TAG_DAILY_TRUST = "DailyTrust";
    private static final String TAG_TRUST_DAY = "TrustDay";
    private static final String TAG_MODE = "Mode";
    private static final String TAG_STAY_POS = "StayPos";
    private static final String TAG_TRAP_POS = "TrapPos";
    private static final String TAG_SNAG_TICKS = "SnagTicks";
    private static final String TAG_CATCH = "Catch";
    private static final String TAG_HOME = "Home";
    private static final String TAG_PREENED = "Preened";
    private static final String TAG_BATH_COOLDOWN = "BathCooldown";
    public static final String TAG_STAIN = "Stain";
    public static final String TAG_MORPH = "Morph";
    public static final String TAG_FEMALE = "Female";
    private static final String TAG_STAIN_TICKS = "StainTicks";
    private static final String TAG_DUST_COOLDOWN = "DustCooldown";
    private static final String TAG_GORGED = "Gorged";
    private static final String TAG_SCAVENGE_COOLDOWN = "ScavengeCooldown";
    private static final String TAG_CARCASS = "Carcass";
    private static final String TAG_BONE = "CarryingBone";
    private static final String TAG_BREEDING_NEST = "BreedingNest";
    private static final String TAG_MATE = "Mate";
    private static final String TAG_EGGS_TO_LAY = "EggsToLay";
    private static final String TAG_BREED_COOLDOWN = "BreedCooldownUntil";
    public static final String TAG_FATHER = "Father";
    public static final String TAG_MOTHER = "Mother";
    public static final String TAG_GENERATION = "Generation";
    public static final String TAG_CHICKS_RAISED = "ChicksRaised";
    private static final String TAG_CHICK_HUNGER = "ChickHunger";
    private static final String TAG_WILD_FEEDER = "WildFeeder";
    private static final String TAG_WILD_FEEDS = "WildFeeds";
    private static final String TAG_JUVENILE_TICKS = "JuvenileTicks";

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putInt(TAG_TRUST, getTrust());
        tag.putBoolean(TAG_HOODED, isHooded());
        tag.putBoolean(TAG_JESSES, hasJesses());
        // Stats are only saved once rolled. A bird loaded without them rolls fresh ones on
        // finalizeSpawn.
        if (statsRolled) {
            tag.put(TAG_STATS, stats.save());
        }
        tag.putIntArray(TAG_DAILY_TRUST, dailyTrust);
        tag.putLong(TAG_TRUST_DAY, trustDay);
        tag.putString(TAG_MODE, mode.name());
        if (stayPos != null) {
            tag.put(TAG_STAY_POS, NbtUtils.writeBlockPos(stayPos));
        }
        if (trapPos != null) {
            tag.put(TAG_TRAP_POS, NbtUtils.writeBlockPos(trapPos));
            // -1 marks a bird that was lured but not snagged. On loading, only a positive value
            // restores the snag.
            tag.putInt(TAG_SNAG_TICKS, isSnagged() ? snagTicks : -1);
        }
        tag.put(TAG_CATCH, carriedCatch.createTag(registryAccess()));
        if (homePos != null) {
            tag.put(TAG_HOME, NbtUtils.writeBlockPos(homePos));
        }
        tag.putInt(TAG_PREENED, preenedTicks);
        tag.putInt(TAG_BATH_COOLDOWN, bathCooldown);
        tag.putInt(TAG_STAIN, getStain());
        tag.putInt(TAG_MORPH, getMorph());
        tag.putBoolean(TAG_FEMALE, isFemale());
        tag.putInt(TAG_STAIN_TICKS, stainTicks);
        tag.putInt(TAG_DUST_COOLDOWN, dustCooldown);
        tag.putInt(TAG_GORGED, isGorged() ? gorgedTicks : 0);
        tag.putInt(TAG_SCAVENGE_COOLDOWN, scavengeCooldown);
        tag.putBoolean(TAG_BONE, isCarryingBone());
        if (carcassPos != null) {
            tag.put(TAG_CARCASS, NbtUtils.writeBlockPos(carcassPos));
        }
        if (breedingNest != null) tag.put(TAG_BREEDING_NEST, NbtUtils.writeBlockPos(breedingNest));
        if (mateId != null) tag.putUUID(TAG_MATE, mateId);
        tag.putInt(TAG_EGGS_TO_LAY, eggsToLay);
        tag.putLong(TAG_BREED_COOLDOWN, breedCooldownUntil);
        if (fatherId != null) tag.putUUID(TAG_FATHER, fatherId);
        if (motherId != null) tag.putUUID(TAG_MOTHER, motherId);
        tag.putInt(TAG_GENERATION, generation);
        tag.putInt(TAG_CHICKS_RAISED, chicksRaised);
        tag.putInt(TAG_CHICK_HUNGER, chickHunger);
        if (wildFeeder != null) tag.putUUID(TAG_WILD_FEEDER, wildFeeder);
        tag.putInt(TAG_WILD_FEEDS, wildFeeds);
        tag.putInt(TAG_JUVENILE_TICKS, juvenileTicks);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        setTrust(tag.getInt(TAG_TRUST));
        setHooded(tag.getBoolean(TAG_HOODED));
        setJesses(tag.getBoolean(TAG_JESSES));
        if (tag.contains(TAG_STATS, Tag.TAG_COMPOUND)) {
            this.stats = RaptorStats.load(tag.getCompound(TAG_STATS));
            this.statsRolled = true;
            // The superclass has already loaded health. applyStats changes max health, so the
            // loaded health is put back afterwards.
            float health = getHealth();
            applyStats();
            setHealth(health);
        }
        if (tag.get(TAG_DAILY_TRUST) instanceof IntArrayTag arr) {
            int[] values = arr.getAsIntArray();
            // Only the overlapping length is copied. Extra entries in the tag are ignored, and
            // sources missing from it keep their count of 0.
            System.arraycopy(values, 0, dailyTrust, 0, Math.min(values.length, dailyTrust.length));
        }
        trustDay = tag.contains(TAG_TRUST_DAY) ? tag.getLong(TAG_TRUST_DAY) : -1L;
        try {
            // A missing or unknown mode name loads as FOLLOW.
            mode = Mode.valueOf(tag.getString(TAG_MODE));
        } catch (IllegalArgumentException e) {
            mode = Mode.FOLLOW;
        }
        preenedTicks = tag.getInt(TAG_PREENED);
        bathCooldown = tag.getInt(TAG_BATH_COOLDOWN);
        // setStain resets stainTicks to 72000. The saved stainTicks is read on the next lines and
        // must come after this call, or the saved countdown would be lost.
        setStain(tag.getInt(TAG_STAIN));
        setMorph(tag.getInt(TAG_MORPH));
        setFemale(tag.getBoolean(TAG_FEMALE));
        if (tag.contains(TAG_STAIN_TICKS)) stainTicks = tag.getInt(TAG_STAIN_TICKS);
        dustCooldown = tag.getInt(TAG_DUST_COOLDOWN);
        gorgedTicks = tag.getInt(TAG_GORGED);
        setGorged(gorgedTicks > 0);
        scavengeCooldown = tag.getInt(TAG_SCAVENGE_COOLDOWN);
        setCarryingBone(tag.getBoolean(TAG_BONE));
        carcassPos = NbtUtils.readBlockPos(tag, TAG_CARCASS).orElse(null);
        // Call, lure and keen-eye modes depend on a live owner or target. They are not restored,
        // so the bird loads into following instead.
        if (mode == Mode.CIRCLE || mode == Mode.RECALL || mode == Mode.LURE
                || mode == Mode.KEEN_EYE) {
            mode = Mode.FOLLOW;
        }
        stayPos = NbtUtils.readBlockPos(tag, TAG_STAY_POS).orElse(null);
        trapPos = NbtUtils.readBlockPos(tag, TAG_TRAP_POS).orElse(null);
        homePos = NbtUtils.readBlockPos(tag, TAG_HOME).orElse(null);
        int snagSaved = tag.getInt(TAG_SNAG_TICKS);
        // Snagged again only if a trap was saved and ticks remain.
        if (trapPos != null && snagSaved > 0) { // still snagged across restart
            setSnagged(true);
            snagTicks = snagSaved;
        }
        if (tag.contains(TAG_CATCH, Tag.TAG_LIST)) {
            carriedCatch.fromTag(tag.getList(TAG_CATCH, Tag.TAG_COMPOUND), registryAccess());
        }
        breedingNest = NbtUtils.readBlockPos(tag, TAG_BREEDING_NEST).orElse(null);
        mateId = tag.hasUUID(TAG_MATE) ? tag.getUUID(TAG_MATE) : null;
        eggsToLay = tag.getInt(TAG_EGGS_TO_LAY);
        breedCooldownUntil = tag.getLong(TAG_BREED_COOLDOWN);
        fatherId = tag.hasUUID(TAG_FATHER) ? tag.getUUID(TAG_FATHER) : null;
        motherId = tag.hasUUID(TAG_MOTHER) ? tag.getUUID(TAG_MOTHER) : null;
        generation = tag.getInt(TAG_GENERATION);
        chicksRaised = tag.getInt(TAG_CHICKS_RAISED);
        chickHunger = tag.getInt(TAG_CHICK_HUNGER);
        wildFeeder = tag.hasUUID(TAG_WILD_FEEDER) ? tag.getUUID(TAG_WILD_FEEDER) : null;
        wildFeeds = tag.getInt(TAG_WILD_FEEDS);
        setJuvenileTicks(tag.getInt(TAG_JUVENILE_TICKS));
        // Nesting without a nest falls back to following.
        if (mode == Mode.NESTING && breedingNest == null) {
            mode = Mode.FOLLOW;
        }
    }

    @Override
    public boolean removeWhenFarAway(double distanceToClosestPlayer) {
        // Wild birds despawn only when nothing holds them: no name, snag, hood, trap, carcass or
        // gorge.
        return !isTame() && !hasCustomName() && !isSnagged() && !isHooded()
                && trapPos == null && carcassPos == null && !isGorged();
    }

    // --- audio ---

    @Nullable
    @Override
    public SoundEvent getAmbientSound() {
        // Hooded birds stay silent; chicks call only when begging.
        if (isHooded()) {
            return null;
        }
        if (isBaby()) {
            return isBegging()
                    ? ModSounds.of(species).beg().get() : null;
        }
        return ModSounds.of(species).call().get();
    }

    public SoundEvent getAlarmSound() {
        return ModSounds.of(species).alarm().get();
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        // Chicks beg when hurt.
        return isBaby()
                ? ModSounds.of(species).beg().get()
                : ModSounds.of(species).hurt().get();
    }

    @Override
    protected SoundEvent getDeathSound() {
        return isBaby()
                ? ModSounds.of(species).beg().get()
                : ModSounds.of(species).death().get();
    }

    @Override
    public int getAmbientSoundInterval() {
        // Adults call at their family's interval; chicks beg every two seconds.
        return isBaby() ? FalconryTuning.BEG_INTERVAL_TICKS : species.family().callInterval;
    }

    @Override
    protected float getSoundVolume() {
        return 1.0f;
    }

    /** A slight random variation on the normal pitch. */
    public float getVoicePitch() {
        // Pitch falls within 0.95–1.05, centred on 1.0.
        return 1.0f + (random.nextFloat() - random.nextFloat()) * 0.05f;
    }

    // --- status immunities / interaction rules ---

    @Override
    public boolean canBeAffected(MobEffectInstance effect) {
        // Bone breakers are immune to wither.
        if (effect.is(MobEffects.WITHER) && hasBoneBreaker()) {
            return false;
        }
        return super.canBeAffected(effect);
    }

    @Override
    public boolean isPushable() {
        // A bird held on a trap can't be pushed.
        return !isSnagged() && super.isPushable();
    }

    @Override
    public boolean canBeLeashed() {
        return false;
    }
}
