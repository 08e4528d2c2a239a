// Stand-in for Minecraft's net.minecraft.server.players.PlayerList: the players on a server, found in its levels.
package net.minecraft.server.players;

import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

import org.jetbrains.annotations.Nullable;

public class PlayerList {
    private final MinecraftServer server;

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    /**
     * The online player with that UUID, in whichever level they are, or null. Always a
     * ServerPlayer; typed as Player so the mod's {@code instanceof ServerPlayer p} test on the
     * result compiles on Java 17.
     */
    @Nullable
    public Player getPlayer(UUID uuid) {
        for (ServerLevel level : this.server.getAllLevels()) {
            for (ServerPlayer player : level.players()) {
                if (player.getUUID().equals(uuid)) {
                    return player;
                }
            }
        }
        return null;
    }
}
