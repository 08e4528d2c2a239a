// Stand-in for Minecraft's net.minecraft.client.renderer.entity.EntityRenderDispatcher: finds the renderer for an entity.
package net.minecraft.client.renderer.entity;

import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;

/**
 * Holds one renderer per entity type, built from the providers registered with it (the vanilla
 * ones first), and one player renderer per skin model (wide and slim), built on first use.
 */
public class EntityRenderDispatcher {
    private final EntityRendererProvider.Context context;
    private final Map<EntityType<?>, EntityRenderer<?>> renderers = new HashMap<>();
    private final Map<PlayerSkin.Model, PlayerRenderer> playerRenderers = new EnumMap<>(PlayerSkin.Model.class);
    private final ItemInHandRenderer itemInHandRenderer = new ItemInHandRenderer(this);

    /** Starts with the vanilla renderers the stand-in has (the camel and the sniffer). */
    public EntityRenderDispatcher(EntityModelSet modelSet) {
        this.context = new EntityRendererProvider.Context(modelSet);
        register(EntityType.CAMEL, CamelRenderer::new);
        register(EntityType.SNIFFER, SnifferRenderer::new);
    }

    /** Builds the type's renderer now, replacing any earlier one. */
    public <T extends Entity> void register(EntityType<? extends T> type, EntityRendererProvider<T> provider) {
        this.renderers.put(type, provider.create(this.context));
    }

    /** The player renderer of each skin model (wide and slim), built now if not yet; layers added to them stay. */
    public Map<PlayerSkin.Model, EntityRenderer<? extends Player>> getSkinMap() {
        for (PlayerSkin.Model model : PlayerSkin.Model.values()) {
            playerRenderer(model);
        }
        return Collections.unmodifiableMap(this.playerRenderers);
    }

    private PlayerRenderer playerRenderer(PlayerSkin.Model model) {
        return this.playerRenderers.computeIfAbsent(model,
                m -> new PlayerRenderer(this.context, m == PlayerSkin.Model.SLIM));
    }

    /** Draws the first-person hands. */
    public ItemInHandRenderer getItemInHandRenderer() {
        return this.itemInHandRenderer;
    }

    /** The renderer for the entity: by skin model for players, by type otherwise; null for an unregistered type. */
    @SuppressWarnings("unchecked")
    public <T extends Entity> EntityRenderer<? super T> getRenderer(T entity) {
        if (entity instanceof AbstractClientPlayer player) {
            PlayerSkin.Model model = player.getSkin().model();
            return (EntityRenderer<? super T>) playerRenderer(model);
        }
        return (EntityRenderer<? super T>) this.renderers.get(entity.getType());
    }
}
