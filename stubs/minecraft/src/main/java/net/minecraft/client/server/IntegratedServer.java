// Stand-in for Minecraft's net.minecraft.client.server.IntegratedServer: the server a single-player client runs in its own process, joined by that client.
package net.minecraft.client.server;

import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * A loader's launcher calls {@link #start()} once the mod's registration has run. The server's
 * overworld gets a flat floor of dirt under grass around spawn, one player joins it, and the
 * client ({@link Minecraft#getInstance()}) gets the matching level and local player. Nothing
 * moves until {@link #runTicks}.
 */
public class IntegratedServer extends MinecraftServer {
    /** The floor covers x and z from -FLOOR_RADIUS to FLOOR_RADIUS - 1. */
    private static final int FLOOR_RADIUS = 24;
    /** The top of the floor (grass); the player stands on it, one block higher. */
    private static final int FLOOR_Y = 63;
    /** Block flag: no neighbour updates, just set the block. */
    private static final int UPDATE_CLIENTS = 2;

    @Nullable
    private static IntegratedServer current;

    private ServerPlayer player;
    private final ClientPacketListener connection;
    private boolean running = true;

    private IntegratedServer(Path worldFolder, @Nullable CompoundTag playerData) {
        super(worldFolder);
        ServerLevel overworld = overworld();
        BlockState dirt = Blocks.DIRT.defaultBlockState();
        BlockState grass = Blocks.GRASS_BLOCK.defaultBlockState();
        for (int x = -FLOOR_RADIUS; x < FLOOR_RADIUS; x++) {
            for (int z = -FLOOR_RADIUS; z < FLOOR_RADIUS; z++) {
                overworld.setBlock(new BlockPos(x, FLOOR_Y - 1, z), dirt, UPDATE_CLIENTS);
                overworld.setBlock(new BlockPos(x, FLOOR_Y, z), grass, UPDATE_CLIENTS);
            }
        }
        this.player = new ServerPlayer(overworld);
        moveToSpawn(this.player);
        if (playerData != null) {
            this.player.load(playerData);
        }
        overworld.addFreshEntity(this.player);
        this.connection = new ClientPacketListener(Minecraft.getInstance(), this.player);
    }

    /**
     * Builds the server and its overworld, joins the player on both sides and sends the client
     * the world as it stands. A server still running from before is stopped first.
     */
    public static IntegratedServer start() {
        if (current != null) {
            current.stop();
        }
        return open(newWorldFolder(), null);
    }

    /**
     * Saves the world, quits it and opens it again, as a player reloading the world: the new
     * server reads its levels' saved data from the world folder, and the player comes back from
     * its saved NBT. The stand-in saves no blocks or entities: the floor is laid anew and nothing
     * else of the old world is back.
     */
    public IntegratedServer reopen() {
        saveEverything(false, true, true);
        CompoundTag playerData = this.player.saveWithoutId(new CompoundTag());
        stop();
        return open(getWorldPath(), playerData);
    }

    /** Opens the world in the folder, connects the client to it and sends it the world. */
    private static IntegratedServer open(Path worldFolder, @Nullable CompoundTag playerData) {
        Connection.clearQueues();
        IntegratedServer server = new IntegratedServer(worldFolder, playerData);
        current = server;
        Minecraft.getInstance().setConnection(server.connection);
        server.connection.sync();
        return server;
    }

    private static void moveToSpawn(ServerPlayer player) {
        player.moveTo(0.5, FLOOR_Y + 1, 0.5, 0.0F, 0.0F);
    }

    /** The respawned player stands at spawn, and the client's player is replaced by its own. */
    @Override
    public void respawned(ServerPlayer player) {
        moveToSpawn(player);
        this.player = player;
        this.connection.respawn(player);
        Minecraft.getInstance().setConnection(this.connection);
    }

    /** The running server, or null when none runs. */
    @Nullable
    public static IntegratedServer current() {
        return current;
    }

    /** The joined player, on the server side. */
    public ServerPlayer getPlayer() {
        return this.player;
    }

    /**
     * Runs whole game ticks. Each: the server tick (levels, their block entities and entities,
     * the player); what the client sent is delivered to the server; the client is told the new
     * state of the world (blocks, entities, its player, its menu) and gets the payloads the
     * server sent; then the client ticks ({@link Minecraft#tick()}).
     */
    public void runTicks(int ticks) {
        if (!this.running) {
            throw new IllegalStateException("The server has stopped");
        }
        for (int i = 0; i < ticks; i++) {
            tickServer();
            Connection.deliverToServer(this.player);
            this.connection.sync();
            Connection.deliverToClient(this.player);
            Minecraft.getInstance().tick();
        }
    }

    /** Disconnects the client (no level, player or screen) and ends the server; the mod's registrations stay. */
    public void stop() {
        if (!this.running) {
            return;
        }
        this.running = false;
        Connection.clearQueues();
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.getConnection() == this.connection) {
            minecraft.setConnection(null);
        }
        if (current == this) {
            current = null;
        }
    }
}
