/*
 * Drives the workbench, the tanning vat, bark, creative tabs, spawn eggs, rendering and the mod's
 * data files through a running client and server. Each test acts as a player would, then reads
 * back inventories, block states, dropped items, recorded draw calls or translations. The helpers
 * turn recipe cells into click points from LEFT and TOP, count and clear dropped items, and
 * capture one frame of an entity or block entity in a RecordingBufferSource, so tests can count
 * vertices per RenderType. The tests share one player and world, so freshPlayer resets the player
 * before each test, and blocks are placed at separate positions.
 */
package com.rennelor.falconry.fabric.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.vertex.PoseStack;
import com.rennelor.falconry.Falconry;
import com.rennelor.falconry.block.CarcassBlock;
import com.rennelor.falconry.block.CarcassBlockEntity;
import com.rennelor.falconry.block.NestBlockEntity;
import com.rennelor.falconry.block.TanningVatBlock;
import com.rennelor.falconry.block.TanningVatBlock.Contents;
import com.rennelor.falconry.breeding.ChickStage;
import com.rennelor.falconry.client.FalconryClient;
import com.rennelor.falconry.client.model.ChickModel;
import com.rennelor.falconry.client.renderer.FalconerGearLayer;
import com.rennelor.falconry.client.renderer.RaptorRenderer;
import com.rennelor.falconry.client.screen.FalconersWorkbenchScreen;
import com.rennelor.falconry.crafting.WorkbenchRecipe;
import com.rennelor.falconry.entity.RaptorEntity;
import com.rennelor.falconry.entity.prey.BeetleEntity;
import com.rennelor.falconry.falconer.BirdBar;
import com.rennelor.falconry.falconer.Falconer;
import com.rennelor.falconry.menu.FalconersWorkbenchMenu;
import com.rennelor.falconry.registry.ModBlocks;
import com.rennelor.falconry.registry.ModCreativeTabs;
import com.rennelor.falconry.registry.ModEntities;
import com.rennelor.falconry.registry.ModItems;
import com.rennelor.falconry.registry.ModRecipes;
import com.rennelor.falconry.species.Activity;
import com.rennelor.falconry.species.HuntStyle;
import com.rennelor.falconry.species.NestSite;
import com.rennelor.falconry.species.NestType;
import com.rennelor.falconry.species.PreyType;
import com.rennelor.falconry.species.RaptorSpecies;
import com.rennelor.falconry.species.Rarity;
import com.rennelor.falconry.trust.Stat;
import com.rennelor.falconry.trust.TrustLevel;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.RecordingBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.tags.TagLoader;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** J26 to J30: workbench, tanning vat, bark, creative tabs and the client looks; plus the data they read. */
class CraftingAndLooksJobsTest extends JobTest {
    /** The workbench panel (214 x 208) is centred on the stand-in's 427 x 240 GUI. */
    private static final int LEFT = (427 - 214) / 2, TOP = (240 - 208) / 2, LIGHT = 0xF000F0;

    /**
     * Clearing the inventory, turning creative building back off (the creative craft test switches
     * it on) and closing any open menu keep one test's leftovers out of the next, and the tick
     * lets the client catch up.
     */
    @BeforeEach
    void freshPlayer() {
        player.getInventory().clearContent();
        player.getAbilities().instabuild = false;
        player.closeContainer();
        tick(1);
    }

    // ---- J26: the falconer's workbench ----

    @Test
    void workbenchCraftsADataRecipeFromItsScreen() {
        // The glove recipe needs three tanned leather and one strip, as the 7/3 and 1/1 lines
        // show, so one craft should leave 7 - 3 = 4 leather and no strip.
        give(ModItems.TANNED_LEATHER.get(), 7);
        give(ModItems.LEATHER_STRIP.get(), 1);
        // openBench places the bench, right-clicks its top and returns the screen that opened.
        FalconersWorkbenchScreen screen = openBench(new BlockPos(3, 64, 0));
        List<String> recipes = ids(screen.getMenu().recipes());
        // The screen's menu lists the same recipes in the same order as ModRecipes, which is what
        // lets a list index stand for a menu button id below.
        assertEquals(ids(ModRecipes.workbenchRecipes(level())), recipes);
        clickCell(screen, "falconry:falconer_glove");
        tick(1);
        List<String> texts = texts(screen); // have / need for each ingredient
        assertTrue(texts.contains("7/3") && texts.contains("1/1"), texts.toString());
        // With LEFT = 106 and TOP = 16, the Craft button is clicked at 216, 119 on the 427 x 240
        // GUI.
        screen.mouseClicked(LEFT + 110, TOP + 103, 0); // "Craft"
        // The client game mode records menu button clicks, so the last one shows the id the screen
        // sent: the glove's recipe index with the flag false for a single craft.
        var clicks = Minecraft.getInstance().gameMode.buttonClicks();
        assertEquals(FalconersWorkbenchMenu.buttonFor(recipes.indexOf("falconry:falconer_glove"), false),
                clicks.get(clicks.size() - 1).buttonId());
        tick(1);
        // One glove made, four leather left and the strip used up.
        assertEquals(List.of(1, 4, 0), List.of(count(ModItems.FALCONER_GLOVE.get()),
                count(ModItems.TANNED_LEATHER.get()), count(ModItems.LEATHER_STRIP.get())));
    }

    @Test
    void aTabShowsItsCategoryAndCraftAllUsesEverythingTillTheBenchGoes() {
        // Three leather is enough for three strip crafts.
        give(ModItems.TANNED_LEATHER.get(), 3);
        FalconersWorkbenchScreen screen = openBench(new BlockPos(3, 64, 2));
        clickCell(screen, "falconry:leather_strip");
        // x = LEFT + 8 + 4 * 22 + 5 is the spot clickCell computes for a tab of ordinal 4, the
        // strip's own tab, so this is a second click on the tab already open.
        screen.mouseClicked(LEFT + 8 + 4 * 22 + 5, TOP + 21, 0); // the materials tab again clears the pick
        List<String> texts = texts(screen);
        assertTrue(texts.contains("Materials") && texts.contains("Pick something"), texts.toString());
        // The window from TOP + 40 to TOP + 112, left of LEFT + 100, holds the recipe grid:
        // clickCell's five columns start at LEFT + 13 and step by 18, so the last sits at LEFT +
        // 85.
        List<Item> grid = frame(screen).drawn().stream().filter(d -> d instanceof GuiGraphics.ItemIcon icon
                && icon.y() >= TOP + 40 && icon.y() < TOP + 112 && icon.x() < LEFT + 100)
                .map(d -> ((GuiGraphics.ItemIcon) d).stack().getItem()).toList();
        // A result item is in the grid exactly when its recipe is a MATERIALS one, so the open tab
        // shows its own category and no other.
        for (RecipeHolder<WorkbenchRecipe> holder : screen.getMenu().recipes()) {
            assertEquals(holder.value().category() == WorkbenchRecipe.Category.MATERIALS,
                    grid.contains(holder.value().result().getItem()), holder.id().toString());
        }
        clickCell(screen, "falconry:leather_strip");
        tick(1);
        // Craft All is at 268, 119; each strip craft takes one leather and gives four strips, so
        // three leather become twelve strips.
        screen.mouseClicked(LEFT + 162, TOP + 103, 0); // "Craft All"
        tick(1);
        assertEquals(List.of(12, 0), List.of(count(ModItems.LEATHER_STRIP.get()), count(ModItems.TANNED_LEATHER.get())));
        // Removing the bench with no player action must still close both the server menu and the
        // client screen within two ticks.
        level().removeBlock(new BlockPos(3, 64, 2), false); // the bench gone, the menu closes on both sides
        tick(2);
        assertNull(player.containerMenu);
        assertNull(Minecraft.getInstance().screen);
    }

    @Test
    void craftingIsAllOrNothingDropsWhatDoesNotFitAndIsFreeInCreativeUpToTheCap() {
        // Two leather is one short of the glove's three.
        give(ModItems.TANNED_LEATHER.get(), 2);
        give(ModItems.LEATHER_STRIP.get(), 1);
        // A failed craft returns false and takes nothing, so the counts stay at 2 and 1.
        assertFalse(recipe("falconry:falconer_glove").craft(player));
        assertEquals(List.of(2, 1), List.of(count(ModItems.TANNED_LEATHER.get()), count(ModItems.LEATHER_STRIP.get())));
        // Every slot from 1 up gets a full stone stack; this also overwrites the strip, which give
        // put in slot 1, leaving only the two leather in slot 0.
        for (int slot = 1; slot < player.getInventory().getContainerSize(); slot++) {
            player.getInventory().setItem(slot, new ItemStack(Items.STONE, 64));
        }
        // The strip craft still succeeds with no slot free for the result: one leather is spent
        // and the four strips land as item entities by the player.
        assertTrue(recipe("falconry:leather_strip").craft(player)); // four strips, no room: dropped
        assertEquals(List.of(1, 0), List.of(count(ModItems.TANNED_LEATHER.get()), count(ModItems.LEATHER_STRIP.get())));
        assertEquals(4, droppedNear(player.blockPosition(), ModItems.LEATHER_STRIP.get()));

        player.getInventory().clearContent();
        // With creative building on, the menu crafts without any materials, and the flag true,
        // unlike the single Craft button's false, makes a batch that stops at a full stack of 64
        // jesses.
        player.getAbilities().instabuild = true;
        // The menu is built directly with container id 0 and no screen, so its buttons are pressed
        // on the server side only.
        FalconersWorkbenchMenu menu = new FalconersWorkbenchMenu(0, player.getInventory());
        int jesses = ids(menu.recipes()).indexOf("falconry:jesses");
        assertTrue(menu.clickMenuButton(player, FalconersWorkbenchMenu.buttonFor(jesses, true)));
        assertEquals(64, count(ModItems.JESSES.get()));
        // The ids -1 and twice the recipe count sit just outside the range 0 to 2 * size - 1, and
        // both must be refused.
        assertFalse(menu.clickMenuButton(player, -1) || menu.clickMenuButton(player, 2 * menu.recipes().size()));
    }

    @Test
    void placedBenchAndPerchComeBackWhenBroken() {
        // use targets the block below, so each item is placed at pos itself and then broken there
        // through the player's game mode.
        BlockPos pos = new BlockPos(-3, 64, 6);
        for (Item item : List.of(ModItems.FALCONERS_WORKBENCH.get(), ModItems.BLOCK_PERCH.get())) {
            use(pos.below(), new ItemStack(item), 1);
            player.gameMode.destroyBlock(pos);
            // Counting also clears the drop, so the perch's count is not mixed with the bench's.
            assertEquals(1, droppedNear(pos, item));
        }
    }

    // ---- J27: the tanning vat ----

    @Test
    void theVatTansLeatherFromWaterBarkAndTime() {
        // The vat takes water from a bucket, then three bark to make liquor, then leather to soak.
        BlockPos vat = placed(new BlockPos(-3, 64, 0), ModBlocks.TANNING_VAT.get().defaultBlockState());
        use(vat, new ItemStack(Items.WATER_BUCKET), 1);
        // The water bucket is swapped for an empty bucket in hand.
        assertEquals(Items.BUCKET, player.getMainHandItem().getItem());
        use(vat, new ItemStack(ModItems.BARK.get(), 3), 3);
        assertEquals(Contents.LIQUOR, contents(vat));
        use(vat, new ItemStack(Items.LEATHER, 2), 2);
        // The hides must soak for exactly 3600 ticks: after 3599 they are still soaking, and the
        // next tick tans them.
        tick(3599);
        assertEquals(Contents.SOAKING, contents(vat));
        tick(1);
        assertEquals(Contents.TANNED, contents(vat));
        // Both leather went in, so the hand is empty; using the top drops the two tanned hides and
        // resets the vat to its default state.
        useOnBlock(vat, Direction.UP);
        assertEquals(2, droppedNear(vat, ModItems.TANNED_LEATHER.get()));
        assertEquals(ModBlocks.TANNING_VAT.get().defaultBlockState(), level().getBlockState(vat));
    }

    @Test
    void theVatKeepsItsStagesAndLimits() {
        BlockPos vat = placed(new BlockPos(-3, 64, 3), ModBlocks.TANNING_VAT.get().defaultBlockState());
        // Leather offered before any liquor is refused, and the stack in hand keeps all nine.
        use(vat, new ItemStack(Items.LEATHER, 9), 1); // no liquor yet: refused
        assertEquals(9, player.getMainHandItem().getCount());
        use(vat, new ItemStack(Items.WATER_BUCKET), 1);
        // Only two of the three bark go in, so the vat still holds plain water while the action
        // bar shows the running 1/3 and 2/3 count.
        use(vat, new ItemStack(ModItems.BARK.get(), 3), 2);
        assertEquals(List.of("Bark in the vat: 1/3", "Bark in the vat: 2/3"), player.actionBarMessages.stream()
                .skip(player.actionBarMessages.size() - 2).map(Component::getString).toList());
        assertEquals(Contents.WATER, contents(vat));
        // The last bark left in hand completes the liquor.
        use(vat, player.getMainHandItem(), 1);
        // One hide goes in and starts the clock.
        use(vat, new ItemStack(Items.LEATHER, 10), 1);
        tick(1800);
        // The hand goes from 10 to 2, so eight hides are in, which must equal MAX_LEATHER.
        use(vat, player.getMainHandItem(), 8); // later hides join without restarting the clock; a ninth won't fit
        assertEquals(TanningVatBlock.MAX_LEATHER, level().getBlockState(vat).getValue(TanningVatBlock.LEATHER));
        assertEquals(2, player.getMainHandItem().getCount());
        // 1800 + 1800 = 3600 ticks since the first hide, so finishing now shows the later hides
        // did not restart the clock.
        tick(1800);
        assertEquals(Contents.TANNED, contents(vat));
        player.gameMode.destroyBlock(vat); // broken, it gives back itself and the hides: tanned once cured, raw while soaking
        assertEquals(List.of(1, 8), List.of(droppedNear(vat, ModItems.TANNING_VAT.get()), droppedNear(vat, ModItems.TANNED_LEATHER.get())));
        // A fresh vat set straight to LIQUOR takes one of the two hides left in hand.
        placed(vat, ModBlocks.TANNING_VAT.get().defaultBlockState().setValue(TanningVatBlock.CONTENTS, Contents.LIQUOR));
        use(vat, player.getMainHandItem(), 1);
        // Even a plain removeBlock, without the game mode, gives the soaking hide back raw.
        level().removeBlock(vat, false);
        assertEquals(1, droppedNear(vat, Items.LEATHER));
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.forLanguageTag("tr")); // lower-cases I to a dotless ı
        try {
            // The test passes only if the builder accepts CONTENTS while the default locale is
            // Turkish; the finally block restores the previous locale so later tests and helpers
            // such as keys are not affected.
            new StateDefinition.Builder<Block, BlockState>(ModBlocks.TANNING_VAT.get()).add(TanningVatBlock.CONTENTS);
        } finally {
            Locale.setDefault(locale);
        }
    }

    // ---- J28: bark ----

    @Test
    void anAxeStrippingALogDropsBarkOnce() {
        // An iron axe used on the log's north face strips it, consumes the action and drops one
        // bark next to that face.
        BlockPos log = placed(new BlockPos(0, 64, 4), Blocks.OAK_LOG.defaultBlockState());
        hold(new ItemStack(Items.IRON_AXE));
        assertTrue(useOnBlock(log, Direction.NORTH).consumesAction());
        assertEquals(Blocks.STRIPPED_OAK_LOG, level().getBlockState(log).getBlock());
        assertEquals(1, droppedNear(log.relative(Direction.NORTH), ModItems.BARK.get()));
        // A stripped log, or the grass floor, gives nothing.
        assertFalse(useOnBlock(log, Direction.NORTH).consumesAction() || useOnBlock(log.below(), Direction.UP).consumesAction());
        // Nothing more may have dropped around the log.
        assertEquals(0, droppedNear(log, ModItems.BARK.get()));
    }

    // ---- J29: creative tabs and spawn eggs ----

    @Test
    void theCreativeTabsListTheirItemsInOrder() {
        // Both tabs are built with the vanilla feature set and without operator permissions before
        // they are read.
        CreativeModeTab main = ModCreativeTabs.FALCONRY.get(), enclosure = ModCreativeTabs.ENCLOSURE.get();
        main.buildContents(new CreativeModeTab.ItemDisplayParameters(FeatureFlags.VANILLA_SET, false));
        enclosure.buildContents(new CreativeModeTab.ItemDisplayParameters(FeatureFlags.VANILLA_SET, false));
        // Tab titles come from translations, and icons are compared by registry path.
        assertEquals(List.of("Falconry", "Falconry: Enclosure", "falconer_glove", "oak_branch"),
                List.of(main.getDisplayName().getString(), enclosure.getDisplayName().getString(),
                        name(main.getIconItem().getItem()), name(enclosure.getIconItem().getItem())));
        List<String> listed = names(main), shelter = names(enclosure);
        // The main tab opens with the bench and then the two leather stages.
        assertEquals(List.of("falconers_workbench", "bark", "tanned_leather"), listed.subList(0, 3));
        // The nine prey eggs, then one egg per species in RaptorSpecies.ALL order, must form the
        // main tab's tail.
        List<String> eggs = new ArrayList<>(List.of("mouse", "rat", "quail", "sparrow", "cricket", "beetle",
                "earthworm", "caterpillar", "sloth"));
        RaptorSpecies.ALL.forEach(species -> eggs.add(species.id()));
        assertEquals(eggs.stream().map(id -> id + "_spawn_egg").toList(), listed.subList(listed.size() - eggs.size(), listed.size()));
        assertEquals(List.of("block_perch", "bow_perch", "shelf_perch", "bath_pan", "stick_nest", "nest_box",
                "ground_scrape", "oak_tree_hollow"), shelter.subList(0, 8));
        // The enclosure tab lists every decor block, and oak_branch, the enclosure icon, is kept
        // off the main tab.
        assertTrue(shelter.containsAll(ModBlocks.DECOR.keySet()) && !listed.contains("oak_branch"));
        assertFalse(listed.contains("occupied_transport_crate") || listed.contains("filled_critter_cage"));
    }

    @Test
    void everySpawnEggHatchesItsCreature() {
        // The mouse egg comes from its own field, the other prey and raptor eggs from the two
        // maps.
        List<Item> eggs = new ArrayList<>(List.of(ModItems.MOUSE_SPAWN_EGG.get()));
        ModItems.PREY_SPAWN_EGGS.values().forEach(egg -> eggs.add(egg.get()));
        ModItems.RAPTOR_SPAWN_EGGS.values().forEach(egg -> eggs.add(egg.get()));
        // Each egg is used on top of this block, so the creature appears in the block above.
        BlockPos floor = new BlockPos(-12, 63, -12);
        for (Item egg : eggs) {
            use(floor, new ItemStack(egg), 1);
            // Without creative building, the egg is used up.
            assertTrue(player.getMainHandItem().isEmpty(), name(egg));
            // The first mob in the block above the floor is the one just hatched, because each mob
            // is discarded before the next egg.
            Mob mob = level().getEntitiesOfClass(Mob.class, new AABB(floor.above()), m -> true).get(0);
            // The egg's registry path must be the entity type's path plus _spawn_egg.
            assertEquals(name(egg), BuiltInRegistries.ENTITY_TYPE.getKey(mob.getType()).getPath() + "_spawn_egg");
            // Finalized as a wild spawn: staining species arrive stained.
            assertTrue(!(mob instanceof RaptorEntity bird) || !bird.species().stains() || bird.getStain() >= 2);
            mob.discard();
        }
    }

    // ---- J30: the looks, through the stand-in renderer ----

    @Test
    void everyCreatureIsDrawnWithTheTextureItsSyncedStatePicks() {
        // The nine prey types, followed by every raptor type.
        List<EntityType<?>> types = new ArrayList<>(List.of(ModEntities.MOUSE.get(), ModEntities.RAT.get(),
                ModEntities.QUAIL.get(), ModEntities.SPARROW.get(), ModEntities.CRICKET.get(), ModEntities.BEETLE.get(),
                ModEntities.EARTHWORM.get(), ModEntities.CATERPILLAR.get(), ModEntities.SLOTH.get()));
        ModEntities.RAPTORS.values().forEach(type -> types.add(type.get()));
        List<Entity> spawned = new ArrayList<>();
        for (int i = 0; i < types.size(); i++) {
            // Creatures are laid out ten to a row, three blocks apart: i = 12 lands at x = -14 + 2
            // * 3 = -8 and z = 10 + 3 = 13.
            spawned.add(spawn(types.get(i), -14 + (i % 10) * 3, 0, 10 + (i / 10) * 3));
        }
        // One tick lets the client receive its copies.
        tick(1);
        for (Entity entity : spawned) {
            // The texture the server entity's data picks is the one its client copy is drawn with.
            RenderType type = renderType(entity);
            assertTrue(type.toString().contains("falconry:textures/entity/"), type.toString());
            assertTrue(draw(copyOf(entity)).buffers().get(type).vertexCount() > 0, type.toString());
            entity.discard();
        }
    }

    @Test
    void aRaptorIsPosedByFamilyFromItsSyncedState() {
        RaptorEntity bird = spawn(ModEntities.raptor(RaptorSpecies.MERLIN), 6, 0, -4);
        RaptorEntity eagle = spawn(ModEntities.raptor(RaptorSpecies.GOLDEN_EAGLE), 8, 0, -8);
        tick(1);
        // The bare merlin's vertex count is the baseline for both the other family and the hood.
        int bare = draw(copyOf(bird)).vertexCount();
        assertNotEquals(bare, draw(copyOf(eagle)).vertexCount()); // each family has its own shape
        // The head part is taken from the renderer's model once and read again after the hooded
        // draw.
        ModelPart head = ((RaptorRenderer) renderers().getRenderer((RaptorEntity) copyOf(bird))).getModel().root().getChild("head");
        assertFalse(head.getChild("hood").visible);
        bird.setHooded(true);
        tick(1);
        assertNotEquals(bare, draw(copyOf(bird)).vertexCount());
        assertTrue(head.getChild("hood").visible && !head.getChild("brow").visible);

        RaptorEntity chick = spawn(ModEntities.raptor(RaptorSpecies.BARN_OWL), 8, 0, -4);
        // Aged -72000, the barn owl's copy must switch to ChickModel and draw into the buffer for
        // the chick texture that chickTexture gives with false.
        chick.setAge(-72000);
        tick(1);
        RecordingBufferSource drawn = draw(copyOf(chick));
        assertInstanceOf(ChickModel.class, ((RaptorRenderer) renderers().getRenderer((RaptorEntity) copyOf(chick))).getModel());
        assertTrue(drawn.buffers().containsKey(RenderType.entityCutoutNoCull(RaptorRenderer.chickTexture(RaptorSpecies.BARN_OWL, false))));
        Stream.of(bird, eagle, chick).forEach(Entity::discard);
    }

    @Test
    void aCarcassShowsItsAnimalLimpThenWoundedThenAsBones() {
        // A camel and a sniffer, placed twenty blocks apart.
        for (EntityType<? extends LivingEntity> type : List.of(EntityType.CAMEL, EntityType.SNIFFER)) {
            LivingEntity animal = spawn(type, type == EntityType.CAMEL ? -10 : 10, 0, -12);
            BlockPos pos = animal.blockPosition();
            // A fall hit of 1000 kills the animal and leaves a carcass block entity at its
            // position, read back from the client's level after a tick.
            animal.hurt(animal.damageSources().fall(), 1000.0F);
            tick(1);
            CarcassBlockEntity carcass = (CarcassBlockEntity) Minecraft.getInstance().level.getBlockEntity(pos);
            // The carcass draws the animal it holds with that animal's own skin.
            RenderType skin = renderType(carcass.shownAnimal());
            assertTrue(drawBlock(carcass).buffers().get(skin).vertexCount() > 0, type.toString());
            // The model mixin lets the legs hang limp while the carcass pose is on.
            LivingEntityRenderer<?, ?> body = (LivingEntityRenderer<?, ?>) renderers().getRenderer(carcass.shownAnimal());
            // A non-zero z rotation on the left hind leg is the limp pose.
            assertNotEquals(0.0F, ((HierarchicalModel<?>) body.getModel()).root().getChild("left_hind_leg").zRot);

            CarcassBlock.takeMeat(level(), pos);
            CarcassBlock.takeMeat(level(), pos);
            tick(1);
            // The wound texture is numbered by the meat taken: if MEAT reads 2, the stage is 4 - 2
            // = 2 and carcass_wound_2.png is expected.
            int stage = 4 - level().getBlockState(pos).getValue(CarcassBlock.MEAT);
            RenderType wound = RenderType.entityCutoutNoCull(Falconry.id("textures/entity/carcass_wound_" + stage + ".png"));
            assertTrue(drawBlock(carcass).buffers().get(wound).vertexCount() > 0, type.toString());

            // Meat is taken until takeMeat returns false, with a tick after each take.
            while (CarcassBlock.takeMeat(level(), pos)) {
                tick(1);
            }
            RecordingBufferSource bones = drawBlock(carcass);
            // Bones draw into the cutout buffer alone, 24 vertices, the size of one of the egg
            // boxes counted below.
            assertEquals(List.of(RenderType.cutout()), List.copyOf(bones.buffers().keySet()));
            assertEquals(24, bones.vertexCount());
            // The carcass is cleared before the next animal.
            level().removeBlock(pos, false);
        }
    }

    @Test
    void aNestShowsItsClutchButANestBoxHidesIt() {
        RaptorEntity female = spawn(ModEntities.raptor(RaptorSpecies.AMERICAN_KESTREL), 10, 0, 6);
        RaptorEntity male = spawn(ModEntities.raptor(RaptorSpecies.AMERICAN_KESTREL), 11, 0, 6);
        List<Integer> drawn = new ArrayList<>();
        for (BlockPos pos : List.of(placed(new BlockPos(10, 64, 8), ModBlocks.STICK_NEST.get().defaultBlockState()),
                placed(new BlockPos(12, 64, 8), ModBlocks.NEST_BOX.get().defaultBlockState()))) {
            NestBlockEntity nest = (NestBlockEntity) level().getBlockEntity(pos);
            // Each nest is claimed by the kestrel pair and given two eggs, then drawn from the
            // client's copy after a tick.
            nest.claim(female, male);
            nest.addEgg();
            nest.addEgg();
            tick(1);
            drawn.add(drawBlock(Minecraft.getInstance().level.getBlockEntity(pos)).vertexCount());
        }
        // The stick nest draws 2 * 4 * 24 = 192 vertices, and the nest box draws none.
        assertEquals(List.of(2 * 4 * 24, 0), drawn); // two eggs of four boxes each
        Stream.of(female, male).forEach(Entity::discard);
    }

    @Test
    void theFalconerIsDrawnWithGearAndGloveBirdInBothViews() {
        // Vest, glove and a Harris's hawk on the glove are set on the server and reach the client
        // after the tick.
        Falconer.of(player).falconry$setVest(new ItemStack(ModItems.FALCONER_VEST.get()));
        Falconer.of(player).falconry$setGlove(new ItemStack(ModItems.FALCONER_GLOVE.get()));
        Falconer.putOnGlove(player, spawn(ModEntities.raptor(RaptorSpecies.HARRIS_HAWK), 1, 0, 1));
        tick(1);
        LocalPlayer local = Minecraft.getInstance().player;
        RenderType gear = RenderType.entityCutoutNoCull(FalconerGearLayer.TEXTURE);
        // The bird's texture is picked from the glove bird data the client received.
        RenderType bird = RenderType.entityCutoutNoCull(RaptorRenderer.texture(RaptorSpecies.HARRIS_HAWK,
                Falconer.of(local).falconry$getGloveBird()));
        // Third person: the whole local player through its renderer.
        RecordingBufferSource third = draw(local);
        assertTrue(third.buffers().get(gear).vertexCount() > 0 && third.buffers().get(bird).vertexCount() > 0);
        RecordingBufferSource first = new RecordingBufferSource();
        // First person: the held-items pass alone must also draw the gear and the bird.
        renderers().getItemInHandRenderer().renderHandsWithItems(0.0F, new PoseStack(), first, local, LIGHT);
        assertTrue(first.buffers().get(gear).vertexCount() > 0 && first.buffers().get(bird).vertexCount() > 0);

        // Once the glove and gear are emptied, the next draw must have no gear buffer at all.
        Falconer.takeFromGlove(player).discard();
        Falconer.of(player).falconry$setVest(ItemStack.EMPTY);
        Falconer.of(player).falconry$setGlove(ItemStack.EMPTY);
        tick(1);
        assertFalse(draw(local).buffers().containsKey(gear));
    }

    // ---- the data the code reads ----

    @Test
    void theStartLoadsEveryDataFile() throws IOException, URISyntaxException {
        URI uri = Falconry.class.getResource("/data/falconry").toURI();
        if (uri.getScheme().equals("jar")) { // the mod's jar, in a build; its folders in a run from the sources
            try {
                // Path.of on a jar URI needs its zip file system open, so one is opened; if it is
                // open already, the exception is ignored and the open one is used.
                FileSystems.newFileSystem(uri, Map.of());
            } catch (FileSystemAlreadyExistsException e) {
                // already open
            }
        }
        Path data = Path.of(uri);
        // File names in recipe, with .json removed and falconry: in front, must match the
        // workbench recipe ids once both are sorted, so listing order does not matter.
        try (Stream<Path> files = Files.list(data.resolve("recipe"))) { // all but the bench's own, made at the crafting table
            assertEquals(files.map(file -> "falconry:" + file.getFileName().toString().replace(".json", ""))
                    .filter(id -> !id.equals("falconry:falconers_workbench")).sorted().toList(),
                    ids(ModRecipes.workbenchRecipes(level())).stream().sorted().toList());
        }
        // Every falconry block but the carcass must drop exactly one stack whose item is
        // registered under the block's own id, with loot parameters built from the level alone.
        for (Block block : BuiltInRegistries.BLOCK) { // a block with an item of its own drops it, from its loot table
            ResourceLocation id = BuiltInRegistries.BLOCK.getKey(block);
            if (id.getNamespace().equals("falconry") && !(block instanceof CarcassBlock)) {
                assertEquals(List.of(BuiltInRegistries.ITEM.get(id)), block.defaultBlockState()
                        .getDrops(new LootParams.Builder(level())).stream().map(ItemStack::getItem).toList(), id.toString());
            }
        }
        try (Stream<Path> files = Files.walk(data.resolve("tags"))) {
            for (Path file : files.filter(Files::isRegularFile).toList()) {
                // The first folder under tags names the registry, and any folder other than block,
                // item and entity_type is checked against the level's biome registry.
                Registry<?> registry = switch (data.resolve("tags").relativize(file).getName(0).toString()) {
                    case "block" -> BuiltInRegistries.BLOCK;
                    case "item" -> BuiltInRegistries.ITEM;
                    case "entity_type" -> BuiltInRegistries.ENTITY_TYPE;
                    default -> level().registryAccess().registryOrThrow(Registries.BIOME);
                };
                // The stand-in holds only part of vanilla: nested tags must exist, the mod's own ids be registered.
                for (var value : json(file).getAsJsonArray("values")) {
                    // The # that marks a tag reference is stripped before the id is parsed.
                    ResourceLocation id = ResourceLocation.parse(value.getAsString().replace("#", ""));
                    // A tag reference must name a loaded tag, while a plain id is checked only
                    // when it is in the falconry namespace.
                    assertTrue(value.getAsString().startsWith("#") ? TagLoader.exists(TagKey.create(registry.key(), id))
                            : !id.getNamespace().equals("falconry") || registry.get(id) != null,
                            file.getFileName() + " names " + value);
                }
            }
        }
        try (Stream<Path> files = Files.list(data.resolve("worldgen/placed_feature"))) {
            for (Path file : files.toList()) {
                // Each placed feature's feature id is looked up by path only in this mod's
                // configured_feature folder, and that file's type must be a registered Feature; a
                // missing file fails with an IOException.
                String feature = ResourceLocation.parse(json(file).get("feature").getAsString()).getPath();
                JsonObject configured = json(data.resolve("worldgen/configured_feature/" + feature + ".json"));
                assertTrue(BuiltInRegistries.FEATURE.get(ResourceLocation.parse(configured.get("type").getAsString())) != null);
            }
        }
    }

    @Test
    void aTagFromDataDecidesWhereARaptorMaySpawn() {
        EntityType<RaptorEntity> hawk = ModEntities.raptor(RaptorSpecies.RED_TAILED_HAWK);
        // The wool is set at y 64, and the spawn spot checked is the block above it.
        BlockPos onWool = placed(new BlockPos(-6, 64, 8), Blocks.WHITE_WOOL.defaultBlockState()).above();
        // Grass is in #minecraft:dirt, which falconry:raptors_spawnable_on takes in; wool is not.
        assertTrue(SpawnPlacements.checkSpawnRules(hawk, level(), MobSpawnType.SPAWNER, new BlockPos(-6, 64, 6), level().getRandom()));
        assertFalse(SpawnPlacements.checkSpawnRules(hawk, level(), MobSpawnType.SPAWNER, onWool, level().getRandom()));
    }

    @Test
    void everyKeyTheCodeBuildsHasText() {
        // Keys that no registry yields: the two tab titles, the key mapping category, and the
        // carrion and bones prey names.
        List<String> keys = new ArrayList<>(List.of("itemGroup.falconry", "itemGroup.falconry_enclosure",
                FalconryClient.KEY_CATEGORY, "prey.falconry.carrion", "prey.falconry.bones"));
        BuiltInRegistries.ITEM.forEach(item -> keys.add(item.getDescriptionId()));
        BuiltInRegistries.BLOCK.forEach(block -> keys.add(block.getDescriptionId()));
        BuiltInRegistries.ENTITY_TYPE.forEach(type -> keys.add(type.getDescriptionId()));
        // Only registry keys containing falconry are kept, and keys added after this line are not
        // filtered.
        keys.removeIf(key -> !key.contains("falconry"));
        FalconryClient.keyMappings().forEach(mapping -> keys.add(mapping.getName()));
        for (RaptorSpecies s : RaptorSpecies.ALL) {
            keys.addAll(List.of(s.translationKey(), "species.falconry." + s.id() + ".blurb"));
            // keys with an empty prefix leaves strings as they are, and a species with no unique
            // perk adds nothing.
            keys.addAll(keys("", s.uniquePerk() == null ? List.of() : List.of("perk.falconry." + s.uniquePerk(),
                    "perk.falconry." + s.uniquePerk() + ".desc", "message.falconry.perk." + s.uniquePerk())));
        }
        Stream.of(TrustLevel.values()).forEach(level -> keys.add(level.translationKey()));
        Stream.of(WorkbenchRecipe.Category.values()).forEach(category -> keys.add(category.translationKey()));
        Stream.of(Stat.values()).forEach(stat -> keys.add("screen.falconry.roster.stat." + stat.key));
        Stream.of(BeetleEntity.Kind.values()).forEach(kind -> keys.add("entity.falconry.beetle." + kind.getSerializedName()));
        // subList(1, 4) skips the first declared level, which needs no unlock message.
        keys.addAll(keys("message.falconry.unlocked.", List.of(TrustLevel.values()).subList(1, 4))); // rises only
        keys.addAll(keys("activity.falconry.", List.of(Activity.values())));
        keys.addAll(keys("screen.falconry.roster.rarity.", List.of(Rarity.values())));
        keys.addAll(keys("hunt_style.falconry.", List.of(HuntStyle.values())));
        keys.addAll(keys("nest_type.falconry.", List.of(NestType.values())));
        keys.addAll(keys("nest_site.falconry.", List.of(NestSite.values())));
        keys.addAll(keys("prey.falconry.", List.of(PreyType.values())));
        keys.addAll(keys("screen.falconry.journal.age.", List.of(ChickStage.values())));
        keys.addAll(keys("hud.falconry.status.", List.of(BirdBar.Status.values())));
        // A key with no translation comes back from getString as itself, so the list shows every
        // key still without text.
        assertEquals(List.of(), keys.stream().filter(key -> Component.translatable(key).getString().equals(key)).toList());
    }

    // ---- helpers ----

    private static void give(Item item, int count) {
        // add fills the inventory from slot 0 onward once freshPlayer has cleared it.
        player.getInventory().add(new ItemStack(item, count));
    }

    private static void hold(ItemStack stack) {
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
    }

    /** Takes the stack in hand and uses it on the top of the block {@code times} times. */
    private static void use(BlockPos pos, ItemStack stack, int times) {
        // The same stack stays in hand across uses, so each use that consumes an item shrinks it.
        hold(stack);
        for (int i = 0; i < times; i++) {
            useOnBlock(pos, Direction.UP);
        }
    }

    private static int count(Item item) {
        // Only the main inventory list is summed; armour and offhand slots are not counted.
        return player.getInventory().items.stream().filter(stack -> stack.is(item)).mapToInt(ItemStack::getCount).sum();
    }

    private static Contents contents(BlockPos vat) {
        return level().getBlockState(vat).getValue(TanningVatBlock.CONTENTS);
    }

    private static BlockPos placed(BlockPos pos, BlockState state) {
        // Sets the state directly, with no player placing it.
        level().setBlockAndUpdate(pos, state);
        return pos;
    }

    /** Items of the kind lying within two blocks of the spot, counted and then cleared away. */
    private static int droppedNear(BlockPos pos, Item item) {
        // The box is the block grown by two in each direction.
        List<ItemEntity> items = level().getEntitiesOfClass(ItemEntity.class, new AABB(pos).inflate(2),
                entity -> entity.getItem().is(item));
        // Matched drops are discarded before the count is returned, so a later count at the same
        // spot starts from zero, which the vat test relies on after breaking and again after
        // removing.
        items.forEach(ItemEntity::discard);
        return items.stream().mapToInt(entity -> entity.getItem().getCount()).sum();
    }

    private static FalconersWorkbenchScreen openBench(BlockPos pos) {
        useOnBlock(placed(pos, ModBlocks.FALCONERS_WORKBENCH.get().defaultBlockState()), Direction.UP);
        // One tick lets the client open the screen that the right-click asked for.
        tick(1);
        return assertInstanceOf(FalconersWorkbenchScreen.class, Minecraft.getInstance().screen);
    }

    /** Picks the recipe's tab, then its cell in the tab's grid of five columns. */
    private static void clickCell(FalconersWorkbenchScreen screen, String id) {
        List<RecipeHolder<WorkbenchRecipe>> all = screen.getMenu().recipes();
        // The tab comes from the recipe's category and is clicked at x = LEFT + 8 + ordinal * 22 +
        // 5, y = TOP + 21.
        WorkbenchRecipe.Category category = all.get(ids(all).indexOf(id)).value().category();
        screen.mouseClicked(LEFT + 8 + category.ordinal() * 22 + 5, TOP + 21, 0);
        // The cell index counts only recipes of that category, in menu order; cell 7 is column 2,
        // row 1, clicked at LEFT + 49, TOP + 63.
        int cell = ids(all.stream().filter(h -> h.value().category() == category).toList()).indexOf(id);
        screen.mouseClicked(LEFT + 13 + (cell % 5) * 18, TOP + 45 + (cell / 5) * 18, 0);
    }

    private static GuiGraphics frame(FalconersWorkbenchScreen screen) {
        // A new recording GuiGraphics of 427 by 240 is made on each call and rendered with the
        // mouse at 0, 0 and partial tick 0, so its drawn list holds only this frame.
        GuiGraphics graphics = new GuiGraphics(427, 240);
        screen.render(graphics, 0, 0, 0.0F);
        return graphics;
    }

    private static List<String> texts(FalconersWorkbenchScreen screen) {
        // Keeps only the text entries, in draw order.
        return frame(screen).drawn().stream().filter(d -> d instanceof GuiGraphics.Text)
                .map(d -> ((GuiGraphics.Text) d).text()).toList();
    }

    private static WorkbenchRecipe recipe(String id) {
        List<RecipeHolder<WorkbenchRecipe>> all = ModRecipes.workbenchRecipes(level());
        // An unknown id gives index -1, so get throws and the test fails.
        return all.get(ids(all).indexOf(id)).value();
    }

    private static List<String> ids(List<RecipeHolder<WorkbenchRecipe>> holders) {
        return holders.stream().map(h -> h.id().toString()).toList();
    }

    private static List<String> names(CreativeModeTab tab) {
        // Reads the tab's display items, which are present only after buildContents has run.
        return tab.getDisplayItems().stream().map(stack -> name(stack.getItem())).toList();
    }

    private static String name(Item item) {
        return BuiltInRegistries.ITEM.getKey(item).getPath();
    }

    /** Each value's lower-case name (an enum's, or a string as it is) after the prefix. */
    private static List<String> keys(String prefix, List<?> values) {
        // For example, the prefix activity.falconry. and DAY give activity.falconry.day.
        return values.stream().map(v -> prefix + (v instanceof Enum<?> e ? e.name().toLowerCase() : v)).toList();
    }

    private static JsonObject json(Path file) throws IOException {
        return JsonParser.parseString(Files.readString(file)).getAsJsonObject();
    }

    private static EntityRenderDispatcher renderers() {
        return Minecraft.getInstance().getEntityRenderDispatcher();
    }

    private static Entity copyOf(Entity entity) {
        // The client's copy of a server entity is found through the client connection.
        return Minecraft.getInstance().getConnection().getCopy(entity);
    }

    /** The render type the entity's renderer picks for its model and texture. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static RenderType renderType(Entity entity) {
        LivingEntityRenderer renderer = (LivingEntityRenderer) renderers().getRenderer(entity);
        // Asks the model for the render type of the texture the renderer picks for this entity,
        // the same key a draw fills in the buffers.
        return renderer.getModel().renderType(renderer.getTextureLocation(entity));
    }

    /** One frame of the entity as the level renderer would draw it. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static RecordingBufferSource draw(Entity entity) {
        // Renders at the entity's own yaw, with partial tick 0, a fresh pose stack and LIGHT.
        RecordingBufferSource buffers = new RecordingBufferSource();
        ((EntityRenderer) renderers().getRenderer(entity)).render(entity, entity.getYRot(), 0.0F, new PoseStack(), buffers, LIGHT);
        return buffers;
    }

    /** One frame of the block entity, through the renderer the client registered for its type. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static RecordingBufferSource drawBlock(BlockEntity entity) {
        Minecraft minecraft = Minecraft.getInstance();
        // A new renderer map is built on every call from a fresh context, and the renderer for
        // this block entity's type is used.
        BlockEntityRenderer renderer = BlockEntityRenderers.createEntityRenderers(new BlockEntityRendererProvider.Context(
                minecraft.getEntityRenderDispatcher(), new BlockRenderDispatcher(), minecraft.getEntityModels()))
                .get(entity.getType());
        RecordingBufferSource buffers = new RecordingBufferSource();
        renderer.render(entity, 0.0F, new PoseStack(), buffers, LIGHT, OverlayTexture.NO_OVERLAY);
        return buffers;
    }
}
