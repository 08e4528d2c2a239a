// Stand-in for Minecraft's net.minecraft.world.entity.ai.goal.TemptGoal: follows a nearby player holding an item it likes.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;
import java.util.function.Predicate;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

public class TemptGoal extends Goal {
    private static final double TEMPT_RANGE = 10.0;
    /** Ticks after a temptation ends before the mob can be tempted again. */
    private static final int COOLDOWN = 100;

    protected final PathfinderMob mob;
    private final double speedModifier;
    private final Predicate<ItemStack> items;
    private final boolean canScare;
    @Nullable
    protected Player player;
    private double px;
    private double py;
    private double pz;
    private int calmDown;

    /** With canScare, a player who moves while close scares the mob off. */
    public TemptGoal(PathfinderMob mob, double speedModifier, Predicate<ItemStack> items, boolean canScare) {
        this.mob = mob;
        this.speedModifier = speedModifier;
        this.items = items;
        this.canScare = canScare;
        setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean canUse() {
        if (calmDown > 0) {
            calmDown--;
            return false;
        }
        player = temptingPlayer();
        return player != null;
    }

    @Nullable
    private Player temptingPlayer() {
        Player nearest = mob.level().getNearestPlayer(mob, TEMPT_RANGE);
        if (nearest == null || nearest.isSpectator()) {
            return null;
        }
        boolean holding = items.test(nearest.getItemInHand(InteractionHand.MAIN_HAND))
                || items.test(nearest.getItemInHand(InteractionHand.OFF_HAND));
        return holding ? nearest : null;
    }

    @Override
    public boolean canContinueToUse() {
        // Only the player's position is compared here, whereas Minecraft's TemptGoal with canScare
        // also gives up when the player turns their head more than five degrees.
        if (canScare && player != null && mob.distanceToSqr(player) < 36.0) {
            // 0.01 is 0.1 blocks squared: any real step counts as moving.
            double dx = player.getX() - px;
            double dy = player.getY() - py;
            double dz = player.getZ() - pz;
            if (dx * dx + dy * dy + dz * dz > 0.01) {
                return false;
            }
        }
        if (player != null) {
            rememberPlayerPosition();
        }
        Player still = temptingPlayer();
        return still != null && still == player;
    }

    @Override
    public void start() {
        if (player != null) {
            rememberPlayerPosition();
        }
    }

    private void rememberPlayerPosition() {
        px = player.getX();
        py = player.getY();
        pz = player.getZ();
    }

    @Override
    public void stop() {
        player = null;
        mob.getNavigation().stop();
        calmDown = COOLDOWN;
    }

    /** Looks at the player and walks up to them, stopping two and a half blocks away. */
    @Override
    public void tick() {
        if (player == null) {
            return;
        }
        // The pitch limit passed here is the head's yaw limit, whereas Minecraft's TemptGoal
        // passes getMaxHeadXRot.
        mob.getLookControl().setLookAt(player, mob.getMaxHeadYRot() + 20, mob.getMaxHeadYRot());
        if (mob.distanceToSqr(player) < 6.25) {
            mob.getNavigation().stop();
        } else {
            mob.getNavigation().moveTo(player, speedModifier);
        }
    }
}
