// Stand-in for Minecraft's net.minecraft.server.level.ServerLevel: one dimension of a running server, ticked by it.
package net.minecraft.server.level;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraft.world.ticks.LevelTickAccess;

import org.jetbrains.annotations.Nullable;

public class ServerLevel extends Level implements WorldGenLevel {
    /** Random ticks per 16x16x16 section each game tick, so each block's chance is this in 4096. */
    private static final int RANDOM_TICK_SPEED = 3;

    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage;
    private final ServerChunkCache chunkSource = new ServerChunkCache();

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(false, dimension);
        this.server = server;
        // As in the game: the overworld's data in <world>/data, other dimensions' in their own folder.
        Path folder = dimension.equals(Level.OVERWORLD) ? server.getWorldPath()
                : server.getWorldPath().resolve("dimensions").resolve(dimension.location().getNamespace())
                        .resolve(dimension.location().getPath());
        this.dataStorage = new DimensionDataStorage(folder.resolve("data").toFile(), server.registryAccess());
    }

    public MinecraftServer getServer() {
        return this.server;
    }

    @Override
    public ServerLevel getLevel() {
        return this;
    }

    /** Where changed blocks wait to be sent to the client. */
    public ServerChunkCache getChunkSource() {
        return this.chunkSource;
    }

    /** Every entity in the level, removed ones included until the end of the entity tick. */
    public Iterable<Entity> getAllEntities() {
        return this.entities;
    }

    /** Also marks a changed block to be sent to the client. */
    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        boolean changed = super.setBlock(pos, state, flags);
        if (changed) {
            this.chunkSource.blockChanged(pos);
        }
        return changed;
    }

    /** Marks the block to be sent to the client again, with its block entity's update packet. */
    @Override
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
        this.chunkSource.blockChanged(pos);
    }

    /** Sets the weather, as the weather command does; only whether it rains is kept here. */
    public void setWeatherParameters(int clearTime, int weatherTime, boolean raining, boolean thundering) {
        this.raining = raining;
    }

    /** Sets the time of day, as the time command does. */
    public void setDayTime(long dayTime) {
        this.dayTime = dayTime;
    }

    public DimensionDataStorage getDataStorage() {
        return this.dataStorage;
    }

    /** The server's game rules, shared by all its levels. */
    public GameRules getGameRules() {
        return this.server.getGameRules();
    }

    @Override
    public RegistryAccess registryAccess() {
        return this.server.registryAccess();
    }

    @Override
    public RecipeManager getRecipeManager() {
        return this.server.getRecipeManager();
    }

    @Override
    public List<ServerPlayer> players() {
        List<ServerPlayer> players = new ArrayList<>();
        for (Entity entity : this.entities) {
            if (entity instanceof ServerPlayer player && !player.isRemoved()) {
                players.add(player);
            }
        }
        return players;
    }

    /** The entity in this level with that UUID, or null. */
    @Nullable
    public Entity getEntity(UUID uuid) {
        for (Entity entity : this.entities) {
            if (!entity.isRemoved() && entity.getUUID().equals(uuid)) {
                return entity;
            }
        }
        return null;
    }

    /** Particles are shown to no one here. @return the number of players they were sent to. */
    public <T extends ParticleOptions> int sendParticles(T type, double x, double y, double z, int count,
            double xDist, double yDist, double zDist, double speed) {
        return 0;
    }

    /**
     * One game tick: time moves on, due scheduled block ticks run, blocks get their random ticks,
     * then block entities and entities tick.
     */
    public void tick() {
        this.gameTime++;
        this.dayTime++;
        for (LevelTickAccess.Scheduled<Block> due : this.blockTicks.takeDue(this.gameTime)) {
            BlockState state = getBlockState(due.pos());
            if (state.is(due.type())) {
                state.tick(this, due.pos(), this.random);
            }
        }
        for (BlockPos pos : blockPositions()) {
            BlockState state = getBlockState(pos);
            if (state.isRandomlyTicking() && this.random.nextInt(4096) < RANDOM_TICK_SPEED) {
                state.randomTick(this, pos, this.random);
            }
        }
        tickBlockEntities();
        tickEntities();
    }
}
