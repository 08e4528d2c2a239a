// Stand-in for Minecraft's net.minecraft.world.level.Level: a world held in memory: blocks, block entities, entities, biomes, time.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.ticks.LevelTickAccess;

import org.jetbrains.annotations.Nullable;

/**
 * Blocks live in a map (every position not in it is air), kept with a per-column index of the
 * heights that hold a block, from which the heightmaps are read. Every position counts as loaded.
 * {@code new Level() {}} is a server-side overworld; the client's level passes {@code true}.
 */
public abstract class Level implements LevelAccessor {
    public static final ResourceKey<Level> OVERWORLD = dimension("overworld");
    public static final ResourceKey<Level> NETHER = dimension("the_nether");
    public static final ResourceKey<Level> END = dimension("the_end");

    /** Flag bit for setBlock: neighbours update their shapes to the change. */
    private static final int UPDATE_NEIGHBORS = 1;
    private static final int MIN_BUILD_HEIGHT = -64;
    private static final int MAX_BUILD_HEIGHT = 320;

    public final boolean isClientSide;
    public final RandomSource random = RandomSource.create();
    protected long dayTime;
    protected long gameTime;
    protected boolean raining;
    /** Entities added to this level, removed ones dropped at the end of each entity tick. */
    protected final List<Entity> entities = new ArrayList<>();
    protected final LevelTickAccess<Block> blockTicks = new LevelTickAccess<>();

    private final ResourceKey<Level> dimension;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    /** For each column (x, z), the heights holding a block that isn't air. */
    private final Map<Long, TreeSet<Integer>> columns = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    /** Biomes per column (x, z); columns not set are plains. */
    private final Map<Long, Holder<Biome>> biomes = new HashMap<>();
    private final RegistryAccess registryAccess = new RegistryAccess() {};
    private final RecipeManager recipeManager = new RecipeManager();

    /** A server-side overworld. */
    protected Level() {
        this(false, OVERWORLD);
    }

    protected Level(boolean isClientSide, ResourceKey<Level> dimension) {
        this.isClientSide = isClientSide;
        this.dimension = dimension;
    }

    private static ResourceKey<Level> dimension(String name) {
        return ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace(name));
    }

    private static long column(int x, int z) {
        return ((long) x << 32) | (z & 0xFFFFFFFFL);
    }

    public boolean isClientSide() {
        return this.isClientSide;
    }

    public ResourceKey<Level> dimension() {
        return this.dimension;
    }

    public RegistryAccess registryAccess() {
        return this.registryAccess;
    }

    public RecipeManager getRecipeManager() {
        return this.recipeManager;
    }

    @Override
    public RandomSource getRandom() {
        return this.random;
    }

    // ---- time and weather ----

    public long getDayTime() {
        return this.dayTime;
    }

    public long getGameTime() {
        return this.gameTime;
    }

    /** Day runs from 23000 to 13000 of each 24000-tick day. */
    public boolean isDay() {
        long time = this.dayTime % 24000L;
        return time < 13000L || time >= 23000L;
    }

    public boolean isRaining() {
        return this.raining;
    }

    @Override
    public DifficultyInstance getCurrentDifficultyAt(BlockPos pos) {
        return new DifficultyInstance();
    }

    // ---- blocks ----

    @Override
    public int getMinBuildHeight() {
        return MIN_BUILD_HEIGHT;
    }

    @Override
    public int getMaxBuildHeight() {
        return MAX_BUILD_HEIGHT;
    }

    /** The whole world is kept in memory, so every position is loaded. */
    public boolean isLoaded(BlockPos pos) {
        return true;
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        BlockState state = this.blocks.get(pos);
        return state != null ? state : Blocks.AIR.defaultBlockState();
    }

    /**
     * Sets the block. The old state's onRemove and the new one's onPlace run on the server; the
     * block entity is kept while the block stays the same, otherwise replaced by the new block's.
     * With flag bit 1 the six neighbours then update their shapes.
     */
    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        if (pos.getY() < getMinBuildHeight() || pos.getY() >= getMaxBuildHeight()) {
            return false;
        }
        BlockPos at = pos.immutable();
        BlockState old = getBlockState(at);
        if (old == state) {
            return false;
        }
        TreeSet<Integer> heights = this.columns.computeIfAbsent(column(at.getX(), at.getZ()), k -> new TreeSet<>());
        if (state.isAir()) {
            this.blocks.remove(at);
            heights.remove(at.getY());
        } else {
            this.blocks.put(at, state);
            heights.add(at.getY());
        }
        if (!this.isClientSide) {
            old.onRemove(this, at, state, false);
        }
        BlockEntity entity = this.blockEntities.get(at);
        if (entity != null) {
            if (old.getBlock() == state.getBlock() && state.hasBlockEntity()) {
                entity.setBlockState(state);
            } else {
                this.blockEntities.remove(at);
                entity.setRemoved();
            }
        }
        if (!this.blockEntities.containsKey(at) && state.getBlock() instanceof EntityBlock block) {
            BlockEntity fresh = block.newBlockEntity(at, state);
            if (fresh != null) {
                fresh.setLevel(this);
                this.blockEntities.put(at, fresh);
            }
        }
        if (!this.isClientSide) {
            state.onPlace(this, at, old, false);
        }
        if ((flags & UPDATE_NEIGHBORS) != 0) {
            for (Direction direction : Direction.values()) {
                BlockPos neighborPos = at.relative(direction);
                BlockState neighbor = getBlockState(neighborPos);
                BlockState updated = neighbor.updateShape(direction.getOpposite(), getBlockState(at), this,
                        neighborPos, at);
                if (updated != neighbor) {
                    setBlock(neighborPos, updated, flags);
                }
            }
        }
        return true;
    }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) {
        return setBlock(pos, state, UPDATE_NEIGHBORS | 2);
    }

    @Override
    public boolean removeBlock(BlockPos pos, boolean isMoving) {
        return setBlock(pos, Blocks.AIR.defaultBlockState(), UPDATE_NEIGHBORS | 2);
    }

    @Override
    @Nullable
    public BlockEntity getBlockEntity(BlockPos pos) {
        return this.blockEntities.get(pos);
    }

    /** Tells clients watching the block that it changed; there are no clients here. */
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
    }

    /** Every position holding a block that isn't air, as a copy. */
    protected List<BlockPos> blockPositions() {
        return new ArrayList<>(this.blocks.keySet());
    }

    @Override
    public int getHeight(Heightmap.Types type, int x, int z) {
        TreeSet<Integer> heights = this.columns.get(column(x, z));
        if (heights != null) {
            for (int y : heights.descendingSet()) {
                BlockPos pos = new BlockPos(x, y, z);
                if (type.counts(getBlockState(pos), this, pos)) {
                    return y + 1;
                }
            }
        }
        return getMinBuildHeight();
    }

    @Override
    public void scheduleTick(BlockPos pos, Block block, int delay) {
        this.blockTicks.schedule(pos, block, this.gameTime + delay);
    }

    @Override
    public LevelTickAccess<Block> getBlockTicks() {
        return this.blockTicks;
    }

    /** Runs the ticker of every block entity whose block has one. */
    protected void tickBlockEntities() {
        for (BlockEntity entity : new ArrayList<>(this.blockEntities.values())) {
            BlockState state = getBlockState(entity.getBlockPos());
            if (!entity.isRemoved() && state.getBlock() instanceof EntityBlock block) {
                tickBlockEntity(block, state, entity.getType(), entity);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private <T extends BlockEntity> void tickBlockEntity(EntityBlock block, BlockState state, BlockEntityType<T> type,
            BlockEntity entity) {
        BlockEntityTicker<T> ticker = block.getTicker(this, state, type);
        if (ticker != null) {
            ticker.tick(this, entity.getBlockPos(), state, (T) entity);
        }
    }

    // ---- biomes ----

    @Override
    public Holder<Biome> getBiome(BlockPos pos) {
        Holder<Biome> biome = this.biomes.get(column(pos.getX(), pos.getZ()));
        return biome != null ? biome : Biomes.holder(Biomes.PLAINS);
    }

    /** Sets the biome of the whole column at {@code pos}. */
    public void setBiome(BlockPos pos, Holder<Biome> biome) {
        this.biomes.put(column(pos.getX(), pos.getZ()), biome);
    }

    // ---- entities ----

    /** Adds the entity (made for this level) unless it, or another with its UUID, is already here, or it is removed. */
    @Override
    public boolean addFreshEntity(Entity entity) {
        if (entity.isRemoved() || this.entities.contains(entity)) {
            return false;
        }
        // As in the game, an entity whose UUID is already in the level (a copy) is refused.
        for (Entity other : this.entities) {
            if (!other.isRemoved() && other.getUUID().equals(entity.getUUID())) {
                return false;
            }
        }
        this.entities.add(entity);
        return true;
    }

    /** Ticks every entity once, then drops the removed ones. */
    protected void tickEntities() {
        for (Entity entity : new ArrayList<>(this.entities)) {
            if (!entity.isRemoved()) {
                entity.tick();
            }
        }
        this.entities.removeIf(Entity::isRemoved);
    }

    /** Entities of the class whose bounding box overlaps {@code area}. */
    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB area) {
        return getEntitiesOfClass(type, area, entity -> true);
    }

    /** Entities of the class whose bounding box overlaps {@code area} and that pass the filter. */
    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB area, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity entity : this.entities) {
            if (!entity.isRemoved() && type.isInstance(entity) && overlaps(entity.getBoundingBox(), area)) {
                T match = type.cast(entity);
                if (filter.test(match)) {
                    found.add(match);
                }
            }
        }
        return found;
    }

    private static boolean overlaps(AABB a, AABB b) {
        return a.minX < b.maxX && a.maxX > b.minX && a.minY < b.maxY && a.maxY > b.minY
                && a.minZ < b.maxZ && a.maxZ > b.minZ;
    }

    /** The players in this level. */
    public List<? extends Player> players() {
        List<Player> players = new ArrayList<>();
        for (Entity entity : this.entities) {
            if (entity instanceof Player player && !player.isRemoved()) {
                players.add(player);
            }
        }
        return players;
    }

    @Nullable
    public Player getPlayerByUUID(UUID uuid) {
        for (Player player : players()) {
            if (player.getUUID().equals(uuid)) {
                return player;
            }
        }
        return null;
    }

    /** The nearest other player within {@code distance} of the entity. */
    @Nullable
    public Player getNearestPlayer(Entity entity, double distance) {
        return nearestPlayer(entity.getX(), entity.getY(), entity.getZ(), distance, player -> player != entity);
    }

    /** The nearest player within {@code distance}; creative and spectating players are skipped when asked. */
    @Nullable
    public Player getNearestPlayer(double x, double y, double z, double distance, boolean skipCreativeAndSpectators) {
        return nearestPlayer(x, y, z, distance, player -> !skipCreativeAndSpectators
                || (!player.isSpectator() && !player.getAbilities().instabuild));
    }

    /** Whether a living, non-spectating player is within {@code range}. */
    public boolean hasNearbyAlivePlayer(double x, double y, double z, double range) {
        return nearestPlayer(x, y, z, range, player -> player.isAlive() && !player.isSpectator()) != null;
    }

    @Nullable
    private Player nearestPlayer(double x, double y, double z, double distance, Predicate<Player> filter) {
        Player nearest = null;
        double best = distance * distance;
        for (Player player : players()) {
            double dx = player.getX() - x;
            double dy = player.getY() - y;
            double dz = player.getZ() - z;
            double squared = dx * dx + dy * dy + dz * dz;
            if (squared < best && filter.test(player)) {
                best = squared;
                nearest = player;
            }
        }
        return nearest;
    }

    // ---- sounds (not played here, only kept in order) ----

    private final List<SoundEvent> playedSounds = new ArrayList<>();

    /** Every sound played in this level so far, oldest first. */
    public List<SoundEvent> playedSounds() {
        return this.playedSounds;
    }

    @Override
    public void playSound(@Nullable Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume,
            float pitch) {
        this.playedSounds.add(sound);
    }

    public void playSound(@Nullable Player player, double x, double y, double z, SoundEvent sound,
            SoundSource source, float volume, float pitch) {
        this.playedSounds.add(sound);
    }

    public void playSound(@Nullable Player player, double x, double y, double z, Holder<SoundEvent> sound,
            SoundSource source, float volume, float pitch) {
        this.playedSounds.add(sound.value());
    }
}
