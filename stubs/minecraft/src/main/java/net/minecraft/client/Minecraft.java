// Stand-in for Minecraft's net.minecraft.client.Minecraft: the client: its player, level, open screen, font, settings, sounds and renderers.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.client.color.item.ItemColors;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.sounds.SoundManager;

import org.jetbrains.annotations.Nullable;

/**
 * One client per run, with no window. An integrated server's start joins it to a world (sets
 * {@link #level}, {@link #player} and the connection); a test may also set the fields directly.
 * Screens are laid out for the GUI of the default 854 x 480 window at GUI scale 2.
 */
public class Minecraft {
    private static final int GUI_WIDTH = 427;
    private static final int GUI_HEIGHT = 240;
    private static final Minecraft INSTANCE = new Minecraft();

    /** The player this client controls; null outside a world. */
    @Nullable
    public LocalPlayer player;
    /** The level the player is in; null outside a world. */
    @Nullable
    public ClientLevel level;
    /** The open screen; null while playing. */
    @Nullable
    public Screen screen;
    /** Where the client's requests to the server go (they are kept, not sent). */
    public MultiPlayerGameMode gameMode = new MultiPlayerGameMode();
    public final Font font = new Font();
    public final Options options = new Options();
    /** The HUD drawn over the world. */
    public final Gui gui = new Gui();
    /** The mouse; a test turns its wheel through {@link MouseHandler#onScroll}. */
    public final MouseHandler mouseHandler = new MouseHandler(this);
    private final ItemColors itemColors = new ItemColors();
    private final List<Consumer<Minecraft>> startTickListeners = new ArrayList<>();
    private final List<Consumer<Minecraft>> endTickListeners = new ArrayList<>();
    @Nullable
    private ClientPacketListener connection;
    private final SoundManager soundManager = new SoundManager();
    private EntityModelSet entityModels = new EntityModelSet(Map.of());
    private EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher(this.entityModels);

    private Minecraft() {
    }

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    /** Opens the screen, laid out for the GUI size, or closes the open one with null. */
    public void setScreen(@Nullable Screen screen) {
        this.screen = screen;
        if (screen != null) {
            screen.init(this, GUI_WIDTH, GUI_HEIGHT);
        }
    }

    /**
     * One client tick: the start-of-tick listeners; the level's block entities and entities (the
     * local player among them), after which the server's entity copies stand where the server
     * has them; the open screen; then the end-of-tick listeners. Key binds need no work of their
     * own here: presses wait in each bind until the mod consumes them.
     */
    public void tick() {
        for (Consumer<Minecraft> listener : List.copyOf(this.startTickListeners)) {
            listener.accept(this);
        }
        if (this.level != null) {
            this.level.tick();
            if (this.connection != null) {
                this.connection.finishClientTick();
            }
        }
        if (this.screen != null) {
            this.screen.tick();
        }
        for (Consumer<Minecraft> listener : List.copyOf(this.endTickListeners)) {
            listener.accept(this);
        }
    }

    /** Runs the listener at the start ({@code end} false) or the end of every client tick. */
    public void addTickListener(boolean end, Consumer<Minecraft> listener) {
        (end ? this.endTickListeners : this.startTickListeners).add(listener);
    }

    /** The client's end of the connection to the server it joined; null outside a world. */
    @Nullable
    public ClientPacketListener getConnection() {
        return this.connection;
    }

    /** Joins (with a connection) or leaves (with null) a world; the level and player follow the connection's. */
    public void setConnection(@Nullable ClientPacketListener connection) {
        this.connection = connection;
        this.level = connection != null ? connection.getLevel() : null;
        this.player = connection != null ? connection.getPlayer() : null;
        if (connection == null) {
            setScreen(null);
        }
    }

    public ItemColors getItemColors() {
        return this.itemColors;
    }

    public SoundManager getSoundManager() {
        return this.soundManager;
    }

    /** The baked model layers renderers build their models from. */
    public EntityModelSet getEntityModels() {
        return this.entityModels;
    }

    public EntityRenderDispatcher getEntityRenderDispatcher() {
        return this.entityRenderDispatcher;
    }

    /**
     * Stand-in for the resource reload: the model set becomes these layer definitions, and the
     * renderer dispatcher starts afresh over it, with no renderers registered.
     */
    public void loadEntityModels(Map<ModelLayerLocation, LayerDefinition> layers) {
        this.entityModels = new EntityModelSet(layers);
        this.entityRenderDispatcher = new EntityRenderDispatcher(this.entityModels);
    }
}
