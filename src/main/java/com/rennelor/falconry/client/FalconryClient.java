package com.rennelor.falconry.client;

import com.rennelor.falconry.client.model.BeetleModel;
import com.rennelor.falconry.client.model.CaterpillarModel;
import com.rennelor.falconry.client.model.CricketModel;
import com.rennelor.falconry.client.model.EarthwormModel;
import com.rennelor.falconry.client.model.ModModelLayers;
import com.rennelor.falconry.client.model.QuailModel;
import com.rennelor.falconry.client.model.RatModel;
import com.rennelor.falconry.client.model.SparrowModel;
import com.rennelor.falconry.client.renderer.CarcassRenderer;
import com.rennelor.falconry.client.renderer.FalconerGearLayer;
import com.rennelor.falconry.client.renderer.MouseRenderer;
import com.rennelor.falconry.client.renderer.NestEggsRenderer;
import com.rennelor.falconry.client.renderer.PreyRenderer;
import com.rennelor.falconry.client.renderer.RaptorRenderer;
import com.rennelor.falconry.client.renderer.SlothRenderer;
import com.rennelor.falconry.network.FalconerActionPayload;
import com.rennelor.falconry.platform.Services;
import com.rennelor.falconry.registry.ModBlockEntities;
import com.rennelor.falconry.registry.ModBlocks;
import com.rennelor.falconry.registry.ModEntities;
import com.rennelor.falconry.registry.ModItems;
import com.mojang.blaze3d.platform.InputConstants;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.DyedItemColor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;

import org.lwjgl.glfw.GLFW;

/**
 * Client wiring that is identical on both loaders. Each loader entrypoint
 * registers the key mappings and renderers through the hooks below.
 */
public final class FalconryClient {
    private FalconryClient() {}

    /**
     * The falconry key-mapping category — one string all of the mod's binds
     * register under, so they form a single labelled block in Controls.
     */
    public static final String KEY_CATEGORY = "key.categories.falconry";

    public static final KeyMapping OPEN_GEAR = new KeyMapping(
            "key.falconry.open_gear", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_V,
            KEY_CATEGORY);
    public static final KeyMapping GLOVE_ACTION = new KeyMapping(
            "key.falconry.glove_action", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_R,
            KEY_CATEGORY);
    public static final KeyMapping WHISTLE = new KeyMapping(
            "key.falconry.whistle", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_B,
            KEY_CATEGORY);
    /** Requests the roster journal. */
    public static final KeyMapping ROSTER = new KeyMapping(
            "key.falconry.roster", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_H,
            KEY_CATEGORY);

    /** Hold the glove key at least this long to open the bird bar; quicker is a tap. */
    private static final int TAP_TICKS = 5;
    private static int gloveKeyTicks;

    /** The mod's binds, for each loader's registration event. */
    public static List<KeyMapping> keyMappings() {
        return List.of(OPEN_GEAR, GLOVE_ACTION, WHISTLE, ROSTER);
    }

    /**
     * Called once per client tick by each loader entrypoint: sends key actions
     * to the server and tracks the glove key. With no player or an open
     * screen, the hold is reset and the bird bar hidden.
     */
    public static void onClientTick(Minecraft mc) {
        // A hold that starts outside gameplay never carries into it, and the bar can't stay up
        // behind a screen.
        if (mc.player == null || mc.screen != null) {
            gloveKeyTicks = 0;
            BirdBarClient.setShown(false);
            return;
        }
        while (OPEN_GEAR.consumeClick()) {
            Services.PLATFORM.sendToServer(new FalconerActionPayload(FalconerActionPayload.OPEN_GEAR));
        }
        tickGloveKey();
        while (WHISTLE.consumeClick()) {
            Services.PLATFORM.sendToServer(new FalconerActionPayload(FalconerActionPayload.WHISTLE));
        }
        while (ROSTER.consumeClick()) {
            Services.PLATFORM.sendToServer(new FalconerActionPayload(FalconerActionPayload.ROSTER));
        }
    }

    /**
     * The glove key: holding it shows the bird bar (scrolling while held
     * switches birds); a quick tap sends the glove action. A click seen
     * without a tracked hold counts as a tap too.
     */
    private static void tickGloveKey() {
        // Clicks are drained every tick so they don't pile up. They count only when a press and
        // release both fell between two ticks.
        int clicks = 0;
        while (GLOVE_ACTION.consumeClick()) {
            clicks++;
        }
        if (GLOVE_ACTION.isDown()) {
            // The first held tick clears the scroll flag and the fractional scroll from the
            // previous hold.
            if (gloveKeyTicks == 0) {
                BirdBarClient.startHold();
            }
            gloveKeyTicks++;
        } else {
            // Held 3 ticks without scrolling, the release is a tap. Held 5 ticks, or scrolled at
            // any point, it only shows the bar. With no tracked hold, a consumed click counts as a
            // tap.
            boolean tap = gloveKeyTicks > 0
                    ? gloveKeyTicks < TAP_TICKS && !BirdBarClient.scrolledThisHold()
                    : clicks > 0;
            if (tap) {
                Services.PLATFORM.sendToServer(
                        new FalconerActionPayload(FalconerActionPayload.GLOVE_ACTION));
            }
            gloveKeyTicks = 0;
        }
        // Recomputed every tick, so the bar hides as soon as the key is up. A scroll shows it
        // before the 5-tick threshold.
        BirdBarClient.setShown(GLOVE_ACTION.isDown()
                && (gloveKeyTicks >= TAP_TICKS || BirdBarClient.scrolledThisHold()));
    }

    /** Whether a wheel scroll now switches the bird bar selection. */
    public static boolean barScrollActive(Minecraft mc) {
        // This doesn't wait for TAP_TICKS, so any wheel scroll while the key is down switches
        // birds.
        return mc.player != null && mc.screen == null && GLOVE_ACTION.isDown();
    }

    // --- Per-loader registration seams ---------------------------------
    // Each loader entrypoint defines thin sinks that forward to its own
    // registration events.

    /** Where entity renderers are bound by each loader. */
    public interface EntityRendererSink {
        <T extends Entity> void register(EntityType<? extends T> type,
                                         EntityRendererProvider<T> provider);
    }

    /** Where block-entity renderers are bound by each loader. */
    public interface BlockEntityRendererSink {
        <T extends BlockEntity> void register(BlockEntityType<? extends T> type,
                                              BlockEntityRendererProvider<T> provider);
    }

    /**
     * Every entity renderer: prey over their own models, the sloth, and one
     * raptor renderer per species, built for that species' family.
     */
    public static void registerEntityRenderers(EntityRendererSink sink) {
        sink.register(ModEntities.MOUSE.get(), MouseRenderer::new);
        sink.register(ModEntities.RAT.get(), context -> new PreyRenderer<>(
                context, new RatModel(context.bakeLayer(ModModelLayers.RAT)),
                0.46f, 0.18f, rat -> "rat"));
        sink.register(ModEntities.QUAIL.get(), context -> new PreyRenderer<>(
                context, new QuailModel(context.bakeLayer(ModModelLayers.QUAIL)),
                0.50f, 0.20f, quail -> quail.isMale() ? "quail_male" : "quail_female"));
        sink.register(ModEntities.SPARROW.get(), context -> new PreyRenderer<>(
                context, new SparrowModel(context.bakeLayer(ModModelLayers.SPARROW)),
                0.33333334f, 0.12f, bird -> bird.isMale() ? "sparrow_male" : "sparrow_female"));
        sink.register(ModEntities.CRICKET.get(), context -> new PreyRenderer<>(
                context, new CricketModel(context.bakeLayer(ModModelLayers.CRICKET)),
                0.25f, 0.06f, cricket -> "cricket"));
        sink.register(ModEntities.BEETLE.get(), context -> new PreyRenderer<>(
                context, new BeetleModel(context.bakeLayer(ModModelLayers.BEETLE)),
                0.25f, 0.06f, beetle -> "beetle_" + beetle.kind().getSerializedName()));
        sink.register(ModEntities.EARTHWORM.get(), context -> new PreyRenderer<>(
                context, new EarthwormModel(context.bakeLayer(ModModelLayers.EARTHWORM)),
                0.25f, 0.05f, worm -> "earthworm"));
        sink.register(ModEntities.CATERPILLAR.get(), context -> new PreyRenderer<>(
                context, new CaterpillarModel(context.bakeLayer(ModModelLayers.CATERPILLAR)),
                0.22f, 0.05f, worm -> "caterpillar"));
        sink.register(ModEntities.SLOTH.get(), SlothRenderer::new);
        // One renderer is registered per entry in RAPTORS, each built for its species' family.
        ModEntities.RAPTORS.forEach((species, type) ->
                sink.register(type.get(), context -> new RaptorRenderer(context, species.family())));
    }

    /** Blocks that render with a cutout layer, for the loader's render-type hook. */
    public static Map<Supplier<Block>, RenderType> blockRenderTypes() {
        Map<Supplier<Block>, RenderType> types =
                new HashMap<>();
        types.put(ModBlocks.BAL_CHATRI, RenderType.cutout());
        // Every nest block gets cutout, along with the bal chatri.
        ModBlocks.allNests().forEach(nest -> types.put(nest, RenderType.cutout()));
        return types;
    }

    /** Every block-entity renderer: carcasses and nest eggs. */
    public static void registerBlockEntityRenderers(BlockEntityRendererSink sink) {
        sink.register(ModBlockEntities.CARCASS.get(), CarcassRenderer::new);
        sink.register(ModBlockEntities.NEST.get(), NestEggsRenderer::new);
    }

    /** Item tint functions a mod registers with the loader's item-color hook. */
    @FunctionalInterface
    public interface ItemTint {
        int color(ItemStack stack, int tintIndex);
    }

    /**
     * Falconer's vest colour: layer 0 takes the dyed colour (or the default),
     * every other layer is left untinted.
     */
    public static Map<Supplier<Item>, ItemTint> itemColors() {
        // OR-ing 0xFF000000 makes the dyed or default colour fully opaque. Other layers get opaque
        // white, which leaves their texture unchanged.
        return Map.of(ModItems.FALCONER_VEST,
                (stack, tintIndex) -> tintIndex == 0
                        ? 0xFF000000 | DyedItemColor.getOrDefault(stack, FalconerGearLayer.DEFAULT_VEST_COLOR)
                        : 0xFFFFFFFF);
    }

}
