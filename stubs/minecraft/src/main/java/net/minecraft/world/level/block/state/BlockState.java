// Stand-in for Minecraft's net.minecraft.world.level.block.state.BlockState: one block with one value for each of its properties.
package net.minecraft.world.level.block.state;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.stream.Collectors;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Holds its owner and values directly, unlike Minecraft, where BlockState extends
 * BlockBehaviour.BlockStateBase and StateHolder, which keep per-state caches and a prebuilt
 * neighbour table for setValue; here setValue copies the map and looks the result up in the
 * owner's StateDefinition.
 */
public class BlockState {
    private final Block owner;
    private final Map<Property<?>, Comparable<?>> values;

    public BlockState(Block owner, Map<Property<?>, Comparable<?>> values) {
        this.owner = owner;
        this.values = values;
    }

    public Block getBlock() {
        return this.owner;
    }

    public boolean is(Block block) {
        return this.owner == block;
    }

    public boolean is(TagKey<Block> tag) {
        return BuiltInRegistries.BLOCK.wrapAsHolder(this.owner).is(tag);
    }

    // ---- properties ----

    public <T extends Comparable<T>> T getValue(Property<T> property) {
        Comparable<?> value = this.values.get(property);
        if (value == null) {
            throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + this.owner);
        }
        return property.getValueClass().cast(value);
    }

    /** The state of the same block with {@code property} set to {@code value}. */
    public <T extends Comparable<T>, V extends T> BlockState setValue(Property<T> property, V value) {
        Comparable<?> current = this.values.get(property);
        if (current == null) {
            throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + this.owner);
        }
        if (current.equals(value)) {
            return this;
        }
        if (!property.getPossibleValues().contains(value)) {
            throw new IllegalArgumentException("Cannot set property " + property + " to " + value + " on " + this.owner
                    + ", it is not an allowed value");
        }
        Map<Property<?>, Comparable<?>> changed = new HashMap<>(this.values);
        changed.put(property, value);
        return this.owner.getStateDefinition().stateFor(changed);
    }

    // ---- what the block is like ----

    public boolean isAir() {
        return this.owner.properties().isAir;
    }

    /** Whether placing a block here replaces this one. */
    public boolean canBeReplaced() {
        return this.owner.properties().replaceable;
    }

    public boolean hasBlockEntity() {
        return this.owner instanceof EntityBlock;
    }

    public FluidState getFluidState() {
        return this.owner.getFluidState(this);
    }

    public RenderShape getRenderShape() {
        return this.owner.getRenderShape(this);
    }

    public VoxelShape getShape(BlockGetter level, BlockPos pos, CollisionContext context) {
        return this.owner.getShape(this, level, pos, context);
    }

    public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos) {
        return getCollisionShape(level, pos, CollisionContext.empty());
    }

    public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos, CollisionContext context) {
        return this.owner.getCollisionShape(this, level, pos, context);
    }

    /** Whether the face on {@code direction} fully covers that side, so something can rest on it. */
    public boolean isFaceSturdy(BlockGetter level, BlockPos pos, Direction direction) {
        // Tests the faces of the collision shape, unlike Minecraft, which tests the shape from
        // getBlockSupportShape; a block may override that, so a block whose support shape differs
        // from its collision shape can answer otherwise here.
        List<double[]> faces = new ArrayList<>();
        for (AABB box : getCollisionShape(level, pos).toAabbs()) {
            double[] face = faceOf(box, direction);
            if (face != null) {
                faces.add(face);
            }
        }
        return coversUnitSquare(faces);
    }

    /** The part of {@code box} lying on the block's side {@code direction}, as {u0, v0, u1, v1}; null if it does not reach that side. */
    private static double[] faceOf(AABB box, Direction direction) {
        final double edge = 1.0E-7;
        return switch (direction) {
            case DOWN -> box.minY <= edge ? new double[] {box.minX, box.minZ, box.maxX, box.maxZ} : null;
            case UP -> box.maxY >= 1 - edge ? new double[] {box.minX, box.minZ, box.maxX, box.maxZ} : null;
            case NORTH -> box.minZ <= edge ? new double[] {box.minX, box.minY, box.maxX, box.maxY} : null;
            case SOUTH -> box.maxZ >= 1 - edge ? new double[] {box.minX, box.minY, box.maxX, box.maxY} : null;
            case WEST -> box.minX <= edge ? new double[] {box.minZ, box.minY, box.maxZ, box.maxY} : null;
            case EAST -> box.maxX >= 1 - edge ? new double[] {box.minZ, box.minY, box.maxZ, box.maxY} : null;
        };
    }

    /** Whether the rectangles together cover the whole 0..1 square: every cell between their edges is inside one. */
    private static boolean coversUnitSquare(List<double[]> rects) {
        if (rects.isEmpty()) {
            return false;
        }
        TreeSet<Double> us = new TreeSet<>(List.of(0.0, 1.0));
        TreeSet<Double> vs = new TreeSet<>(List.of(0.0, 1.0));
        for (double[] r : rects) {
            us.add(Math.max(0, Math.min(1, r[0])));
            us.add(Math.max(0, Math.min(1, r[2])));
            vs.add(Math.max(0, Math.min(1, r[1])));
            vs.add(Math.max(0, Math.min(1, r[3])));
        }
        Double[] u = us.toArray(new Double[0]);
        Double[] v = vs.toArray(new Double[0]);
        for (int i = 0; i + 1 < u.length; i++) {
            for (int j = 0; j + 1 < v.length; j++) {
                double cu = (u[i] + u[i + 1]) / 2;
                double cv = (v[j] + v[j + 1]) / 2;
                boolean covered = false;
                for (double[] r : rects) {
                    if (cu > r[0] && cu < r[2] && cv > r[1] && cv < r[3]) {
                        covered = true;
                        break;
                    }
                }
                if (!covered) {
                    return false;
                }
            }
        }
        return true;
    }

    public boolean canSurvive(LevelReader level, BlockPos pos) {
        return this.owner.canSurvive(this, level, pos);
    }

    // ---- what the game calls ----

    public BlockState updateShape(Direction direction, BlockState neighbor, LevelAccessor level, BlockPos pos,
                                  BlockPos neighborPos) {
        return this.owner.updateShape(this, direction, neighbor, level, pos, neighborPos);
    }

    public void onPlace(Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        this.owner.onPlace(this, level, pos, oldState, movedByPiston);
    }

    public void onRemove(Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        this.owner.onRemove(this, level, pos, newState, movedByPiston);
    }

    public void tick(ServerLevel level, BlockPos pos, RandomSource random) {
        this.owner.tick(this, level, pos, random);
    }

    public boolean isRandomlyTicking() {
        return this.owner.isRandomlyTicking(this);
    }

    public void randomTick(ServerLevel level, BlockPos pos, RandomSource random) {
        this.owner.randomTick(this, level, pos, random);
    }

    public ItemInteractionResult useItemOn(ItemStack stack, Level level, Player player, InteractionHand hand,
                                           BlockHitResult hit) {
        return this.owner.useItemOn(stack, this, level, hit.getBlockPos(), player, hand, hit);
    }

    public InteractionResult useWithoutItem(Level level, Player player, BlockHitResult hit) {
        return this.owner.useWithoutItem(this, level, hit.getBlockPos(), player, hit);
    }

    public List<ItemStack> getDrops(LootParams.Builder params) {
        return this.owner.getDrops(this, params);
    }

    public void spawnAfterBreak(ServerLevel level, BlockPos pos, ItemStack tool, boolean dropExperience) {
        this.owner.spawnAfterBreak(this, level, pos, tool, dropExperience);
    }

    @Override
    public String toString() {
        String text = this.owner.toString();
        if (this.values.isEmpty()) {
            return text;
        }
        return text + this.values.entrySet().stream()
                .map(e -> e.getKey().getName() + "=" + valueName(e.getKey(), e.getValue()))
                .collect(Collectors.joining(",", "[", "]"));
    }

    @SuppressWarnings("unchecked")
    private static <T extends Comparable<T>> String valueName(Property<T> property, Comparable<?> value) {
        return property.getName((T) value);
    }
}
