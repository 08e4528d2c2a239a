/*
 * Runs checks against the one live game that JobTest shares, for behaviour reached only through a
 * hook, a key binding, a renderer or another class rather than by a direct call. The checks cover
 * the bird bar's wheel selection, the glove arm in first and third person, the trade discount,
 * slipping and unhooding from the glove, the whistle key, pouch feeding, baiting the trap, rat
 * fear and the carcass wound. freshHands resets the shared player before each test. Most steps
 * tick twice so that a client input reaches the server, and the server's change reaches the
 * client, before an assertion reads it.
 */
package com.rennelor.falconry.fabric.jobs;

import static org.junit.jupiter.api.Assertions.*;

import com.rennelor.falconry.block.BalChatriBlock;
import com.rennelor.falconry.block.CarcassBlock;
import com.rennelor.falconry.block.CarcassBlockEntity;
import com.rennelor.falconry.client.BirdBarClient;
import com.rennelor.falconry.client.renderer.FalconerGearLayer;
import com.rennelor.falconry.client.renderer.RaptorRenderer;
import com.rennelor.falconry.entity.RaptorEntity;
import com.rennelor.falconry.entity.prey.RatEntity;
import com.rennelor.falconry.falconer.Falconer;
import com.rennelor.falconry.item.FalconerVestItem;
import com.rennelor.falconry.menu.FalconerGearMenu;
import com.rennelor.falconry.registry.ModBlockEntities;
import com.rennelor.falconry.registry.ModBlocks;
import com.rennelor.falconry.registry.ModEntities;
import com.rennelor.falconry.registry.ModItems;
import com.rennelor.falconry.registry.ModSounds;
import com.rennelor.falconry.species.BaitType;
import com.rennelor.falconry.species.RaptorSpecies;
import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.RecordingBufferSource;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.animal.camel.Camel;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.trading.MerchantOffer;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** The parts only a hook or another class reaches, each reached from the running mod. */
class JoinedPartsTest extends JobTest {
    /**
     * Packed light value handed to every render call here; the tests count vertices per texture,
     * never their brightness.
     */
    private static final int LIGHT = 0xF000F0;

    /**
     * Undoes what earlier tests leave on the shared player: a held glove key, an open screen or
     * container, inventory items, a bird on the glove and a turned head.
     */
    @BeforeEach
    void freshHands() {
        // Released first, since the wheel test holds R down and a failure before its release would
        // leave the key held into the next test.
        KeyMapping.set(key(GLFW.GLFW_KEY_R), false);
        Minecraft.getInstance().setScreen(null);
        player.closeContainer();
        player.getInventory().clearContent();
        // An empty tag stands for an empty glove, as in the villager test's second half.
        Falconer.of(player).falconry$setGloveBird(new CompoundTag());
        Falconer.of(player).falconry$setGlove(new ItemStack(ModItems.FALCONER_GLOVE.get()));
        // Yaw and pitch go back to zero because the slip and pouch tests aim the player's gaze.
        player.setYRot(0.0F);
        player.setXRot(0.0F);
        // Two ticks let the reset reach the client, whose copy the render and wheel tests read.
        tick(2);
    }

    private static InputConstants.Key key(int code) {
        return InputConstants.Type.KEYSYM.getOrCreate(code);
    }

    /** A key pressed and let go between two ticks, then the client sends and the server handles. */
    private static void tap(int code) {
        KeyMapping.set(key(code), true);
        KeyMapping.set(key(code), false);
        tick(2);
    }

    /**
     * Spawns a bird at (dx, 0, dz) from the player, owned by the player, with the given trust; the
     * villager test shows trust 100 earns the partner perk and 40 does not.
     */
    private static RaptorEntity tame(RaptorSpecies species, int trust, double dx, double dz) {
        RaptorEntity bird = spawn(ModEntities.raptor(species), dx, 0, dz);
        bird.tame(player);
        bird.setTrust(trust);
        return bird;
    }

    /**
     * The bird is spawned at (1, 1) and then moved onto the glove; the two ticks carry the glove
     * tag to the client for the render tests.
     */
    private static void onGlove(RaptorSpecies species, int trust) {
        Falconer.putOnGlove(player, tame(species, trust, 1, 1));
        tick(2);
    }

    private static LocalPlayer localPlayer() {
        return Minecraft.getInstance().player;
    }

    /**
     * Sums vertices over the recorded buffers whose key's text contains the texture id, so a
     * texture never drawn gives 0.
     */
    private static int vertices(RecordingBufferSource buffers, ResourceLocation texture) {
        return buffers.buffers().entrySet().stream().filter(e -> e.getKey().toString().contains(texture.toString()))
                .mapToInt(e -> e.getValue().vertexCount()).sum();
    }

    @Test
    void wheelWithGloveKeyHeldSelectsBirdInsteadOfHotbar() {
        tame(RaptorSpecies.RED_TAILED_HAWK, 0, 3, 2);
        tame(RaptorSpecies.PEREGRINE_FALCON, 0, -3, 2);
        tick(2);
        Minecraft mc = Minecraft.getInstance();
        int birds = BirdBarClient.slots().size();
        // At least two rather than exactly two, because tame birds from earlier tests of the class
        // are not removed here.
        assertTrue(birds >= 2, "tame birds join the client's bar");
        int hotbar = localPlayer().getInventory().selected;
        int bird = BirdBarClient.selected();

        // R is held and one tick run so the client sees it held when the scroll arrives.
        KeyMapping.set(key(GLFW.GLFW_KEY_R), true);
        tick(1);
        mc.mouseHandler.onScroll(0L, 0.0, 1.0);
        assertEquals(hotbar, localPlayer().getInventory().selected, "the hotbar stays");
        // A scroll of +1 steps the bird selection back one and wraps: with three birds and
        // selection 0, the expected value is floorMod(-1, 3) = 2.
        assertEquals(Math.floorMod(bird - 1, birds), BirdBarClient.selected());
        tick(1);
        // One more tick and the server's falconer record holds the same index.
        assertEquals(Math.floorMod(bird - 1, birds), Falconer.of(player).falconry$getSelectedBird());
        KeyMapping.set(key(GLFW.GLFW_KEY_R), false);
        tick(1);

        mc.mouseHandler.onScroll(0L, 0.0, 1.0);
        // With the key up, the same scroll goes to the hotbar, wrapping over its 9 slots (slot 0
        // becomes 8), while the bird selection keeps its value.
        assertEquals(Math.floorMod(hotbar - 1, 9), localPlayer().getInventory().selected,
                "with the key up the wheel moves the hotbar");
        assertEquals(Math.floorMod(bird - 1, birds), BirdBarClient.selected());
    }

    @Test
    void firstPersonOffHandIsTheRaisedGloveArmWithTheBird() {
        EntityRenderDispatcher dispatcher = Minecraft.getInstance().getEntityRenderDispatcher();
        RecordingBufferSource bare = new RecordingBufferSource();
        // Rendered once with the glove empty, as a baseline for the texture counts.
        dispatcher.getItemInHandRenderer().renderHandsWithItems(0.0F, new PoseStack(), bare, localPlayer(), LIGHT);
        assertEquals(0, vertices(bare, FalconerGearLayer.TEXTURE), "no glove bird, no raised glove arm");

        onGlove(RaptorSpecies.HARRIS_HAWK, 0);
        // The client player's glove tag goes to RaptorRenderer.texture to name the bird texture
        // expected in the buffers.
        CompoundTag tag = Falconer.of(localPlayer()).falconry$getGloveBird();
        RecordingBufferSource buffers = new RecordingBufferSource();
        dispatcher.getItemInHandRenderer().renderHandsWithItems(0.0F, new PoseStack(), buffers, localPlayer(), LIGHT);
        assertTrue(vertices(buffers, FalconerGearLayer.TEXTURE) > 0, "the glove on the raised arm");
        assertTrue(vertices(buffers, RaptorRenderer.texture(RaptorSpecies.HARRIS_HAWK, tag)) > 0, "the bird on the fist");
    }

    @Test
    void playerModelHoldsTheGloveArmOutWhileABirdRidesIt() {
        PlayerRenderer renderer = (PlayerRenderer) Minecraft.getInstance().getEntityRenderDispatcher().getRenderer(localPlayer());
        PlayerModel<?> model = renderer.getModel();
        // A render pass sets the model's arm angles, so each check renders first and then reads
        // leftArm.
        renderer.render(localPlayer(), 0.0F, 0.0F, new PoseStack(), new RecordingBufferSource(), LIGHT);
        assertEquals(0.0F, model.leftArm.yRot, "an empty glove hangs");

        onGlove(RaptorSpecies.HARRIS_HAWK, 0);
        renderer.render(localPlayer(), 0.0F, 0.0F, new PoseStack(), new RecordingBufferSource(), LIGHT);
        // With a bird on, the arm pitches to about -1.3 rad, give or take 0.07, with small fixed
        // yaw and roll; the wider tolerance on pitch allows that angle to vary a little.
        assertEquals(-1.3F, model.leftArm.xRot, 0.07F);
        assertEquals(0.15F, model.leftArm.yRot, 1.0E-6F);
        assertEquals(-0.05F, model.leftArm.zRot, 1.0E-6F);
    }

    @Test
    void villagerTradesCheaperWhileAPartnerKingsFalconRidesTheGlove() {
        Villager villager = spawn(EntityType.VILLAGER, 2, 0, 0);
        // Ten leather for a feather: a fifth off brings the cost to exactly 8.
        MerchantOffer offer = new MerchantOffer(new ItemStack(Items.LEATHER, 10), new ItemStack(Items.FEATHER));
        villager.getOffers().add(offer);

        onGlove(RaptorSpecies.GYRFALCON, 100);
        villager.interact(player, InteractionHand.MAIN_HAND);
        assertEquals(8, offer.getCostA().getCount(), "a fifth off");

        // The glove is emptied and refilled with a trust-40 gyrfalcon; the next assertion expects
        // the cost back at 10, so the cut from the first interaction does not stay on the offer.
        Falconer.of(player).falconry$setGloveBird(new CompoundTag());
        onGlove(RaptorSpecies.GYRFALCON, 40);
        villager.interact(player, InteractionHand.MAIN_HAND);
        assertEquals(10, offer.getCostA().getCount(), "below PARTNER the perk is not there");
    }

    @Test
    void slipFromTheFistAtCloseQuarryIsAnAmbush() {
        // 6 blocks counts as close quarry and 20 does not; AMBUSH_RANGE lies between them.
        assertTrue(slipAtQuail(6.0), "within AMBUSH_RANGE");
        assertFalse(slipAtQuail(20.0), "beyond AMBUSH_RANGE");
    }

    /** A PARTNER goshawk on the glove, a quail straight ahead, one tap of the glove key: is it an ambush? */
    private static boolean slipAtQuail(double distance) {
        // Each call puts a fresh trust-100 goshawk on the glove and discards both bird and quail
        // at the end, so the two calls don't see each other's entities.
        onGlove(RaptorSpecies.NORTHERN_GOSHAWK, 100);
        var quail = spawn(ModEntities.QUAIL.get(), 0, 0, distance);
        // Pitch aims the eye at the quail's mid-height: drop is eye height minus that point, and
        // atan2(drop, distance) in degrees is the downward pitch. For example, a drop of 1.5 at
        // distance 6 gives about 14 degrees.
        double drop = player.getEyeY() - (quail.getY() + quail.getBbHeight() / 2);
        player.setXRot((float) Math.toDegrees(Math.atan2(drop, distance)));
        tap(GLFW.GLFW_KEY_R);
        assertFalse(Falconer.hasGloveBird(player), "slipped");
        // The slipped bird is the raptor within 4 blocks whose target is this quail; get(0) fails
        // the test if none took it.
        RaptorEntity bird = level().getEntitiesOfClass(RaptorEntity.class, player.getBoundingBox().inflate(4),
                b -> b.getTarget() == quail).get(0);
        boolean ambush = bird.isAmbushing();
        quail.discard();
        bird.discard();
        return ambush;
    }

    @Test
    void unhoodingOnTheGloveSoundsAtTheFalconer() {
        onGlove(RaptorSpecies.HARRIS_HAWK, 0);
        // The hood is set in the stored glove tag, as the bird on the glove is held only as that
        // tag, not as an entity in the world.
        Falconer.modifyGloveBird(player, tag -> tag.putBoolean(RaptorEntity.TAG_HOODED, true));
        level().playedSounds().clear();
        tap(GLFW.GLFW_KEY_R);
        assertFalse(Falconer.of(player).falconry$getGloveBird().getBoolean(RaptorEntity.TAG_HOODED));
        assertTrue(level().playedSounds().contains(SoundEvents.ARMOR_EQUIP_LEATHER.value()),
                "the bird on the glove is not in the world, so the sound comes from its carrier");
    }

    @Test
    void whistleKeySoundsTheWhistle() {
        player.getInventory().add(new ItemStack(ModItems.WHISTLE.get()));
        level().playedSounds().clear();
        tap(GLFW.GLFW_KEY_B);
        assertEquals(List.of(ModSounds.WHISTLE.get()), level().playedSounds());
    }

    @Test
    void gloveBirdIsFedFromTheMeatPouch() {
        clearMobs();
        ItemStack vest = new ItemStack(ModItems.FALCONER_VEST.get());
        NonNullList<ItemStack> contents = FalconerVestItem.contents(vest);
        contents.set(FalconerVestItem.MEAT_POUCH, new ItemStack(Items.CHICKEN, 3));
        FalconerVestItem.setContents(vest, contents);
        Falconer.of(player).falconry$setVest(vest);
        onGlove(RaptorSpecies.HARRIS_HAWK, 0);
        // Looking straight up, the R tap feeds the glove bird: one chicken leaves the pouch (3 to
        // 2) and trust rises from 0 to 1.
        player.setXRot(-90.0F);

        tap(GLFW.GLFW_KEY_R);
        assertEquals(2, pouch().getCount(), "worn vest, menu closed");
        assertEquals(1, Falconer.of(player).falconry$getGloveBird().getInt(RaptorEntity.TAG_TRUST));

        // The gear key and a glove tap in the same tick: the bird is fed while the gear menu is open.
        KeyMapping.set(key(GLFW.GLFW_KEY_V), true);
        KeyMapping.set(key(GLFW.GLFW_KEY_V), false);
        tap(GLFW.GLFW_KEY_R);
        // The V press opens the gear menu in the same ticks, yet feeding still draws from the
        // pouch, 2 to 1, through that open container.
        assertInstanceOf(FalconerGearMenu.class, player.containerMenu);
        assertEquals(1, pouch().getCount(), "through the open gear container");
    }

    private static ItemStack pouch() {
        return FalconerVestItem.contents(Falconer.vest(player)).get(FalconerVestItem.MEAT_POUCH);
    }

    @Test
    void filledCritterCageBaitsTheBalChatri() {
        var mouse = spawn(ModEntities.MOUSE.get(), 1, 0, 0);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.CRITTER_CAGE.get()));
        ItemStack cage = player.getMainHandItem();
        // Using the empty cage on the mouse fills it; the call goes straight to the item instead
        // of through the player's interaction.
        cage.getItem().interactLivingEntity(cage, player, mouse, InteractionHand.MAIN_HAND);
        assertTrue(player.getMainHandItem().is(ModItems.FILLED_CRITTER_CAGE.get()));

        BlockPos trap = player.blockPosition().offset(3, 0, 0);
        level().setBlockAndUpdate(trap, ModBlocks.BAL_CHATRI.get().defaultBlockState());
        // useOnBlock tries the block's item handler first, so the bal chatri takes the mouse: bait
        // becomes MOUSE, a tick is scheduled on the block and the cage comes back empty.
        useOnBlock(trap, Direction.UP);
        assertEquals(BaitType.MOUSE, level().getBlockState(trap).getValue(BalChatriBlock.BAIT));
        assertTrue(level().getBlockTicks().hasScheduledTick(trap, ModBlocks.BAL_CHATRI.get()));
        assertTrue(player.getMainHandItem().is(ModItems.CRITTER_CAGE.get()), "the cage comes back empty");
    }

    @Test
    void ratFleesAStandingPlayerButNotASneakingOne() {
        // The same spawn-and-wait runs twice, crouched then standing; 40 ticks give the rat time
        // to react, and 6 blocks separates staying near from running.
        player.setPose(Pose.CROUCHING);
        RatEntity calm = spawn(ModEntities.RAT.get(), 3, 0, 0);
        tick(40);
        assertTrue(calm.distanceTo(player) < 6.0, "a sneaking player is no threat");
        calm.discard();

        player.setPose(Pose.STANDING);
        RatEntity rat = spawn(ModEntities.RAT.get(), 3, 0, 0);
        tick(40);
        assertTrue(rat.distanceTo(player) > 6.0, "fled past the player radius");
    }

    @Test
    void halfEatenCarcassShowsItsWound() {
        Minecraft mc = Minecraft.getInstance();
        EntityRenderDispatcher dispatcher = mc.getEntityRenderDispatcher();
        Camel camel = spawn(EntityType.CAMEL, 8, 0, 8);
        BlockPos at = camel.blockPosition();
        // 1000 fall damage kills the camel outright; two ticks later its death has left a carcass
        // block at its position.
        camel.hurt(camel.damageSources().fall(), 1000.0F);
        tick(2);
        assertTrue(CarcassBlock.isCarcass(level().getBlockState(at)), "a natural death leaves a carcass");
        // Two bites are taken on the server, then two ticks pass so the client's block entity gets
        // the new meat count.
        CarcassBlock.takeMeat(level(), at);
        CarcassBlock.takeMeat(level(), at);
        tick(2);

        CarcassBlockEntity carcass = (CarcassBlockEntity) mc.level.getBlockEntity(at);
        // The carcass renderer is built from the registered providers with a fresh context rather
        // than taken from the game's dispatcher.
        @SuppressWarnings("unchecked")
        BlockEntityRenderer<CarcassBlockEntity> renderer = (BlockEntityRenderer<CarcassBlockEntity>)
                BlockEntityRenderers.createEntityRenderers(new BlockEntityRendererProvider.Context(dispatcher,
                        new BlockRenderDispatcher(), mc.getEntityModels())).get(ModBlockEntities.CARCASS.get());
        RecordingBufferSource buffers = new RecordingBufferSource();
        renderer.render(carcass, 0.0F, new PoseStack(), buffers, LIGHT, 0);
        assertTrue(vertices(buffers, ResourceLocation.fromNamespaceAndPath("falconry",
                "textures/entity/carcass_wound_2.png")) > 0, "two meat left: the stage-2 wound");
    }
}
