// Stand-in for Minecraft's net.minecraft.server.MinecraftServer: a running game with its levels, players and game rules.
package net.minecraft.server;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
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
    /** The folder the world is saved in. */
    private final Path worldFolder;

    /** The world saved in {@code worldFolder} (a new one when the folder holds nothing yet). */
    protected MinecraftServer(Path worldFolder) {
        this.worldFolder = worldFolder;
        for (ResourceKey<Level> dimension : List.of(Level.OVERWORLD, Level.NETHER, Level.END)) {
            this.levels.put(dimension, new ServerLevel(this, dimension));
        }
    }

    protected static Path newWorldFolder() {
        try {
            Path folder = Files.createTempDirectory("world");
            folder.toFile().deleteOnExit();
            return folder;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The folder the world is saved in. */
    public Path getWorldPath() {
        return this.worldFolder;
    }

    /** Saves every level's data (the stand-in saves no blocks or entities). @return true */
    public boolean saveEverything(boolean suppressLogs, boolean flush, boolean forced) {
        for (ServerLevel level : this.levels.values()) {
            level.getDataStorage().save();
        }
        return true;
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

    /** Hands a respawned player to its client; a server without a client of its own has none. */
    public void respawned(ServerPlayer player) {
    }

    /** One game tick of every level. */
    public void tickServer() {
        this.tickCount++;
        for (ServerLevel level : this.levels.values()) {
            level.tick();
        }
    }
}
