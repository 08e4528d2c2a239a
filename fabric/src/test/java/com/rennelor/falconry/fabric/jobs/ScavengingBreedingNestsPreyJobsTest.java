/*
 * Tests scavenging, breeding, nest and prey behaviour in a running game level from the JobTest
 * base. Each test builds a small scene block by block, spawns entities, advances ticks and asserts
 * on block states, entity flags and counted messages. clearWorld runs before every test and
 * rebuilds the same grass plain around spawn. Because of that reset, the static helpers below can
 * use fixed absolute coordinates, such as a tree at x 10, z 10 topped by a nest at y 72. One test
 * calls clearWorld itself to restart its scene between cases.
 */
package com.rennelor.falconry.fabric.jobs;

import static com.rennelor.falconry.registry.ModEntities.*;
import static com.rennelor.falconry.species.RaptorSpecies.*;
import static net.minecraft.world.InteractionHand.MAIN_HAND;
import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonParser;
import com.rennelor.falconry.block.*;
import com.rennelor.falconry.breeding.Breeding;
import com.rennelor.falconry.breeding.ChickStage;
import com.rennelor.falconry.entity.MouseEntity;
import com.rennelor.falconry.entity.RaptorEntity;
import com.rennelor.falconry.entity.prey.CricketEntity;
import com.rennelor.falconry.entity.prey.SlothEntity;
import com.rennelor.falconry.registry.*;
import com.rennelor.falconry.species.Carrion;
import com.rennelor.falconry.species.RaptorSpecies;
import com.rennelor.falconry.trust.TrustLevel;
import com.rennelor.falconry.worldgen.NestFeatures;

import java.io.InputStreamReader;
import java.util.*;
import java.util.function.Supplier;

import net.fabricmc.fabric.impl.biome.BiomeModificationImpl;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.*;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.*;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** J22 scavenging, J23 breeding, J24 nests, J25 prey. */
class ScavengingBreedingNestsPreyJobsTest extends JobTest {

    /** Each test starts on the bare plains floor by day, the player alone at spawn. */
    @BeforeEach
    void clearWorld() {
        // Every entity except the player is discarded so that birds, items and animals from an
        // earlier test cannot spook, feed or be counted by near() in this one.
        level().getAllEntities().forEach(e -> { if (e != player) e.discard(); });
        tick(1);
        // The floor test keeps blocks with y 62 or 63 whose centre lies less than 24 from the
        // origin on both axes. For x = 23 the centre is 23.5 and is kept; for x = 24 it is 24.5
        // and is not. The floor therefore spans -24 to 23 on x and z, the same square later tests
        // scan with box(-24, …, 23). Everything else up to y 100 becomes air.
        for (BlockPos pos : box(-30, 62, -30, 30, 100, 30)) {
            boolean floor = pos.getY() < 64 && Math.max(Math.abs(pos.getX() + 0.5), Math.abs(pos.getZ() + 0.5)) < 24;
            put(pos, floor ? pos.getY() == 63 ? Blocks.GRASS_BLOCK : Blocks.DIRT : Blocks.AIR);
            // The biome goes back to plains on every position because one test repaints the floor
            // as snowy plains and later tests read the plains spawn lists.
            level().setBiome(pos, Biomes.holder(Biomes.PLAINS));
        }
        // The player stands on the grass at y 63, at the centre of block (0, 64, 0), which is the
        // reference for the offsets computed in at().
        player.setPos(0.5, 64, 0.5);
        // The pose is reset because the prey breeding test leaves the player crouching.
        player.setPose(Pose.STANDING);
        player.setHealth(player.getMaxHealth());
        // Creative building is switched off because the nest defence test turns it on to check
        // that creative players are left alone.
        player.getAbilities().instabuild = false;
        // Inventory and both message lists are emptied because said() counts every matching
        // message, so its expected counts of one or two assume lists that start empty.
        player.getInventory().clearContent();
        player.chatMessages.clear();
        player.actionBarMessages.clear();
        // Daytime 1000 and clear weather undo the night and rain that other tests set, which
        // matter to molting, worms and crickets.
        level().setDayTime(1000);
        level().setWeatherParameters(0, 0, false, false);
    }

    /**
     * Both corners are inclusive. BlockPos.betweenClosed hands out one reused mutable position, so
     * a caller must copy a position before keeping it past the next iteration.
     */
    static Iterable<BlockPos> box(int x0, int y0, int z0, int x1, int y1, int z1) {
        return BlockPos.betweenClosed(new BlockPos(x0, y0, z0), new BlockPos(x1, y1, z1));
    }

    /**
     * Only the default state is placed. Callers that need a property such as MEAT or WILD call
     * setBlockAndUpdate with setValue themselves.
     */
    static void put(BlockPos pos, Block block) {
        level().setBlockAndUpdate(pos, block.defaultBlockState());
    }

    static BlockState state(BlockPos pos) {
        return level().getBlockState(pos);
    }

    /**
     * Converts absolute coordinates into offsets from the player's current position before calling
     * spawn. With the player at (0.5, 64, 0.5), at(COW, 12.5, 64, 12.5) passes (12, 0, 12), so the
     * result does not depend on where the player stands.
     */
    static <T extends Entity> T at(EntityType<T> type, double x, double y, double z) {
        return spawn(type, x - player.getX(), y - player.getY(), z - player.getZ());
    }

    static RaptorEntity bird(RaptorSpecies species, double x, double y, double z) {
        return at(raptor(species), x, y, z);
    }

    /**
     * One hundred points of fall damage kill any mob used here. The fall source counts as a
     * natural death, whereas the scavenging test kills one cow with mobAttack(player) to show that
     * such a death leaves nothing.
     */
    static void kill(LivingEntity entity) {
        entity.hurt(entity.damageSources().fall(), 100);
    }

    /**
     * Calls the block's randomTick directly, so carcass decay and nest reoccupation can be driven
     * step by step instead of waiting for the level to pick the block.
     */
    static void randomTick(BlockPos pos) {
        state(pos).randomTick(level(), pos, level().getRandom());
    }

    /**
     * The hand holds a fresh stack of one item on every call, so any earlier stack in the main
     * hand is replaced.
     */
    static InteractionResult give(Mob mob, Item item) {
        player.setItemInHand(MAIN_HAND, new ItemStack(item));
        return mob.interact(player, MAIN_HAND);
    }

    /**
     * new AABB(pos) is the unit cube of the block, and inflate grows it by range on every side. A
     * range of 3 searches a 7×7×7 cube.
     */
    static <T extends Entity> List<T> near(Class<T> type, BlockPos pos, double range) {
        return level().getEntitiesOfClass(type, new AABB(pos).inflate(range));
    }

    /**
     * Logs run from y 64 up to 63 + logs, and a 3×3 leaf layer sits at 64 + logs. For tree(10, 10,
     * 7) the logs span y 64 to 70 and the leaves lie at y 71, so a nest at y 72 rests on top of
     * them.
     */
    static void tree(int x, int z, int logs) {
        for (int y = 64; y < 64 + logs; y++) put(new BlockPos(x, y, z), Blocks.OAK_LOG);
        for (BlockPos pos : box(x - 1, 64 + logs, z - 1, x + 1, 64 + logs, z + 1)) put(pos, Blocks.OAK_LEAVES);
    }

    /**
     * The block entity is cast without a check, so this helper must only be given nest blocks.
     */
    static NestBlockEntity nestAt(BlockPos pos, Supplier<Block> nest) {
        put(pos, nest.get());
        return (NestBlockEntity) level().getBlockEntity(pos);
    }

    /** A wild bird that has claimed a stick nest (as both parents) over one egg. */
    static RaptorEntity wildParent(RaptorSpecies species, BlockPos pos) {
        NestBlockEntity nest = nestAt(pos, ModBlocks.STICK_NEST);
        RaptorEntity parent = bird(species, pos.getX() + 0.5, pos.getY() + 1, pos.getZ() + 0.5);
        // The bird claims the nest as both mates and starts nesting with its own UUID as partner
        // and 0 as the third argument. The single addEgg gives Breeding.hatch one egg to turn into
        // a chick.
        nest.claim(parent, parent);
        parent.startNesting(pos, parent.getUUID(), 0);
        nest.addEgg();
        return parent;
    }

    /**
     * Every bonded bird stands at z 4.5 and belongs to the player.
     */
    static RaptorEntity bonded(double x, double y, boolean female) {
        RaptorEntity bird = bird(RED_TAILED_HAWK, x, y, 4.5);
        bird.tame(player);
        bird.setTrust(TrustLevel.BONDED.threshold);
        // Zero juvenile ticks makes the bird an adult, which the breeding tests need before it can
        // pair.
        bird.setJuvenileTicks(0);
        bird.setFemale(female);
        return bird;
    }

    /**
     * A message counts when its string form contains "message.falconry." followed by the key and a
     * comma. The comma keeps one key from matching a longer key that starts with it.
     */
    static long said(List<?> messages, String key) {
        return messages.stream().filter(m -> m.toString().contains("message.falconry." + key + ",")).count();
    }

    // ---------------------------------------------------------------- J22 scavenging

    @Test
    void j22_aNaturalDeathLeavesACarcassThatAWildVultureEatsUntilGorged() {
        // The cow dies at the centre of block (12, 64, 12), which is where the carcass block is
        // expected.
        kill(at(EntityType.COW, 12.5, 64, 12.5));
        BlockPos carcass = new BlockPos(12, 64, 12);
        assertTrue(state(carcass).is(ModBlocks.CARCASS.get()) && state(carcass).getValue(CarcassBlock.ANIMAL));
        assertEquals(4, state(carcass).getValue(CarcassBlock.MEAT), "a large body: four meat");
        assertEquals(EntityType.COW, ((CarcassBlockEntity) level().getBlockEntity(carcass)).animal());

        // The player moves about 45 blocks away so the vulture is neither watched nor spooked
        // while it feeds.
        player.setPos(-20, 64, -20);
        RaptorEntity vulture = bird(BLACK_VULTURE, 8, 70, 8);
        assertTrue(until(1500, vulture::isGorged), "it circles, lands, feeds and gorges");
        // Once gorged, the vulture no longer targets the carcass, its meal count is back to zero,
        // and it is not able to scavenge again yet.
        assertTrue(vulture.carcassPos() == null && vulture.mealProgress() == 0 && !vulture.canScavengeNow());
        // Placing the player three blocks away is what spooks the gorged bird within two ticks.
        // The next assertion looks for the rotten flesh it drops.
        player.setPos(vulture.getX() + 3, vulture.getY(), vulture.getZ());
        tick(2);
        assertFalse(vulture.isGorged(), "a standing player spooks it");
        assertTrue(near(ItemEntity.class, vulture.blockPosition(), 4).stream().anyMatch(i -> i.getItem().is(Items.ROTTEN_FLESH)));
    }

    @Test
    void j22_aGroundedBirdBlockedFromItsSideOfTheCarcassFeedsFromTheTop() {
        // This test checks that a bird which can only reach the carcass from one low side manages
        // to feed by approaching from the top instead.
        kill(at(EntityType.COW, 12.5, 64, 12.5));
        BlockPos carcass = new BlockPos(12, 64, 12);
        // Only one meat is left on the carcass.
        level().setBlockAndUpdate(carcass, state(carcass).setValue(CarcassBlock.MEAT, 1));
        BlockPos side = carcass.relative(Direction.WEST);
        // The ring of eight blocks around the carcass is stoned up except the carcass itself and
        // its west neighbour (11, 64, 12). The stone above that neighbour leaves a gap only one
        // block high.
        for (BlockPos pos : box(11, 64, 11, 13, 64, 13)) if (!pos.equals(carcass) && !pos.equals(side)) put(pos, Blocks.STONE);
        put(side.above(), Blocks.STONE);   // the one free side is too low for a bearded vulture
        player.setPos(-20, 64, -20);
        // The vulture starts two blocks west of the carcass, on the only open approach.
        RaptorEntity vulture = bird(BEARDED_VULTURE, 10.5, 64, 12.5);
        tick(1);
        // The bird is sent straight to the carcass rather than finding it itself.
        vulture.attractToCarcass(carcass);
        assertTrue(until(1000, vulture::isCarryingBone), "stuck at the side, it tries the top");
    }

    @Test
    void j22_onlyNaturalDeathsOfTaggedAdultsLeaveACarcassThatRotsAway() {
        BlockPos pos = new BlockPos(5, 64, 5);
        // This test checks that only natural deaths of adult animals leave a carcass, and that a
        // carcass rots away in stages.
        kill(at(EntityType.SHEEP, 5.5, 64, 5.5));
        assertEquals(3, state(pos).getValue(CarcassBlock.MEAT), "a smaller body");
        // The cow close dies three blocks from the sheep carcass. The cow killed is killed by the
        // player, the calf is a baby, and the rabbit is a fourth case. The assertion below
        // requires that none of the four leaves a block where it died.
        LivingEntity close = at(EntityType.COW, 8.5, 64, 5.5), killed = at(EntityType.COW, -8.5, 64, 5.5);
        LivingEntity calf = at(EntityType.COW, -8.5, 64, -8.5), rabbit = at(EntityType.RABBIT, 8.5, 64, -8.5);
        ((AgeableMob) calf).setAge(-24000);
        // mobAttack(player) is used here instead of kill() so that this death counts as a kill by
        // the player.
        killed.hurt(killed.damageSources().mobAttack(player), 100);
        List.of(close, calf, rabbit).forEach(ScavengingBreedingNestsPreyJobsTest::kill);
        for (LivingEntity dead : List.of(close, killed, calf, rabbit)) {
            assertTrue(!dead.isAlive() && state(dead.blockPosition()).isAir(), dead.getType().toString());
        }
        // Bones cannot be eaten while any meat remains.
        assertFalse(CarcassBlock.feeds(state(pos), Carrion.BONES), "bones wait for the meat");
        List<String> stages = new ArrayList<>();
        // Up to 5000 random ticks are applied while the block is still a carcass. Each new
        // MEAT/BONES pair is recorded the first time it appears, so the list shows the order of
        // decay rather than how long each stage lasted.
        for (int i = 0; i < 5000 && CarcassBlock.isCarcass(state(pos)); i++) {
            String stage = state(pos).getValue(CarcassBlock.MEAT) + "/" + state(pos).getValue(CarcassBlock.BONES);
            if (!stages.contains(stage)) stages.add(stage);
            randomTick(pos);
        }
        // Meat drops from 3 to 0, then bones from 3 to 1. The next decay step removes the block,
        // so "0/0" is never recorded.
        assertEquals(List.of("3/3", "2/3", "1/3", "0/3", "0/2", "0/1"), stages, "meat rots first, then the bones");
        assertTrue(state(pos).isAir() && CarcassTracker.nearest(level(), Vec3.atCenterOf(pos), 8, s -> true) == null);
        // A fresh cow carcass at the same spot is broken before it rots. It drops four rotten
        // flesh for its four meat and three bones.
        kill(at(EntityType.COW, 5.5, 64, 5.5));
        player.gameMode.destroyBlock(pos);
        assertEquals(List.of("4 minecraft:rotten_flesh", "3 minecraft:bone"),
                near(ItemEntity.class, pos, 1).stream().map(i -> i.getItem().toString()).toList(), "broken, it drops what is left");
    }

    @Test
    void j22_aBoneEaterCarriesABoneUpAndSmashesItOnRock() {
        // The grass under the whole feeding area becomes stone so that a bone dropped from the air
        // lands on rock.
        for (BlockPos pos : box(-4, 63, -4, 23, 63, 23)) put(pos, Blocks.STONE);
        BlockPos carcass = new BlockPos(10, 64, 10);
        // The carcass is placed directly with one meat and the default bones. The assertion that
        // follows expects 2 bones after the first one is taken.
        level().setBlockAndUpdate(carcass, ModBlocks.CARCASS.get().defaultBlockState().setValue(CarcassBlock.MEAT, 1));
        player.setPos(-20, 64, -20);
        RaptorEntity vulture = bird(BEARDED_VULTURE, 8, 70, 8);
        assertTrue(until(1200, vulture::isCarryingBone), "every third bite takes a bone");
        // Taking the bone lowers BONES from 3 to 2.
        assertEquals(2, state(carcass).getValue(CarcassBlock.BONES));
        // Any item within 30 blocks of the carcass counts as the dropped bone.
        assertTrue(until(600, () -> !near(ItemEntity.class, carcass, 30).isEmpty()), "dropped from high over rock");
        assertTrue(until(800, () -> vulture.mealProgress() == 4), "the smashed bone is half a gorge");
        // The smashed bone is eaten, so no item is left within 30 blocks.
        assertTrue(near(ItemEntity.class, carcass, 30).isEmpty());
    }

    @Test
    void j22_carrionBaitDrawsScavengersUnlessWatched() {
        BlockPos bait = new BlockPos(10, 64, 10);
        player.setItemInHand(MAIN_HAND, new ItemStack(ModItems.CARRION_BAIT.get()));
        // Using the bait item on the top face of (10, 63, 10) places the bait block at (10, 64,
        // 10).
        useOnBlock(bait.below(), Direction.UP);
        BlockState state = state(bait);
        assertTrue(state.is(ModBlocks.CARRION_BAIT.get()));
        assertEquals(bait, CarcassTracker.nearest(level(), Vec3.atCenterOf(bait), 4, s -> true));
        // The check is called directly with the state captured at placement, so each run gets the
        // same block state however the level changes.
        Runnable check = () -> CarcassLogic.check(level(), bait, state, level().getRandom());
        // At (5.5, 64, 5.5) the player stands about 6.4 blocks from the bait, close enough for 500
        // checks to draw nothing.
        player.setPos(5.5, 64, 5.5);
        for (int i = 0; i < 500; i++) check.run();
        assertTrue(near(RaptorEntity.class, bait, 100).isEmpty(), "nothing comes while watched");

        player.setPos(-20, 64, -20);
        // Two black vultures already exist about 14 blocks from the bait. The next assertion
        // expects both to be sent to it and no new bird to be spawned.
        RaptorEntity waiting = bird(BLACK_VULTURE, 20, 80, 20), mate = bird(BLACK_VULTURE, 22, 80, 20);
        for (int i = 0; i < 40 && waiting.carcassPos() == null; i++) check.run();
        assertTrue(bait.equals(waiting.carcassPos()) && bait.equals(mate.carcassPos()), "a bird nearby is sent, its flock follows");
        assertEquals(2, near(RaptorEntity.class, bait, 100).size(), "and no one is spawned");
        waiting.discard();
        mate.discard();
        tick(1);
        // With no bird left nearby, checks run until raptors appear within 100 blocks, up to 3000
        // tries.
        for (int i = 0; i < 3000 && near(RaptorEntity.class, bait, 100).isEmpty(); i++) check.run();
        List<RaptorEntity> group = near(RaptorEntity.class, bait, 100);
        // One check is expected to bring a whole group of 3 to 6 vultures. The 300 extra checks
        // below must add none.
        assertTrue(group.size() >= 3 && group.size() <= 6, "a group of 3 to 6: " + group.size());
        assertTrue(group.stream().allMatch(b -> b.species() == BLACK_VULTURE && bait.equals(b.carcassPos())));
        for (int i = 0; i < 300; i++) check.run();
        assertEquals(group.size(), near(RaptorEntity.class, bait, 100).size(), "spawning brings only the first");
    }

    @Test
    void j22_naturalCarcassesAppearOnlyInVultureCountry() {
        // The returned position must hold a carcass block entity, since it is cast without a
        // check.
        BlockPos pos = CarcassSpawner.spawnNear(level(), player.blockPosition(), 5, 10, 0, level().getRandom());
        CarcassBlockEntity body = (CarcassBlockEntity) level().getBlockEntity(pos);
        assertTrue(Biomes.holder(Biomes.PLAINS).value().getMobSettings().getMobs(MobCategory.CREATURE).unwrap().stream()
                .anyMatch(entry -> entry.type == body.animal()) && body.animal().is(CarcassBlock.LEAVES_CARCASS));
        // The stored animal data carries no Age or Pos entry.
        assertFalse(body.animalData().contains("Age") || body.animalData().contains("Pos"));
        // Passing 48 instead of 0 as the last argument makes the call return null now that the
        // first carcass lies nearby.
        assertNull(CarcassSpawner.spawnNear(level(), player.blockPosition(), 5, 10, 48, level().getRandom()), "one is near");
        // Only the y 64 layer of the floor square is repainted as snowy plains, after which no
        // carcass is placed.
        for (BlockPos column : box(-24, 64, -24, 23, 64, 23)) level().setBiome(column, Biomes.holder(Biomes.SNOWY_PLAINS));
        assertNull(CarcassSpawner.spawnNear(level(), player.blockPosition(), 5, 10, 0, level().getRandom()));
    }

    // ---------------------------------------------------------------- J23 breeding

    @Test
    void j23_aPairNestsLaysWarmsHatchesRaisesAndFledges() {
        // A 5×5 leaf patch at ground level stands in for a canopy, and the nest replaces its
        // centre leaf.
        for (BlockPos leaves : box(2, 64, 2, 6, 64, 6)) put(leaves, Blocks.OAK_LEAVES);
        BlockPos pos = new BlockPos(4, 64, 4);   // a nest set in the canopy
        NestBlockEntity nest = nestAt(pos, ModBlocks.STICK_NEST);
        RaptorEntity female = bonded(4.5, 70, true), male = bonded(2.5, 70, false);
        assertTrue(give(female, Items.RABBIT).consumesAction() && give(male, Items.RABBIT).consumesAction());
        assertTrue(female.isInLove() && male.isInLove());
        assertTrue(until(40, () -> pos.equals(female.breedingNest()) && pos.equals(male.breedingNest())));
        assertEquals(1, said(player.chatMessages, "paired"));
        assertTrue(until(4000, () -> nest.eggs() > 0 && female.eggsToLay() == 0), "the clutch is laid");
        // Waits for the female to brood during the first 1200 ticks of the 2000-tick cycle. Her
        // turn lasts until 1599, so at least 400 ticks remain and the 100 measured ticks fall
        // entirely within her turn.
        until(2000, () -> female.isBrooding() && level().getGameTime() % 2000 < 1200);   // her turn on the eggs
        int eggs = nest.eggs(), warmth = nest.warmth();
        tick(100);
        // A tolerance of 20 around warmth + 100 allows the few ticks in which she settles or
        // shifts.
        assertEquals(warmth + 100, nest.warmth(), 20, "she warms the eggs 20 a second");
        // Warmth is topped up to 23,990 so the eggs hatch within the next 40 ticks instead of
        // after the full brooding time.
        nest.warm(23_990 - nest.warmth());
        assertTrue(until(40, nest::isRaising), "warm eggs hatch");
        List<RaptorEntity> chicks = near(RaptorEntity.class, pos, 3).stream().filter(RaptorEntity::isBaby).toList();
        assertEquals(eggs, chicks.size());
        assertTrue(chicks.stream().allMatch(c -> c.isOwnedBy(player) && c.getTrust() == TrustLevel.MANNED.threshold
                && c.chickStage() == ChickStage.NESTLING && pos.equals(c.homePos())));
        // A hunger of 7000 makes the chick hungry. The wait ends once a parent has fed it.
        chicks.get(0).setChickHunger(7000);
        assertTrue(until(3600, () -> !chicks.get(0).isChickHungry()), "a parent brings food");

        // An age of -24,001 moves each chick to the fledgling stage within two ticks. The fledged
        // message is then counted once per chick, and the nest is released.
        chicks.forEach(chick -> chick.setAge(-24_001));
        tick(2);
        assertTrue(chicks.stream().allMatch(c -> c.chickStage() == ChickStage.FLEDGLING && c.isJuvenile()));
        assertEquals(eggs, said(player.chatMessages, "fledged"));
        assertTrue(nest.isFree() && female.breedingNest() == null && female.chicksRaised() == eggs, "the brood is done");
        // An age of -1 grows each chick up on the next tick while it keeps its juvenile flag.
        chicks.forEach(chick -> chick.setAge(-1));
        tick(2);
        assertTrue(chicks.stream().allMatch(c -> !c.isBaby() && c.isJuvenile()), "grown, in juvenile plumage");
    }

    @Test
    void j23_aWildChickIsClaimedOnTheThirdFeedByHand() {
        // This test checks that a wild chick becomes the player's only on the third hand feed, and
        // that each feed uses up one rabbit.
        BlockPos pos = new BlockPos(-4, 64, 4);
        wildParent(RED_TAILED_HAWK, pos);
        Breeding.hatch(level(), pos, (NestBlockEntity) level().getBlockEntity(pos));
        RaptorEntity chick = near(RaptorEntity.class, pos, 3).stream().filter(RaptorEntity::isBaby).findFirst().orElseThrow();
        // The stack holds five rabbits, enough for all three feeds.
        player.setItemInHand(MAIN_HAND, new ItemStack(Items.RABBIT, 5));
        for (int feed = 1; feed <= 3; feed++) {
            assertFalse(chick.isTame());
            chick.interact(player, MAIN_HAND);
        }
        // Only the first two feeds show the chick_fed message. The third one claims the chick
        // instead.
        assertEquals(2, said(player.actionBarMessages, "chick_fed"));
        assertTrue(chick.isOwnedBy(player) && chick.mode() == RaptorEntity.Mode.STAY);
        assertEquals(0, chick.getTrust(), "a claimed chick starts from nothing");
        // Each of the three feeds took one rabbit from the stack of five, leaving two.
        assertEquals(2, player.getMainHandItem().getCount());
    }

    @Test
    void j23_clutchSizesRefusalsAndSittingTurns() {
        // This test checks clutch sizes per species, the refusals a pair can get, and how the two
        // mates share sitting time.
        for (RaptorSpecies species : List.of(BALD_EAGLE, BLACK_VULTURE, BARN_OWL)) {
            Set<Integer> sizes = new HashSet<>();
            // With 300 draws, the set equality below requires that every allowed clutch size
            // actually occurs and no other does.
            for (int i = 0; i < 300; i++) sizes.add(Breeding.clutchSize(species, level().getRandom()));
            assertEquals(species == BARN_OWL ? Set.of(1, 2, 3) : Set.of(1, 2), sizes, species.id());
        }
        RaptorEntity shy = bonded(3.5, 64, true);
        shy.setTrust(5);
        give(shy, Items.RABBIT);
        assertFalse(shy.isInLove());
        assertEquals(1, said(player.actionBarMessages, "breed_not_bonded"));
        RaptorEntity female = bonded(-3.5, 64, true), male = bonded(-5.5, 64, false);
        give(female, Items.RABBIT);
        give(male, Items.RABBIT);
        tick(100);
        assertNull(female.breedingNest());
        assertEquals(1, said(player.chatMessages, "breed_no_nest"), "no nest of its kind: said once");

        // The pair is given a nest by hand: the female starts with 1 as the third argument and the
        // male with 0. The test message ties that argument to the eggs still to be laid.
        BlockPos pos = new BlockPos(10, 64, -10);
        nestAt(pos, ModBlocks.STICK_NEST).claim(female, male);
        // With its egg still to lay, the female sits however the cycle stands.
        female.startNesting(pos, male.getUUID(), 1);
        male.startNesting(pos, female.getUUID(), 0);
        assertTrue(Breeding.isSittingTurn(female) && !Breeding.isSittingTurn(male), "a bird with eggs to lay sits");
        female.layOneEgg();
        // Tick 1599 of the 2000-tick cycle is the female's last sitting tick. The tick after it
        // starts the male's 400.
        until(2000, () -> level().getGameTime() % 2000 == 1599);
        assertTrue(Breeding.isSittingTurn(female) && !Breeding.isSittingTurn(male), "the female's 1600 ticks");
        tick(1);
        assertTrue(!Breeding.isSittingTurn(female) && Breeding.isSittingTurn(male), "then the male's 400");
    }

    @Test
    void j23_wildParentsDefendTheirNestByTheirLevel() {
        // Creative mode is checked first, with a red-tailed hawk, before the three species cases
        // below.
        player.getAbilities().instabuild = true;
        wildParent(RED_TAILED_HAWK, new BlockPos(3, 64, 3));
        tick(200);
        assertEquals(player.getMaxHealth(), player.getHealth(), "creative players are let be");
        // Map.of gives no iteration order, but each case calls clearWorld first, so the order does
        // not matter. For the kestrel the wait simply runs out at 400 ticks, and the expected
        // damage is 0.
        Map.of(AMERICAN_KESTREL, 0F, RED_TAILED_HAWK, 1F, NORTHERN_GOSHAWK, 3F)
                .forEach((species, damage) -> {
                    // clearWorld also turns creative off and removes the previous nest and bird.
                    clearWorld();
                    wildParent(species, new BlockPos(3, 64, 3));
                    until(400, () -> player.getHealth() < player.getMaxHealth());
                    assertEquals(damage, player.getMaxHealth() - player.getHealth(), 1e-4, "first strike: " + species.id());
                });
    }

    // ---------------------------------------------------------------- J24 nests

    @Test
    void j24_aWildNestIsReoccupiedAndItsResidentMoltsIntoIt() {
        // Seven logs put the leaves at y 71, so the wild nest at (10, 72, 10) sits on top of the
        // canopy.
        tree(10, 10, 7);
        BlockPos pos = new BlockPos(10, 72, 10);
        level().setBlockAndUpdate(pos, ModBlocks.STICK_NEST.get().defaultBlockState().setValue(NestBlock.WILD, true));
        player.setPos(-20, 64, -20);
        // Random ticks run until the nest is marked occupied, up to 2000 tries. One further tick
        // follows before a resident is looked for near the nest.
        for (int i = 0; i < 2000 && !state(pos).getValue(NestBlock.OCCUPIED); i++) randomTick(pos);
        randomTick(pos);
        RaptorEntity resident = near(RaptorEntity.class, pos, 3).get(0);
        assertEquals(RED_TAILED_HAWK, resident.species(), "the treetop nester of the plains");
        assertEquals(pos, resident.homePos());
        // Night time 18,000 is used so the resident sleeps at home and molts into the nest.
        level().setDayTime(18_000);
        assertTrue(until(4000, () -> state(pos).getValue(NestBlock.FEATHERS) > 0), "asleep at home, it molts");
        // The nest is used with an empty hand, and the test then expects feathers in the inventory
        // and none left in the nest.
        player.setItemInHand(MAIN_HAND, ItemStack.EMPTY);
        useOnBlock(pos, Direction.UP);
        assertTrue(player.getInventory().items.stream().anyMatch(stack -> stack.is(Items.FEATHER)));
        assertEquals(0, state(pos).getValue(NestBlock.FEATHERS));
    }

    @Test
    void j24_nestsKeepFeathersOrPelletsAndTakeNoResidentWhileWatchedOrHeld() {
        BlockPos box = new BlockPos(-8, 64, -8), scrape = new BlockPos(8, 64, -8);
        nestAt(box, ModBlocks.NEST_BOX);
        nestAt(scrape, ModBlocks.GROUND_SCRAPE);
        // Forty molts on each nest show that feathers and pellets stop at two. The true flag on
        // the nest box is the case that also leaves pellets.
        for (int i = 0; i < 40; i++) {
            NestBlock.molt(level(), box, true);
            NestBlock.molt(level(), scrape, false);
        }
        // The order is nest box pellets, nest box feathers, scrape feathers and scrape pellets.
        // The scrape, molted with false, keeps no pellets.
        assertEquals(List.of(2, 2, 2, 0), List.of(state(box).getValue(NestBlock.PELLETS), state(box).getValue(NestBlock.FEATHERS),
                state(scrape).getValue(NestBlock.FEATHERS), state(scrape).getValue(NestBlock.PELLETS)), "owls leave pellets too; two at most");
        // The broken nest box is expected to drop, in this order, its own item, its feathers and
        // its pellet.
        player.gameMode.destroyBlock(box);
        assertEquals(List.of(ModItems.NEST_BOX.get(), Items.FEATHER, ModItems.OWL_PELLET.get()), // 2 to 4 feathers
                near(ItemEntity.class, box, 1).stream().map(i -> i.getItem().getItem()).toList(), "broken, it drops what it kept");

        tree(-10, 10, 7);
        BlockPos wild = new BlockPos(-10, 72, 10);
        // This wild nest is already marked occupied on a seven-log tree, so only the presence of a
        // watcher or an owner should keep a resident from appearing.
        level().setBlockAndUpdate(wild, ModBlocks.STICK_NEST.get().defaultBlockState().setValue(NestBlock.WILD, true).setValue(NestBlock.OCCUPIED, true));
        // The player stands ten blocks from the tree's trunk column.
        player.setPos(-10, 64, 0);
        for (int i = 0; i < 20; i++) randomTick(wild);
        assertTrue(near(RaptorEntity.class, wild, 5).isEmpty(), "no resident while a player is near");
        // The player moves away. The hawk's home is set to the nest, which alone must block a
        // resident.
        player.setPos(20, 64, -20);
        bird(RED_TAILED_HAWK, 0, 80, 0).setHome(wild);
        for (int i = 0; i < 20; i++) randomTick(wild);
        assertTrue(near(RaptorEntity.class, wild, 5).isEmpty(), "nor while a bird calls it home");
    }

    /** Runs the feature of a placed feature, as the mod's data names it, once at the origin. */
    static boolean generate(String placement, int x, int z) {
        // The placed feature's JSON names a configured feature. Its namespace and path locate that
        // feature's JSON, and the JSON's type names a registered Feature. That feature runs once
        // with NoneFeatureConfiguration at height 64 above (x, z), and the result reports whether
        // it placed anything.
        String feature = json("data/falconry/worldgen/placed_feature/" + placement, "feature");
        ResourceLocation id = ResourceLocation.parse(feature);
        String type = json("data/" + id.getNamespace() + "/worldgen/configured_feature/" + id.getPath(), "type");
        // Only the feature type is taken from the data files. Whatever configuration the
        // configured feature's file holds is not passed to place.
        return new PlacedFeature(BuiltInRegistries.FEATURE.get(ResourceLocation.parse(type)), NoneFeatureConfiguration.INSTANCE)
                .place(level(), level().getRandom(), new BlockPos(x, 64, z));
    }

    static String json(String path, String member) {
        // A missing resource gives getResourceAsStream a null stream, which makes the
        // InputStreamReader constructor throw a NullPointerException.
        var in = new InputStreamReader(JobTest.class.getClassLoader().getResourceAsStream(path + ".json"));
        return JsonParser.parseReader(in).getAsJsonObject().get(member).getAsString();
    }

    @Test
    void j24_worldGenerationPlacesEachNestWhereItsBiomeAndGroundFit() {
        Set<Object> added = new HashSet<>();
        // Collects every feature that Fabric biome modifications have added at
        // TOP_LAYER_MODIFICATION, so that each nest placement can be checked for being added to
        // some biome.
        BiomeModificationImpl.applied().values().forEach(a -> added.addAll(a.features().getOrDefault(GenerationStep.Decoration.TOP_LAYER_MODIFICATION, List.of())));
        NestFeatures.PLACEMENTS.forEach(placement -> assertTrue(added.contains(NestFeatures.placed(placement)), "biomes tagged for " + placement));
        assertFalse(generate("crag_nest", 0, 0), "no crag on the flat");
        tree(-15, -15, 8);
        // A 21-block stone column at (15, -15) makes a crag, and a 5-block column at (15, 15)
        // makes a ledge. A single snow block at (-15, 15) gives the snow scrape its ground.
        for (int y = 64; y < 85; y++) put(new BlockPos(15, y, -15), Blocks.STONE);
        for (int y = 64; y < 69; y++) put(new BlockPos(15, y, 15), Blocks.STONE);
        put(new BlockPos(-15, 64, 15), Blocks.SNOW_BLOCK);
        // The tree at (-15, -15) is expected to take both a hollow and a treetop nest. The burrow
        // goes into the plain dirt at the origin.
        assertTrue(generate("tree_hollow_open", -15, -15) && generate("treetop_nest_woods", -15, -15) && generate("crag_nest", 15, -15)
                && generate("ledge_scrape", 15, 15) && generate("snow_scrape", -15, 15) && generate("burrow", 0, 0));
        // Wild nests are counted over the whole floor and up to y 90. Map equality therefore also
        // means the earlier crag attempt on the flat placed nothing.
        Map<Block, Integer> placed = new HashMap<>();
        for (BlockPos pos : box(-24, 62, -24, 23, 90, 23)) {
            if (state(pos).getBlock() instanceof NestBlock nest && state(pos).getValue(NestBlock.WILD)) placed.merge(nest, 1, Integer::sum);
        }
        assertEquals(Map.of(ModBlocks.STICK_NEST.get(), 2, ModBlocks.TREE_HOLLOWS.get("oak").get(), 1, ModBlocks.GROUND_SCRAPE.get(), 1,
                ModBlocks.SNOW_SCRAPE.get(), 1, ModBlocks.BURROWS.get("dirt").get(), 1), placed, "one wild nest each");
    }

    // ---------------------------------------------------------------- J25 prey

    static boolean rule(Supplier<? extends EntityType<? extends Mob>> type, BlockPos pos, MobSpawnType spawn) {
        return SpawnPlacements.checkSpawnRules(type.get(), level(), spawn, pos, level().getRandom());
    }

    @Test
    void j25_preySpawnByTheirRulesInTheirBiomes() {
        var ambient = Biomes.holder(Biomes.PLAINS).value().getMobSettings().getMobs(MobCategory.AMBIENT).unwrap();
        assertTrue(ambient.stream().anyMatch(entry -> entry.type == EARTHWORM.get()), "listed for the biome");
        // open has sky above it, and roofed has stone three blocks above. canopy lies on the
        // leaves of tree(-12, 12, 5), which are at y 69 over x -13 to -11.
        BlockPos open = new BlockPos(5, 64, -5), roofed = new BlockPos(-5, 64, -5), canopy = new BlockPos(-13, 70, 12);
        put(roofed.above(3), Blocks.STONE);
        tree(-12, 12, 5);
        for (var animal : List.of(MOUSE, RAT, QUAIL, SPARROW)) {
            assertTrue(rule(animal, open, MobSpawnType.NATURAL) && !rule(animal, roofed, MobSpawnType.NATURAL), "under the sky");
        }
        for (var insect : List.of(CRICKET, BEETLE)) {
            assertTrue(rule(insect, open, MobSpawnType.NATURAL) && !rule(insect, canopy, MobSpawnType.NATURAL), "on the ground");
        }
        // In clear weather a natural earthworm spawn is refused, while a spawner spawn passes. The
        // rain set below lets natural spawning through.
        assertFalse(rule(EARTHWORM, open, MobSpawnType.NATURAL), "worms wait for rain");
        assertTrue(rule(EARTHWORM, open, MobSpawnType.SPAWNER));
        level().setWeatherParameters(0, 6000, true, false);
        assertTrue(rule(EARTHWORM, open, MobSpawnType.NATURAL));
        assertTrue(rule(CATERPILLAR, canopy, MobSpawnType.NATURAL) && !rule(CATERPILLAR, open, MobSpawnType.NATURAL));
        // canopy.below(2) is (-13, 68, 12), the air just under the leaves beside the trunk. canopy
        // itself is just above the leaves, and open is on the plain.
        assertTrue(rule(SLOTH, canopy.below(2), MobSpawnType.NATURAL) && rule(SLOTH, canopy, MobSpawnType.NATURAL)
                && !rule(SLOTH, open, MobSpawnType.NATURAL), "at a hold under leaves, or above one");
    }

    @Test
    void j25_preyFleeFlushAndTakeCover() {
        // The mouse starts three blocks from a hawk that is tame and hooded, yet it is expected to
        // run until it is more than six blocks away.
        MouseEntity mouse = at(MOUSE.get(), 10.5, 64, 10.5);
        RaptorEntity hawk = bird(RED_TAILED_HAWK, 13.5, 64, 10.5);
        hawk.tame(player);
        hawk.setHooded(true);
        assertTrue(until(100, () -> mouse.distanceTo(hawk) > 6), "a mouse runs from a raptor");

        // The two quail start four blocks apart, so the covey member is only reached through the
        // quail that flushes.
        var quail = at(QUAIL.get(), -10.5, 64, 10.5);
        var covey = at(QUAIL.get(), -14.5, 64, 10.5);
        tick(5);
        // The player appears two blocks east of the first quail. The next assertion expects it to
        // rise and move west, away from the player.
        player.setPos(-8.5, 64, 10.5);
        tick(4);
        assertTrue(quail.isFlushing() && covey.isFlushing(), "the quail flushes, and its covey with it");
        assertTrue(quail.getY() > 64.5 && quail.getX() < -10.5, "up and away");

        // Four logs put the leaves at y 68 over x 9 to 11. The sparrow counts as in cover once it
        // is above y 67.
        tree(10, -10, 4);
        var sparrow = at(SPARROW.get(), 4.5, 64, -10.5);
        // Moving toward z 20.5 keeps the sparrow under way when the player appears three blocks
        // west of it.
        sparrow.getNavigation().moveTo(4.5, 64, 20.5, 1.0);   // a flight under way, as flocking leaves one
        player.setPos(1.5, 64, -10.5);
        assertTrue(until(120, () -> sparrow.getY() > 67), "a sparrow flies up into cover");
    }

    @Test
    void j25_preyPlayDeadHopBurrowAndHang() {
        var beetle = at(BEETLE.get(), -10.5, 64, -10.5);
        // The player stands 1.5 blocks from the beetle. After four ticks to react, its position is
        // recorded and must not change over the next 40 ticks.
        player.setPos(-9, 64, -10.5);
        tick(4);
        // The cricket then gets ten ticks to hop west of x 10.2, away from the player one block
        // east of it.
        Vec3 still = beetle.position();
        tick(40);
        assertTrue(beetle.isPlayingDead() && beetle.position().equals(still), "the beetle plays dead");

        player.setPos(11.5, 64, 10.5);
        var cricket = at(CRICKET.get(), 10.5, 64, 10.5);
        assertTrue(until(10, () -> cricket.getX() < 10.2), "the cricket hops away");

        // The earthworm is given 4000 ticks to burrow away, since the weather is clear and it is
        // daytime.
        var worm = at(EARTHWORM.get(), 5.5, 64, -15.5);
        assertTrue(until(4000, worm::isRemoved), "a worm burrows away in dry daylight");

        tree(-12, 12, 5);
        // Spawned above the leaf block at (-13, 69, 12), the sloth is expected to take the hold
        // under the leaves, at y 68.2.
        SlothEntity sloth = at(SLOTH.get(), -12.5, 70, 12.5);
        assertEquals(SlothEntity.Hold.HANGING, sloth.hold(), "it takes the hold under the leaves");
        // A tolerance of 1e-3 lets only float rounding through.
        assertEquals(68.2, sloth.getY(), 1e-3);
        sloth.hurt(sloth.damageSources().fall(), 5);
        assertTrue(until(40, sloth::onGround) && sloth.hold() == SlothEntity.Hold.GROUND, "a hard hit knocks it down");
        // startClimb(true) must report success before the climb state is awaited. Back under the
        // leaves, it is expected to hang again within 900 ticks.
        assertTrue(sloth.startClimb(true) && until(100, () -> sloth.hold() == SlothEntity.Hold.CLIMBING));
        assertTrue(until(900, () -> sloth.hold() == SlothEntity.Hold.HANGING), "up the trunk, back under the leaves");
    }

    @Test
    void j25_preyBreedWhereTheyHaveFoodAndCricketsSingAtNight() {
        // The player crouches before handing seeds to the mice, and clearWorld resets the pose for
        // later tests.
        player.setPose(Pose.CROUCHING);
        List<MouseEntity> mice = List.of(at(MOUSE.get(), 6.5, 64, 6.5), at(MOUSE.get(), 7.5, 64, 6.5));
        for (MouseEntity mouse : mice) assertEquals(InteractionResult.SUCCESS, give(mouse, Items.WHEAT_SEEDS));
        assertTrue(until(300, () -> near(MouseEntity.class, mice.get(0).blockPosition(), 20).stream().anyMatch(MouseEntity::isBaby)));
        // A cricket offered seeds returns PASS, so it neither eats nor breeds.
        CricketEntity cricket = at(CRICKET.get(), 8.5, 64, 8.5);
        assertEquals(InteractionResult.PASS, give(cricket, Items.WHEAT_SEEDS), "insects take no food");
        assertFalse(cricket.isInLove() || CricketEntity.isSinging(level()));
        // isSinging takes only the level. The same cricket setup goes from silent at daytime 1000
        // to singing at 15,000.
        level().setDayTime(15_000);
        assertTrue(CricketEntity.isSinging(level()));
    }
}
