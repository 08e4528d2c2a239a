/*
 * Tests that drive the falconer's gear, the bal-chatri trap, the critter cage and raptor capture
 * and handling through a running server and client inherited from JobTest. Every test starts from
 * freshFalconer, which resets the shared static player, strips worn gear and the bird bar, and
 * clears the trap and nearby mobs, so no test sees another's leftovers. The helpers use, useOn and
 * interact call item and entity code in the order a real click would. pressKey works through the
 * client's key mappings and ticks. Assertions read server state through the Falconer accessors and
 * client state through Minecraft.getInstance(), with a tick between so the client can catch up.
 */
package com.rennelor.falconry.fabric.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rennelor.falconry.block.BalChatriBlock;
import com.rennelor.falconry.block.TrapLogic;
import com.rennelor.falconry.client.screen.FalconerGearScreen;
import com.rennelor.falconry.entity.MouseEntity;
import com.rennelor.falconry.entity.RaptorEntity;
import com.rennelor.falconry.falconer.BirdBar;
import com.rennelor.falconry.falconer.Falconer;
import com.rennelor.falconry.falconer.FalconerAccess;
import com.rennelor.falconry.item.FalconerVestItem;
import com.rennelor.falconry.menu.FalconerGearMenu;
import com.rennelor.falconry.menu.GearContainer;
import com.rennelor.falconry.network.FalconerActionPayload;
import com.rennelor.falconry.registry.ModBlocks;
import com.rennelor.falconry.registry.ModEntities;
import com.rennelor.falconry.registry.ModItems;
import com.rennelor.falconry.species.BaitType;
import com.rennelor.falconry.species.RaptorSpecies;
import com.mojang.blaze3d.platform.InputConstants;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.color.item.ItemColors;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.DyedItemColor;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** J4-J10: the falconer's gear, and catching and handling a raptor, through the Fabric start. */
class GearAndCatchingJobsTest extends JobTest {
    /** More than 10 blocks from the player at spawn, so the trap is not watched. */
    private static final BlockPos TRAP = new BlockPos(18, 64, 18);
    /** Menu slot of hotbar slot 0. */
    private static final int HOTBAR = 39;

    @BeforeEach
    void freshFalconer() {
        // Closing any open menu first keeps a menu left open by an earlier test from receiving
        // this test's clicks.
        player.closeContainer();
        // Undoes the spectator mode set by gearPayloadIsIgnoredForSpectatorsAndTheDead and the
        // crouch set by the J10 tests, both of which change how clicks and key presses are
        // handled.
        player.setSpectator(false);
        player.setPose(Pose.STANDING);
        // Puts the player back at the spawn point, because the respawn test moves it and respawn
        // replaces the player object.
        player.moveTo(0.5, 64, 0.5, 0, 0);
        player.getInventory().clearContent();
        // Gear is cleared straight through the access interface, since equipping EMPTY by using
        // items would push the old glove or vest back into the inventory.
        FalconerAccess access = Falconer.of(player);
        access.falconry$setGlove(ItemStack.EMPTY);
        access.falconry$setVest(ItemStack.EMPTY);
        access.falconry$setGloveBird(new CompoundTag());
        access.falconry$getBirdBar().clear();
        level().removeBlock(TRAP, false);
        // The 64-block box around TRAP also covers the player's spawn point at the origin, so wild
        // birds, owned birds and mice from earlier tests are all discarded.
        level().getEntitiesOfClass(Mob.class, new AABB(TRAP).inflate(64), e -> true).forEach(Mob::discard);
        // One tick lets the removals and the cleared gear reach the client before the test starts.
        tick(1);
    }

    /**
     * Registry entries are held as suppliers and resolved only here, once the registries are
     * filled.
     */
    private static ItemStack stack(Supplier<Item> item) {
        return new ItemStack(item.get());
    }

    /** The player right-clicks the air with the stack in the main hand, which then holds the result, as in the game. */
    private static ItemStack use(ItemStack stack) {
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        // The item's use returns a holder whose object is the stack the hand should now hold, for
        // example EMPTY after equipping a vest, or the old vest after a swap.
        ItemStack result = stack.getItem().use(level(), player, InteractionHand.MAIN_HAND).getObject();
        // Writing the result back matters because tests such as J4 check what ends up in the hand,
        // not just what the call returned.
        player.setItemInHand(InteractionHand.MAIN_HAND, result);
        return result;
    }

    /** The player right-clicks the top of the block with the stack in the main hand. */
    private static void useOn(ItemStack stack, BlockPos pos) {
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        useOnBlock(pos, Direction.UP);
    }

    /** The player right-clicks the mob: the mob answers first, then the held item. */
    private static void interact(ItemStack stack, Mob target) {
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        // The item's own entity action runs only when the mob does not consume the click, matching
        // the game's order, so a hood or jesses reaches the item only if the raptor passes.
        if (!target.interact(player, InteractionHand.MAIN_HAND).consumesAction()) {
            stack.getItem().interactLivingEntity(stack, player, target, InteractionHand.MAIN_HAND);
        }
    }

    /**
     * Holds the key down for one tick and releases it on the next, so the client's key handling
     * sees a full press; each call advances the world two ticks.
     */
    private static void pressKey(int key) {
        KeyMapping.set(InputConstants.Type.KEYSYM.getOrCreate(key), true);
        tick(1);
        KeyMapping.set(InputConstants.Type.KEYSYM.getOrCreate(key), false);
        tick(1);
    }

    /** The first stack of the item in the player's inventory, or EMPTY. */
    private static ItemStack carried(Supplier<Item> item) {
        // Only the 36 main inventory slots are searched; armour and offhand slots are not part of
        // items.
        return player.getInventory().items.stream().filter(s -> s.is(item.get())).findFirst().orElse(ItemStack.EMPTY);
    }

    private static int count(Class<? extends Entity> type, AABB area, java.util.UUID uuid) {
        // A null uuid counts every entity of the type in the area; otherwise at most the one
        // matching entity is counted.
        return level().getEntitiesOfClass(type, area, e -> uuid == null || e.getUUID().equals(uuid)).size();
    }

    private static RaptorEntity wild(RaptorSpecies species, double dx, double dz) {
        // The dy of 0 keeps the bird level with the player; dx and dz are horizontal offsets.
        return spawn(ModEntities.raptor(species), dx, 0, dz);
    }

    private static RaptorEntity own(RaptorSpecies species) {
        // Spawned 1.5 blocks away so it is within reach for interact.
        RaptorEntity bird = wild(species, 1.5, 0);
        bird.tame(player);
        return bird;
    }

    /** A wild bird snagged on a baited trap, as the trap's lure leaves it. */
    private static RaptorEntity snagged(RaptorSpecies species) {
        // Sets the trap up directly and then calls attractToTrap and snag on the bird, skipping
        // the random lure wait that J7 exercises.
        level().setBlockAndUpdate(TRAP, ModBlocks.BAL_CHATRI.get().defaultBlockState());
        BalChatriBlock.setBait(level(), TRAP, BaitType.MOUSE);
        // The bird spawns 3 blocks from the player, not at the trap, since snag does the placing.
        RaptorEntity bird = wild(species, 3, 0);
        bird.attractToTrap(TRAP);
        bird.snag();
        return bird;
    }

    private static String last(List<Component> messages) {
        // Reads the newest message; throws if the list is empty.
        return messages.get(messages.size() - 1).getString();
    }

    private static String said(String key, RaptorEntity bird) {
        // Builds the expected text with the bird's display name as the translation argument, so
        // the check holds whatever name the species shows.
        return Component.translatable(key, bird.getDisplayName()).getString();
    }

    /** The text and tooltips the open gear screen draws in a frame, the mouse at (x, y) on its panel. */
    private static String screenText(int x, int y) {
        // The gear screen's panel is 176 by 166 and centred, so panel coordinates are turned into
        // screen coordinates, plus one pixel to land inside a slot; on a 320-wide screen x of 8
        // gives (320 - 176) / 2 + 8 + 1 = 81.
        FalconerGearScreen screen = (FalconerGearScreen) Minecraft.getInstance().screen;
        GuiGraphics graphics = new GuiGraphics(screen.width, screen.height);
        screen.render(graphics, (screen.width - 176) / 2 + x + 1, (screen.height - 166) / 2 + y + 1, 0);
        StringBuilder text = new StringBuilder();
        // Text draws and tooltips each add their lines ending in a newline, and every other draw
        // adds nothing, so a tooltip's title and first line can be matched as "title\nline".
        graphics.drawn().forEach(d -> text.append(d instanceof GuiGraphics.Text t ? t.text() + "\n"
                : d instanceof GuiGraphics.Tooltip t ? String.join("\n", t.lines()) + "\n" : ""));
        return text.toString();
    }

    // ---- J4 the vest ----

    @Test
    void j4VestIsWornOldOneReturnedAndTinted() {
        // With no vest worn, equipping leaves the hand empty.
        assertTrue(use(stack(ModItems.FALCONER_VEST)).isEmpty());
        ItemStack dyed = stack(ModItems.FALCONER_VEST);
        dyed.set(DataComponents.DYED_COLOR, new DyedItemColor(0x123456, true));
        // Using a second vest swaps it in; the first, undyed vest goes back to the inventory.
        use(dyed);
        assertEquals(0x123456, Falconer.vest(player).get(DataComponents.DYED_COLOR).rgb());
        assertFalse(carried(ModItems.FALCONER_VEST).has(DataComponents.DYED_COLOR));
        // One tick lets the worn vest reach the client player before its colours are read.
        tick(1);
        ItemStack clientVest = Falconer.vest(Minecraft.getInstance().player);
        ItemColors colors = Minecraft.getInstance().getItemColors();
        // Layer 0 is tinted with the dye colour plus a full alpha byte, an undyed vest gets
        // 0xFF8A5A34, and layer 1 is left white.
        assertEquals(0xFF123456, colors.getColor(clientVest, 0));
        assertEquals(0xFF8A5A34, colors.getColor(carried(ModItems.FALCONER_VEST), 0));
        assertEquals(0xFFFFFFFF, colors.getColor(clientVest, 1));
    }

    @Test
    void j4SwappingFromAFullInventoryKeepsTheOldVestAndGlove() {
        // Slots 1 to 35 are filled, so the only free slot is the hand's own slot 0.
        for (int i = 1; i < 36; i++) player.getInventory().setItem(i, new ItemStack(Items.STONE, 64));
        use(stack(ModItems.FALCONER_VEST));
        // With no room elsewhere, the old vest is returned as the use result and so lands in the
        // hand; the same holds for the glove below.
        assertTrue(use(stack(ModItems.FALCONER_VEST)).is(ModItems.FALCONER_VEST.get()));
        use(stack(ModItems.FALCONER_GLOVE));
        assertTrue(use(stack(ModItems.FALCONER_GLOVE)).is(ModItems.FALCONER_GLOVE.get()));
    }

    // ---- J5 the gear menu ----

    @Test
    void j5KeyVOpensTheGearScreenAndEditsAreWornBack() {
        // The vest must be worn first, or its pocket slots are inactive and shift-clicks skip
        // them.
        use(stack(ModItems.FALCONER_VEST));
        player.getInventory().setItem(0, stack(ModItems.HOOD));
        player.getInventory().setItem(1, new ItemStack(Items.CHICKEN, 3));
        pressKey(GLFW.GLFW_KEY_V);
        FalconerGearMenu menu = assertInstanceOf(FalconerGearMenu.class, player.containerMenu);
        assertNotNull(GearContainer.openFor(player));
        FalconerGearScreen screen = assertInstanceOf(FalconerGearScreen.class, Minecraft.getInstance().screen);

        // Shift-clicking the hood at HOTBAR and the three chickens at HOTBAR + 1 sends them into
        // the vest, the chickens to the meat pouch.
        menu.quickMoveStack(player, HOTBAR);
        menu.quickMoveStack(player, HOTBAR + 1);
        List<ItemStack> worn = FalconerVestItem.contents(Falconer.vest(player));
        assertTrue(worn.get(0).is(ModItems.HOOD.get()));
        assertEquals(3, worn.get(FalconerVestItem.MEAT_POUCH).getCount());
        // The game bag takes nothing by hand; the catch is stowed in it through the open menu.
        assertFalse(menu.getSlot(GearContainer.VEST_START + FalconerVestItem.GAME_BAG_START)
                .mayPlace(new ItemStack(Items.RABBIT)));
        // An empty remainder means the whole rabbit fitted in the game bag.
        assertTrue(FalconerVestItem.addToGameBag(player, new ItemStack(Items.RABBIT)).isEmpty());
        assertTrue(FalconerVestItem.contents(Falconer.vest(player)).get(FalconerVestItem.GAME_BAG_START)
                .is(Items.RABBIT));

        // The tick carries the server's menu contents to the client screen before it is checked
        // and drawn.
        tick(1);
        assertTrue(screen.getMenu().getSlot(GearContainer.VEST_START).getItem().is(ModItems.HOOD.get()));
        // The mouse is placed at the pockets' origin so the screen draws the hood's tooltip rather
        // than the no-vest hint.
        String drawn = screenText(FalconerGearMenu.POCKETS_X, FalconerGearMenu.POCKETS_Y);
        assertFalse(drawn.contains("Wear a vest for pockets"));
        assertTrue(drawn.contains("Hood\nCalms a bird; captures a snagged wild one"), drawn);
    }

    @Test
    void gearSlotsKeepTheirRulesAndInnerSlotsSwitchOffWithoutAVest() {
        use(stack(ModItems.FALCONER_VEST));
        pressKey(GLFW.GLFW_KEY_V);
        FalconerGearMenu menu = (FalconerGearMenu) player.containerMenu;
        // Each gear slot accepts only its own kind of item: no vest on the glove slot, no glove on
        // the vest slot, no bone in a pocket, no whistle in the meat pouch.
        assertFalse(menu.getSlot(GearContainer.GLOVE).mayPlace(stack(ModItems.FALCONER_VEST)));
        assertFalse(menu.getSlot(GearContainer.VEST).mayPlace(stack(ModItems.FALCONER_GLOVE)));
        assertFalse(menu.getSlot(GearContainer.VEST_START).mayPlace(new ItemStack(Items.BONE)));
        assertFalse(menu.getSlot(GearContainer.VEST_START + FalconerVestItem.MEAT_POUCH)
                .mayPlace(stack(ModItems.WHISTLE)));
        menu.getSlot(GearContainer.VEST_START).set(stack(ModItems.HOOD));

        // Shift-clicking the vest off takes its pockets with it; the inner slots go dead.
        menu.quickMoveStack(player, GearContainer.VEST);
        // After the shift-click the vest is no longer worn, and the hood placed in its pocket
        // travels inside the carried vest.
        assertFalse(Falconer.hasVest(player));
        ItemStack vest = carried(ModItems.FALCONER_VEST);
        assertTrue(FalconerVestItem.contents(vest).get(0).is(ModItems.HOOD.get()));
        FalconerGearMenu.VestSlot pocket = (FalconerGearMenu.VestSlot) menu.getSlot(GearContainer.VEST_START);
        assertFalse(pocket.isActive() || pocket.mayPickup(player) || pocket.mayPlace(stack(ModItems.HOOD)));
        // Without a vest a pocket item shift-clicked from the hotbar goes to the main rows instead.
        player.getInventory().setItem(0, stack(ModItems.JESSES));
        menu.quickMoveStack(player, HOTBAR);
        // Menu slot 12 is the first main-row slot, 27 below HOTBAR, so the jesses skipped the dead
        // pockets and went to the main rows.
        assertTrue(menu.getSlot(12).getItem().is(ModItems.JESSES.get()));
        tick(1);
        // The screen drawn after a tick shows the hint for a missing vest.
        assertTrue(screenText(0, 0).contains("Wear a vest for pockets"));
    }

    @Test
    void gearPayloadIsIgnoredForSpectatorsAndTheDead() {
        player.setSpectator(true);
        // A spectator's key press opens no menu.
        pressKey(GLFW.GLFW_KEY_V);
        assertNull(player.containerMenu);
        // A new player with zero health gets the open-gear payload handled directly on the server,
        // without the client.
        ServerPlayer dead = new ServerPlayer(level());
        dead.setHealth(0);
        FalconerActionPayload.handle(new FalconerActionPayload(FalconerActionPayload.OPEN_GEAR), dead);
        assertNull(dead.containerMenu);
    }

    @Test
    void gloveIsWornAndTakingItOffFreesTheGloveBird() {
        assertTrue(use(stack(ModItems.FALCONER_GLOVE)).isEmpty());
        // Equipping a second glove returns the first to the inventory.
        use(stack(ModItems.FALCONER_GLOVE));
        assertFalse(carried(ModItems.FALCONER_GLOVE).isEmpty(), "the old glove is back in the inventory");
        RaptorEntity bird = own(RaptorSpecies.HARRIS_HAWK);
        // With a glove worn, an empty-handed click takes the owned bird out of the world onto the
        // glove.
        interact(ItemStack.EMPTY, bird);
        assertTrue(bird.isRemoved() && Falconer.hasGloveBird(player));
        pressKey(GLFW.GLFW_KEY_V);
        // Shift-clicking the glove off in the open menu lets the bird go; after a tick the same
        // bird, found by UUID, is back in the world within 3 blocks.
        player.containerMenu.quickMoveStack(player, GearContainer.GLOVE);
        tick(1);
        assertFalse(Falconer.hasGloveBird(player));
        assertEquals(1, count(RaptorEntity.class, new AABB(player.blockPosition()).inflate(3), bird.getUUID()));
    }

    // ---- J6 gear saved, restored and dropped ----

    @Test
    void j6GearIsSavedWithThePlayerAndRestored() {
        use(stack(ModItems.FALCONER_GLOVE));
        ItemStack vest = stack(ModItems.FALCONER_VEST);
        FalconerVestItem.setContents(vest, List.of(stack(ModItems.WHISTLE)));
        use(vest);
        RaptorEntity bird = own(RaptorSpecies.MERLIN);
        interact(ItemStack.EMPTY, bird);
        // The whole player is saved to a tag and loaded into a new ServerPlayer, so everything
        // checked below must survive that round trip.
        CompoundTag saved = player.saveWithoutId(new CompoundTag());

        ServerPlayer back = new ServerPlayer(level());
        back.load(saved);
        assertTrue(Falconer.hasGlove(back) && Falconer.hasVest(back));
        assertTrue(FalconerVestItem.contents(Falconer.vest(back)).get(0).is(ModItems.WHISTLE.get()));
        assertEquals(Falconer.of(player).falconry$getGloveBird(), Falconer.of(back).falconry$getGloveBird());
        assertEquals(RaptorSpecies.MERLIN, Falconer.gloveBirdSpecies(back));
        // The bar holds only the Merlin, and it is recorded as the glove bird.
        assertEquals(List.of(bird.getUUID()), BirdBar.slots(back));
        assertEquals(bird.getUUID(), BirdBar.gloveBird(back));
        String merlin = RaptorSpecies.MERLIN.id();
        FalconerAccess restored = Falconer.of(back);
        // Catching the Merlin added it to both the caught and the seen species records.
        assertTrue(restored.falconry$getCaughtSpecies().contains(merlin) && restored.falconry$getSeenSpecies()
                .contains(merlin));
    }

    @Test
    void j6RespawnKeepsBarAndRecordsAndTheGearOnlyWithKeepInventory() {
        // The same steps run with keepInventory on and then off; freshFalconer is called by hand
        // to reset between the two runs.
        for (boolean keep : new boolean[] {true, false}) {
            freshFalconer();
            level().getGameRules().getRule(GameRules.RULE_KEEPINVENTORY).set(keep);
            // Moved away from spawn so the drops and released bird are counted near the death
            // point.
            player.moveTo(-10.5, 64, -10.5, 0, 0);
            use(stack(ModItems.FALCONER_GLOVE));
            use(stack(ModItems.FALCONER_VEST));
            RaptorEntity bird = own(RaptorSpecies.AMERICAN_KESTREL);
            interact(ItemStack.EMPTY, bird);
            // 1000 fall damage kills the player outright.
            player.hurt(player.damageSources().fall(), 1000);
            // The area is taken before respawn, since the respawned player stands elsewhere.
            AABB around = new AABB(player.blockPosition()).inflate(3);
            // Respawn returns a new ServerPlayer, which replaces the shared player field for the
            // checks that follow.
            player = server.getPlayerList().respawn(player, false);
            tick(1);
            assertEquals(keep, Falconer.hasGlove(player) && Falconer.hasVest(player) && Falconer.hasGloveBird(player));
            assertEquals(keep, Falconer.hasVest(Minecraft.getInstance().player), "the client's new player");
            // Without keepInventory, two item entities are dropped, the glove and the vest, and
            // the glove bird is let out into the world.
            assertEquals(keep ? 0 : 2, count(ItemEntity.class, around, null));
            assertEquals(keep ? 0 : 1, count(RaptorEntity.class, around, bird.getUUID()));
            // The bird bar and the caught records survive death either way.
            assertEquals(List.of(bird.getUUID()), BirdBar.slots(player));
            assertTrue(Falconer.of(player).falconry$getCaughtSpecies().contains(RaptorSpecies.AMERICAN_KESTREL.id()));
            // Drops are discarded so the second run counts from zero.
            level().getEntitiesOfClass(ItemEntity.class, around).forEach(ItemEntity::discard);
        }
        // The loop leaves keepInventory off; it is set off once more for the tests that follow.
        level().getGameRules().getRule(GameRules.RULE_KEEPINVENTORY).set(false);
    }

    // ---- J7 the bal-chatri ----

    @Test
    void j7BaitedTrapLuresAndSnagsARaptorAndBreakingItReleasesTheBait() {
        level().setDayTime(1000);
        // The cage catches a mouse, and the filled cage is then the main-hand item.
        interact(stack(ModItems.CRITTER_CAGE), spawn(ModEntities.MOUSE.get(), 2, 0, 0));
        ItemStack filled = player.getMainHandItem();
        // Placing on the block below puts the trap at TRAP.
        useOn(stack(ModItems.BAL_CHATRI), TRAP.below());
        // Using the filled cage on the trap baits it and gives back an empty cage.
        useOn(filled, TRAP);
        assertTrue(BalChatriBlock.isBaited(level(), TRAP));
        assertTrue(player.getMainHandItem().is(ModItems.CRITTER_CAGE.get()));

        RaptorEntity kestrel = wild(RaptorSpecies.AMERICAN_KESTREL, 12, 18);
        // Waits up to 40 rounds of 100 ticks, stopping early once the kestrel is snagged.
        for (int i = 0; i < 40 && !kestrel.isSnagged(); i++) tick(100);
        assertTrue(kestrel.isSnagged());
        assertEquals(TRAP, kestrel.trapPos());
        // A snagged bird sits within 0.01 blocks of the trap's snag point.
        assertTrue(kestrel.position().distanceTo(BalChatriBlock.snagPoint(TRAP)) < 0.01);

        // Breaking the trap releases the mouse bait as a live mouse and drops the trap item.
        player.gameMode.destroyBlock(TRAP);
        assertEquals(1, count(MouseEntity.class, new AABB(TRAP), null));
        assertTrue(level().getEntitiesOfClass(ItemEntity.class, new AABB(TRAP)).get(0).getItem().is(ModItems.BAL_CHATRI.get()));
        tick(1);
        // A tick later the kestrel is no longer snagged.
        assertFalse(kestrel.isSnagged());
    }

    @Test
    void trapLuresNothingWhileWatchedOrUnbaitedButACreativeFalconerDoesNotCount() {
        level().setDayTime(1000);
        level().setBlockAndUpdate(TRAP, ModBlocks.BAL_CHATRI.get().defaultBlockState());
        RaptorEntity kestrel = wild(RaptorSpecies.AMERICAN_KESTREL, 12, 18);
        // The player stands 3 blocks from the trap, well within the 10-block watch range given for
        // TRAP.
        player.moveTo(TRAP.getX() + 3.5, 64, TRAP.getZ() + 0.5, 0, 0);
        // Checks are run directly, twenty times, so the lure decision is tried repeatedly despite
        // the random source.
        for (int i = 0; i < 20; i++) TrapLogic.check(level(), TRAP, BaitType.MOUSE, level().random);
        assertNull(kestrel.trapPos());
        player.getAbilities().instabuild = true;
        // A creative player no longer counts as watching, but an unbaited trap still lures
        // nothing.
        for (int i = 0; i < 20; i++) TrapLogic.check(level(), TRAP, BaitType.NONE, level().random);
        assertNull(kestrel.trapPos());
        // With bait and a creative watcher, checks repeat until the kestrel is lured, up to 20
        // tries.
        for (int i = 0; i < 20 && kestrel.trapPos() == null; i++) {
            TrapLogic.check(level(), TRAP, BaitType.MOUSE, level().random);
        }
        // Creative mode is turned off before the assertion, so a failure does not leave it on for
        // later tests.
        player.getAbilities().instabuild = false;
        assertEquals(TRAP, kestrel.trapPos());
    }

    @Test
    void j7BaitedTrapCallsInAWildRaptorWhenNoneIsNear() {
        useOn(stack(ModItems.BAL_CHATRI), TRAP.below());
        BalChatriBlock.setBait(level(), TRAP, BaitType.MOUSE);
        List<RaptorEntity> in = List.of();
        // No raptor is near, since freshFalconer removed all mobs; waits up to 300 rounds of 100
        // ticks for one to appear within 64 blocks.
        for (int i = 0; i < 300 && in.isEmpty(); i++) {
            tick(100);
            in = level().getEntitiesOfClass(RaptorEntity.class, new AABB(TRAP).inflate(64), e -> true);
        }
        assertEquals(1, in.size());
        // The bird that comes is one whose species eats the bait's prey, and it is already drawn
        // to this trap.
        assertTrue(in.get(0).species().eats(BaitType.MOUSE.prey));
        assertEquals(TRAP, in.get(0).trapPos());
    }

    // ---- J8 the critter cage ----

    @Test
    void j8CritterCageTakesSmallPreyAndLetsItOutElsewhere() {
        MouseEntity mouse = spawn(ModEntities.MOUSE.get(), 2, 0, 0);
        interact(stack(ModItems.CRITTER_CAGE), mouse);
        assertTrue(mouse.isRemoved());
        ItemStack filled = player.getMainHandItem();
        // The filled cage stores the bait name and the caught creature's saved data, including its
        // entity id.
        CompoundTag data = filled.get(DataComponents.CUSTOM_DATA).copyTag();
        assertEquals("mouse", data.getString("Bait"));
        assertEquals("falconry:mouse", data.getCompound("Creature").getString("id"));
        pressKey(GLFW.GLFW_KEY_V);
        // The gear screen's tooltip for the filled cage names what it holds.
        assertTrue(screenText(8, 142).contains("Filled Critter Cage\nHolds: Mouse"));
        player.closeContainer();

        // The ground block is at y 63, so the mouse is let out in the space above it.
        BlockPos ground = new BlockPos(-5, 63, 5);
        useOn(filled, ground);
        // Letting the creature out leaves an empty cage in the hand.
        assertTrue(player.getMainHandItem().is(ModItems.CRITTER_CAGE.get()));
        assertEquals(1, count(MouseEntity.class, new AABB(ground.above()), null));
    }

    @Test
    void critterCageRefusesBigCreaturesFillsFromAStackAndABaitedTrapTakesNoSecondBait() {
        RaptorEntity eagle = wild(RaptorSpecies.GOLDEN_EAGLE, 2, 2);
        // A golden eagle is too big: it stays in the world and the cage is unchanged.
        interact(stack(ModItems.CRITTER_CAGE), eagle);
        assertFalse(eagle.isRemoved());
        assertTrue(player.getMainHandItem().is(ModItems.CRITTER_CAGE.get()));

        // From a stack of two, one cage is used and the filled one goes to the inventory.
        interact(new ItemStack(ModItems.CRITTER_CAGE.get(), 2), spawn(ModEntities.MOUSE.get(), -2, 0, 0));
        // Filling from a stack of two uses one cage; the other stays in the hand.
        assertEquals(1, player.getMainHandItem().getCount());
        ItemStack filled = carried(ModItems.FILLED_CRITTER_CAGE);
        level().setBlockAndUpdate(TRAP, ModBlocks.BAL_CHATRI.get().defaultBlockState());
        BalChatriBlock.setBait(level(), TRAP, BaitType.CRICKET);
        // The trap is already baited with a cricket, so the caged mouse is let out above the trap
        // and the cricket bait is kept.
        useOn(filled, TRAP);
        assertEquals(BaitType.CRICKET, level().getBlockState(TRAP).getValue(BalChatriBlock.BAIT));
        assertEquals(1, count(MouseEntity.class, new AABB(TRAP.above()), null));
    }

    // ---- J9 capture ----

    @Test
    void j9HoodCapturesASnaggedRaptorOntoTheGlove() {
        // With the glove worn, a captured bird goes onto it instead of staying in the world.
        use(stack(ModItems.FALCONER_GLOVE));
        RaptorEntity bird = snagged(RaptorSpecies.PEREGRINE_FALCON);
        ItemStack hood = stack(ModItems.HOOD);
        // The hood is used up, and the bird is tamed with zero trust, owned by the player, taken
        // onto the glove with its hooded flag set, and the trap's bait is spent.
        interact(hood, bird);
        assertTrue(hood.isEmpty() && bird.isTame() && bird.isOwnedBy(player));
        assertEquals(0, bird.getTrust());
        assertTrue(bird.isRemoved() && Falconer.hasGloveBird(player));
        assertTrue(Falconer.of(player).falconry$getGloveBird().getBoolean(RaptorEntity.TAG_HOODED));
        assertFalse(BalChatriBlock.isBaited(level(), TRAP));
        assertEquals(said("message.falconry.captured", bird), last(player.chatMessages));
    }

    @Test
    void captureTakesOwlsWithJessesAndGorgedBirdsButNotFreeOnes() {
        RaptorEntity owl = snagged(RaptorSpecies.BARN_OWL);
        // A wild owl refuses the hood, with its own action-bar message.
        interact(stack(ModItems.HOOD), owl);
        assertFalse(owl.isTame());
        assertEquals(said("message.falconry.owl_no_hood_wild", owl), last(player.actionBarMessages));
        // Jesses capture the owl instead; with no glove it stays in the world, in STAY mode.
        interact(stack(ModItems.JESSES), owl);
        // No glove: the owl stays in the world, jessed and told to stay.
        assertTrue(owl.isTame() && owl.hasJesses() && !owl.isHooded() && !owl.isRemoved());
        assertEquals(said("message.falconry.captured_jessed", owl), last(player.chatMessages));
        assertEquals(RaptorEntity.Mode.STAY, owl.mode());

        RaptorEntity free = wild(RaptorSpecies.RED_TAILED_HAWK, -3, 0);
        ItemStack hood = stack(ModItems.HOOD);
        // A free, unsnagged bird cannot be hooded, and the hood is not used.
        interact(hood, free);
        assertFalse(free.isTame() || hood.isEmpty());
        // Once gorged, the same bird accepts the hood and is tamed with zero trust.
        free.gorge();
        interact(hood, free);
        assertTrue(free.isTame() && free.isHooded());
        assertEquals(0, free.getTrust());
    }

    // ---- J10 own bird by hand ----

    @Test
    void j10OwnBirdIsHoodedJessedToldToStayAndTakenOntoTheGlove() {
        RaptorEntity bird = own(RaptorSpecies.HARRIS_HAWK);
        ItemStack hood = stack(ModItems.HOOD);
        // An owned bird takes the hood and the stack is used up.
        interact(hood, bird);
        assertTrue(bird.isHooded() && hood.isEmpty());
        // Crouching with an empty hand removes the hood, which goes back to the inventory.
        player.setPose(Pose.CROUCHING);
        interact(ItemStack.EMPTY, bird);
        assertFalse(bird.isHooded());
        assertFalse(carried(ModItems.HOOD).isEmpty(), "the hood comes back");
        interact(stack(ModItems.JESSES), bird);
        assertTrue(bird.hasJesses());
        assertEquals(said("message.falconry.jesses_on", bird), last(player.actionBarMessages));
        // Crouching empty-handed clicks toggle between STAY and FOLLOW, each with an action-bar
        // message.
        interact(ItemStack.EMPTY, bird);
        assertEquals(RaptorEntity.Mode.STAY, bird.mode());
        assertEquals(said("message.falconry.stay", bird), last(player.actionBarMessages));
        interact(ItemStack.EMPTY, bird);
        assertEquals(RaptorEntity.Mode.FOLLOW, bird.mode());
        player.setPose(Pose.STANDING);
        // No glove: a plain click toggles stay; with one the bird steps onto it.
        interact(ItemStack.EMPTY, bird);
        assertEquals(RaptorEntity.Mode.STAY, bird.mode());
        use(stack(ModItems.FALCONER_GLOVE));
        // With the glove on, the same click takes the bird off the world and onto the glove.
        interact(ItemStack.EMPTY, bird);
        assertTrue(bird.isRemoved());
        assertEquals(bird.getUUID(), BirdBar.gloveBird(player));
    }

    @Test
    void ownBirdRefusesTheHoodIfAnOwlAndTheGloveIfTooYoung() {
        use(stack(ModItems.FALCONER_GLOVE));
        RaptorEntity owl = own(RaptorSpecies.GREAT_HORNED_OWL);
        ItemStack hood = stack(ModItems.HOOD);
        // An owned owl also refuses the hood, keeping the stack, with a different message from the
        // wild case.
        interact(hood, owl);
        assertFalse(owl.isHooded() || hood.isEmpty());
        assertEquals(said("message.falconry.owl_no_hood", owl), last(player.actionBarMessages));

        RaptorEntity chick = own(RaptorSpecies.HARRIS_HAWK);
        // A negative age makes the hawk young; such a bird refuses the glove and stays in the
        // world.
        chick.setAge(-72000);
        interact(ItemStack.EMPTY, chick);
        assertFalse(chick.isRemoved() || Falconer.hasGloveBird(player));
        assertEquals(said("message.falconry.too_young", chick), last(player.actionBarMessages));
    }
}
