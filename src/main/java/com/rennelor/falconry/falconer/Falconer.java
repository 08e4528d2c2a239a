package com.rennelor.falconry.falconer;

import com.rennelor.falconry.block.RoostBlock;
import com.rennelor.falconry.entity.RaptorEntity;
import com.rennelor.falconry.item.FalconerGloveItem;
import com.rennelor.falconry.item.FalconerVestItem;
import com.rennelor.falconry.item.HoodItem;
import com.rennelor.falconry.item.WhistleItem;
import com.rennelor.falconry.registry.ModEntities;
import com.rennelor.falconry.registry.ModSounds;
import com.rennelor.falconry.species.RaptorSpecies;
import com.rennelor.falconry.trust.FalconryTuning;
import com.rennelor.falconry.trust.RaptorStats;
import com.rennelor.falconry.trust.Stat;
import com.rennelor.falconry.trust.TrustLevel;

import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * The falconer's side of things: the worn glove and vest, the bird riding the
 * glove, and the glove action and whistle that send and call the birds.
 *
 * <p>A bird on the glove is not an entity in the world. {@link #putOnGlove}
 * stores its full NBT, with its entity type id, in {@link FalconerAccess};
 * {@link #takeFromGlove} spawns it back at the fist. While it rides the glove,
 * the few things done to it (feeding, unhooding) run on a loose copy that is
 * never added to the world and is written straight back.
 */
public final class Falconer {

    /** Key of the entity type id in the glove bird's NBT, as in the transport crate. */
    private static final String TAG_ID = "id";

    /** How far in front of the body the raised fist sits, in blocks. */
    private static final double FIST_FORWARD = 0.45;
    /** How far to the left of the body's centre the fist sits. */
    private static final double FIST_SIDE = 0.35;
    /** Fist height as a share of the player's height, so a crouch lowers it too. */
    private static final double FIST_HEIGHT = 0.7;

    /** Radius of the circle the lure is swung on, around the falconer's head. */
    private static final double LURE_RADIUS = 2.0;
    /** Radians the lure travels per tick; one turn takes about two seconds. */
    private static final float LURE_SWING = 0.15F;
    /** How far below eye level the lure circles. */
    private static final double LURE_DROP = 0.3;

    private Falconer() {
    }

    // ---------------------------------------------------------------------
    // State
    // ---------------------------------------------------------------------

    /** The falconer state {@code PlayerMixin} adds to every player. */
    public static FalconerAccess of(Player player) {
        return (FalconerAccess) player;
    }

    public static boolean hasGlove(Player player) {
        return of(player).falconry$getGlove().getItem() instanceof FalconerGloveItem;
    }

    public static boolean hasVest(Player player) {
        return of(player).falconry$getVest().getItem() instanceof FalconerVestItem;
    }

    /** The worn vest stack; empty when none is worn. */
    public static ItemStack vest(Player player) {
        return of(player).falconry$getVest();
    }

    /** Whether a bird rides the glove. The glove tag is empty otherwise. */
    public static boolean hasGloveBird(Player player) {
        return of(player).falconry$getGloveBird().contains(TAG_ID);
    }

    /** Room on the glove: a glove is worn and no bird is on it. */
    public static boolean canTakeBird(Player player) {
        return hasGlove(player) && !hasGloveBird(player);
    }

    /** The species of the glove bird, or null with no bird or an unknown type. */
    @Nullable
    public static RaptorSpecies gloveBirdSpecies(Player player) {
        CompoundTag bird = of(player).falconry$getGloveBird();
        if (!bird.contains(TAG_ID)) {
            return null;
        }
        // Read from the entity type, like the registry's records; a type that is not a raptor
        // gives null.
        return EntityType.byString(bird.getString(TAG_ID))
                .map(ModEntities::speciesOf)
                .orElse(null);
    }

    /**
     * The world position of the gloved fist: the left hand, raised in front of the
     * body. The glove bird stands here and flies back to it.
     */
    public static Vec3 handPosition(Player player) {
        // Body yaw rather than head yaw, because the arm turns with the body. Yaw 0 faces +Z, so
        // forward is (-sin, cos) and the left side, a quarter turn from it, is (cos, sin).
        float yaw = player.yBodyRot * Mth.DEG_TO_RAD;
        double forwardX = -Mth.sin(yaw);
        double forwardZ = Mth.cos(yaw);
        double leftX = Mth.cos(yaw);
        double leftZ = Mth.sin(yaw);
        // For a standing player (1.8 tall) facing +Z at the origin: (0.35, 1.26, 0.45).
        return player.position().add(forwardX * FIST_FORWARD + leftX * FIST_SIDE,
                player.getBbHeight() * FIST_HEIGHT,
                forwardZ * FIST_FORWARD + leftZ * FIST_SIDE);
    }

    /**
     * Where the swung lure is now: it circles the falconer's head on a fixed
     * beat, so server and birds agree on it tick by tick.
     */
    public static Vec3 lurePoint(Player player) {
        // The angle follows the player's own tick count. At tick 0 the lure is 2 blocks out along
        // +X, at tick 10 it has moved on 1.5 radians.
        float angle = player.tickCount * LURE_SWING;
        return player.getEyePosition().add(Mth.cos(angle) * LURE_RADIUS, -LURE_DROP,
                Mth.sin(angle) * LURE_RADIUS);
    }

    // ---------------------------------------------------------------------
    // Glove
    // ---------------------------------------------------------------------

    /**
     * Takes a bird onto the glove: its tasks are cleared, it lets go of any
     * carried prey, and its full NBT goes onto the glove before it leaves the
     * world. Callers check {@link #canTakeBird} first; without room nothing
     * happens.
     */
    public static void putOnGlove(Player player, RaptorEntity bird) {
        if (player.level().isClientSide || !canTakeBird(player) || bird.isRemoved()) {
            return;
        }
        bird.prepareForGlove();
        bird.dropCarried();
        of(player).falconry$setGloveBird(save(bird));
        // Recorded as on the glove while the entity still exists to be snapshotted.
        BirdRegistry.update(bird, true);
        bird.discard();
        player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.ARMOR_EQUIP_LEATHER, SoundSource.PLAYERS, 0.5F, 1.4F);
    }

    /**
     * Spawns the glove bird back into the world at the fist and empties the
     * glove. Null when no bird is on the glove; a bird whose type no longer
     * exists is dropped from the glove and also gives null.
     */
    @Nullable
    public static RaptorEntity takeFromGlove(ServerPlayer player) {
        if (!hasGloveBird(player)) {
            return null;
        }
        RaptorEntity bird = looseGloveBird(player);
        // Emptied in both cases: an unknown type can never be spawned again.
        of(player).falconry$setGloveBird(new CompoundTag());
        if (bird == null) {
            return null;
        }
        bird.setGloveCarrier(null);
        player.level().addFreshEntity(bird);
        BirdRegistry.update(bird, false);
        return bird;
    }

    /**
     * Edits the glove bird's NBT and stores the result as a new tag, so clients
     * get the change; the bird's registry record is refreshed from it. Does
     * nothing with no bird on the glove.
     */
    public static void modifyGloveBird(ServerPlayer player, Consumer<CompoundTag> edit) {
        if (!hasGloveBird(player)) {
            return;
        }
        // A copy: synced data resends only when it is handed a different object.
        CompoundTag tag = of(player).falconry$getGloveBird().copy();
        edit.accept(tag);
        of(player).falconry$setGloveBird(tag);
        RaptorEntity bird = looseGloveBird(player);
        if (bird != null) {
            BirdRegistry.update(bird, true);
        }
    }

    /**
     * The glove key (a tap): with a bird on the glove, unhood it (or hood it
     * with a hood in hand), slip it at the quarry in sight, send it to the
     * perch in sight, or else feed it; with an empty glove, recall the bird
     * selected on the bar.
     */
    public static void gloveAction(ServerPlayer player) {
        if (!hasGloveBird(player)) {
            recallSelected(player);
            return;
        }
        // A hooded bird sees nothing, so the first tap takes the hood off on the fist.
        if (of(player).falconry$getGloveBird().getBoolean(RaptorEntity.TAG_HOODED)) {
            withGloveBird(player, bird -> bird.removeHood(player));
            return;
        }
        // With a hood in hand the tap hoods the bird instead, as on a bird in the world.
        ItemStack held = player.getMainHandItem();
        if (held.getItem() instanceof HoodItem) {
            withGloveBird(player, bird -> hood(player, bird, held));
            return;
        }
        Vec3 eye = player.getEyePosition();
        Vec3 reach = eye.add(player.getLookAngle().scale(FalconryTuning.SLIP_RANGE));
        BlockHitResult block = player.level().clip(new ClipContext(eye, reach,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        // Only what is in front of the first block in the way counts as in sight.
        Vec3 end = block.getType() == HitResult.Type.MISS ? reach : block.getLocation();
        LivingEntity quarry = sighted(player, eye, end);
        if (quarry != null) {
            slip(player, quarry);
            return;
        }
        if (block.getType() == HitResult.Type.BLOCK) {
            BlockPos pos = block.getBlockPos();
            if (player.level().getBlockState(pos).getBlock() instanceof RoostBlock roost && roost.isPerchSpot()) {
                RaptorEntity bird = takeFromGlove(player);
                if (bird != null) {
                    bird.sendToPerch(pos, player);
                }
                return;
            }
        }
        feedOnGlove(player);
    }

    /** Hoods the bird on the glove with the held hood; owls refuse it. */
    private static void hood(ServerPlayer player, RaptorEntity bird, ItemStack hood) {
        if (!bird.canBeHooded()) {
            player.displayClientMessage(Component.translatable("message.falconry.owl_no_hood",
                    bird.getDisplayName()), true);
            return;
        }
        bird.setHooded(true);
        // The bird is not in the world, so the sound plays at the falconer.
        player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.ARMOR_EQUIP_LEATHER, SoundSource.PLAYERS, 0.8F, 1.3F);
        if (!player.getAbilities().instabuild) {
            hood.shrink(1);
        }
    }

    /** Slips the glove bird at {@code quarry}, if it would take it. */
    private static void slip(ServerPlayer player, LivingEntity quarry) {
        RaptorEntity onGlove = looseGloveBird(player);
        if (onGlove == null || !onGlove.canBeSlippedAt(quarry)) {
            player.displayClientMessage(Component.translatable("message.falconry.not_quarry",
                    quarry.getDisplayName()), true);
            return;
        }
        RaptorEntity bird = takeFromGlove(player);
        if (bird == null) {
            return;
        }
        bird.slipAt(quarry, player);
        // Quarry this close is struck at once from the fist: the ambush perk's double-damage
        // strike, which the strike goal opens with a fast, low stoop.
        if (bird.hasPerk("ambush") && bird.distanceTo(quarry) <= FalconryTuning.AMBUSH_RANGE) {
            bird.startAmbush();
        }
    }

    /**
     * Feeds the glove bird from the main hand when it holds food for the bird,
     * otherwise one item from the vest's meat pouch.
     */
    private static void feedOnGlove(ServerPlayer player) {
        ItemStack held = player.getMainHandItem();
        boolean fromHand = RaptorEntity.isFoodFor(gloveBirdSpecies(player), held);
        // The pouch only ever holds bird food, so whatever comes out is accepted.
        ItemStack food = fromHand ? held : FalconerVestItem.takeFromMeatPouch(player);
        if (food.isEmpty()) {
            player.displayClientMessage(Component.translatable("message.falconry.no_food"), true);
            return;
        }
        withGloveBird(player, bird -> {
            // Fed on the glove, so the trust counts; the held item is used up outside creative.
            if (bird.feed(player, food, true) && fromHand && !player.getAbilities().instabuild) {
                held.shrink(1);
            }
        });
    }

    /** Recalls the bar's selected bird to the glove, when it is near and can answer. */
    private static void recallSelected(ServerPlayer player) {
        UUID selected = BirdBar.selected(player);
        if (selected == null) {
            player.displayClientMessage(Component.translatable("message.falconry.no_bird_selected"), true);
            return;
        }
        RaptorEntity bird = BirdBar.find(player, selected);
        double range = FalconryTuning.WHISTLE_RANGE;
        if (bird == null || bird.level() != player.level() || bird.distanceToSqr(player) > range * range) {
            player.displayClientMessage(Component.translatable("message.falconry.bird_out_of_reach",
                    BirdBar.name(BirdRegistry.get(player.server).bird(selected))), true);
            return;
        }
        if (!answers(bird, player)) {
            player.displayClientMessage(Component.translatable("message.falconry.bird_not_answering",
                    bird.getDisplayName()), true);
            return;
        }
        bird.recallToGlove(player);
    }

    // ---------------------------------------------------------------------
    // Whistle
    // ---------------------------------------------------------------------

    /**
     * The whistle key: with a whistle anywhere on the falconer (inventory or a
     * vest pocket) it sounds and every own bird within
     * {@link FalconryTuning#WHISTLE_RANGE} that can hear it is recalled.
     */
    public static void whistleFromAnywhere(ServerPlayer player) {
        if (!carriesWhistle(player)) {
            player.displayClientMessage(Component.translatable("message.falconry.no_whistle"), true);
            return;
        }
        player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                ModSounds.WHISTLE.get(), SoundSource.PLAYERS, 1.0F, 1.0F);
        double range = FalconryTuning.WHISTLE_RANGE;
        // The box is a cube; the distance check trims it to a sphere.
        List<RaptorEntity> birds = player.level().getEntitiesOfClass(RaptorEntity.class,
                player.getBoundingBox().inflate(range),
                bird -> bird.isAlive() && answers(bird, player) && bird.distanceToSqr(player) <= range * range);
        if (birds.isEmpty()) {
            player.displayClientMessage(Component.translatable("message.falconry.whistle_unheard"), true);
            return;
        }
        // Only one bird fits on the glove; the recall goal sets the others circling.
        birds.forEach(bird -> bird.recallToGlove(player));
    }

    private static boolean carriesWhistle(Player player) {
        Inventory inventory = player.getInventory();
        for (int i = 0; i < inventory.getContainerSize(); i++) {
            if (inventory.getItem(i).getItem() instanceof WhistleItem) {
                return true;
            }
        }
        return FalconerVestItem.contains(vest(player), stack -> stack.getItem() instanceof WhistleItem);
    }

    /**
     * An own bird that hears the call and is free to come: a brooding bird stays
     * on its nest.
     */
    private static boolean answers(RaptorEntity bird, Player player) {
        return bird.isOwnedBy(player) && bird.canHearWhistle() && bird.mode() != RaptorEntity.Mode.NESTING;
    }

    // ---------------------------------------------------------------------
    // Player hooks
    // ---------------------------------------------------------------------

    /**
     * Every server tick of the player: frees a glove bird whose glove came off,
     * runs the glove bird's sentinel watch, the bird bar sync and the field
     * guide scan.
     */
    public static void tick(ServerPlayer player) {
        // A bird can't sit on a bare hand: taking the glove off sets the bird free at the fist.
        if (hasGloveBird(player) && !hasGlove(player)) {
            takeFromGlove(player);
        }
        tickSentinel(player);
        BirdBar.tick(player);
        FieldGuide.tick(player);
    }

    /**
     * The glove bird keeps watch like a bird in the world: a manned, unhooded
     * bird looks for hostile mobs once a second and, once it has marked some,
     * rests for {@link FalconryTuning#SENTINEL_COOLDOWN_TICKS}. The cooldown
     * lives on the player, since the bird on the glove does not tick.
     */
    private static void tickSentinel(ServerPlayer player) {
        FalconerAccess access = of(player);
        int cooldown = access.falconry$getSentinelCooldown();
        if (cooldown > 0) {
            access.falconry$setSentinelCooldown(cooldown - 1);
            return;
        }
        if (player.tickCount % FalconryTuning.SENTINEL_SCAN_TICKS != 0) {
            return;
        }
        RaptorSpecies species = gloveBirdSpecies(player);
        CompoundTag bird = access.falconry$getGloveBird();
        if (species == null || bird.getBoolean(RaptorEntity.TAG_HOODED)
                || !TrustLevel.fromTrust(bird.getInt(RaptorEntity.TAG_TRUST)).atLeast(TrustLevel.MANNED)) {
            return;
        }
        int sight = RaptorStats.load(bird.getCompound(RaptorEntity.TAG_STATS)).get(Stat.SIGHT);
        if (Perks.sentinelScan(player, handPosition(player), species, sight)) {
            access.falconry$setSentinelCooldown(FalconryTuning.SENTINEL_COOLDOWN_TICKS);
        }
    }

    /**
     * On death, after vanilla dropped its equipment: the glove bird goes free
     * and the glove and vest drop, unless the keepInventory rule holds.
     */
    public static void onDropEquipment(Player player) {
        if (!(player instanceof ServerPlayer serverPlayer)
                || serverPlayer.serverLevel().getGameRules().getBoolean(GameRules.RULE_KEEPINVENTORY)) {
            return;
        }
        // The bird is set free before the glove goes, rather than lost with it.
        takeFromGlove(serverPlayer);
        FalconerAccess access = of(player);
        ItemStack glove = access.falconry$getGlove();
        ItemStack vest = access.falconry$getVest();
        access.falconry$setGlove(ItemStack.EMPTY);
        access.falconry$setVest(ItemStack.EMPTY);
        // The vest carries its pockets, pouch and game bag inside its own component.
        if (!glove.isEmpty()) {
            player.drop(glove, false);
        }
        if (!vest.isEmpty()) {
            player.drop(vest, false);
        }
    }

    // ---------------------------------------------------------------------
    // Glove bird as an entity
    // ---------------------------------------------------------------------

    /** The bird's full NBT with its entity type id, the form it takes on the glove. */
    private static CompoundTag save(RaptorEntity bird) {
        CompoundTag tag = new CompoundTag();
        // saveWithoutId leaves the type out, so it goes under "id" for the bird to be rebuilt.
        tag.putString(TAG_ID, EntityType.getKey(bird.getType()).toString());
        bird.saveWithoutId(tag);
        return tag;
    }

    /**
     * A loose copy of the glove bird, standing at the fist with the player as its
     * carrier; it is not in the world. Null with no bird or an unknown type.
     */
    @Nullable
    private static RaptorEntity looseGloveBird(ServerPlayer player) {
        CompoundTag tag = of(player).falconry$getGloveBird();
        Level level = player.level();
        Optional<? extends Entity> created = EntityType.byString(tag.getString(TAG_ID))
                .map(type -> type.create(level));
        if (!(created.orElse(null) instanceof RaptorEntity bird)) {
            return null;
        }
        bird.load(tag);
        Vec3 fist = handPosition(player);
        // Facing the way the falconer faces, level.
        bird.moveTo(fist.x, fist.y, fist.z, player.getYRot(), 0.0F);
        bird.setDeltaMovement(Vec3.ZERO);
        bird.setGloveCarrier(player);
        return bird;
    }

    /** Runs {@code action} on the glove bird, then writes the bird back onto the glove. */
    private static void withGloveBird(ServerPlayer player, Consumer<RaptorEntity> action) {
        RaptorEntity bird = looseGloveBird(player);
        if (bird == null) {
            return;
        }
        action.accept(bird);
        of(player).falconry$setGloveBird(save(bird));
        BirdRegistry.update(bird, true);
    }

    /**
     * The nearest living thing whose box the sight line from {@code from} to
     * {@code to} passes through, or null. The falconer and spectators are
     * skipped.
     */
    @Nullable
    private static LivingEntity sighted(Player player, Vec3 from, Vec3 to) {
        LivingEntity nearest = null;
        double nearestDistance = Double.MAX_VALUE;
        for (LivingEntity candidate : player.level().getEntitiesOfClass(LivingEntity.class,
                new AABB(from, to).inflate(1.0),
                e -> e != player && e.isAlive() && !(e instanceof Player other && other.isSpectator()))) {
            // Boxes are widened a little, so small prey is not too fiddly to aim at.
            Optional<Vec3> hit = candidate.getBoundingBox().inflate(0.3).clip(from, to);
            if (hit.isPresent() && from.distanceToSqr(hit.get()) < nearestDistance) {
                nearestDistance = from.distanceToSqr(hit.get());
                nearest = candidate;
            }
        }
        return nearest;
    }
}
