/*
 * Defines every movement and targeting behaviour of a raptor as Minecraft goals, installed on the
 * entity's goal and target selectors by register. Each goal decides whether to run from the bird's
 * mode, tameness, target and flags on RaptorEntity. Most goals steer by calling flyTo or setting
 * velocity directly rather than by ground pathfinding. Shared static helpers find perches, landing
 * spots, nests, baths, ochre soil and rock, either by scanning a box of blocks or by sampling
 * random heightmap columns. The Approach and CallProgress helpers hold per-goal progress state,
 * which each goal resets in start. Goals hand control on by calling entity methods such as
 * giveUpCall, releaseToFollow, abandonCarcass or dropCarried, not by switching goals themselves.
 */
package com.rennelor.falconry.entity.ai;

import com.rennelor.falconry.block.BalChatriBlock;
import com.rennelor.falconry.block.BathPanBlock;
import com.rennelor.falconry.block.CarcassBlock;
import com.rennelor.falconry.block.CarcassLogic;
import com.rennelor.falconry.block.CarcassTracker;
import com.rennelor.falconry.block.NestBlock;
import com.rennelor.falconry.block.NestBlockEntity;
import com.rennelor.falconry.block.RoostBlock;
import com.rennelor.falconry.breeding.Breeding;
import com.rennelor.falconry.breeding.Chicks;
import com.rennelor.falconry.entity.RaptorEntity;
import com.rennelor.falconry.entity.RaptorEntity.Mode;
import com.rennelor.falconry.falconer.Falconer;
import com.rennelor.falconry.item.LureItem;
import com.rennelor.falconry.registry.ModBlocks;
import com.rennelor.falconry.registry.ModSounds;
import com.rennelor.falconry.species.Carrion;
import com.rennelor.falconry.species.Family;
import com.rennelor.falconry.species.HuntStyle;
import com.rennelor.falconry.species.NestDefence;
import com.rennelor.falconry.species.NestType;
import com.rennelor.falconry.trust.FalconryTuning;
import com.rennelor.falconry.trust.TrustLevel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.List;
import java.util.Random;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ItemParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.goal.target.OwnerHurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.OwnerHurtTargetGoal;
import net.minecraft.world.entity.animal.WaterAnimal;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.AbstractSkeleton;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Everything a raptor does, as prioritised {@link Goal}s operating on the
 * {@link Mode} state machine.
 * <p>
 * Movement goals take priorities 0 to 9, the look goals come after (look-at-player 10,
 * look-around 11). Whichever movement goal is highest-priority and active owns the
 * bird's steering for that tick; lower movement goals are excluded but do not tick.
 */
public final class RaptorGoals {
    /** A strike pass gives up on a target farther than this. */
    private static final double STRIKE_RANGE = 48.0;

    /**
     * Holds only static helpers and nested goal classes, so it is never instantiated.
     */
    private RaptorGoals() {
    }

    /**
     * Goals that share a priority cannot interrupt each other. When two of them become usable on
     * the same tick and want the same flags, the one registered earlier in this list claims the
     * flags first. The targeting goals below go on the separate target selector, so they never
     * compete with the movement goals for flags.
     */
    public static void register(RaptorEntity e, GoalSelector goals, GoalSelector targets) {
        goals.addGoal(0, new FloatGoal(e));
        goals.addGoal(0, new ChickGoal(e));
        goals.addGoal(1, new HeldStillGoal(e));
        goals.addGoal(1, new GorgedGoal(e));
        goals.addGoal(1, new CarryGoal(e));
        goals.addGoal(2, new FleePlayersGoal(e));
        goals.addGoal(2, new GoToTrapGoal(e));
        goals.addGoal(3, new RecallToGloveGoal(e));
        goals.addGoal(3, new CircleOwnerGoal(e));
        goals.addGoal(3, new LurePassGoal(e));
        goals.addGoal(3, new KeenEyeGoal(e));
        goals.addGoal(3, new DefendNestGoal(e));
        goals.addGoal(4, new StrikeGoal(e));
        goals.addGoal(4, new BreakBoneGoal(e));
        goals.addGoal(5, new ReturnCatchGoal(e));
        goals.addGoal(5, new NestingGoal(e));
        goals.addGoal(5, new ScavengeGoal(e));
        goals.addGoal(6, new BathGoal(e));
        goals.addGoal(6, new DustBathGoal(e));
        goals.addGoal(7, new StayGoal(e));
        goals.addGoal(8, new FollowOwnerGoal(e));
        goals.addGoal(9, new WildRoamGoal(e));
        goals.addGoal(10, new LookAtPlayerGoal(e, Player.class, 8.0f));
        goals.addGoal(11, new RandomLookAroundGoal(e));

        // Each of the four target goals widens canContinueToUse with keepsStrikeTarget. This lets
        // a target survive the base goal's own drop rules while a strike is still possible. Their
        // canUse is the base goal's check combined with the bird's own eligibility.
        targets.addGoal(1, new OwnerHurtByTargetGoal(e) {
            @Override
            public boolean canUse() {
                return canDefend(e) && super.canUse();
            }

            @Override
            public boolean canContinueToUse() {
                return super.canContinueToUse() || keepsStrikeTarget(e);
            }
        });
        targets.addGoal(2, new OwnerHurtTargetGoal(e) {
            @Override
            public boolean canUse() {
                return canDefend(e) && super.canUse();
            }

            @Override
            public boolean canContinueToUse() {
                return super.canContinueToUse() || keepsStrikeTarget(e);
            }
        });
        targets.addGoal(3, new HurtByTargetGoal(e) {
            @Override
            public boolean canUse() {
                // A species that does not hunt still fights back, but only when it has the
                // bone-breaker trait and the attacker is a skeleton. Snagged or hooded birds never
                // take a revenge target.
                boolean fights = e.species().hunts()
                        || (e.hasBoneBreaker() && e.getLastHurtByMob() instanceof AbstractSkeleton);
                return fights && !e.isSnagged() && !e.isHooded() && super.canUse();
            }

            @Override
            public boolean canContinueToUse() {
                return super.canContinueToUse() || keepsStrikeTarget(e);
            }
        });
        // The wild-hunting scan runs only when a random roll against 300 comes up, so searches are
        // rare rather than every tick. The true argument requires line of sight, and the false
        // argument drops the reachability check. Each candidate is filtered through the entity's
        // wantsToHuntWild.
        targets.addGoal(4, new NearestAttackableTargetGoal<>(e, LivingEntity.class, 300, true, false, e::wantsToHuntWild) {
            @Override
            public boolean canContinueToUse() {
                return super.canContinueToUse() || keepsStrikeTarget(e);
            }
        });
    }

    /**
     * The target goals drop a target past the follow range, which a high stoop's climb passes. A
     * living target still in sight is kept out to the strike's own limit.
     */
    private static boolean keepsStrikeTarget(RaptorEntity e) {
        // Distances are compared squared: 48 squared is 2304, so a visible target 40 blocks away
        // (1600) is kept and one 50 blocks away (2500) is dropped.
        LivingEntity target = e.getTarget();
        return target != null && target.isAlive() && e.hasLineOfSight(target)
                && e.distanceToSqr(target) <= STRIKE_RANGE * STRIKE_RANGE;
    }

    private static boolean canDefend(RaptorEntity e) {
        // Defence needs every condition at once: the species hunts or the bird has the
        // bone-breaker trait, it is a tame adult, it is neither hooded nor snagged, and its trust
        // has reached at least MANNED.
        return (e.species().hunts() || e.hasBoneBreaker()) && e.isTame() && !e.isBaby()
                && !e.isHooded() && !e.isSnagged() && e.trustLevel().atLeast(TrustLevel.MANNED);
    }

    @Nullable
    private static Player owner(RaptorEntity e) {
        // Returns null whenever the owner is absent or is not a Player, so every caller must
        // handle null.
        return e.getOwner() instanceof Player player ? player : null;
    }

    private static Vec3 above(BlockPos pos, double y) {
        // Gives the centre of the block column at a chosen height above the block's base. For
        // example, a pan at (3, 64, -2) with a y of 3/16 gives (3.5, 64.1875, -1.5).
        return new Vec3(pos.getX() + 0.5, pos.getY() + y, pos.getZ() + 0.5);
    }

    // ---------------------------------------------------------------- homes & perches

    /**
     * Where a landed bird belongs: its roost if that is loaded and still stands, else the
     * nearest perch within 16 blocks (rock perches only for families that perch on rock),
     * else the top of the ground where it is.
     */
    public static BlockPos settlingSpot(RaptorEntity e) {
        Level level = e.level();
        BlockPos home = e.homePos();
        // Loading is checked before the block is read, so a roost in an unloaded chunk counts the
        // same as a roost that is gone, and the search falls through to a nearby perch.
        if (home != null && level.isLoaded(home) && level.getBlockState(home).getBlock() instanceof RoostBlock) {
            return home;
        }
        BlockPos perch = findPerch(level, e.blockPosition(), 16, e.species().family().perchesOnRock);
        if (perch != null) {
            return perch;
        }
        int x = e.getBlockX();
        int z = e.getBlockZ();
        // MOTION_BLOCKING height is the first y above the highest blocking block in the column.
        // The last resort is therefore the air block on top of the ground, leaves or water at the
        // bird's x and z.
        return new BlockPos(x, level.getHeight(Heightmap.Types.MOTION_BLOCKING, x, z), z);
    }

    /**
     * Stuck-call detector shared by {@link RecallToGloveGoal} and {@link CircleOwnerGoal}:
     * it counts the ticks since the bird last came half a block closer than its closest
     * approach so far. Reset on every (re)start.
     */
    private static final class CallProgress {
        /**
         * Starts at the largest double so that the first distance seen always counts as a new
         * closest approach.
         */
        private double best = Double.MAX_VALUE;
        private int ticks;

        void reset() {
            best = Double.MAX_VALUE;
            ticks = 0;
        }

        /** {@code true} once three seconds pass with no new closest approach. */
        boolean stuck(double distance) {
            // Only an improvement of more than half a block resets the count. For example, with
            // best at 30, a reading of 29.6 adds a tick, while 29.4 becomes the new best and
            // clears the count. This way small jitter in a stalled bird cannot keep the call
            // alive.
            if (distance < best - 0.5) {
                best = distance;
                ticks = 0;
            } else {
                ticks++;
            }
            return ticks >= FalconryTuning.CALL_STUCK_TICKS;
        }
    }

    /** A chosen perch near {@code center}, weighted by nothing but proximity; {@code null} if the area has none. */
    @Nullable
    public static BlockPos findPerch(Level level, BlockPos center, int radius) {
        // A plain perch search that never accepts rock perches.
        return findPerch(level, center, radius, false);
    }

    /**
     * The nearest perch spot with air above it; rock perches only count with
     * {@code rock}. {@code null} if the area has none.
     */
    @Nullable
    public static BlockPos findPerch(Level level, BlockPos center, int radius, boolean rock) {
        BlockPos best = null;
        double bestDist = Double.MAX_VALUE;
        // Scans a box that spans radius blocks sideways and 4 blocks up and down. At radius 16
        // that is 33 × 33 × 9 = 9801 block reads. Ties keep the position found first, because only
        // a strictly smaller distance replaces the best.
        for (BlockPos pos : BlockPos.betweenClosed(center.offset(-radius, -4, -radius), center.offset(radius, 4, radius))) {
            if (level.getBlockState(pos).getBlock() instanceof RoostBlock roost && roost.isPerchSpot()
                    && (rock || !roost.isRock()) && level.isEmptyBlock(pos.above())) {
                double d = pos.distSqr(center);
                if (d < bestDist) {
                    bestDist = d;
                    // The positions from betweenClosed are one mutable object reused across
                    // iterations, so the winner must be copied to keep its value.
                    best = pos.immutable();
                }
            }
        }
        return best;
    }

    /**
     * A place to land near {@code center}: usually a perch if any is close and in sight,
     * otherwise a high sample point with a clear approach, preferring leaves, logs,
     * fences and walls.
     */
    static Vec3 findLandingSpot(RaptorEntity e, BlockPos center, int radius) {
        boolean rock = e.species().family().perchesOnRock;
        // The perch search is capped at 10 blocks even when the landing radius is larger, while
        // the sampled columns below use the full radius.
        BlockPos perch = findPerch(e.level(), center, Math.min(radius, 10), rock);
        Vec3 perchSpot = perch == null ? null : RoostBlock.standingSpot(e.level(), perch);
        // A visible perch is taken only 70% of the time. The other 30% falls through to the
        // sampling, which gives some variety in where a bird lands.
        if (perchSpot != null && e.getRandom().nextFloat() < 0.7f && canSee(e, perchSpot)) {
            return perchSpot;
        }
        Vec3 best = null;
        double bestScore = Double.NEGATIVE_INFINITY;
        for (int i = 0; i < 14; i++) {
            // nextInt(2r+1) − r yields an offset from −r to r inclusive. For r = 8 that is −8 to
            // 8.
            int x = center.getX() + e.getRandom().nextInt(radius * 2 + 1) - radius;
            int z = center.getZ() + e.getRandom().nextInt(radius * 2 + 1) - radius;
            BlockPos top = e.level().getHeightmapPos(Heightmap.Types.MOTION_BLOCKING, new BlockPos(x, 0, z));
            // A column is skipped when its top is more than 8 blocks above or below the centre's
            // height, or when the block it would stand on holds fluid. This keeps landings off
            // cliffs far away and off water.
            if (Math.abs(top.getY() - center.getY()) > 8 || !e.level().getFluidState(top.below()).isEmpty()) {
                continue;
            }
            BlockState surface = e.level().getBlockState(top.below());
            // Rock perches are avoided here in the same way the perch search avoids them, unless
            // the family perches on rock.
            if (!rock && surface.getBlock() instanceof RoostBlock roost && roost.isRock()) {
                continue;
            }
            // The score is the surface height plus up to 3 of random jitter, with a bonus of 3 for
            // leaves or logs and 4 for fences or walls. A fence top at y 70 scores 74–77 and a
            // lawn at y 72 scores 72–75, so the fence usually wins.
            double score = top.getY() + e.getRandom().nextDouble() * 3.0;
            if (surface.is(BlockTags.LEAVES) || surface.is(BlockTags.LOGS)) {
                score += 3.0;
            } else if (surface.is(BlockTags.FENCES) || surface.is(BlockTags.WALLS)) {
                score += 4.0;
            }
            Vec3 spot = above(top, 0.0);
            // A column wins only if it beats the best score and the bird can also see it. A high
            // spot hidden behind terrain is passed over.
            if (score > bestScore && canSee(e, spot)) {
                bestScore = score;
                best = spot;
            }
        }
        // If no column was usable or visible, the bird comes down on whatever lies directly
        // beneath it.
        return best != null ? best : groundBelow(e);
    }

    static boolean canSee(RaptorEntity e, Vec3 spot) {
        // The ray ends 0.3 above the spot so that the surface under the spot does not block it.
        // Fluid.ANY makes water and lava surfaces block the ray as well. MISS means nothing was
        // hit between eye and spot.
        return e.level().clip(new ClipContext(e.getEyePosition(), spot.add(0.0, 0.3, 0.0),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.ANY, e)).getType() == HitResult.Type.MISS;
    }

    static Vec3 groundBelow(RaptorEntity e) {
        return groundBelow(e, e.position());
    }

    static Vec3 groundBelow(RaptorEntity e, Vec3 point) {
        // The ray starts 0.1 above the point, so a point resting exactly on a floor still hits
        // that floor. The search reaches 24 blocks down. If nothing is hit, the point itself is
        // returned unchanged, even if it is in mid-air.
        Vec3 from = point.add(0.0, 0.1, 0.0);
        BlockHitResult hit = e.level().clip(new ClipContext(from, from.add(0.0, -24.0, 0.0),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.ANY, e));
        return hit.getType() == HitResult.Type.MISS ? point : hit.getLocation();
    }

    /**
     * Shared "get to {@code spot}" logic for the resting goals: fly straight at the spot
     * and settle when close. A spot can be unreachable, so after {@link #GIVE_UP_TICKS}
     * without arriving the approach stops and reports itself stuck, and the goal can pick
     * another spot.
     */
    static final class Approach {
        /**
         * The give-up limit counts only ticks spent moving, which is 10 seconds of flight toward
         * one spot.
         */
        private static final int GIVE_UP_TICKS = 200;
        private boolean moving;
        private boolean stuck;
        private int ticks;

        /** @return {@code true} while waiting to start moving or already there */
        boolean tick(RaptorEntity e, Vec3 spot, double startDistance, double speed) {
            double horizontal = Math.sqrt(Mth.square(spot.x - e.getX()) + Mth.square(spot.z - e.getZ()));
            double dy = spot.y - e.getY();
            // Movement starts once the bird is farther than startDistance horizontally or more
            // than 1 block off vertically. Once moving, it stops only on the tighter 0.3 arrival
            // test. With a start distance of 1, a bird 0.8 blocks off stays put, but one that
            // drifts to 1.2 flies all the way back to within 0.3.
            if (!moving && (horizontal > startDistance || Math.abs(dy) > 1.0)) {
                moving = true;
                ticks = 0;
            }
            if (moving) {
                // Arrived when horizontally close and near the spot's height; a bird on
                // the ground gets more vertical slack than one still in the air.
                boolean arrived = horizontal < 0.3
                        && (e.onGround() ? Math.abs(dy) < 0.6 : Math.abs(dy) < 0.2);
                if (arrived) {
                    moving = false;
                } else if (++ticks > GIVE_UP_TICKS) {
                    moving = false;
                    stuck = true;
                    return false;
                } else {
                    e.flyTo(spot, speed);
                }
            }
            // True while settled and before the first move; false on the tick the approach gives
            // up.
            return !moving;
        }

        /** Whether the last approach gave up; reported once. */
        boolean wasStuck() {
            // Reading the flag clears it, so a goal must check it on the same tick that tick
            // returned false. Otherwise a later check sees false and the failure is lost.
            boolean result = stuck;
            stuck = false;
            return result;
        }

        void reset() {
            // Clears the movement and stuck state so the next tick decides afresh whether to move.
            // The tick count is left alone because the next move resets it.
            moving = false;
            stuck = false;
        }
    }

    /** Goals that steer the bird every tick (they own its movement while active). */
    abstract static class SteeringGoal extends Goal {
        @Override
        public boolean requiresUpdateEveryTick() {
            // Vanilla selectors otherwise tick running goals only every other game tick. Ticking
            // every tick keeps the direct flyTo and velocity steering smooth.
            return true;
        }
    }

    // ---------------------------------------------------------------- immobilised states, fleeing & traps

    static class HeldStillGoal extends SteeringGoal {
        private final RaptorEntity e;

        HeldStillGoal(RaptorEntity e) {
            this.e = e;
            // All three flags are claimed so that no lower movement goal can steer, turn the head
            // or jump while the bird is held. The look goals are excluded as well.
            setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK, Flag.JUMP));
        }

        @Override
        public boolean canUse() {
            // Holding still is tied to the bird being snagged or hooded, and it ends as soon as
            // neither is true.
            return e.isSnagged() || e.isHooded();
        }

        @Override
        public void start() {
            e.getNavigation().stop();
            // Clearing the target makes StrikeGoal's canUse fail while the bird is held.
            e.setTarget(null);
        }

        @Override
        public void tick() {
            // The stop is repeated each tick, so the bird stays put for as long as it is snagged
            // or hooded.
            e.getNavigation().stop();
        }
    }

    /**
     * A wild adult bolts about 20 blocks away and 10 up from any non-creative player
     * inside 8 blocks (4 when the player is crouching).
     */
    static class FleePlayersGoal extends SteeringGoal {
        private final RaptorEntity e;
        @Nullable
        private Vec3 fleeTo;
        private int ticks;

        FleePlayersGoal(RaptorEntity e) {
            this.e = e;
            setFlags(EnumSet.of(Flag.MOVE));
        }

        @Nullable
        private Player threat() {
            // The search radius matches the uncrouched range, so the crouch check below can only
            // shrink it, never widen it.
            Player nearest = e.level().getNearestPlayer(e, 8);
            // Spectators and creative players never scare a bird.
            if (nearest == null || nearest.isSpectator() || nearest.getAbilities().instabuild) {
                return null;
            }
            double range = nearest.isCrouching() ? 4.0 : 8.0;
            return e.distanceToSqr(nearest) < range * range ? nearest : null;
        }

        @Override
        public boolean canUse() {
            // Tame birds never flee. Neither do wild birds that are snagged, heading for a trap,
            // young, or tied to a breeding nest.
            if (e.isTame() || e.isSnagged() || e.trapPos() != null || e.isBaby() || e.breedingNest() != null) {
                return false;
            }
            Player threat = threat();
            if (threat == null) {
                return false;
            }
            Vec3 away = e.position().subtract(threat.position()).multiply(1.0, 0.0, 1.0);
            // When bird and player stand at the same x and z, the away vector has no direction, so
            // the bird flees toward +x instead.
            if (away.lengthSqr() < 1.0e-4) {
                away = new Vec3(1.0, 0.0, 0.0);
            }
            // The target is 20 blocks straight away and 10 up. For a bird at (0, 70, 0) and a
            // player at (3, 70, 4), the away vector (−3, 0, −4) normalises to (−0.6, 0, −0.8),
            // giving a target of (−12, 80, −16).
            fleeTo = e.position().add(away.normalize().scale(20.0)).add(0.0, 10.0, 0.0);
            return true;
        }

        @Override
        public void start() {
            ticks = 0;
            e.setTarget(null);
        }

        @Override
        public boolean canContinueToUse() {
            // The flight ends after 80 ticks (4 seconds) or within 2 blocks of the target. Since
            // canUse recomputes the target, a player still close by sends the bird off again in a
            // fresh direction.
            return fleeTo != null && ticks < 80 && e.position().distanceToSqr(fleeTo) > 4.0;
        }

        @Override
        public void tick() {
            ticks++;
            if (fleeTo != null) {
                e.flyTo(fleeTo, 1.4);
            }
        }
    }

    /** A wild bird flying to a baited balchatri to strike its lure. */
    static class GoToTrapGoal extends SteeringGoal {
        private final RaptorEntity e;
        private int ticks;

        GoToTrapGoal(RaptorEntity e) {
            this.e = e;
            setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        @Override
        public boolean canUse() {
            // A trap position set on a wild, unsnagged bird is the only trigger. Abandoning the
            // trap clears it, which ends the goal.
            return !e.isTame() && !e.isSnagged() && e.trapPos() != null;
        }

        @Override
        public void start() {
            ticks = 0;
        }

        @Override
        public void tick() {
            BlockPos trap = e.trapPos();
            if (trap == null) {
                return;
            }
            // The bird gives up after 1200 ticks (60 seconds), or at once when the bait is gone.
            // Either way abandonTrap clears trapPos, so the goal stops on the next check.
            if (++ticks > 1200 || !BalChatriBlock.isBaited(e.level(), trap)) {
                e.abandonTrap();
                return;
            }
            Vec3 snag = BalChatriBlock.snagPoint(trap);
            e.getLookControl().setLookAt(snag);
            double horizontal = Math.sqrt(Mth.square(snag.x - e.getX()) + Mth.square(snag.z - e.getZ()));
            // The approach has three stages by distance. Beyond 5 blocks horizontally the bird
            // flies to 6 above the snag point. Closer in, it drops straight onto the point. Within
            // about 0.9 blocks in three dimensions (0.8 squared) it snags.
            if (horizontal > 5.0) {
                e.flyTo(snag.add(0.0, 6.0, 0.0), 1.1);
            } else if (e.position().distanceToSqr(snag) > 0.8) {
                e.flyTo(snag, 1.0);
            } else {
                e.snag();
            }
        }
    }

    // ---------------------------------------------------------------- recall, circle, strike, keen eye, carry & lure

    /**
     * {@code Recall}: return to the glove, flying two blocks above the fist while far
     * off, and land on it once within 1.5 blocks.
     */
    static class RecallToGloveGoal extends SteeringGoal {
        private final RaptorEntity e;
        private final CallProgress progress = new CallProgress();

        RecallToGloveGoal(RaptorEntity e) {
            this.e = e;
            setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        @Override
        public boolean canUse() {
            return e.isTame() && e.mode() == Mode.RECALL;
        }

        @Override
        public void start() {
            // The stuck detector is reset on every new recall. Otherwise an old closest approach
            // from an earlier call could end this one at once.
            progress.reset();
        }

        @Override
        public void stop() {
            // The reach pose set during the final approach is cleared however the recall ends.
            e.setFlightAction(RaptorEntity.FlightAction.NONE);
        }

        @Override
        public void tick() {
            Player owner = owner(e);
            // A recall without a player owner, or one lasting more than 600 ticks (30 seconds), is
            // abandoned through giveUpCall.
            if (owner == null || e.modeTicks() > 600) {
                e.giveUpCall();
                return;
            }
            if (!Falconer.canTakeBird(owner)) {
                // When the owner cannot take the bird onto the glove right now, the recall turns
                // into circling over the owner.
                e.circleOwner();
                return;
            }
            Vec3 fist = Falconer.handPosition(owner);
            e.getLookControl().setLookAt(owner, 30.0f, 30.0f);
            double dist = e.position().distanceToSqr(fist);
            // dist holds the squared distance, and the stuck detector works in blocks, hence the
            // square root.
            if (progress.stuck(Math.sqrt(dist))) {
                e.giveUpCall();
                return;
            }
            // Beyond 6 blocks (36 squared) the bird aims 2 blocks above the fist, so it comes in
            // from above rather than flying into the owner. Closer in, it flies straight at the
            // fist.
            e.flyTo(dist > 36.0 ? fist.add(0.0, 2.0, 0.0) : fist, 1.5);
            // Close enough to reach, not close enough to have arrived: talons out.
            e.setFlightAction(dist < 3.5 * 3.5 ? RaptorEntity.FlightAction.REACH : RaptorEntity.FlightAction.NONE);
            // Within 1.5 blocks the bird is on the glove. The pose is cleared first, then the
            // entity and the falconer are both told.
            if (dist < 1.5 * 1.5) {
                e.setFlightAction(RaptorEntity.FlightAction.NONE);
                e.arriveOnGlove(owner);
                Falconer.putOnGlove(owner, e);
            }
        }
    }

    /**
     * {@code Circle}: circle the owner 7 blocks out and 8 up; after 20 seconds stay on a
     * perch near the owner, or follow if there is none.
     */
    static class CircleOwnerGoal extends SteeringGoal {
        private final RaptorEntity e;
        private final CallProgress progress = new CallProgress();
        private float angle;

        CircleOwnerGoal(RaptorEntity e) {
            this.e = e;
            setFlags(EnumSet.of(Flag.MOVE));
        }

        @Override
        public boolean canUse() {
            return e.isTame() && e.mode() == Mode.CIRCLE;
        }

        @Override
        public void start() {
            Player owner = owner(e);
            if (owner != null) {
                // The circle starts from the bird's current bearing around the owner, so it joins
                // the orbit where it already is instead of cutting across.
                angle = (float) Mth.atan2(e.getZ() - owner.getZ(), e.getX() - owner.getX());
            }
            progress.reset();
        }

        @Override
        public void tick() {
            Player owner = owner(e);
            if (owner == null) {
                e.releaseToFollow();
                return;
            }
            // When circling runs out, the bird stays on a perch within 16 blocks of the owner,
            // matching the family's rock preference, or returns to following.
            if (e.modeTicks() > FalconryTuning.CIRCLE_TICKS) {
                BlockPos perch = findPerch(e.level(), owner.blockPosition(), 16, e.species().family().perchesOnRock);
                if (perch != null) {
                    e.setStay(perch);
                } else {
                    e.releaseToFollow();
                }
                return;
            }
            double toOwner = e.distanceTo(owner);
            // The orbit point is about 10.6 blocks from the owner (7 out and 8 up). A bird on its
            // circle therefore never makes new closest approaches. Within 16 blocks the stuck
            // count is cleared, so only a bird kept far away can time out.
            if (toOwner <= 16.0) {
                progress.reset();
            } else if (progress.stuck(toOwner)) {
                e.giveUpCall();
                return;
            }
            // Advancing 0.06 radians per tick makes one lap about 105 ticks (2π / 0.06).
            angle += 0.06f;
            double radius = 7.0;
            // The point is aimed 0.5 radians ahead of the current angle, so the bird chases a spot
            // slightly ahead on the circle and keeps turning.
            Vec3 point = new Vec3(owner.getX() + Mth.cos(angle + 0.5f) * radius, owner.getY() + 8.0,
                    owner.getZ() + Mth.sin(angle + 0.5f) * radius);
            e.flyTo(point, 1.0);
        }
    }

    /**
     * Attack passes at the target. One pass is position → (hover) → stoop → pull up;
     * the bird repeats until the target dies or is more than 48 blocks away.
     */
    static class StrikeGoal extends SteeringGoal {
        private final RaptorEntity e;

        private enum Phase {
            POSITION, HOVER, STOOP, PULL_UP
        }

        private Phase phase = Phase.POSITION;
        private int phaseTicks;
        /**
         * A low pass skips the steep-stoop pose and the abort that fires when the bird has dropped
         * more than 2 blocks below its aim.
         */
        private boolean lowDash;
        /**
         * Set only for hover-style passes at ground targets or fish, which adds the HOVER phase
         * between positioning and the stoop.
         */
        private boolean hoverFirst;
        private int hoverTicks;
        /**
         * How far above the target the positioning point sits.
         */
        private double height;

        /**
         * Horizontal distance from the target of the positioning point, measured along
         * approachAngle.
         */
        private double offset;
        /**
         * Speed of the velocity vector the stoop blends toward.
         */
        private double diveSpeed;
        private float approachAngle;

        StrikeGoal(RaptorEntity e) {
            this.e = e;
            setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        @Override
        public boolean canUse() {
            LivingEntity target = e.getTarget();
            // No tameness check is made here, so any bird holding a live target strikes it. Hooded
            // and snagged birds are excluded.
            return target != null && target.isAlive() && !e.isHooded() && !e.isSnagged();
        }

        @Override
        public void start() {
            beginPass();
        }

        @Override
        public void stop() {
            // Pose flags are cleared whenever the strike ends. The target is cleared only if it
            // died, so a live target can resume the attack later.
            e.setHovering(false);
            e.setFlightAction(RaptorEntity.FlightAction.NONE);
            if (e.getTarget() != null && !e.getTarget().isAlive()) {
                e.setTarget(null);
            }
        }

        /** A target is airborne when nothing solid is within the three blocks below it. */
        private static boolean flying(LivingEntity target) {
            // Checks the block at the target's feet and the two beneath it. A bat at y 70.5 over
            // stone at y 68 checks y 70, 69 and 68, finds the stone and counts as grounded.
            if (target.onGround() || target.isInWater()) {
                return false;
            }
            BlockPos pos = target.blockPosition();
            for (int down = 0; down <= 2; down++) {
                BlockPos below = pos.below(down);
                if (!target.level().getBlockState(below).getCollisionShape(target.level(), below).isEmpty()) {
                    return false;
                }
            }
            return true;
        }

        /** Sets up a new pass; its shape comes from the species' {@link HuntStyle}. */
        private void beginPass() {
            LivingEntity target = e.getTarget();
            boolean targetInAir = target != null && flying(target);
            RandomSource random = e.getRandom();
            // Defaults for every pass. Each hunt style below overrides the values it needs.
            hoverFirst = false;
            offset = 5.0;
            diveSpeed = 1.0;
            switch (e.species().hunting()) {
                case HIGH_STOOP -> {
                    lowDash = false;
                    height = targetInAir ? 8.0 + random.nextDouble() * 6.0  // level closure, stoop at the end
                            : 16.0 + random.nextDouble() * 10.0; // a long fall
                    offset = 4.0; diveSpeed = 1.35;
                }
                case DASH -> {
                    lowDash = true;
                    // Against flyers the dash is a flat run.
                    height = targetInAir ? 0.0 : 0.8 + random.nextDouble() * 0.8;
                    offset = 5.0; diveSpeed = 1.2;
                }
                case HOVER -> {
                    lowDash = false;
                    // Ground targets are hovered over before the drop.
                    hoverFirst = !targetInAir;
                    height = targetInAir ? 0.0 : 5.0 + random.nextDouble() * 3.0;
                    offset = targetInAir ? 5.0 : 0.0; diveSpeed = 0.8;
                }
                case PERCH -> {
                    // A low, slow glide-in.
                    lowDash = true;
                    height = targetInAir ? 0.0 : 2.0 + random.nextDouble() * 1.5;
                    offset = 4.0; diveSpeed = 0.75;
                }
                default -> {
                    // Otherwise a low dash now and then (always against flyers), else a
                    // short dive.
                    lowDash = targetInAir || random.nextFloat() < 0.3f;
                    height = targetInAir ? 0.0 : lowDash ? 1.2 + random.nextDouble() * 1.5
                            : 4.0 + random.nextDouble() * 5.0;
                    offset = lowDash ? 7.0 : 5.0; diveSpeed = lowDash ? 0.7 : 1.0;
                }
            }
            // Fish: hover hunters plunge from height, every other style comes in low
            // and slow.
            if (target instanceof WaterAnimal) {
                if (e.species().hunting() == HuntStyle.HOVER) {
                    lowDash = false; hoverFirst = true; height = 7.0 + random.nextDouble() * 4.0;
                    offset = 0.0; diveSpeed = 1.1;
                } else {
                    lowDash = true; hoverFirst = false; height = 2.5 + random.nextDouble() * 1.5;
                    offset = 9.0; diveSpeed = 0.85;
                }
            }
            // Each pass comes from a fresh random side of the target.
            approachAngle = random.nextFloat() * Mth.TWO_PI;
            phase = Phase.POSITION;
            phaseTicks = 0;
            // A new pass starts with no hover, no pose and no recorded stoop height, whatever the
            // last pass left behind.
            e.setHovering(false);
            e.setFlightAction(RaptorEntity.FlightAction.NONE);
            e.setStoopHeight(0.0);
            // An ambushing bird stoops straight away, fast and low.
            if (e.isAmbushing() && target != null) {
                lowDash = true;
                diveSpeed = FalconryTuning.AMBUSH_SPEED;
                // The ambush skips positioning and hovering and goes straight into the stoop
                // phase.
                stoop(target);
            }
        }

        private void stoop(LivingEntity target) {
            phase = Phase.STOOP;
            phaseTicks = 0;
            // Records how far above the target the dive begins. A bird at y 90 over a target at y
            // 70 records 20.
            e.setStoopHeight(e.getY() - target.getY());
        }

        @Override
        public void tick() {
            LivingEntity target = e.getTarget();
            if (target == null) {
                return;
            }
            // The same 48-block limit keeps the target alive in the target goals. Dropping it here
            // ends the strike on the next canUse check.
            if (e.distanceToSqr(target) > STRIKE_RANGE * STRIKE_RANGE) {
                e.setTarget(null);
                return;
            }
            e.getLookControl().setLookAt(target, 30.0f, 30.0f);
            phaseTicks++;
            // Land targets are aimed at half their height, roughly the middle of the body.
            Vec3 aim = target.position().add(0.0, target.getBbHeight() * 0.5, 0.0);
            // Fish are struck at the water's surface above them.
            boolean fish = target instanceof WaterAnimal;
            Double surface = fish ? RaptorEntity.surfaceAbove(target) : null;
            if (fish) {
                if (surface == null) {    // no surface found: restart a stoop, aim 1.5 above the fish
                    // A stoop already under way at a fish with no surface found is restarted as a
                    // new pass, not continued toward a guessed aim.
                    if (phase == Phase.STOOP) {
                        beginPass();
                    }
                    surface = target.getY() + 1.5;
                }
                // Hover hunters aim just below the surface, the rest just above it.
                boolean plunge = e.species().hunting() == HuntStyle.HOVER;
                aim = new Vec3(target.getX(), surface + (plunge ? -0.15 : 0.15), target.getZ());
            }
            switch (phase) {
                case POSITION -> {
                    // The positioning point is the target's position plus offset along the
                    // approach angle, plus height. With offset 4, angle 0 and height 20, it is 4
                    // blocks east of the target and 20 above it.
                    Vec3 spot = target.position().add(Mth.cos(approachAngle) * offset, height,
                            Mth.sin(approachAngle) * offset);
                    e.flyTo(spot, 1.3);
                    // High setups above 12 blocks get 280 ticks (14 seconds) to climb. Lower ones
                    // get 120 (6 seconds).
                    int patience = height > 12.0 ? 280 : 120;
                    // Positioning counts as reached within about 1.2 blocks for a hover pass (1.5
                    // squared) and 2 blocks otherwise.
                    if (e.position().distanceToSqr(spot) < (hoverFirst ? 1.5 : 4.0)
                            || phaseTicks > patience) {
                        // Out of patience or not, the stoop starts from where the bird is.
                        if (hoverFirst) {
                            phase = Phase.HOVER; phaseTicks = 0;
                        } else {
                            stoop(target);
                        }
                        // The hover lasts 30 to 69 ticks.
                        hoverTicks = 30 + e.getRandom().nextInt(40);
                    }
                }
                case HOVER -> {
                    e.setHovering(true);
                    // The bird hovers at reduced speed directly above the target's current
                    // position, so the hover tracks a moving target.
                    e.flyTo(target.position().add(0.0, height, 0.0), 0.45);
                    if (--hoverTicks <= 0) {
                        e.setHovering(false);
                        stoop(target);
                    }
                }
                case STOOP -> {
                    Vec3 toTarget = aim.subtract(e.position());
                    // Each tick the velocity moves a quarter of the way toward the dive vector.
                    // From rest with a dive speed of 1.35, the first tick gives a speed of about
                    // 0.34, and the dive builds up over several ticks.
                    Vec3 velocity = e.getDeltaMovement().lerp(toTarget.normalize().scale(diveSpeed), 0.25);
                    e.setDeltaMovement(velocity);
                    faceAlong(e, velocity);
                    // Contact needs the two bodies' half widths plus 0.8. For two bodies 0.6 wide
                    // that is 0.6 + 0.8 = 1.4 blocks.
                    double reach = e.getBbWidth() * 0.5 + target.getBbWidth() * 0.5 + 0.8;
                    // Talons come out a little before impact.
                    double window = reach + 1.0 + diveSpeed * 3.0;
                    // A steep dive outside the strike window shows the stoop pose.
                    boolean steep = !lowDash && velocity.y < -0.25
                            && -velocity.y > velocity.horizontalDistance() * 0.7;
                    e.setFlightAction(toTarget.lengthSqr() < window * window ? RaptorEntity.FlightAction.REACH
                            : steep ? RaptorEntity.FlightAction.STOOP : RaptorEntity.FlightAction.NONE);
                    if (toTarget.lengthSqr() < reach * reach) {
                        e.doHurtTarget(target);
                        if (fish && e.level() instanceof ServerLevel sl) {
                            sl.sendParticles(ParticleTypes.SPLASH, aim.x, aim.y + 0.1, aim.z, 24, 0.4, 0.05, 0.4, 0.25);
                            sl.sendParticles(ParticleTypes.BUBBLE, aim.x, aim.y - 0.3, aim.z, 8, 0.3, 0.1, 0.3, 0.05);
                            sl.playSound(null, aim.x, aim.y, aim.z, SoundEvents.GENERIC_SPLASH, SoundSource.NEUTRAL, 0.8f, 1.2f);
                        }
                        phase = Phase.PULL_UP;
                        phaseTicks = 0;
                    } else if (phaseTicks > 60 || (!lowDash && toTarget.y > 2.0)) {
                        beginPass();   // missed: climb and try again
                    }
                }
                case PULL_UP -> {
                    // Talons stay out for the first few ticks after the strike.
                    e.setFlightAction(phaseTicks < 5 ? RaptorEntity.FlightAction.REACH : RaptorEntity.FlightAction.NONE);
                    Vec3 motion = e.getDeltaMovement();
                    // The pull-up carries on 4 blocks along the current horizontal heading and 3.5
                    // up. With no horizontal motion it climbs straight up.
                    Vec3 forward = new Vec3(motion.x, 0.0, motion.z);
                    forward = forward.lengthSqr() < 1.0e-4 ? Vec3.ZERO : forward.normalize();
                    e.flyTo(e.position().add(forward.scale(4.0)).add(0.0, 3.5, 0.0), 1.2);
                    // After 15 ticks of pulling up, the next pass is set up.
                    if (phaseTicks > 14) {
                        beginPass();
                    }
                }
            }
        }
    }

    /**
     * {@code KeenEye}: circle above the spotted block, calling and marking it with
     * particles, until the owner comes within 4 blocks of it or 20 seconds pass.
     */
    static class KeenEyeGoal extends SteeringGoal {
        private final RaptorEntity e;
        private float angle;
        @Nullable
        private BlockPos shown;
        private Vec3 centre = Vec3.ZERO;
        private double radius;

        KeenEyeGoal(RaptorEntity e) {
            this.e = e;
            setFlags(EnumSet.of(Flag.MOVE));
        }

        @Override
        public boolean canUse() {
            // Keen-eye needs a spotted block as well as the mode. Without one the goal never
            // starts.
            return e.isTame() && e.mode() == Mode.KEEN_EYE && e.keenEyeSpot() != null;
        }

        @Override
        public void start() {
            BlockPos spot = e.keenEyeSpot();
            if (spot == null) {
                return;
            }
            Level level = e.level();
            // The first open side of the spot, else the first open block above it.
            BlockPos open = null;
            // The first non-colliding neighbour in the order up, north, south, east, west, down is
            // the block that gets marked.
            for (Direction side : new Direction[]
                    { Direction.UP, Direction.NORTH, Direction.SOUTH, Direction.EAST, Direction.WEST, Direction.DOWN }) {
                if (clear(level, spot.relative(side))) {
                    open = spot.relative(side);
                    break;
                }
            }
            if (open == null) {
                BlockPos.MutableBlockPos up = spot.mutable();
                // The loop moves up before each test, so it checks at most 16 blocks above. If
                // none is clear, the marked block ends up 16 above the spot.
                for (int i = 0; i < 16 && !clear(level, up.move(Direction.UP)); i++) {
                    // climb to air
                }
                open = up.immutable();
            }
            shown = open;
            // Circle as high as the open space above allows, up to 6 blocks.
            int room = 0;
            // Counts clear blocks above the marked block, up to 6. The circle is centred that many
            // blocks higher.
            while (room < 6 && clear(level, open.above(room + 1))) {
                room++;
            }
            centre = Vec3.atCenterOf(open).add(0.0, room, 0.0);
            // A narrow circle of radius 1 is used when there are fewer than 4 clear blocks of
            // headroom, so the bird stays in the gap.
            radius = room >= 4 ? 3.0 : 1.0;
            angle = e.getRandom().nextFloat() * Mth.TWO_PI;
        }

        private static boolean clear(Level level, BlockPos pos) {
            // A block with an empty collision shape, such as air, grass or flowers, counts as
            // clear.
            return level.getBlockState(pos).getCollisionShape(level, pos).isEmpty();
        }

        @Override
        public void tick() {
            Player owner = owner(e);
            // The show ends without an owner, without a marked block, or after the tuning time
            // limit.
            if (owner == null || shown == null || e.modeTicks() > FalconryTuning.KEEN_EYE_CIRCLE_TICKS) {
                e.endKeenEye();
                return;
            }
            Vec3 find = Vec3.atCenterOf(shown);
            double dx = owner.getX() - find.x;
            double dz = owner.getZ() - find.z;
            // The owner counts as arrived within 4 blocks horizontally (16 is 4 squared) and 8
            // blocks vertically.
            if (dx * dx + dz * dz < 16.0 && Math.abs(owner.getY() - find.y) < 8.0) {
                e.endKeenEye();
                return;
            }
            // 0.09 radians per tick gives a lap of about 70 ticks.
            angle += 0.09f;
            e.flyTo(centre.add(Mth.cos(angle) * radius, 0.0, Mth.sin(angle) * radius), 1.0);
            int ticks = e.modeTicks();
            // Calls and particles are keyed to the mode's tick count: a call every 60 ticks (3
            // seconds) and particles every 20 ticks.
            if (ticks % 60 == 0) {
                e.playSound(ModSounds.of(e.species()).call().get(), 1.0f, 1.0f);
            }
            if (ticks % 20 == 0 && e.level() instanceof ServerLevel sl) {
                sl.sendParticles(ParticleTypes.HAPPY_VILLAGER, find.x, find.y - 0.3, find.z,
                        6, 0.35, 0.25, 0.35, 0.0);
            }
        }
    }

    static class CarryGoal extends SteeringGoal {
        private final RaptorEntity e;

        CarryGoal(RaptorEntity e) {
            this.e = e;
            setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK, Flag.JUMP));
        }

        @Override
        public boolean canUse() {
            // Runs while anything rides the bird.
            return e.isVehicle();
        }

        @Override
        public void stop() {
            // Whatever ends the goal, including a higher goal taking over, the carried entity is
            // dropped.
            e.dropCarried();
        }

        @Override
        public void tick() {
            Vec3 from = e.carryFrom();
            int ticks = e.tickCarry();
            // The carry ends with no start point, after the tuning tick limit, or once the bird
            // has climbed the tuning lift height above where it started.
            if (from == null || ticks > FalconryTuning.CANOPY_MAX_TICKS || e.getY() >= from.y + FalconryTuning.CANOPY_LIFT) {
                e.dropCarried();
                return;
            }
            Vec3 motion = e.getDeltaMovement();
            Vec3 forward = new Vec3(motion.x, 0.0, motion.z);
            // The bird keeps its current heading at a fixed 0.12 horizontal speed. From a
            // standstill it rises straight up.
            forward = forward.lengthSqr() < 1.0e-4 ? Vec3.ZERO : forward.normalize().scale(0.12);
            // Start slow, build toward climb speed.
            Vec3 velocity = forward.add(0.0, Math.min(0.32, 0.1 + ticks * 0.03), 0.0);
            e.setDeltaMovement(velocity);
            // The pose uses at most 0.15 of vertical speed, so a fast climb does not tip the bird
            // nose-up as steeply as its real motion.
            faceAlong(e, new Vec3(velocity.x, Math.min(velocity.y, 0.15), velocity.z));
        }
    }

    /**
     * Points the bird along {@code velocity}: yaw only when it moves horizontally,
     * pitch always.
     */
    static void faceAlong(RaptorEntity e, Vec3 velocity) {
        double horizontal = Math.sqrt(velocity.x * velocity.x + velocity.z * velocity.z);
        if (horizontal > 1.0e-3) {
            // atan2(z, x) minus 90 degrees converts to Minecraft yaw, where 0 faces +z. Velocity
            // (0, 0, 1) gives 90 − 90 = 0, facing +z.
            float yaw = (float) (Mth.atan2(velocity.z, velocity.x) * Mth.RAD_TO_DEG) - 90.0f;
            e.setYRot(yaw);
            e.setYBodyRot(yaw);
        }
        // Minecraft pitch is negative when facing up. Velocity (1, 1, 0) gives −45 degrees, and a
        // dive gives a positive pitch.
        e.setXRot((float) -(Mth.atan2(velocity.y, horizontal) * Mth.RAD_TO_DEG));
    }

    /**
     * {@code Lure}: while the owner swings a lure, fly out 8 blocks to one side, then
     * dive through the lure point and go out again on the far side. Stops after a
     * second without a swing.
     */
    static class LurePassGoal extends SteeringGoal {
        private final RaptorEntity e;
        private boolean inbound;
        private float side;
        private int idleTicks;

        LurePassGoal(RaptorEntity e) {
            this.e = e;
            setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        @Override
        public boolean canUse() {
            return e.isTame() && e.mode() == Mode.LURE;
        }

        @Override
        public void start() {
            inbound = false;
            // The first outbound leg goes to a random side of the lure.
            side = e.getRandom().nextFloat() * Mth.TWO_PI;
            idleTicks = 0;
        }

        @Override
        public void stop() {
            e.setFlightAction(RaptorEntity.FlightAction.NONE);
        }

        @Override
        public void tick() {
            Player owner = owner(e);
            if (owner == null) {
                e.releaseToFollow();
                return;
            }
            boolean swinging = owner.isUsingItem() && owner.getUseItem().getItem() instanceof LureItem;
            // The idle count resets on any tick the owner is using a lure item, and grows
            // otherwise.
            idleTicks = swinging ? 0 : idleTicks + 1;
            if (idleTicks > 20) {
                e.releaseToFollow();
                return;
            }
            Vec3 lure = Falconer.lurePoint(owner);
            e.getLookControl().setLookAt(lure);
            if (!inbound) {
                // The outbound point is 8 blocks out from the lure and 3 up. Reaching it within
                // about 2.4 blocks (6 squared) turns the bird inbound.
                Vec3 out = lure.add(Mth.cos(side) * 8.0, 3.0, Mth.sin(side) * 8.0);
                e.flyTo(out, 1.2);
                if (e.position().distanceToSqr(out) < 6.0) {
                    inbound = true;
                }
                return;
            }
            Vec3 toLure = lure.subtract(e.position());
            // Talons out as it closes on the lure.
            e.setFlightAction(toLure.lengthSqr() < 2.5 * 2.5 ? RaptorEntity.FlightAction.REACH
                    : RaptorEntity.FlightAction.NONE);
            // Passing within about 0.77 blocks of the lure (0.6 squared) counts as the pass. The
            // bird turns outbound again.
            if (toLure.lengthSqr() < 0.6) {
                e.setFlightAction(RaptorEntity.FlightAction.NONE);
                inbound = false;
                // The next side is roughly opposite, with up to 0.6 radians of random swing, so
                // the bird goes out beyond where it came in.
                side += (float) Math.PI + (e.getRandom().nextFloat() - 0.5f) * 1.2f;
                return;
            }
            // Each tick the velocity moves 30% of the way toward a 0.55-speed line at the lure,
            // giving a curving swoop rather than a snap turn.
            Vec3 velocity = e.getDeltaMovement().lerp(toLure.normalize().scale(0.55), 0.3);
            e.setDeltaMovement(velocity);
            faceAlong(e, velocity);
        }
    }

    // ---------------------------------------------------------------- bath

    static class BathGoal extends SteeringGoal {
        private final RaptorEntity e;
        private final Approach approach = new Approach();
        @Nullable
        private BlockPos pan;
        private int bathTicks;
        private int searchCooldown;

        BathGoal(RaptorEntity e) {
            this.e = e;
            setFlags(EnumSet.of(Flag.MOVE));
        }

        /**
         * Wild birds bathe only when no trap is set. Tame birds bathe only while following, or
         * while staying without jesses.
         */
        private boolean free() {
            if (!e.isTame()) {
                return e.trapPos() == null;
            }
            return e.mode() == Mode.FOLLOW || (e.mode() == Mode.STAY && !e.hasJesses());
        }

        @Override
        public boolean canUse() {
            if (!free() || !e.wantsBath()) {
                return false;
            }
            // The cooldown drops once per canUse call. A box search runs only after 200 to 399
            // such calls, not on every check.
            if (--searchCooldown > 0) {
                return false;
            }
            searchCooldown = 200 + e.getRandom().nextInt(200);
            pan = findBathPan(e.level(), e.blockPosition(), 12);
            // Even with a pan found, the bird takes it only half the time.
            return pan != null && e.getRandom().nextBoolean();
        }

        @Override
        public boolean canContinueToUse() {
            // The bath ends when the pan dries, the bath time is up, the bird is hooded, it gains
            // a target, or it is no longer free.
            return pan != null && BathPanBlock.isFilled(e.level(), pan)
                    && bathTicks < FalconryTuning.BATH_TICKS && !e.isHooded() && e.getTarget() == null && free();
        }

        @Override
        public void start() {
            bathTicks = 0;
            approach.reset();
        }

        @Override
        public void stop() {
            if (e.isBathing()) {
                e.setBathing(false);
            }
        }

        @Override
        public void tick() {
            if (pan == null) {
                return;
            }
            // The standing spot sits 3/16 of a block above the pan block's base, at its centre.
            Vec3 spot = above(pan, 3.0 / 16.0);
            if (e.isBathing()) {
                bathTicks++;
                if (e.level() instanceof ServerLevel sl && bathTicks % 5 == 0) {
                    sl.sendParticles(ParticleTypes.SPLASH, spot.x, spot.y + 0.1, spot.z, 6, 0.3, 0.05, 0.3, 0.1);
                }
                if (bathTicks % 20 == 0) {
                    e.playSound(SoundEvents.GENERIC_SPLASH, 0.4f, 1.4f);
                }
                // The time limit is checked here and again in canContinueToUse, so finishBath runs
                // on the final bathing tick before the goal stops.
                if (bathTicks >= FalconryTuning.BATH_TICKS) {
                    e.finishBath();
                }
            } else if (approach.tick(e, spot, 0.0, 1.0) && e.onGround()) {
                e.setBathing(true);
            } else if (approach.wasStuck()) {
                // Clearing the pan ends the goal, because canContinueToUse requires it.
                pan = null;          // an unreachable pan is given up
            }
        }
    }

    /** Nearest filled bird bath within {@code radius} of {@code center}, or null. */
    @Nullable
    static BlockPos findBathPan(Level level, BlockPos center, int radius) {
        BlockPos best = null;
        double bestDist = Double.MAX_VALUE;
        for (BlockPos pos : BlockPos.betweenClosed(center.offset(-radius, -4, -radius), center.offset(radius, 4, radius))) {
            // Scans ±radius sideways and ±4 vertically, and accepts only filled pans with air
            // above them.
            if (!BathPanBlock.isFilled(level, pos) || !level.isEmptyBlock(pos.above())) {
                continue;
            }
            double d = pos.distSqr(center);
            if (d < bestDist) {
                bestDist = d;
                best = pos.immutable();
            }
        }
        return best;
    }

    /** Nearest nest of {@code type} within {@code radius} of {@code center}, or null. */
    @Nullable
    static BlockPos findNest(Level level, BlockPos center, int radius, NestType type) {
        // The search with no filter accepts any nest of the type.
        return findNest(level, center, radius, type, pos -> true);
    }

    /** Nearest nest of {@code type} passing {@code usable}, or null. */
    @Nullable
    public static BlockPos findNest(Level level, BlockPos center, int radius, NestType type,
                                    Predicate<BlockPos> usable) {
        BlockPos best = null;
        double bestDist = Double.MAX_VALUE;
        // The vertical span is ±12, wider than the perch search. At radius 16 the scan covers 33 ×
        // 33 × 25 = 27225 positions.
        for (BlockPos pos : BlockPos.betweenClosed(center.offset(-radius, -12, -radius), center.offset(radius, 12, radius))) {
            if (level.getBlockState(pos).getBlock() instanceof NestBlock nest && nest.nestType() == type
                    && usable.test(pos)) {
                double d = pos.distSqr(center);
                if (d < bestDist) {
                    bestDist = d;
                    best = pos.immutable();
                }
            }
        }
        return best;
    }

    /**
     * Where a bird without a home belongs: on flocking species, the home of a wild flock
     * mate nearby; else the nearest nest of its own type; else a landing spot, where a
     * stick-nest species sometimes builds a nest (mob griefing permitting).
     */
    public static BlockPos findOrBuildHome(RaptorEntity e, Vec3 around) {
        Level level = e.level();
        if (e.species().flocks()) {
            double range = 40.0;
            // The first wild mate of the same species that has a home, within 40 blocks sideways
            // and 64 vertically, lends its home. This is the first one the entity query returns,
            // not necessarily the nearest.
            for (RaptorEntity other : level.getEntitiesOfClass(RaptorEntity.class,
                    e.getBoundingBox().inflate(range, 64.0, range),
                    o -> o != e && o.species() == e.species() && !o.isTame() && o.homePos() != null)) {
                return other.homePos();
            }
        }
        // The nest search is centred on the ground below the given point, not on the bird.
        BlockPos nest = findNest(level, BlockPos.containing(groundBelow(e, around)), 16, e.species().nest());
        if (nest != null) {
            return nest;
        }
        BlockPos home = findHome(e, BlockPos.containing(around));
        // A new stick nest is built on 1 in 8 calls, only on the server, and only when the
        // mobGriefing game rule is on.
        if (e.species().nest() == NestType.STICK_NEST
                && e.getRandom().nextInt(8) == 0
                && level instanceof ServerLevel sl
                && sl.getGameRules().getBoolean(GameRules.RULE_MOBGRIEFING)) {
            BlockState below = level.getBlockState(home.below());
            // Bearded vultures need bone-breaking rock underneath. Other stick-nest builders need
            // leaves or logs.
            boolean site = e.species().family() == Family.BEARDED_VULTURE
                    ? below.is(RaptorEntity.BONE_BREAKING_ROCK)
                    : below.is(BlockTags.LEAVES) || below.is(BlockTags.LOGS);
            // The nest replaces only an empty block. The landing spot is returned as the home
            // whether or not a nest was placed.
            if (site && level.isEmptyBlock(home)) {
                level.setBlockAndUpdate(home, ModBlocks.STICK_NEST.get().defaultBlockState());
            }
        }
        return home;
    }

    // ---------------------------------------------------------------- scavenge

    /**
     * Circle a carcass (wild birds wait while it is watched), land beside it and take a
     * bite every 2 seconds. Bone eaters also pick up loose bones.
     */
    static class ScavengeGoal extends SteeringGoal {
        private final RaptorEntity e;

        private enum Phase {
            CIRCLE, LAND, FEED
        }

        private final Approach approach = new Approach();
        private Phase phase = Phase.CIRCLE;
        private int phaseTicks;
        private int searchCooldown;
        /**
         * Counts bites in the current feeding and is passed to takeBite.
         */
        private int bites;
        /**
         * Counts failed landing approaches on one carcass. The second failure gives the carcass
         * up.
         */
        private int stuck;
        private float angle;
        /**
         * Starting height of the circle above the carcass, from 8 to 14 blocks.
         */
        private double circleHeight;
        @Nullable
        private BlockPos carcass;
        @Nullable
        private ItemEntity looseBone;
        @Nullable
        private Vec3 spot;

        ScavengeGoal(RaptorEntity e) {
            this.e = e;
            setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        private Carrion diet() {
            return e.species().carrion();
        }

        @Override
        public boolean canUse() {
            // Scavenging runs only on the server, so the searches below can use the server level.
            if (!e.canScavengeNow() || !(e.level() instanceof ServerLevel sl)) {
                return false;
            }
            // An assigned carcass comes first.
            BlockPos assigned = e.carcassPos();
            if (assigned != null) {
                // An assigned carcass is rechecked against the bird's carrion diet before the goal
                // starts.
                if (CarcassBlock.feeds(sl.getBlockState(assigned), diet())) {
                    carcass = assigned;
                    looseBone = null;
                    return true;
                }
                // No longer food: forget it.
                e.abandonCarcass();
                return false;
            }
            // Searches run once per 80 to 139 canUse calls. An assigned carcass skips the
            // cooldown.
            if (--searchCooldown > 0) {
                return false;
            }
            searchCooldown = 80 + e.getRandom().nextInt(60);
            double range = e.isTame() ? FalconryTuning.CARCASS_SEARCH_OWNED : FalconryTuning.CARCASS_SEARCH_WILD;
            BlockPos found = CarcassTracker.nearest(sl, e.position(), range,
                    state -> CarcassBlock.feeds(state, diet()));
            // Wild birds leave a watched carcass alone.
            if (found != null && (e.isTame() || !CarcassLogic.isWatched(sl, found))) {
                e.attractToCarcass(found);
                callFlock(e, found);
                carcass = found;
                looseBone = null;
                return true;
            }
            // Bone eaters also take a loose bone in sight.
            if (diet() == Carrion.BONES) {
                // Loose bones are looked for within 16 blocks sideways and 8 vertically. They must
                // be visible from the bird's eyes, and the nearest is chosen.
                looseBone = sl.getEntitiesOfClass(ItemEntity.class,
                                e.getBoundingBox().inflate(16.0, 8.0, 16.0),
                                one -> one.isAlive() && one.getItem().is(Items.BONE)
                                        && canSee(e, one.position()))
                        .stream().min(Comparator.comparingDouble(e::distanceToSqr))
                        .orElse(null);
                if (looseBone != null) {
                    carcass = null;
                    return true;
                }
            }
            return false;
        }

        @Override
        public boolean canContinueToUse() {
            if (!e.canScavengeNow()) {
                return false;
            }
            if (looseBone != null) {
                // A bone hunt lasts at most 400 ticks (20 seconds).
                return looseBone.isAlive() && phaseTicks < 400;
            }
            // A carcass is followed only while it stays the bird's assigned carcass and still
            // feeds it. Each phase is limited to 2400 ticks, since phaseTicks restarts on every
            // phase change.
            return carcass != null && carcass.equals(e.carcassPos()) && phaseTicks < 2400
                    && CarcassBlock.feeds(e.level().getBlockState(carcass), diet());
        }

        @Override
        public void start() {
            phaseTicks = 0;
            bites = 0;
            stuck = 0;
            spot = null;
            approach.reset();
            Vec3 target = looseBone != null ? looseBone.position()
                    : carcass != null ? Vec3.atCenterOf(carcass) : e.position();
            // Close means within 10 blocks (100 squared) of the target.
            boolean close = e.position().distanceToSqr(target) < 10.0 * 10.0;
            // Loose bones, and close carcasses for tame or grounded birds, are landed on
            // directly; otherwise the bird circles first.
            boolean straightIn = looseBone != null || (close && (e.isTame() || e.onGround()));
            phase = straightIn ? Phase.LAND : Phase.CIRCLE;
            // The circle starts from the bird's current bearing to the target.
            angle = (float) Mth.atan2(e.getZ() - target.z, e.getX() - target.x);
            circleHeight = 8.0 + e.getRandom().nextDouble() * 6.0;
        }

        @Override
        public void stop() {
            e.setFeeding(false);
            // A bone search that timed out is given up.
            if (looseBone != null && phaseTicks >= 400) {
                e.abandonCarcass();
            }
            // A carcass that no longer feeds is given up.
            if (carcass != null && carcass.equals(e.carcassPos()) && !CarcassBlock.feeds(e.level().getBlockState(carcass), diet())) {
                e.abandonCarcass();
            }
            looseBone = null;
            carcass = null;
        }

        @Override
        public void tick() {
            phaseTicks++;
            if (looseBone != null) {
                Vec3 at = looseBone.position();
                // The approach result is ignored. The pickup below uses its own distance test of
                // about 1.18 blocks (1.4 squared).
                approach.tick(e, at, 0.0, 1.0);
                if (e.position().distanceToSqr(at) < 1.4) {
                    // One bone is taken from the stack, and the item entity is removed only when
                    // the stack is empty.
                    looseBone.getItem().shrink(1);
                    if (looseBone.getItem().isEmpty()) {
                        looseBone.discard();
                    }
                    e.playSound(SoundEvents.GENERIC_EAT, 0.8f, 0.6f);
                    // With the bone gone and no carcass held, canContinueToUse returns false, and
                    // the goal ends after this tick.
                    looseBone = null;
                    e.ateMeal();
                }
                return;
            }
            if (carcass == null) {
                return;
            }
            // The carcass block's bottom centre is the reference point for circling, facing and
            // particles.
            Vec3 top = Vec3.atBottomCenterOf(carcass);
            switch (phase) {
                case CIRCLE -> {
                    angle += 0.06f;
                    // The circle sinks 0.05 blocks per tick down to a floor of 4 blocks. From 14
                    // blocks up, it reaches the floor after 200 ticks.
                    double height = Math.max(4.0, circleHeight - phaseTicks * 0.05);
                    e.flyTo(top.add(Mth.cos(angle) * 7.0, height, Mth.sin(angle) * 7.0), 0.8);
                    boolean watched = !e.isTame() && e.level() instanceof ServerLevel sl
                            && CarcassLogic.isWatched(sl, carcass);
                    // Landing begins after 120 ticks (6 seconds) if no one is watching. A wild
                    // bird whose carcass stays watched gives up after 1200 ticks (60 seconds).
                    if (phaseTicks > 120 && !watched) {
                        phase = Phase.LAND;
                        phaseTicks = 0;
                        approach.reset();
                    } else if (watched && phaseTicks > 1200) {
                        e.abandonCarcass();
                    }
                }
                case LAND -> {
                    if (spot == null) {
                        // The feeding spot is chosen once per landing and kept, so the bird does
                        // not switch spots mid-approach.
                        spot = feedingSpot(e, carcass);
                    }
                    // Feeding starts once the approach has settled and the bird is standing on
                    // ground.
                    if (approach.tick(e, spot, 0.0, 0.9) && e.onGround()) {
                        phase = Phase.FEED;
                        phaseTicks = 0;
                    } else if (approach.wasStuck()) {
                        // The first failure falls back to the top of the carcass. The second gives
                        // the carcass up.
                        if (++stuck > 1) {
                            e.abandonCarcass();
                            carcass = null;
                            return;
                        }
                        // First time stuck: aim at the top of the carcass instead.
                        spot = top.add(0.0, 0.4, 0.0);
                    }
                }
                case FEED -> {
                    e.getNavigation().stop();
                    // If the bird has drifted off its spot, re-land instead of pecking.
                    if (spot != null && e.position().distanceToSqr(spot.x, e.getY(), spot.z) > 0.8) {
                        phase = Phase.LAND;
                        approach.reset();
                        e.setFeeding(false);
                        return;
                    }
                    // Face the carcass unless standing right on it.
                    if (e.position().distanceToSqr(top) > 0.2) {
                        float yaw = (float) (Mth.atan2(top.z - e.getZ(), top.x - e.getX()) * Mth.RAD_TO_DEG) - 90.0f;
                        e.setYRot(yaw);
                        e.setYBodyRot(yaw);
                        e.setYHeadRot(yaw);
                    }
                    e.setFeeding(true);
                    // phaseTicks is raised before this test and starts at 0 in FEED, so the first
                    // bite comes one full interval after landing.
                    if (phaseTicks % FalconryTuning.FEED_BITE_TICKS == 0) {
                        bites++;
                        if (e.level() instanceof ServerLevel sl) {
                            sl.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK,
                                            sl.getBlockState(carcass)), top.x, top.y + 0.3, top.z,
                                    6, 0.2, 0.1, 0.2, 0.05);
                        }
                        e.playSound(SoundEvents.GENERIC_EAT, 0.5f, 0.7f + e.getRandom().nextFloat() * 0.2f);
                        e.takeBite(carcass, bites);
                    }
                }
            }
        }
    }

    /**
     * A standing spot for feeding: a free block beside the carcass with solid ground,
     * tried in an order fixed per bird and skipping spots another raptor already holds;
     * else the top of the carcass.
     */
    static Vec3 feedingSpot(RaptorEntity e, BlockPos carcass) {
        Level level = e.level();
        // Gathers the eight neighbouring columns around the carcass. The carcass column itself is
        // skipped.
        List<int[]> around = new ArrayList<>();
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                if (dx != 0 || dz != 0) {
                    around.add(new int[] { dx, dz });
                }
            }
        }
        // Seeding with the entity id gives each bird the same order on every call, so its
        // preferred side stays stable while birds with other ids try sides in other orders.
        Collections.shuffle(around, new Random(e.getId()));
        for (int[] offset : around) {
            BlockPos pos = carcass.offset(offset[0], 0, offset[1]);
            // A neighbour qualifies only if it is free of collision and sits on a block whose top
            // face is sturdy.
            if (level.getBlockState(pos).getCollisionShape(level, pos).isEmpty()
                    && level.getBlockState(pos.below()).isFaceSturdy(level, pos.below(), Direction.UP)) {
                // The spot is moved a quarter block toward the carcass. The neighbour at (+1, 0)
                // gives a spot 0.75 blocks from the carcass centre.
                Vec3 spot = Vec3.atBottomCenterOf(pos).add(-offset[0] * 0.25, 0.0, -offset[1] * 0.25);
                // A spot counts as taken if any other raptor's box lies within 0.6 of it.
                boolean taken = !level.getEntitiesOfClass(RaptorEntity.class,
                        new AABB(spot, spot).inflate(0.6),
                        other -> other != e).isEmpty();
                if (!taken) {
                    return spot;
                }
            }
        }
        // If every side is blocked or taken, the bird stands on top of the carcass, 0.4 above its
        // base.
        return Vec3.atBottomCenterOf(carcass).add(0.0, 0.4, 0.0);
    }

    /**
     * A wild bird of a flocking species calls every untamed flock mate within 40 blocks
     * that wants this carcass to it.
     */
    public static void callFlock(RaptorEntity e, BlockPos carcass) {
        if (!e.species().flocks() || e.isTame()) {
            return;
        }
        BlockState state = e.level().getBlockState(carcass);
        double range = FalconryTuning.FLOCK_RANGE;
        for (RaptorEntity other : e.level().getEntitiesOfClass(RaptorEntity.class,
                e.getBoundingBox().inflate(range, 64.0, range),
                o -> o != e && o.species() == e.species() && !o.isTame() && o.wantsCarcass(state))) {
            other.attractToCarcass(carcass);
        }
    }

    /** The living, free flock mate with the lowest entity id below this one's: this
     *  bird's leader, or {@code null} if this bird leads. */
    @Nullable
    static RaptorEntity flockLeader(RaptorEntity e) {
        // Tame birds and non-flocking species never have a leader.
        if (!e.species().flocks() || e.isTame()) {
            return null;
        }
        double range = 40.0;
        RaptorEntity leader = null;
        for (RaptorEntity other : e.level().getEntitiesOfClass(RaptorEntity.class,
                e.getBoundingBox().inflate(range, 64.0, range),
                o -> o != e && o.species() == e.species() && !o.isTame() && o.isAlive()
                        && !o.isSnagged() && o.getId() < e.getId())) {
            if (leader == null || other.getId() < leader.getId()) {
                leader = other;
            }
        }
        return leader;
    }

    // ---------------------------------------------------------------- gorged, bone breaking & dust bath

    /** A gorged bird stays put; a wild one is spooked by a player walking up within 6 blocks. */
    static class GorgedGoal extends SteeringGoal {
        private final RaptorEntity e;

        GorgedGoal(RaptorEntity e) {
            this.e = e;
            // LOOK is not claimed, so the look goals keep running while the bird sits gorged.
            setFlags(EnumSet.of(Flag.MOVE, Flag.JUMP));
        }

        @Override
        public boolean canUse() {
            return e.isGorged() && !e.isHooded();
        }

        @Override
        public void start() {
            e.getNavigation().stop();
        }

        @Override
        public void tick() {
            e.getNavigation().stop();
            // Tame gorged birds only keep still. Spooking applies to wild birds.
            if (e.isTame()) {
                return;
            }
            // Crouching players can come close without spooking it.
            var nearest = e.level().getNearestPlayer(e, FalconryTuning.GORGED_SPOOK_RANGE);
            // Spectators, creative players and crouching players do not spook the bird.
            if (nearest != null && !nearest.isSpectator() && !nearest.getAbilities().instabuild
                    && !nearest.isCrouching()) {
                e.spookWhileGorged();
            }
        }
    }

    /**
     * A bird carrying a bone climbs over bone-breaking rock and drops it. A bone that
     * misses the rock is fetched and tried again (three tries); a broken one is eaten
     * where the shards lie.
     */
    static class BreakBoneGoal extends SteeringGoal {
        private final RaptorEntity e;

        private enum Phase {
            CLIMB, FALLING, FETCH, EAT
        }

        private final Approach approach = new Approach();
        private Phase phase = Phase.CLIMB;
        private int phaseTicks;
        /**
         * Counts how often a missed bone was fetched back. The third miss ends with the bone eaten
         * unbroken.
         */
        private int tries;
        private float angle;
        /**
         * Standing point on the rock the bone is dropped over. It is null when none was found.
         */
        @Nullable
        private Vec3 rock;
        /**
         * The dropped bone item entity, tracked while it falls and while it is fetched.
         */
        @Nullable
        private ItemEntity bone;
        /**
         * Where the bone shattered. The bird lands here to eat.
         */
        @Nullable
        private Vec3 shards;

        BreakBoneGoal(RaptorEntity e) {
            this.e = e;
            setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        @Override
        public boolean canUse() {
            return e.isCarryingBone() && !e.isHooded() && !e.isSnagged();
        }

        @Override
        public boolean canContinueToUse() {
            // The goal outlives the carried flag while a dropped bone or shards are still tracked.
            // Each phase is limited to 600 ticks.
            return (e.isCarryingBone() || bone != null || shards != null) && !e.isHooded() && !e.isSnagged()
                    && phaseTicks < 600;
        }

        @Override
        public void start() {
            setPhase(Phase.CLIMB);
            tries = 0;
            rock = findRock(e);
            bone = null;
            shards = null;
        }

        @Override
        public void stop() {
            e.setFeeding(false);
            bone = null;
            shards = null;
        }

        private void setPhase(Phase next) {
            // Every phase change restarts the phase clock and the shared approach.
            phase = next;
            phaseTicks = 0;
            approach.reset();
        }

        @Override
        public void tick() {
            phaseTicks++;
            switch (phase) {
                case CLIMB -> {
                    if (rock == null) {   // no rock nearby: eat it as it is
                        e.setCarryingBone(false);
                        e.ateMeal();
                        return;
                    }
                    double height = e.getY() - rock.y;
                    // High enough means more than 14 blocks above the rock, or more than 4 once
                    // the climb has lasted 300 ticks.
                    boolean high = height > 14.0 || (phaseTicks > 300 && height > 4.0);
                    angle += 0.08f;
                    // Spiral up over the rock; once high enough, hold height and centre on it.
                    double circle = high ? 0.0 : 2.5;
                    // While climbing, the bird spirals at radius 2.5 toward the tuning drop height
                    // above the rock. Once high, it holds its current height and flies to the
                    // rock's centre at lower speed.
                    Vec3 over = rock.add(Mth.cos(angle) * circle, high ? height : FalconryTuning.BONE_DROP_HEIGHT, Mth.sin(angle) * circle);
                    e.flyTo(over, high ? 0.6 : 1.0);
                    double offset = Mth.square(e.getX() - rock.x) + Mth.square(e.getZ() - rock.z);
                    // The drop waits until the bird is within 0.6 blocks horizontally of the
                    // rock's centre (0.36 is 0.6 squared).
                    if (high && offset < 0.36) {
                        drop();
                    } else if (phaseTicks > 500) {
                        e.setCarryingBone(false);
                        e.ateMeal();
                    }
                }
                case FALLING -> {
                    // A bone that has vanished is forgotten. With nothing carried or tracked,
                    // canContinueToUse then ends the goal.
                    if (bone == null || !bone.isAlive()) {
                        bone = null;
                        return;
                    }
                    angle += 0.1f;
                    // The bird circles 3 blocks out and 5 above the falling bone.
                    e.flyTo(bone.position().add(Mth.cos(angle) * 3.0, 5.0, Mth.sin(angle) * 3.0), 0.9);
                    if (bone.onGround()) {
                        // The block 0.2 below the bone is the one it landed on, and it decides
                        // between shatter and fetch.
                        BlockPos below = BlockPos.containing(bone.position().add(0.0, -0.2, 0.0));
                        if (e.level().getBlockState(below).is(RaptorEntity.BONE_BREAKING_ROCK)) {
                            shatter();
                        } else {
                            setPhase(Phase.FETCH);
                        }
                    } else if (phaseTicks > 200) {
                        bone = null;
                    }
                }
                case FETCH -> {
                    if (bone == null || !bone.isAlive()) {
                        bone = null;
                        return;
                    }
                    if (phaseTicks > 300) {
                        bone = null;
                        return;
                    }
                    approach.tick(e, bone.position(), 0.0, 1.0);
                    // The pickup distance is about 1.18 blocks (1.4 squared).
                    if (e.position().distanceToSqr(bone.position()) < 1.4) {
                        bone.discard();
                        bone = null;
                        // Misses one and two return the bone to the bird for another climb over a
                        // fresh rock. The third miss ends with it eaten whole, so there are three
                        // drops in all.
                        if (++tries > 2) {
                            e.ateMeal();
                        } else {
                            e.setCarryingBone(true);
                            rock = findRock(e);
                            setPhase(Phase.CLIMB);
                        }
                    }
                }
                case EAT -> {
                    if (shards == null) {
                        return;
                    }
                    // Eating starts once the bird settles on ground at the shards. It ends when
                    // the EAT phase passes 80 ticks.
                    if (approach.tick(e, shards, 0.0, 0.9) && e.onGround()) {
                        e.setFeeding(true);
                        if (phaseTicks > 80) {
                            e.setFeeding(false);
                            shards = null;
                            e.ateMeal();
                        }
                    }
                }
            }
        }

        private void drop() {
            e.setCarryingBone(false);
            // The bone spawns 0.3 below the bird with an initial downward speed of 0.2.
            bone = new ItemEntity(e.level(), e.getX(), e.getY() - 0.3, e.getZ(), new ItemStack(Items.BONE));
            bone.setDeltaMovement(0.0, -0.2, 0.0);
            // The pickup delay of 100 ticks keeps anything from collecting the bone while it falls
            // and lies there.
            bone.setPickUpDelay(100);
            e.level().addFreshEntity(bone);
            setPhase(Phase.FALLING);
        }

        private void shatter() {
            if (bone == null) {
                return;
            }
            Vec3 at = bone.position();
            bone.discard();
            bone = null;
            shards = at;
            smashBone(e, at);
            setPhase(Phase.EAT);
        }
    }

    /** Bone particles and the breaking sound at {@code at}. */
    public static void smashBone(RaptorEntity e, Vec3 at) {
        Level level = e.level();
        if (level instanceof ServerLevel sl) {
            sl.sendParticles(new ItemParticleOption(ParticleTypes.ITEM, new ItemStack(Items.BONE)), at.x,
                    at.y + 0.1, at.z, 14, 0.15, 0.1, 0.15, 0.12);
        }
        // Playing with a null player makes the sound audible to every nearby player.
        level.playSound(null, at.x, at.y, at.z, SoundEvents.BONE_BLOCK_BREAK, SoundSource.NEUTRAL, 1.2f, 1.3f);
    }

    /**
     * The nearest dry bone-breaking rock surface among the bird's own column and 32
     * random columns within 20 blocks, or null.
     */
    @Nullable
    public static Vec3 findRock(RaptorEntity e) {
        Level level = e.level();
        Vec3 best = null;
        double bestDist = Double.MAX_VALUE;
        for (int i = 0; i < 33; i++) {
            // Column 0 is the bird's own. The other 32 use nextInt(41) − 20, offsets from −20 to
            // 20 on each axis.
            int x = Mth.floor(e.getX()) + (i == 0 ? 0 : e.getRandom().nextInt(41) - 20);
            int z = Mth.floor(e.getZ()) + (i == 0 ? 0 : e.getRandom().nextInt(41) - 20);
            BlockPos top = level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING, new BlockPos(x, 0, z));
            // The column's surface block must be bone-breaking rock with no fluid in the space
            // above it.
            if (!level.getBlockState(top.below()).is(RaptorEntity.BONE_BREAKING_ROCK)
                    || !level.getFluidState(top).isEmpty()) {
                continue;
            }
            // The spot is the bottom centre of the air block on the rock.
            Vec3 spot = Vec3.atBottomCenterOf(top);
            double d = spot.distanceToSqr(e.position());
            if (d < bestDist) {
                bestDist = d;
                best = spot;
            }
        }
        return best;
    }

    static class DustBathGoal extends SteeringGoal {
        private final RaptorEntity e;
        private final Approach approach = new Approach();
        @Nullable
        private BlockPos soil;
        private int bathTicks;
        private int searchCooldown;

        DustBathGoal(RaptorEntity e) {
            this.e = e;
            setFlags(EnumSet.of(Flag.MOVE));
        }

        private boolean free() {
            if (!e.isTame()) {
                // Wild birds also skip dust bathing while drawn to a carcass.
                return e.trapPos() == null && e.carcassPos() == null;
            }
            return e.mode() == Mode.FOLLOW || (e.mode() == Mode.STAY && !e.hasJesses());
        }

        @Override
        public boolean canUse() {
            if (!e.wantsDustBath() || !free()) {
                return false;
            }
            if (--searchCooldown > 0) {
                return false;
            }
            // Searches run once per 200 to 399 canUse calls.
            searchCooldown = 200 + e.getRandom().nextInt(200);
            // The search is centred on the ground below the bird, 12 blocks out for tame birds and
            // 16 for wild ones.
            soil = findOchreSoil(e.level(), BlockPos.containing(groundBelow(e)), e.isTame() ? 12 : 16);
            return soil != null;
        }

        @Override
        public boolean canContinueToUse() {
            // The bath ends after 60 ticks, when the bird no longer wants one or is no longer
            // free, or when the block stops being ochre soil.
            return soil != null && bathTicks < 60 && free() && e.wantsDustBath()
                    && e.level().getBlockState(soil).is(RaptorEntity.OCHRE_SOIL);
        }

        @Override
        public void start() {
            bathTicks = 0;
            approach.reset();
        }

        @Override
        public void stop() {
            e.setDustBathing(false);
        }

        @Override
        public void tick() {
            if (soil == null) {
                return;
            }
            Vec3 spot = Vec3.atBottomCenterOf(soil.above());
            if (e.isDustBathing()) {
                bathTicks++;
                // Dust particles show every 4 ticks and a sound plays every 15 ticks.
                if (e.level() instanceof ServerLevel sl && bathTicks % 4 == 0) {
                    sl.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, sl.getBlockState(soil)),
                            spot.x, spot.y + 0.2, spot.z, 8, 0.35, 0.15, 0.35, 0.08);
                }
                if (bathTicks % 15 == 0) {
                    e.playSound(SoundEvents.SAND_STEP, 0.6f, 0.8f);
                }
                if (bathTicks >= 60) {
                    e.finishDustBath();
                }
            } else if (approach.tick(e, spot, 0.0, 1.0) && e.onGround()) {
                e.setDustBathing(true);
            } else if (approach.wasStuck()) {
                // Clearing the soil ends the goal through canContinueToUse.
                soil = null;         // unreachable soil is given up
            }
        }
    }

    /** Nearest ochre soil with two free blocks above it within {@code radius} of {@code center}, or null. */
    @Nullable
    static BlockPos findOchreSoil(Level level, BlockPos center, int radius) {
        BlockPos best = null;
        double bestDist = Double.MAX_VALUE;
        // The vertical span runs from 6 below to 4 above the centre. The block must have two air
        // blocks on top.
        for (BlockPos pos : BlockPos.betweenClosed(center.offset(-radius, -6, -radius), center.offset(radius, 4, radius))) {
            if (!level.getBlockState(pos).is(RaptorEntity.OCHRE_SOIL) || !level.isEmptyBlock(pos.above())
                    || !level.isEmptyBlock(pos.above(2))) {
                continue;
            }
            double d = pos.distSqr(center);
            if (d < bestDist) {
                bestDist = d;
                best = pos.immutable();
            }
        }
        return best;
    }

    // ---------------------------------------------------------------- returned catch

    /** A tame bird carrying a catch flies it back to its owner. */
    static class ReturnCatchGoal extends SteeringGoal {
        private final RaptorEntity e;

        ReturnCatchGoal(RaptorEntity e) {
            this.e = e;
            setFlags(EnumSet.of(Flag.MOVE));
        }

        @Override
        public boolean canUse() {
            Player owner = owner(e);
            // The owner must be within 64 blocks and the bird must have no target, so a fight
            // always comes before delivery.
            return e.isTame() && !e.carriedCatch().isEmpty() && owner != null
                    && e.getTarget() == null && e.distanceToSqr(owner) < 64.0 * 64.0;
        }

        @Override
        public void tick() {
            Player owner = owner(e);
            if (owner == null) {
                return;
            }
            // The bird aims 1.6 above the owner's feet, near head height.
            e.flyTo(owner.position().add(0.0, 1.6, 0.0), 1.3);
            // Within 2.5 blocks the catch is handed over.
            if (e.distanceToSqr(owner) < 2.5 * 2.5) {
                e.deliverCatch(owner);
            }
        }
    }

    // ---------------------------------------------------------------- stay

    static class StayGoal extends SteeringGoal {
        private final RaptorEntity e;
        @Nullable
        private Vec3 spot;
        private int restTicks;
        private final Approach approach = new Approach();

        StayGoal(RaptorEntity e) {
            this.e = e;
            setFlags(EnumSet.of(Flag.MOVE));
        }

        @Override
        public boolean canUse() {
            // The bird holds position only while it has a stay position and no target.
            return e.isTame() && e.mode() == Mode.STAY && e.stayPos() != null && e.getTarget() == null;
        }

        @Override
        public void start() {
            spot = homeSpot();
            restTicks = 0;
            approach.reset();
        }

        private Vec3 homeSpot() {
            BlockPos pos = e.stayPos();
            if (pos == null) {
                return e.position();
            }
            Vec3 roost = RoostBlock.standingSpot(e.level(), pos);
            // The roost's standing spot is used when there is one, else the bottom centre of the
            // stay block.
            return roost != null ? roost : Vec3.atBottomCenterOf(pos);
        }

        @Override
        public void tick() {
            BlockPos pos = e.stayPos();
            if (pos == null || spot == null) {
                return;
            }
            // A jessed bird settles closer to its spot.
            boolean settled = approach.tick(e, spot, e.hasJesses() ? 0.5 : 1.0, 0.9);
            // An unreachable stay spot is replaced by the ground below the bird.
            if (approach.wasStuck()) {
                spot = groundBelow(e);
            }
            // A settled bird without jesses now and then moves to another spot nearby.
            if (settled && !e.hasJesses() && ++restTicks > 300 && e.getRandom().nextInt(200) == 0) {
                spot = findLandingSpot(e, pos, 6);
                restTicks = 0;
            }
        }

    }

    // ---------------------------------------------------------------- follow

    static class FollowOwnerGoal extends SteeringGoal {
        private final RaptorEntity e;
        @Nullable
        private Vec3 rest;
        private int repick;
        private final Approach approach = new Approach();
        private boolean waitingOn;
        private int waitTicks;
        private double waitHeight;
        private double waitRadius;
        private float angle;

        FollowOwnerGoal(RaptorEntity e) {
            this.e = e;
            setFlags(EnumSet.of(Flag.MOVE));
        }

        @Override
        public boolean canUse() {
            Player owner = owner(e);
            // Following runs only for a visible owner within 48 blocks and while the bird has no
            // target.
            return e.isTame() && e.mode() == Mode.FOLLOW && owner != null && !owner.isSpectator()
                    && e.getTarget() == null && e.distanceToSqr(owner) < 48.0 * 48.0;
        }

        @Override
        public void start() {
            rest = null;
            repick = 0;
            waitingOn = false;
            approach.reset();
        }

        @Override
        public void tick() {
            Player owner = owner(e);
            if (owner == null) {
                return;
            }
            // Far from the owner and not waiting on: fly back over it.
            if (e.distanceToSqr(owner) > 12.0 * 12.0 && !waitingOn) {
                rest = null;
                approach.reset();
                e.flyTo(owner.position().add(0.0, 4.0, 0.0), 1.2);
                return;
            }
            if (waitingOn) {
                // The angular step of 0.4 / radius keeps the bird moving about 0.4 blocks per tick
                // whatever the circle's size. At radius 8 that is 0.05 radians per tick.
                angle += (float) (0.4 / waitRadius);
                Vec3 point = owner.position().add(Mth.cos(angle) * waitRadius, waitHeight, Mth.sin(angle) * waitRadius);
                e.flyTo(point, 0.9);
                if (--waitTicks <= 0) {
                    waitingOn = false;
                    rest = null;
                }
                return;
            }
            // With a start distance of 1, a bird that settled within a block of its rest spot does
            // not fly again.
            boolean settled = rest != null && approach.tick(e, rest, 1.0, 1.0);
            if (approach.wasStuck()) {
                rest = groundBelow(e);
            } else if (rest == null || rest.distanceToSqr(owner.position()) > 14.0 * 14.0
                    || (settled && --repick <= 0)) {
                chooseNext(owner);
            }
        }

        private void chooseNext(Player owner) {
            // A wait-on circle is chosen 35% of the time, and only after a rest spot existed. The
            // first choice after start is always a landing spot.
            if (rest != null && e.getRandom().nextFloat() < 0.35f) {
                waitingOn = true;
                // The wait-on circle is 5 to 15 blocks up with a radius of 4 to 10, and lasts 200
                // to 499 ticks.
                waitHeight = 5.0 + e.getRandom().nextDouble() * 10.0;
                waitRadius = 4.0 + e.getRandom().nextDouble() * 6.0;
                waitTicks = 200 + e.getRandom().nextInt(300);
                angle = (float) Mth.atan2(e.getZ() - owner.getZ(), e.getX() - owner.getX());
                return;
            }
            // The new rest spot is within 8 blocks of the owner. The bird keeps it for 300 to 799
            // settled ticks.
            rest = findLandingSpot(e, owner.blockPosition(), 8);
            repick = 300 + e.getRandom().nextInt(500);
            approach.reset();
        }
    }

    // ---------------------------------------------------------------- wild ranging & soaring

    /**
     * Untamed birds alternate between soaring in a circle, often near home, while their
     * species is active, and resting on a landing spot or at home. Members of a flock
     * follow their leader's circle and rest when it rests.
     */
    static class WildRoamGoal extends SteeringGoal {
        private final RaptorEntity e;

        /** The flock mate this bird follows, if any. */
        @Nullable
        private RaptorEntity leader;
        /**
         * Countdown to the next leader lookup.
         */
        private int leaderCheck;
        /**
         * This bird's own offset from the leader's circle centre: up to ±4 blocks sideways and ±3
         * vertically.
         */
        private Vec3 flockOffset = Vec3.ZERO;
        /**
         * Scales the leader's radius for this bird, from 0.7 to 1.3.
         */
        private double radiusFactor = 1.0;

        private boolean soaring;
        /**
         * Ticks left in the current soar or rest leg.
         */
        private int phaseTicks;
        private Vec3 center = Vec3.ZERO;
        /**
         * Height of the circle's centre when the soar began. The slow climb stops 8 blocks above
         * it.
         */
        private double startHeight;
        private float angle;
        private double radius;
        /**
         * +1 or −1, the direction of travel around the circle.
         */
        private float direction;
        /**
         * Upward speed of the circle's centre per tick: either 0.02 or none.
         */
        private double climbRate;
        /**
         * Per-tick horizontal drift of the circle's centre.
         */
        private Vec3 drift = Vec3.ZERO;
        @Nullable
        private Vec3 rest;
        private final Approach approach = new Approach();
        @Nullable
        private Vec3 hoverPoint;
        private int hoverTicks;

        WildRoamGoal(RaptorEntity e) {
            this.e = e;
            setFlags(EnumSet.of(Flag.MOVE));
        }

        @Override
        public boolean canUse() {
            // Wild birds roam whenever they are unsnagged, not heading for a trap, and have no
            // target.
            return !e.isTame() && !e.isSnagged() && e.trapPos() == null && e.getTarget() == null;
        }

        /** Whether the species' activity period is on in this level. */
        private boolean active() {
            return e.species().activity().isActive(e.level());
        }

        @Override
        public void start() {
            RandomSource random = e.getRandom();
            flockOffset = new Vec3((random.nextDouble() - 0.5) * 8.0,
                    (random.nextDouble() - 0.5) * 6.0, (random.nextDouble() - 0.5) * 8.0);
            radiusFactor = 0.7 + random.nextDouble() * 0.6;
            leaderCheck = 0;
            // An active bird already in the air starts soaring. Otherwise it starts with a rest.
            if (active() && !e.onGround()) {
                beginSoar();
            } else {
                beginRest();
            }
        }

        @Override
        public void stop() {
            // Clearing the published soar state makes followers stop treating this bird as
            // circling.
            e.soaringNow = false;
            e.soarCenter = null;
            hoverPoint = null;
            e.setHovering(false);
        }

        private void beginSoar() {
            soaring = true;
            RandomSource random = e.getRandom();
            // Low, middle or high band above the ground, scaled by the family's soar height.
            float band = random.nextFloat();
            // Three height bands: 30% climb 5–9 blocks, 45% climb 10–18, and 25% climb 20–30, each
            // scaled by the family's soar height.
            double climb = band < 0.3f ? 5 + random.nextDouble() * 4
                    : band < 0.75f ? 10 + random.nextDouble() * 8
                    : 20 + random.nextDouble() * 10;
            climb *= e.species().family().soarHeight;
            Vec3 home = e.homeSpot();
            // Usually circle near home, otherwise near where the bird is.
            Vec3 anchor = home != null && random.nextFloat() < 0.6f
                    ? home : e.position();
            // The centre is placed up to 12 blocks either way from the anchor, then lifted by the
            // climb above the ground at that column.
            double x = anchor.x + (random.nextDouble() - 0.5) * 24.0;
            double z = anchor.z + (random.nextDouble() - 0.5) * 24.0;
            int ground = e.level().getHeight(Heightmap.Types.MOTION_BLOCKING, Mth.floor(x), Mth.floor(z));
            center = new Vec3(x, ground + climb, z);
            startHeight = center.y;
            // The radius is 8 to 24 blocks, widened for families with soar height above about 1.1.
            // A soar height of 2 multiplies it by 1.8.
            radius = (8.0 + random.nextDouble() * 16.0)
                    * Math.max(1.0f, e.species().family().soarHeight * 0.9f);
            direction = random.nextBoolean() ? 1.0f : -1.0f;
            // Only climbs above 18 blocks can rise, and only half of them. At 0.02 per tick the
            // 8-block cap is reached after 400 ticks.
            climbRate = climb > 18.0 && random.nextBoolean() ? 0.02 : 0.0;
            // Drift is up to ±0.015 blocks per tick on each horizontal axis, moving the whole
            // circle slowly.
            drift = new Vec3((random.nextDouble() - 0.5) * 0.03, 0.0, (random.nextDouble() - 0.5) * 0.03);
            angle = (float) Mth.atan2(e.getZ() - center.z, e.getX() - center.x);
            // A soar lasts 300 to 999 ticks unless a leader or inactivity ends it.
            phaseTicks = 300 + random.nextInt(700);
        }

        private void beginRest() {
            soaring = false;
            RandomSource random = e.getRandom();
            boolean active = active();
            Vec3 home = e.homeSpot();
            // A follower whose leader is resting lands within 5 blocks of the leader.
            if (leader != null && !leader.soaringNow) {
                // Settle near the resting leader.
                rest = findLandingSpot(e, leader.blockPosition(), 5);
            } else if (home != null && (!active || random.nextFloat() < 0.4f)
                    && home.distanceTo(e.position()) < 64.0) {
                // Always home when inactive, sometimes when active, if home is within 64 blocks.
                rest = home;
            } else {
                // Otherwise the bird lands within 12 blocks of where it is.
                rest = findLandingSpot(e, e.blockPosition(), 12);
            }
            // An active bird rests 20 to 60 seconds, an inactive one 30.
            phaseTicks = active ? 400 + random.nextInt(800) : 600;
            approach.reset();
        }

        /** Soar around the leader's circle with this bird's own offset, or rest when
         *  the leader rests. */
        private void followLeader() {
            RaptorEntity lead = leader;
            if (lead == null) {
                return;
            }
            // The leader's published state is read directly, so a follower's circle changes on the
            // same tick as the leader's.
            if (lead.soaringNow && lead.soarCenter != null) {
                if (!soaring) {
                    // beginSoar is called only to set up the soaring state. Its random centre and
                    // radius are overwritten at once with values from the leader.
                    beginSoar();
                }
                center = lead.soarCenter.add(flockOffset);
                startHeight = center.y;
                radius = Math.max(4.0, lead.soarRadius * radiusFactor);
                climbRate = 0.0;
                drift = Vec3.ZERO;
                // Keep the soar going for at least another 5 seconds.
                phaseTicks = Math.max(phaseTicks, 100);
            } else if (soaring || (rest != null && rest.distanceToSqr(lead.position()) > 10.0 * 10.0)) {
                beginRest();
            }
        }

        @Override
        public void tick() {
            boolean active = active();
            // The leader lookup, a box query of entities, runs every 40 ticks rather than every
            // tick.
            if (--leaderCheck <= 0) {
                leaderCheck = 40;
                leader = flockLeader(e);
            }
            // While a leader lives, its timing replaces this bird's own phase clock.
            if (leader != null && leader.isAlive()) {
                followLeader();
            } else if (--phaseTicks <= 0 || (soaring && !active)) {
                // End of a leg; a soar also ends when the species goes inactive.
                if (!soaring && active) {
                    beginSoar();
                } else {
                    beginRest();
                }
            }

            // Publish the circle so flock followers can share it.
            e.soaringNow = soaring;
            e.soarCenter = soaring ? center : null;
            e.soarRadius = radius;

            // A soaring hover hunter now and then leaves its circle to hover above one spot.
            if (soaring && hoverPoint != null) {
                e.setHovering(true);
                e.flyTo(hoverPoint, 0.4);
                if (--hoverTicks <= 0) {
                    hoverPoint = null;
                    e.setHovering(false);
                }
                return;
            }
            // A soaring hover hunter has a 1 in 220 chance each tick to stop and hover.
            if (soaring && e.species().hunting() == HuntStyle.HOVER
                    && e.getRandom().nextInt(220) == 0) {
                int ground = e.level().getHeight(Heightmap.Types.MOTION_BLOCKING, e.getBlockX(), e.getBlockZ());
                // The hover point is 5 to 9 blocks above the ground directly under the bird, and
                // it lasts 60 to 159 ticks.
                hoverPoint = new Vec3(e.getX(), ground + 5.0 + e.getRandom().nextDouble() * 4.0, e.getZ());
                hoverTicks = 60 + e.getRandom().nextInt(100);
            }

            if (soaring) {
                // The angular step of 0.45 / radius moves the bird about 0.45 blocks per tick
                // around the circle. The sign of direction sets clockwise or anticlockwise.
                angle += (float) (0.45 / radius) * direction;
                center = center.add(drift);
                if (center.y < startHeight + 8.0) {  // climb at most 8 blocks above the start
                    center = center.add(0.0, climbRate, 0.0);
                }
                // The target bobs up and down by 1.5 blocks, over half the frequency of the lap.
                Vec3 point = center.add(Mth.cos(angle) * radius, Mth.sin(angle * 0.5f) * 1.5,
                        Mth.sin(angle) * radius);
                e.flyTo(point, 0.8);
            } else if (rest != null) {
                approach.tick(e, rest, 1.0, 0.9);
                // An unreachable rest spot is replaced by the ground below the bird.
                if (approach.wasStuck()) {
                    rest = groundBelow(e);
                }
            }
        }

    }

    /**
     * A wild parent defends a nest with eggs or chicks against players within 8 blocks:
     * alarm calls and repeated dives, striking unless the species only warns.
     */
    static class DefendNestGoal extends SteeringGoal {
        private final RaptorEntity e;
        @Nullable
        private Player intruder;

        private enum Pass {
            CLIMB, DIVE, PULL_UP
        }

        private Pass pass = Pass.CLIMB;
        private int passTicks;
        private int callTicks;
        private int hitCooldown;
        private Vec3 climbTo = Vec3.ZERO;

        DefendNestGoal(RaptorEntity e) {
            this.e = e;
            setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        @Nullable
        private Player intruder() {
            BlockPos nest = e.breedingNest();
            if (e.isTame() || nest == null || e.isSnagged() || e.isBaby()
                    || !(e.level().getBlockEntity(nest) instanceof NestBlockEntity brood)
                    || (brood.eggs() == 0 && !brood.isRaising())) {
                return null;
            }
            double range = FalconryTuning.DEFEND_RANGE;
            Player player = e.level().getNearestPlayer(nest.getX() + 0.5, nest.getY() + 0.5,
                    nest.getZ() + 0.5, range, false);
            // Spectators, creative players and dead players never count as intruders.
            return player == null || player.isSpectator() || player.getAbilities().instabuild || !player.isAlive()
                    ? null : player;
        }

        @Override
        public boolean canUse() {
            intruder = intruder();
            return intruder != null;
        }

        @Override
        public boolean canContinueToUse() {
            Player player = intruder;
            BlockPos nest = e.breedingNest();
            // Once started, the defence goes on while the intruder stays within 12 blocks of the
            // nest centre. That reach can exceed the range that started it.
            return player != null && nest != null && player.isAlive() && !player.isSpectator()
                    && player.distanceToSqr(Vec3.atCenterOf(nest)) < 12.0 * 12.0;
        }

        @Override
        public void start() {
            pass = Pass.CLIMB;
            passTicks = 0;
            callTicks = 0;
            // A brooding parent leaves the nest to defend it.
            e.setBrooding(false);
            climbTo = climbPoint();
        }

        @Override
        public void stop() {
            e.setFlightAction(RaptorEntity.FlightAction.NONE);
        }

        private Vec3 climbPoint() {
            BlockPos nest = e.breedingNest();
            RandomSource random = e.getRandom();
            Vec3 above = nest != null ? Vec3.atCenterOf(nest) : e.position();
            // Each climb point lies up to 4 blocks either way from the nest centre and 4 to 7
            // blocks above it.
            return above.add((random.nextDouble() - 0.5) * 8.0, 4.0 + random.nextDouble() * 3.0,
                    (random.nextDouble() - 0.5) * 8.0);
        }

        @Override
        public void tick() {
            Player player = intruder;
            if (player == null) {
                return;
            }
            // An alarm call sounds every 30 to 59 ticks throughout the defence.
            if (--callTicks <= 0) {
                e.playSound(ModSounds.of(e.species()).alarm().get(), 1.0f, 1.0f);
                callTicks = 30 + e.getRandom().nextInt(30);
            }
            if (hitCooldown > 0) {
                hitCooldown--;
            }
            NestDefence defence = NestDefence.of(e.species());
            passTicks++;
            switch (pass) {
                case CLIMB -> {
                    e.flyTo(climbTo, 1.3);
                    // The dive begins within about 1.4 blocks of the climb point (2 squared), or
                    // after 60 ticks.
                    if (e.position().distanceToSqr(climbTo) < 2.0 || passTicks > 60) {
                        pass = Pass.DIVE;
                        passTicks = 0;
                    }
                }
                case DIVE -> {
                    // Warners aim 1.2 blocks above the eyes, the rest at the eyes.
                    Vec3 aim = player.getEyePosition().add(0.0,
                            defence == NestDefence.WARN ? 1.2 : 0.0, 0.0);
                    Vec3 toward = aim.subtract(e.position());
                    // Each tick the velocity moves 30% of the way toward a 0.9-speed line at the
                    // aim.
                    Vec3 velocity = e.getDeltaMovement().lerp(toward.normalize().scale(0.9), 0.3);
                    e.setDeltaMovement(velocity);
                    faceAlong(e, velocity);
                    e.getLookControl().setLookAt(player, 30.0f, 30.0f);
                    // Talons come out within 3.5 blocks, except for species that only warn.
                    boolean striking = defence != NestDefence.WARN && toward.lengthSqr() < 3.5 * 3.5;
                    boolean steep = velocity.y < -0.25
                            && -velocity.y > velocity.horizontalDistance() * 0.7;
                    e.setFlightAction(striking ? RaptorEntity.FlightAction.REACH
                            : steep ? RaptorEntity.FlightAction.STOOP : RaptorEntity.FlightAction.NONE);
                    // Within 1.4 blocks the pass ends in a pull-up. Damage is dealt only by
                    // non-warners whose cooldown has run out, and the cooldown starts only if the
                    // hurt call succeeded.
                    if (toward.lengthSqr() < 1.4 * 1.4) {
                        if (defence != NestDefence.WARN && hitCooldown == 0
                                && player.hurt(e.damageSources().mobAttack(e), defence.damage)) {
                            e.playSound(SoundEvents.PLAYER_ATTACK_SWEEP, 0.6f, 1.5f);
                            hitCooldown = defence.strikeCooldown;
                        }
                        pass = Pass.PULL_UP;
                        passTicks = 0;
                    } else if (passTicks > 50) {
                        pass = Pass.PULL_UP;
                        passTicks = 0;
                    }
                }
                case PULL_UP -> {
                    e.setFlightAction(RaptorEntity.FlightAction.NONE);
                    Vec3 motion = e.getDeltaMovement();
                    Vec3 forward = new Vec3(motion.x, 0.0, motion.z);
                    forward = forward.lengthSqr() < 1.0e-4 ? Vec3.ZERO : forward.normalize();
                    // The pull-up carries on 4 blocks forward and 3 up for 15 ticks. A new climb
                    // point is then drawn.
                    e.flyTo(e.position().add(forward.scale(4.0)).add(0.0, 3.0, 0.0), 1.2);
                    if (passTicks > 15) {
                        pass = Pass.CLIMB;
                        passTicks = 0;
                        climbTo = climbPoint();
                    }
                }
            }
        }
    }

    /** A nestling is fixed in place; older chicks pace the nest like the adults do. */
    static class ChickGoal extends SteeringGoal {
        private final RaptorEntity e;
        private final Approach approach = new Approach();
        @Nullable
        private Vec3 spot;
        private int spotTicks;

        ChickGoal(RaptorEntity e) {
            this.e = e;
            // JUMP is shared with FloatGoal at the same priority, so whichever of the two starts
            // first holds it.
            setFlags(EnumSet.of(Flag.MOVE, Flag.JUMP));
        }

        @Override
        public boolean canUse() {
            // A chick with a home is kept at the nest when it is a nestling, when it is wild, or
            // when it is tame and set to stay.
            return e.isBaby() && e.homePos() != null
                    && (e.isNestling() || !e.isTame() || e.mode() == Mode.STAY);
        }

        @Override
        public void start() {
            spot = null;
            approach.reset();
        }

        /**
         * Where a chick sits in the nest: the nest's standing spot offset by up to 0.2
         * blocks on each axis, derived from the chick's UUID so it stays the same for
         * the chick's life and differs between chicks.
         */
        private Vec3 placeInNest(BlockPos home) {
            Vec3 nest = RoostBlock.standingSpot(e.level(), home);
            if (nest == null) {
                nest = Vec3.atBottomCenterOf(home);
            }
            long hash = e.getUUID().getLeastSignificantBits();
            // The low byte sets the x offset and the next byte sets z. Each byte maps 0 to 255
            // onto −0.2 to +0.2. A byte of 0 gives −0.2 and 255 gives +0.2.
            return nest.add((((hash & 0xff) / 255.0) - 0.5) * 0.4,
                    0.0,
                    ((((hash >> 8) & 0xff) / 255.0) - 0.5) * 0.4);
        }

        @Override
        public void tick() {
            BlockPos home = e.homePos();
            if (home == null) {
                return;
            }
            if (e.isNestling()) {
                Vec3 place = placeInNest(home);
                double horizontal = Math.sqrt(Mth.square(place.x - e.getX()) + Mth.square(place.z - e.getZ()));
                // Step back onto its place when slightly off it on the same level;
                // otherwise keep still.
                if (e.onGround() && horizontal > 0.15 && horizontal < 1.5
                        && Math.abs(place.y - e.getY()) < 0.6) {
                    e.flyTo(place, 0.2);
                } else {
                    e.getNavigation().stop();
                }
                return;
            }
            // A new spot is drawn every 200 to 499 ticks. One time in three it is a landing spot
            // within 3 blocks of home, otherwise the chick's own place in the nest.
            if (spot == null || --spotTicks <= 0) {
                spot = e.getRandom().nextInt(3) == 0
                        ? findLandingSpot(e, home, 3)
                        : placeInNest(home);
                spotTicks = 200 + e.getRandom().nextInt(300);
                approach.reset();
            }
            // The slow approach uses a start distance of 0.3 and speed 0.55.
            approach.tick(e, spot, 0.3, 0.55);
            if (approach.wasStuck()) {
                spot = placeInNest(home);
            }
        }
    }

    /**
     * Behaviour at the breeding nest: the pair takes turns sitting (see
     * {@link Breeding#isSittingTurn}), the bird off duty waits on a perch nearby or a
     * landing spot, and a sitting bird lays when ready. Once chicks are being raised the
     * hunting parent makes provisioning trips and feeds the chicks on its return.
     */
    static class NestingGoal extends SteeringGoal {
        private final RaptorEntity e;

        private enum Trip {
            NONE, OUT, BACK
        }

        private final Approach approach = new Approach();
        /**
         * Makes startDisplay run at most once for each start of the goal.
         */
        private boolean displayed;
        /**
         * Last known sitting turn. A change re-aims the approach.
         */
        private boolean sitting;
        /**
         * Where the off-duty bird waits. It is picked once and reused until cleared.
         */
        @Nullable
        private Vec3 waitSpot;

        /**
         * Counts hunter ticks since the last provisioning trip. It is not reset in start, so
         * progress carries across goal restarts.
         */
        private int provisionTicks;
        private Trip trip = Trip.NONE;
        private int tripTicks;
        @Nullable
        private Vec3 tripSpot;

        NestingGoal(RaptorEntity e) {
            this.e = e;
            setFlags(EnumSet.of(Flag.MOVE));
        }

        @Override
        public boolean canUse() {
            // Wild birds, and tame ones set to nesting.
            return e.breedingNest() != null && (!e.isTame() || e.mode() == Mode.NESTING)
                    && e.getTarget() == null && !e.isHooded() && !e.isSnagged();
        }

        @Override
        public void start() {
            approach.reset();
            displayed = false;
            sitting = false;
            waitSpot = null;
        }

        @Override
        public void stop() {
            e.setBrooding(false);
        }

        @Override
        public void tick() {
            BlockPos nest = e.breedingNest();
            if (nest == null) {
                return;
            }
            // Once the nest is raising chicks, the provisioning routine replaces sitting and
            // waiting.
            if (e.level().getBlockEntity(nest) instanceof NestBlockEntity brood && brood.isRaising()) {
                raise(nest);
                return;
            }
            boolean turn = Breeding.isSittingTurn(e);
            // When the turn changes, the old approach and wait spot are dropped, so the bird heads
            // for its new place at once.
            if (turn != sitting) {
                sitting = turn;
                approach.reset();
                waitSpot = null;
            }

            Vec3 spot;
            if (sitting) {               // sit on the nest
                spot = RoostBlock.standingSpot(e.level(), nest);
                if (spot == null) {
                    return;      // no standing spot on the nest
                }
            } else {                     // off duty: a perch nearby, else a landing spot by the nest
                if (waitSpot == null) {
                    BlockPos perch = findPerch(e.level(), nest, 8, e.species().family().perchesOnRock);
                    // The nearest perch within 8 blocks is used only if it has a standing spot.
                    // Otherwise the bird uses a landing spot within 6 blocks of the nest.
                    waitSpot = perch != null && RoostBlock.standingSpot(e.level(), perch) != null
                            ? RoostBlock.standingSpot(e.level(), perch)
                            : findLandingSpot(e, nest, 6);
                }
                spot = waitSpot;
            }
            // Settling counts only while standing on ground.
            boolean settled = approach.tick(e, spot, 0.3, 0.9) && e.onGround();
            // A stuck off-duty bird waits on the ground below it. A stuck sitting bird keeps
            // trying for the nest.
            if (approach.wasStuck() && !sitting) {
                waitSpot = groundBelow(e);   // the wait spot proved unreachable
            }
            if (settled && !displayed) {
                displayed = true;
                e.startDisplay();            // once per goal start
            }
            // Brooding is shown only while the bird sits on its turn and has settled.
            e.setBrooding(sitting && settled);
            if (sitting && settled && e.readyToLay()) {
                Breeding.layEgg(e);
            }
        }

        /**
         * Raising chicks: the hunter (the male, or a parent whose mate is not at the nest)
         * flies a provisioning trip every 2400 ticks and feeds the chicks on its return.
         * Between trips the female keeps to the nest, and a male whose mate is there
         * waits on a perch nearby.
         */
        private void raise(BlockPos nest) {
            e.setBrooding(false);
            RaptorEntity mate = Breeding.mate(e);
            // The mate counts as at the nest when it shares this nest and is wild or set to
            // nesting.
            boolean mateHere = mate != null && nest.equals(mate.breedingNest())
                    && (!mate.isTame() || mate.mode() == Mode.NESTING);
            // A male always hunts. A female hunts only when her mate is not at the nest.
            boolean hunter = !e.isFemale() || !mateHere;

            Vec3 nestSpot = RoostBlock.standingSpot(e.level(), nest);
            if (nestSpot == null) {
                return;                  // no standing spot on the nest
            }

            // The trip point is drawn around the nest. At angle 0 and distance 16, with ground at
            // 70 and the nest at y 72, it lies 16.5 blocks east of the nest's corner at height
            // max(78, 76) = 78.
            if (trip == Trip.NONE && hunter && ++provisionTicks >= FalconryTuning.PROVISION_TICKS) {
                // A point 16 to 26 blocks from the nest, at least 8 above the ground there
                // and 4 above the nest.
                RandomSource random = e.getRandom();
                double angle = random.nextDouble() * Mth.TWO_PI;
                double distance = 16.0 + random.nextDouble() * 10.0;
                double x = nest.getX() + 0.5 + Math.cos(angle) * distance;
                double z = nest.getZ() + 0.5 + Math.sin(angle) * distance;
                int ground = e.level().getHeight(Heightmap.Types.MOTION_BLOCKING, Mth.floor(x), Mth.floor(z));
                tripSpot = new Vec3(x, Math.max(ground + 8.0, nest.getY() + 4.0), z);
                trip = Trip.OUT;
                tripTicks = 0;
                provisionTicks = 0;
                approach.reset();
            }

            if (trip == Trip.OUT) {
                // The outbound leg only flies toward the point. It turns back on time, not on
                // arrival.
                e.flyTo(tripSpot, 1.0);
                if (++tripTicks > FalconryTuning.HUNTING_TRIP_TICKS) {         // 15 seconds out, then turn back
                    trip = Trip.BACK;
                    tripTicks = 0;
                    approach.reset();
                }
                return;
            }
            if (trip == Trip.BACK) {
                // Arrival needs the approach to settle on the nest's standing spot with the bird
                // on ground.
                boolean home = approach.tick(e, nestSpot, 0.3, 1.0) && e.onGround();
                if (home || ++tripTicks > 600) { // back at the nest, or after 30 seconds
                    if (e.level() instanceof ServerLevel level) {
                        // The chicks are fed on the server whether the parent landed or timed out.
                        Chicks.feedChicks(level, nest);
                    }
                    trip = Trip.NONE;
                    waitSpot = null;             // pick the wait spot afresh
                }
                return;
            }

            // Between trips a female, or a lone hunter, keeps to the nest's standing spot.
            Vec3 spot = nestSpot;
            // With its mate at the nest, the hunter waits on a perch nearby, else on a
            // landing spot.
            if (hunter && mateHere) {
                if (waitSpot == null) {
                    BlockPos perch = findPerch(e.level(), nest, 8, e.species().family().perchesOnRock);
                    Vec3 perchSpot = perch != null ? RoostBlock.standingSpot(e.level(), perch) : null;
                    // The wait spot is the nearest perch within 8 blocks with a standing spot,
                    // else a landing spot within 6 blocks of the nest.
                    waitSpot = perchSpot != null ? perchSpot : findLandingSpot(e, nest, 6);
                }
                spot = waitSpot;
            }
            approach.tick(e, spot, 0.3, 0.9);
            // An unreachable wait spot becomes the ground below the bird.
            if (approach.wasStuck()) {
                waitSpot = groundBelow(e);
            }
        }
    }

    /** Fallback home: a landing spot near the bird. */
    public static BlockPos findHome(RaptorEntity e) {
        // The home is a landing spot within 16 blocks of the bird's own block.
        return findHome(e, e.blockPosition());
    }

    public static BlockPos findHome(RaptorEntity e, BlockPos around) {
        Vec3 spot = findLandingSpot(e, around, 16);
        // The 0.01 lift means a spot lying exactly on, or a hair below, a block's top face rounds
        // to the air block above, not into the surface.
        return BlockPos.containing(spot.x, spot.y + 0.01, spot.z);
    }
}
