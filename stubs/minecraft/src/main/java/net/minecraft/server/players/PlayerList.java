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

    /**
     * Respawns the player, as after death: a new player with its id and UUID, restored from the
     * old one, which is removed; the new one joins the overworld and its client.
     */
    public ServerPlayer respawn(ServerPlayer player, boolean keepEverything) {
        ServerPlayer respawned = new ServerPlayer(this.server.overworld());
        respawned.setId(player.getId());
        respawned.setUUID(player.getUUID());
        respawned.restoreFrom(player, keepEverything);
        player.discard();
        this.server.overworld().addFreshEntity(respawned);
        this.server.respawned(respawned);
        return respawned;
    }
}
