package com.rennelor.falconry.fabric.jobs;

import net.fabricmc.loader.impl.launch.knot.KnotClient;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.Mob;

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

    static ServerLevel level() {
        return (ServerLevel) player.level();
    }

    static void tick(int ticks) {
        server.runTicks(ticks);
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
