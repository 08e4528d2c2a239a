// Stand-in for Minecraft's net.minecraft.world.level.storage.loot.LootParams: the context a block's drops are worked out in.
package net.minecraft.world.level.storage.loot;

import net.minecraft.server.level.ServerLevel;

public class LootParams {

    /** Gathers the drop context; here it carries only the level. */
    public static class Builder {
        private final ServerLevel level;

        public Builder(ServerLevel level) {
            this.level = level;
        }

        public ServerLevel getLevel() {
            return this.level;
        }
    }
}
