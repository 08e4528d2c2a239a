/*
 * Drives falconry handling features through the running game from a test, covering trust, the
 * glove key, whistle, lure, roosts, transport crate, bird bar, journal, field guide and bird
 * registry. Before each test, fresh() resets the world, the player's inventory and worn gear, the
 * bird bar and the registry, so no state carries over except a player left in spectator mode,
 * which its own test restores. Static helpers act as the player: they spawn and tame birds, move
 * them onto the glove, hold keys, scroll the wheel, click blocks, render the HUD or open screen to
 * read drawn text, and click that text. Most actions are followed by game ticks so server and
 * client can exchange updates. Tests check the outcome through the player's recorded chat and
 * action-bar messages, played sounds, and the state kept by Falconer, BirdBar and BirdRegistry.
 */
package com.rennelor.falconry.fabric.jobs;

import static org.junit.jupiter.api.Assertions.*;

import com.rennelor.falconry.client.BirdBarClient;
import com.rennelor.falconry.client.screen.JournalScreen;
import com.rennelor.falconry.entity.RaptorEntity;
import com.rennelor.falconry.entity.RaptorEntity.Mode;
import com.rennelor.falconry.falconer.BirdBar;
import com.rennelor.falconry.falconer.BirdRegistry;
import com.rennelor.falconry.falconer.Falconer;
import com.rennelor.falconry.falconer.Perks;
import com.rennelor.falconry.item.FalconerVestItem;
import com.rennelor.falconry.network.RosterEditPayload;
import com.rennelor.falconry.registry.ModBlocks;
import com.rennelor.falconry.registry.ModEntities;
import com.rennelor.falconry.registry.ModItems;
import com.rennelor.falconry.registry.ModSounds;
import com.rennelor.falconry.species.RaptorSpecies;
import com.rennelor.falconry.trust.TrustSource;
import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** J11-J18: trust, glove and whistle, roosts, crate, bird bar, journal, field guide, registry. */
class HandlingJobsTest extends JobTest {
    /**
     * Most tests use this one species, so species-specific rules stay out of the way unless a test
     * picks another.
     */
    static final RaptorSpecies HAWK = RaptorSpecies.RED_TAILED_HAWK;
    /**
     * GLFW key code for the glove key: the tests tap it to feed, slip or call a bird, and hold it
     * to show the bird bar.
     */
    static final int R = GLFW.GLFW_KEY_R;

    /** No entities but the player, a bare floor, a worn glove and nothing else, no birds on record. */
    @BeforeEach
    void fresh() {
        // Entities are collected into a list first, so discarding them happens after the walk over
        // the level's entities has finished.
        List<Entity> entities = new ArrayList<>();
        level().getAllEntities().forEach(entities::add);
        entities.stream().filter(entity -> entity != player).forEach(Entity::discard);
        // Rebuilds a 48 by 48 area around the origin: y 63 is grass, y 64 to 70 is air. For
        // example, a perch left at (0,64,5) or stone at (6,66,0) becomes air. Blocks that are
        // already right are not set again.
        for (BlockPos pos : BlockPos.betweenClosed(new BlockPos(-24, 63, -24), new BlockPos(23, 70, 23))) {
            BlockState want = (pos.getY() == 63 ? Blocks.GRASS_BLOCK : Blocks.AIR).defaultBlockState();
            if (level().getBlockState(pos) != want) {
                level().setBlockAndUpdate(pos, want);
            }
        }
        // Closes any journal or other screen a previous test left open, so screen checks start
        // from no screen.
        Minecraft.getInstance().setScreen(null);
        player.getInventory().clearContent();
        // The player always starts with a worn glove, no vest and an empty glove-bird tag.
        Falconer.of(player).falconry$setGlove(new ItemStack(ModItems.FALCONER_GLOVE.get()));
        Falconer.of(player).falconry$setVest(ItemStack.EMPTY);
        Falconer.of(player).falconry$setGloveBird(new CompoundTag());
        BirdBar.slots(player).clear();
        // The owner's records are copied before the loop so that removing them does not change the
        // collection being iterated.
        for (CompoundTag record : List.copyOf(BirdRegistry.get(player.server).ownedBy(player))) {
            BirdRegistry.remove(player.server, record.getUUID(BirdRegistry.TAG_ID));
        }
        // Centres the player on the origin block facing yaw 0, pitch 0. After two ticks the
        // messages are cleared, so told() only sees what the test itself causes.
        player.moveTo(0.5, 64, 0.5, 0, 0);
        tick(2);
        player.actionBarMessages.clear();
        player.chatMessages.clear();
    }

    /**
     * The name is optional, and only its first element is used. The bird spawns at the given x/z
     * offset on the floor and is tamed to the test player before it is returned.
     */
    static RaptorEntity tame(RaptorSpecies species, double dx, double dz, String... name) {
        RaptorEntity bird = spawn(ModEntities.RAPTORS.get(species).get(), dx, 0, dz);
        if (name.length > 0) {
            bird.setCustomName(Component.literal(name[0]));
        }
        bird.tame(player);
        return bird;
    }

    /** A tamed bird taken onto the glove by hand; the returned entity has left the world. */
    static RaptorEntity onGlove(RaptorSpecies species, int trust) {
        // The bird spawns at (1,1), trust is set before pickup, and an empty hand makes the
        // interaction a pickup. Callers may still read the removed entity's UUID and display name.
        RaptorEntity bird = tame(species, 1, 1);
        bird.setTrust(trust);
        hold(ItemStack.EMPTY);
        bird.interact(player, InteractionHand.MAIN_HAND);
        assertTrue(Falconer.hasGloveBird(player));
        return bird;
    }

    static void hold(ItemStack stack) {
        // Replaces whatever is in the selected hotbar slot, so the main hand holds exactly this
        // stack.
        player.getInventory().setItem(player.getInventory().selected, stack);
    }

    static void use() {
        // Calls the item's use directly on the server side instead of sending a click through
        // client input.
        player.getMainHandItem().getItem().use(level(), player, InteractionHand.MAIN_HAND);
    }

    static void key(int key, boolean held) {
        // Sets the key mapping bound to this GLFW key code as if the key were physically down or
        // up.
        KeyMapping.set(InputConstants.Type.KEYSYM.getOrCreate(key), held);
    }

    /**
     * Holds the key for the given number of ticks, releases it, and allows three more ticks for
     * the release to be handled. With 0 ticks, it only releases a key already held by key(R,
     * true), which ends a hold without a tap.
     */
    static void press(int key, int ticks) {
        key(key, true);
        tick(ticks);
        key(key, false);
        tick(3);
    }

    static void wheel(double turn) {
        // Sends a vertical scroll of the given amount through the mouse handler and gives it two
        // ticks to reach the bar.
        Minecraft.getInstance().mouseHandler.onScroll(0, 0, turn);
        tick(2);
    }

    static int gloveTrust() {
        // Reads trust from the glove bird's stored tag. A missing "Trust" key reads as 0.
        return Falconer.of(player).falconry$getGloveBird().getInt("Trust");
    }

    static boolean told(String key, Object... args) {
        // The key and arguments are resolved to plain text first, so a match needs exactly the
        // same display name or component that the game used. Both the action bar and chat are
        // searched.
        String text = Component.translatable(key, args).getString();
        return Stream.concat(player.actionBarMessages.stream(), player.chatMessages.stream())
                .anyMatch(message -> message.getString().equals(text));
    }

    static void lookAt(Vec3 at) {
        // The yaw comes from the horizontal direction, shifted by 90 degrees because yaw 0 faces
        // +z. For example, a target straight ahead at +z gives atan2(8, 0) = 90°, then 90 − 90 =
        // 0. The pitch is the negated elevation, so a target above the eyes gives a negative
        // pitch, which means looking up.
        Vec3 d = at.subtract(player.getEyePosition());
        player.setYRot((float) Math.toDegrees(Math.atan2(d.z, d.x)) - 90.0F);
        player.setXRot((float) -Math.toDegrees(Math.atan2(d.y, Math.sqrt(d.x * d.x + d.z * d.z))));
        // The body is turned with the head so that both face the target.
        player.yBodyRot = player.getYRot();
    }

    /** A click on the block's top, in the game's order: block with item, block without, then the item. */
    static InteractionResult useOnBlock(BlockPos pos) {
        // The hit point is the centre of the block's top face: the block centre raised by 0.5.
        BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(pos).add(0, 0.5, 0), Direction.UP, pos, false);
        BlockState state = level().getBlockState(pos);
        ItemStack stack = player.getMainHandItem();
        // Only when the block passes to its default interaction is the no-item use tried. A
        // non-PASS result from it ends the click there.
        if (state.useItemOn(stack, level(), player, InteractionHand.MAIN_HAND, hit)
                == ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION) {
            InteractionResult without = state.useWithoutItem(level(), player, hit);
            if (without != InteractionResult.PASS) {
                return without;
            }
        }
        // An empty hand has no item step, so the click passes.
        return stack.isEmpty() ? InteractionResult.PASS
                : stack.getItem().useOn(new UseOnContext(player, InteractionHand.MAIN_HAND, hit));
    }

    /** The text drawn by the HUD, or else by the open screen. */
    static Stream<GuiGraphics.Text> drawn(boolean hud) {
        // Draw calls are recorded into this GuiGraphics, and only text draws are kept with their
        // text and position.
        GuiGraphics graphics = new GuiGraphics(427, 240);
        if (hud) {
            Minecraft.getInstance().gui.render(graphics, DeltaTracker.ONE);
        } else {
            // With hud false, a screen must be open. The mouse is placed at (0,0) so no hover
            // state changes what is drawn.
            Minecraft.getInstance().screen.render(graphics, 0, 0, 0);
        }
        return graphics.drawn().stream().filter(d -> d instanceof GuiGraphics.Text).map(d -> (GuiGraphics.Text) d);
    }

    static List<String> texts(boolean hud) {
        return drawn(hud).map(GuiGraphics.Text::text).toList();
    }

    /** Clicks the journal where it drew the text, and lets the edit go to the server and back. */
    static void click(String text) {
        // The first drawn text that matches is used, and orElseThrow fails the test if that text
        // is not on screen. The click lands 2 pixels inside the text's draw origin with the left
        // button (0).
        GuiGraphics.Text at = drawn(false).filter(t -> t.text().equals(text)).findFirst().orElseThrow();
        Minecraft.getInstance().screen.mouseClicked(at.x() + 2, at.y() + 2, 0);
        tick(3);
    }

    static boolean until(int maxTicks, BooleanSupplier done) {
        // The condition is checked before each tick, so a condition that is already true costs no
        // ticks. The final check reports whether it came true within maxTicks.
        for (int i = 0; i < maxTicks && !done.getAsBoolean(); i++) {
            tick(1);
        }
        return done.getAsBoolean();
    }

    // ---- J11 trust ----

    @Test
    void feedingOnTheGloveBuildsTrustUpToTheDailyCap() {
        RaptorEntity bird = onGlove(HAWK, 0);
        // Six pieces over five taps: each of the first four adds one trust, and the fifth is
        // refused by the daily feed cap of 4 but still uses up a piece, leaving 6 − 5 = 1.
        hold(new ItemStack(Items.CHICKEN, 6));
        for (int i = 0; i < 5; i++) {
            press(R, 1);
        }
        assertEquals(4, gloveTrust());
        assertEquals(1, player.getMainHandItem().getCount(), "the fifth piece is still eaten");
        assertTrue(told("message.falconry.trust_capped", bird.getDisplayName()));
    }

    @Test
    void eachSourceHasItsOwnDailyCapAndANewDayLiftsIt() {
        RaptorEntity bird = tame(HAWK, 2, 2);
        // Four FEED gains reach that source's cap. The fifth is refused, while a TRICK still
        // counts, giving 4 + 1 = 5.
        for (int i = 0; i < 4; i++) {
            assertTrue(bird.addTrust(TrustSource.FEED, player));
        }
        assertFalse(bird.addTrust(TrustSource.FEED, player));
        assertTrue(bird.addTrust(TrustSource.TRICK, player), "tricks count apart");
        assertEquals(5, bird.getTrust());
        hold(ItemStack.EMPTY);
        // An empty-handed interaction takes the bird onto the glove so the later tap feeds it.
        bird.interact(player, InteractionHand.MAIN_HAND);
        // Ticks up to the next multiple of 24000 game time. For example, at game time 1234 it runs
        // 22766 ticks. Feeding then gives trust 6.
        tick((int) (24000 - level().getGameTime() % 24000));
        hold(new ItemStack(Items.CHICKEN));
        press(R, 1);
        assertEquals(6, gloveTrust(), "a new day");
    }

    @Test
    void trustTiersAnnounceThemselvesAndUnlockPerks() {
        // The hand is empty after fresh(), so each tap feeds from the vest's meat pouch. Three
        // pieces cover the three tier checks.
        RaptorEntity bird = onGlove(RaptorSpecies.PEREGRINE_FALCON, 9);
        ItemStack vest = new ItemStack(ModItems.FALCONER_VEST.get());
        NonNullList<ItemStack> pouch = FalconerVestItem.contents(vest);
        pouch.set(FalconerVestItem.MEAT_POUCH, new ItemStack(Items.CHICKEN, 3));
        FalconerVestItem.setContents(vest, pouch);
        Falconer.of(player).falconry$setVest(vest);
        // Trust 9 plus one feed crosses into the manned tier.
        press(R, 1);
        assertTrue(told("message.falconry.unlocked.manned"));
        // Setting trust just below each threshold lets one feed cross the next tier: 39 to 40 for
        // bonded, and 99 to 100 for partner, which also brings the stoop perk and the level-up
        // sound.
        Falconer.modifyGloveBird(player, tag -> tag.putInt("Trust", 39));
        press(R, 1);
        assertTrue(told("message.falconry.unlocked.bonded"));
        Falconer.modifyGloveBird(player, tag -> tag.putInt("Trust", 99));
        assertFalse(Perks.gloveBirdHasPerk(player, "stoop"));
        press(R, 1);
        assertTrue(told("message.falconry.trust_level_up", bird.getDisplayName(), Component.translatable("trust.falconry.partner")));
        assertTrue(told("message.falconry.perk.stoop"));
        assertTrue(Perks.gloveBirdHasPerk(player, "stoop"));
        assertTrue(level().playedSounds().contains(SoundEvents.PLAYER_LEVELUP));
        // The fourth tap finds the pouch empty.
        press(R, 1);
        assertTrue(told("message.falconry.no_food"), "the meat pouch fed all three");
    }

    @Test
    void hittingYourBirdCostsFiveTrustDownToNothing() {
        RaptorEntity bird = tame(HAWK, 2, 2);
        bird.setTrust(7);
        // Trust drops from 7 to 2 on the first hit.
        bird.hurt(player.damageSources().mobAttack(player), 0.5F);
        assertEquals(2, bird.getTrust());
        assertTrue(told("message.falconry.trust_lost", bird.getDisplayName()));
        // Clearing the invulnerability window lets the second hit register. That hit takes trust
        // from 2 to 0, clamped rather than falling to −3.
        bird.invulnerableTime = 0;
        bird.hurt(player.damageSources().mobAttack(player), 0.5F);
        assertEquals(0, bird.getTrust());
    }

    // ---- J12 glove action, whistle, lure and the tame-bird goals ----

    @Test
    void gloveTapSlipsTheBirdAtQuarryInSightButNotAtWhatItWouldNotTake() {
        onGlove(HAWK, 0);
        Entity zombie = spawn(EntityType.ZOMBIE, -6, 0, 6);
        // The hawk is aimed at the zombie's body, one block above its feet, so the zombie is what
        // the tap targets.
        lookAt(zombie.position().add(0, 1, 0));
        press(R, 1);
        assertTrue(Falconer.hasGloveBird(player), "an unmanned hawk is not slipped at monsters");
        assertTrue(told("message.falconry.not_quarry", zombie.getDisplayName()));
        zombie.discard();
        Entity mouse = spawn(ModEntities.MOUSE.get(), 0, 0, 8);
        // Aims at the mouse's middle height eight blocks ahead. Up to 600 ticks are allowed for
        // the hunt.
        lookAt(mouse.position().add(0, mouse.getBbHeight() / 2, 0));
        press(R, 1);
        assertFalse(Falconer.hasGloveBird(player));
        assertTrue(until(600, () -> !mouse.isAlive()), "the slipped hawk takes the mouse");
    }

    @Test
    void gloveTapSendsTheBirdToAPerchAndTheNextTapCallsItBack() {
        RaptorEntity bird = onGlove(HAWK, 0);
        BlockPos perch = new BlockPos(0, 64, 5);
        // The perch sits five blocks ahead on the floor layer, and looking at its centre makes the
        // tap target it.
        level().setBlockAndUpdate(perch, ModBlocks.BLOCK_PERCH.get().defaultBlockState());
        lookAt(Vec3.atCenterOf(perch));
        press(R, 1);
        RaptorEntity out = BirdBar.find(player, bird.getUUID());
        assertEquals(Mode.STAY, out.mode());
        assertTrue(told("message.falconry.perch_hop_sent", bird.getDisplayName()));
        // The second tap is only sent once the bird is ready on the perch, so it counts as a
        // call-back and not as a fresh send.
        assertTrue(until(300, out::isPerchHopReady), "settles on the perch");
        press(R, 1);
        assertTrue(until(300, () -> Falconer.hasGloveBird(player)), "called back to the glove");
        assertTrue(told("message.falconry.perch_hop", bird.getDisplayName()));
        assertEquals(1, gloveTrust(), "a perch hop is a trick");
    }

    @Test
    void callsNeedASelectedBirdOrAWhistleAndABirdThatCanAnswer() {
        // No whistle is anywhere yet, and no bird is tamed, so both calls fail before any bird is
        // involved.
        press(GLFW.GLFW_KEY_B, 1);
        assertTrue(told("message.falconry.no_whistle"));
        press(R, 1);
        assertTrue(told("message.falconry.no_bird_selected"));
        // At 70 blocks the selected bird is too far. Moving it to 4 blocks but hooding it changes
        // the refusal.
        RaptorEntity bird = tame(HAWK, 0, 70);
        press(R, 1);
        assertTrue(told("message.falconry.bird_out_of_reach", bird.getDisplayName()));
        bird.setPos(4.5, 64, 0.5);
        bird.setHooded(true);
        press(R, 1);
        assertTrue(told("message.falconry.bird_not_answering", bird.getDisplayName()));
        // A whistle in hotbar slot 8 is enough for the whistle key. The second bird at 80 blocks
        // is out of earshot, so no bird can answer and the hooded bird is not put into recall.
        player.getInventory().setItem(8, new ItemStack(ModItems.WHISTLE.get()));
        tame(HAWK, 0, 80);
        press(GLFW.GLFW_KEY_B, 1);
        assertTrue(told("message.falconry.whistle_unheard"), "one bird hooded, one out of earshot");
        assertNotEquals(Mode.RECALL, bird.mode());
    }

    @Test
    void whistleCallsOwnBirdsToTheGloveAndTheRestCircleThenPerch() {
        Falconer.of(player).falconry$setVest(new ItemStack(ModItems.FALCONER_VEST.get()));
        // The whistle is kept in the vest instead of the inventory, and the whistle key still uses
        // it.
        FalconerVestItem.setContents(Falconer.vest(player), List.of(new ItemStack(ModItems.WHISTLE.get())));
        // Two birds eight blocks either side race to the glove. Only one can take it.
        RaptorEntity first = tame(HAWK, 8, 0);
        RaptorEntity second = tame(HAWK, -8, 0);
        BlockPos perch = new BlockPos(3, 64, 3);
        level().setBlockAndUpdate(perch, ModBlocks.BOW_PERCH.get().defaultBlockState());
        press(GLFW.GLFW_KEY_B, 1);
        assertTrue(level().playedSounds().contains(ModSounds.WHISTLE.get()));
        assertTrue(until(400, () -> Falconer.hasGloveBird(player)));
        // Whichever bird was taken onto the glove has left the world, so the other one is the bird
        // that must circle and then settle on the bow perch.
        RaptorEntity left = first.isRemoved() ? second : first;
        assertTrue(until(100, () -> left.mode() == Mode.CIRCLE), "the glove is taken");
        assertTrue(until(500, () -> left.mode() == Mode.STAY), "after twenty seconds it settles");
        assertEquals(perch, left.stayPos());
    }

    @Test
    void swungLureDrawsPassesAndLettingGoAtABirdCatchesIt() {
        // Three birds, so that at least one is likely to come in to the lure.
        List<RaptorEntity> birds = List.of(tame(HAWK, 5, 0), tame(HAWK, -5, 0), tame(HAWK, 0, 5));
        hold(new ItemStack(ModItems.LURE.get()));
        use();
        assertTrue(birds.stream().allMatch(bird -> bird.mode() == Mode.LURE));
        // Letting go at once, while no bird is near the lure point, counts as a miss.
        player.releaseUsingItem();
        assertTrue(told("message.falconry.lure_missed"), "let go with no bird at the lure");
        // A bird may circle the turning lure and never come in: three birds, and retries.
        RaptorEntity[] atLure = new RaptorEntity[1];
        for (int swing = 0; swing < 4 && atLure[0] == null; swing++) {
            use();
            // A bird counts as at the lure when it is within 2 blocks of the lure point.
            until(300, () -> (atLure[0] = birds.stream()
                    .filter(bird -> bird.position().distanceTo(Falconer.lurePoint(player)) < 2.0)
                    .findFirst().orElse(null)) != null);
            assertTrue(player.isUsingItem(), "swung until let go");
            player.releaseUsingItem();
            // Each release puts every bird back to following, whether or not one was caught.
            assertTrue(birds.stream().allMatch(bird -> bird.mode() == Mode.FOLLOW));
            // After a failed swing, 200 ticks pass before the next one. After a catch, the loop
            // ends.
            tick(atLure[0] == null ? 200 : 0);
        }
        assertTrue(told("message.falconry.lure_caught", atLure[0].getDisplayName()));
        assertEquals(1, atLure[0].getTrust(), "a catch is a trick");
    }

    @Test
    void partnerFollowingItsOwnerMarksTreasureWithItsKeenEye() {
        RaptorEntity bird = tame(HAWK, -10, 0);
        // Trust 100 is the partner tier.
        bird.setTrust(100);
        // The player is moved to 20 blocks from the bird, which must then close in to under 14.
        player.setPos(10.5, 64, 0.5);
        tick(200);
        assertTrue(bird.distanceTo(player) < 14.0, "it follows its owner");
        BlockPos sand = new BlockPos(6, 63, 6);
        // The suspicious sand replaces part of the grass floor, close to the player's path.
        level().setBlockAndUpdate(sand, Blocks.SUSPICIOUS_SAND.defaultBlockState());
        assertTrue(until(5000, () -> bird.mode() == Mode.KEEN_EYE), "a look about every few minutes");
        assertEquals(sand, bird.keenEyeSpot());
        assertTrue(told("message.falconry.keen_eye", bird.getDisplayName()));
        // Standing beside the marked spot ends the keen-eye mode within 5 ticks.
        player.setPos(6.5, 64, 5.5);
        assertTrue(until(5, () -> bird.mode() == Mode.FOLLOW), "found once the owner comes");
    }

    @Test
    void aBirdCarryingACatchBringsItToTheVestGameBag() {
        Falconer.of(player).falconry$setVest(new ItemStack(ModItems.FALCONER_VEST.get()));
        RaptorEntity bird = tame(HAWK, 10, 0);
        // A caught rabbit is put in the bird's carried inventory without a hunt. The test expects
        // it to end up in the worn vest.
        bird.carriedCatch().addItem(new ItemStack(Items.RABBIT));
        assertTrue(until(300, () -> bird.carriedCatch().isEmpty()));
        assertTrue(FalconerVestItem.contents(Falconer.vest(player)).stream().anyMatch(s -> s.is(Items.RABBIT)));
    }

    // ---- J13 perches, roosts and nests ----

    @Test
    void perchDecorRoostAndNestTakeTheGloveBirdAndItStays() {
        // One roost of each kind: a shelf perch, the first decor block, a stick nest and an oak
        // tree hollow.
        List<BlockState> roosts = List.of(ModBlocks.SHELF_PERCH.get().defaultBlockState(),
                ModBlocks.DECOR.values().iterator().next().get().defaultBlockState(),
                ModBlocks.STICK_NEST.get().defaultBlockState(), ModBlocks.TREE_HOLLOWS.get("oak").get().defaultBlockState());
        for (int i = 0; i < roosts.size(); i++) {
            // The roosts go in a row at z = −2, 0, 2, 4 (from 2i − 2), next to where onGlove
            // spawns each new bird.
            BlockPos pos = new BlockPos(2, 64, 2 * i - 2);
            level().setBlockAndUpdate(pos, roosts.get(i));
            UUID bird = onGlove(HAWK, 0).getUUID();
            assertEquals(InteractionResult.CONSUME, useOnBlock(pos));
            RaptorEntity down = BirdBar.find(player, bird);
            assertEquals(Mode.STAY, down.mode());
            assertEquals(pos, down.homePos(), "the roost becomes home");
            Vec3 spot = down.position();
            // Casts from one block above to one below the bird, against collision shapes. A hit at
            // exactly the bird's y (within 1e-6) means it stands on the roost's collision top
            // instead of inside it.
            BlockHitResult floor = level().clip(new ClipContext(spot.add(0, 1, 0), spot.add(0, -1, 0),
                    ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, down));
            assertEquals(floor.getLocation().y, spot.y, 1.0E-6, roosts.get(i) + " has its bird on top, not inside");
            // After 100 ticks the bird must still be within half a block of where it was set down.
            tick(100);
            assertTrue(down.position().distanceTo(spot) < 0.5, roosts.get(i) + " keeps its bird");
        }
        // The glove is empty now, so clicking the first roost again does nothing.
        assertEquals(InteractionResult.PASS, useOnBlock(new BlockPos(2, 64, -2)), "nothing to set down");
        assertNull(Falconer.takeFromGlove(player));
    }

    // ---- J14 transport crate ----

    @Test
    void transportCrateBoxesYourBirdAndLetsTheSameBirdOut() {
        RaptorEntity bird = tame(HAWK, 2, 0);
        ItemStack crate = new ItemStack(ModItems.TRANSPORT_CRATE.get());
        hold(crate);
        // The bird's own interaction passes while a crate is held, leaving the crate item to
        // decide.
        assertEquals(InteractionResult.PASS, bird.interact(player, InteractionHand.MAIN_HAND));
        assertEquals(InteractionResult.CONSUME, crate.getItem().interactLivingEntity(crate, player, bird, InteractionHand.MAIN_HAND));
        assertTrue(bird.isRemoved());
        ItemStack boxed = player.getMainHandItem();
        assertTrue(boxed.is(ModItems.OCCUPIED_TRANSPORT_CRATE.get()));
        assertTrue(boxed.getHoverName().getString().contains(bird.getDisplayName().getString()));
        // A copy of the full crate is kept so the same bird can be released twice.
        ItemStack copy = boxed.copy();
        // Clicking the top of the floor block releases the bird onto the block above, (−3,64,0),
        // and the hand goes back to an empty crate.
        assertEquals(InteractionResult.CONSUME, useOnBlock(new BlockPos(-3, 63, 0)));
        assertEquals(new BlockPos(-3, 64, 0), BirdBar.find(player, bird.getUUID()).blockPosition());
        assertTrue(player.getMainHandItem().is(ModItems.TRANSPORT_CRATE.get()));
        hold(copy);
        // The copy names a bird that is already in the world, so releasing it fails.
        assertEquals(InteractionResult.FAIL, useOnBlock(new BlockPos(-5, 63, 0)), "the bird is already out");
        RaptorEntity wild = spawn(ModEntities.RAPTORS.get(HAWK).get(), 3, 0, 3);
        // An untamed hawk is not boxed.
        assertEquals(InteractionResult.PASS, crate.getItem().interactLivingEntity(crate, player, wild, InteractionHand.MAIN_HAND));
    }

    // ---- J15 bird bar ----

    @Test
    void holdingTheGloveKeyShowsTheBarAndTheWheelPicksABird() {
        tame(HAWK, -2, 3, "Ada");
        RaptorEntity bea = tame(HAWK, 0, 3, "Bea");
        tame(HAWK, 2, 3, "Cid");
        // The key is held without being released, so the bar stays open while the HUD is rendered.
        key(R, true);
        tick(6);
        assertTrue(BirdBarClient.isShown());
        assertTrue(texts(true).containsAll(List.of("Ada", "Bea", "Cid")));
        // One notch of scroll moves the selection from the first slot, Ada, to the second, Bea.
        // Releasing with press(R, 0) confirms the choice.
        wheel(-1);
        press(R, 0);
        assertFalse(BirdBarClient.isShown());
        assertEquals(bea.getUUID(), BirdBar.selected(player));
        assertNotEquals(Mode.RECALL, bea.mode(), "a hold is no tap");
    }

    @Test
    void barHoldsSixBirdsAndItsSelectionWrapsAround() {
        List<RaptorEntity> birds = new ArrayList<>();
        // Seven birds are tamed, but only six fit in the bar.
        for (int i = 0; i < 7; i++) {
            birds.add(tame(HAWK, i - 3, 4));
        }
        assertEquals(6, BirdBar.slots(player).size());
        assertFalse(BirdBar.add(player, birds.get(6).getUUID()), "a full bar takes no seventh");
        // Waits 21 ticks so the bar's slots reach the client before it is opened.
        tick(21);
        key(R, true);
        tick(1);
        // Scrolling the other way from slot 0 wraps to slot 5, the sixth bird.
        wheel(1);
        press(R, 0);
        assertEquals(5, BirdBarClient.selected(), "up from the first slot wraps to the last");
        assertEquals(birds.get(5).getUUID(), BirdBar.selected(player));
        // Selecting index 7 wraps around six slots to index 1 (7 mod 6), the second bird.
        BirdBar.select(player, 7);
        assertEquals(birds.get(1).getUUID(), BirdBar.selected(player));
    }

    @Test
    void barStatusesReachTheClient() {
        // The bar lists birds in the order they were tamed: the glove bird, one 3 blocks away, one
        // hooded, and one 90 blocks away.
        onGlove(HAWK, 0);
        tame(HAWK, 3, 0);
        tame(HAWK, -3, 0).setHooded(true);
        tame(HAWK, 0, 90);
        // Status changes are read from the client copy, which needs the 21-tick wait.
        tick(21);
        assertEquals(List.of("ON_GLOVE", "NEARBY", "HOODED", "FAR"),
                BirdBarClient.slots().stream().map(slot -> slot.getString(BirdBar.TAG_STATUS)).toList());
    }

    // ---- J16 journal ----

    @Test
    void journalKeyOpensTheRosterWhoseLinksEditTheBar() {
        UUID ada = tame(HAWK, 2, 2, "Ada").getUUID();
        tame(HAWK, -2, 2);
        press(GLFW.GLFW_KEY_H, 1);
        assertInstanceOf(JournalScreen.class, Minecraft.getInstance().screen);
        // An untamed-level bird with trust 0 shows as "Trust: Wild".
        assertTrue(texts(false).containsAll(List.of("Ada", "Trust: Wild")), "the bird's details");
        click("Remove from Bar");
        assertFalse(BirdBar.slots(player).contains(ada));
        // The other bird keeps slot 0, so re-adding Ada puts her at index 1.
        click("Add to Bar");
        assertEquals(ada, BirdBar.slots(player).get(1), "added at the end");
        click("Move Up");
        assertEquals(ada, BirdBar.slots(player).get(0));
        // The remaining clicks switch to the guide tab, open the hawk's page, and go back to the
        // birds tab, each waiting for the reply.
        click("Field Guide");
        assertTrue(texts(false).stream().anyMatch(t -> t.startsWith("Seen: ")), "the guide tab");
        click("Red-tailed Hawk");
        assertTrue(texts(false).contains("CAUGHT"), "its page, stamped as caught");
        click("Birds");
    }

    @Test
    void rosterEditsAddOnlyYourOwnBirdsAndSpectatorsGetNoJournal() {
        // The UUID belongs to no bird, so the add is refused and the bar stays empty.
        RosterEditPayload.handle(new RosterEditPayload(RosterEditPayload.ADD, UUID.randomUUID(), 0), player);
        assertTrue(BirdBar.slots(player).isEmpty());
        tick(1);
        assertInstanceOf(JournalScreen.class, Minecraft.getInstance().screen, "a refused edit is answered too");
        Minecraft.getInstance().setScreen(null);
        // fresh() does not reset game mode, so the finally block switches spectator off again even
        // if an assertion fails.
        player.setSpectator(true);
        try {
            press(GLFW.GLFW_KEY_H, 1);
            assertNull(Minecraft.getInstance().screen);
        } finally {
            player.setSpectator(false);
        }
    }

    // ---- J17 field guide ----

    @Test
    void birdsInSightWithin24BlocksAreSeenAndCatchingOneIsACatch() {
        // A gyrfalcon in the open at 12 blocks, a snowy owl at 30 blocks (beyond 24), and a golden
        // eagle at 12 blocks behind the stone wall built at x = 6.
        spawn(ModEntities.RAPTORS.get(RaptorSpecies.GYRFALCON).get(), 0, 0, 12);
        spawn(ModEntities.RAPTORS.get(RaptorSpecies.SNOWY_OWL).get(), 0, 0, -30);
        spawn(ModEntities.RAPTORS.get(RaptorSpecies.GOLDEN_EAGLE).get(), 12, 0, 0);
        // A wall from y 64 to 69, seven blocks wide, stands between the player and the eagle.
        for (BlockPos pos : BlockPos.betweenClosed(new BlockPos(6, 64, -3), new BlockPos(6, 69, 3))) {
            level().setBlockAndUpdate(pos, Blocks.STONE.defaultBlockState());
        }
        // Twenty ticks give the sighting check time to run.
        tick(20);
        var seen = Falconer.of(player).falconry$getSeenSpecies();
        assertTrue(seen.contains("gyrfalcon"));
        assertFalse(seen.contains("snowy_owl"), "too far");
        assertFalse(seen.contains("golden_eagle"), "behind a wall");
        assertTrue(told("message.falconry.field_guide_entry", Component.translatable(RaptorSpecies.GYRFALCON.translationKey())));
        assertTrue(level().playedSounds().contains(SoundEvents.BOOK_PAGE_TURN));
        // Taming an osprey counts as a catch and is expected to mark it as seen too.
        tame(RaptorSpecies.OSPREY, 2, 2);
        assertTrue(Falconer.of(player).falconry$getCaughtSpecies().contains("osprey"));
        assertTrue(seen.contains("osprey"));
    }

    // ---- J18 bird registry ----

    @Test
    void registryKeepsOneCurrentRecordPerBirdAndComesBackWithTheWorld() {
        RaptorEntity ada = tame(HAWK, 2, 2);
        RaptorEntity bea = tame(RaptorSpecies.MERLIN, -2, 2);
        BirdRegistry registry = BirdRegistry.get(player.server);
        // Trust is changed on the entity only. The 41 ticks give the bird time to refresh its
        // registry record.
        ada.setTrust(7);
        tick(41);
        assertEquals(7, registry.bird(ada.getUUID()).getInt(BirdRegistry.TAG_TRUST), "refreshed by the bird");
        assertEquals("falconry:merlin", registry.bird(bea.getUUID()).getString(BirdRegistry.TAG_TYPE));
        assertEquals(2, registry.ownedBy(player).size(), "one record a bird");

        // The server is reopened from its save, and player is taken from the new server, because
        // the old player object belongs to the closed one.
        server = server.reopen();
        player = server.getPlayer();
        BirdRegistry loaded = BirdRegistry.get(server);
        assertNotSame(registry, loaded);
        assertEquals(7, loaded.bird(ada.getUUID()).getInt(BirdRegistry.TAG_TRUST));
        assertTrue(BirdBar.slots(player).containsAll(List.of(ada.getUUID(), bea.getUUID())));
        // After the reopen the birds are not loaded, yet the journal still lists the merlin as
        // away.
        press(GLFW.GLFW_KEY_H, 1);
        assertTrue(texts(false).containsAll(List.of("Merlin", "Away")), "listed though not loaded");

        RaptorEntity gone = tame(HAWK, 2, 2);
        // Fall damage of 1000 kills the new bird, and its record must be gone from the loaded
        // registry.
        gone.hurt(gone.damageSources().fall(), 1000.0F);
        assertNull(loaded.bird(gone.getUUID()), "a dead bird leaves the registry");
    }
}
