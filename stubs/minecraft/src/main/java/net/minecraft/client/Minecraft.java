// Stand-in for Minecraft's net.minecraft.client.Minecraft: the client: its player, level, open screen, font, settings, sounds and renderers.
package net.minecraft.client;

import java.util.Map;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.sounds.SoundManager;

import org.jetbrains.annotations.Nullable;

/**
 * One client per run, with no window: the fields are set directly (a test puts a
 * {@link ClientLevel} and a {@link LocalPlayer} in {@link #level} and {@link #player} to be
 * in a world). Screens are laid out for the GUI of the default 854 x 480 window at GUI
 * scale 2.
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
