package com.rennelor.falconry.fabric.jobs;

import net.fabricmc.loader.impl.launch.knot.KnotClient;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;

/** Base of the job tests: the mod started through the Fabric launcher, a fresh game per test class. */
abstract class JobTest {
    static IntegratedServer server;
    static ServerPlayer player;

    @BeforeAll
    static void startGame() {
        server = KnotClient.start();
        player = server.getPlayer();
    }

    @AfterAll
    static void stopGame() {
        server.stop();
    }

    /** Removes the mobs earlier tests of the class left about, so none wanders into the next one. */
    static void clearMobs() {
        level().getEntitiesOfClass(Mob.class, player.getBoundingBox().inflate(256), mob -> true)
                .forEach(Entity::discard);
    }

    static ServerLevel level() {
        return (ServerLevel) player.level();
    }

    static void tick(int ticks) {
        server.runTicks(ticks);
    }

    /**
     * The player uses the main hand on the block's face, in the game's order: the block with the
     * item, then (if passed on) the block with the hand, then the item on the block.
     */
    static InteractionResult useOnBlock(BlockPos pos, Direction face) {
        BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(pos), face, pos, false);
        ItemStack stack = player.getMainHandItem();
        BlockState state = level().getBlockState(pos);
        ItemInteractionResult withItem = state.useItemOn(stack, level(), player, InteractionHand.MAIN_HAND, hit);
        if (withItem == ItemInteractionResult.SUCCESS || withItem == ItemInteractionResult.CONSUME) {
            return InteractionResult.CONSUME;
        }
        if (withItem == ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION) {
            InteractionResult withHand = state.useWithoutItem(level(), player, hit);
            if (withHand.consumesAction()) {
                return withHand;
            }
        }
        return stack.isEmpty() ? InteractionResult.PASS
                : stack.getItem().useOn(new UseOnContext(player, InteractionHand.MAIN_HAND, hit));
    }

    /** Ticks until the condition holds, at most {@code max} ticks; returns the condition. */
    static boolean until(int max, java.util.function.BooleanSupplier condition) {
        for (int i = 0; i < max && !condition.getAsBoolean(); i++) {
            tick(1);
        }
        return condition.getAsBoolean();
    }

    /** Spawns an entity of the type at an offset from the player, finalized as a natural spawn. */
    static <T extends Entity> T spawn(EntityType<T> type, double dx, double dy, double dz) {
        T entity = type.create(level());
        entity.setPos(player.getX() + dx, player.getY() + dy, player.getZ() + dz);
        if (entity instanceof Mob mob) {
            mob.finalizeSpawn(level(), level().getCurrentDifficultyAt(mob.blockPosition()), MobSpawnType.NATURAL, null);
        }
        level().addFreshEntity(entity);
        return entity;
    }
}
