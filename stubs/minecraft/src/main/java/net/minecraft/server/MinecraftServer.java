// Stand-in for Minecraft's net.minecraft.server.MinecraftServer: a running game with its levels, players and game rules.
package net.minecraft.server;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/** Made with the three usual dimensions; {@link #tickServer} runs one game tick. */
public class MinecraftServer {
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList(this);
    private final GameRules gameRules = new GameRules();
    private final RegistryAccess registryAccess = new RegistryAccess() {};
    private final RecipeManager recipeManager = new RecipeManager();
    private int tickCount;

    public MinecraftServer() {
        for (ResourceKey<Level> dimension : List.of(Level.OVERWORLD, Level.NETHER, Level.END)) {
            this.levels.put(dimension, new ServerLevel(this, dimension));
        }
    }

    public ServerLevel overworld() {
        return this.levels.get(Level.OVERWORLD);
    }

    @Nullable
    public ServerLevel getLevel(ResourceKey<Level> dimension) {
        return this.levels.get(dimension);
    }

    public Iterable<ServerLevel> getAllLevels() {
        return this.levels.values();
    }

    public PlayerList getPlayerList() {
        return this.playerList;
    }

    public GameRules getGameRules() {
        return this.gameRules;
    }

    public RegistryAccess registryAccess() {
        return this.registryAccess;
    }

    public RecipeManager getRecipeManager() {
        return this.recipeManager;
    }

    public int getTickCount() {
        return this.tickCount;
    }

    /** One game tick of every level. */
    public void tickServer() {
        this.tickCount++;
        for (ServerLevel level : this.levels.values()) {
            level.tick();
        }
    }
}
