// Stand-in for Minecraft's net.minecraft.server.level.ServerChunkCache: here only the record of which block positions changed, to be sent to the client.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;

/**
 * Every position set or marked for update since the level was made waits here until the
 * client's connection takes it, so a client joining late gets the whole level at once.
 */
public class ServerChunkCache {
    private final Set<BlockPos> changed = new LinkedHashSet<>();

    /** Marks the block (and its block entity, if any) to be sent to the client. */
    public void blockChanged(BlockPos pos) {
        this.changed.add(pos.immutable());
    }

    /** The positions marked since the last call, oldest first; the record starts empty again. */
    public List<BlockPos> takeChangedBlocks() {
        List<BlockPos> taken = new ArrayList<>(this.changed);
        this.changed.clear();
        return taken;
    }
}
