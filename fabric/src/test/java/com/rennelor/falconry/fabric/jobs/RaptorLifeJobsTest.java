/*
 * Exercises raptor hunting, wild life and comfort in the running game. Tame and wild birds are
 * spawned near the player, slipped from the glove or left to their own goals, and the world is
 * ticked until a condition holds or a bound runs out. reset discards every other entity in a wide
 * box and puts back blocks changed through place. It also turns mob spawning off, sets day time
 * 1000 and re-equips the player with glove, vest and an empty glove, so each test starts alike.
 * Trust pairs 9/10 and 99/100 are the thresholds the tests probe.
 */
package com.rennelor.falconry.fabric.jobs;

import static com.rennelor.falconry.species.RaptorSpecies.*;
import static net.minecraft.world.InteractionHand.MAIN_HAND;
import static org.junit.jupiter.api.Assertions.*;

import com.mojang.blaze3d.platform.InputConstants;
import com.rennelor.falconry.block.BathPanBlock;
import com.rennelor.falconry.entity.RaptorEntity;
import com.rennelor.falconry.falconer.*;
import com.rennelor.falconry.item.FalconerVestItem;
import com.rennelor.falconry.registry.*;
import com.rennelor.falconry.species.*;

import java.util.*;
import java.util.function.BooleanSupplier;

import net.minecraft.client.KeyMapping;
import net.minecraft.core.*;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.effect.*;
import net.minecraft.world.entity.*;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Wolf;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.*;
import net.minecraft.world.item.trading.*;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.NaturalSpawner;
import net.minecraft.world.level.biome.*;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.*;

import org.junit.jupiter.api.*;
import org.lwjgl.glfw.GLFW;

/** J19 hunting, J20 wild behaviour, J21 comfort. */
class RaptorLifeJobsTest extends JobTest {
    /**
     * Original state of each block a test changed through place, keyed by position; putIfAbsent
     * keeps the first state, so placing twice at one spot still restores what was there before
     * either.
     */
    private static final Map<BlockPos, BlockState> PLACED = new HashMap<>();

    @BeforeEach
    void reset() {
        // Every entity except the player inside the 800-wide box is discarded, so no bird, prey or
        // dropped item from the previous test acts here.
        level().getEntitiesOfClass(Entity.class, new AABB(-400, -200, -400, 400, 400, 400), e -> e != player)
                .forEach(Entity::discard);
        // Blocks are restored before the map is cleared; the other order would lose the saved
        // states.
        PLACED.forEach((pos, state) -> level().setBlockAndUpdate(pos, state));
        PLACED.clear();
        // No carcasses dropped near the player by the mod's spawner, to draw scavengers off.
        level().getGameRules().getRule(GameRules.RULE_DOMOBSPAWNING).set(false);
        // Day time 1000 holds for tests that don't set it; the spawn, soaring and sunning tests
        // show these behaviours depend on the time.
        level().setDayTime(1000);
        player.moveTo(0.5, 64, 0.5, 0, 0);
        player.setPose(Pose.STANDING);
        Falconer.of(player).falconry$setGlove(new ItemStack(ModItems.FALCONER_GLOVE.get()));
        Falconer.of(player).falconry$setVest(new ItemStack(ModItems.FALCONER_VEST.get()));
        Falconer.of(player).falconry$setGloveBird(new CompoundTag());
    }

    /**
     * A bird of the species left untamed, finalized as a natural spawn by JobTest.spawn.
     */
    static RaptorEntity wild(RaptorSpecies species, double dx, double dy, double dz) {
        return spawn(ModEntities.raptor(species), dx, dy, dz);
    }

    static RaptorEntity tame(RaptorSpecies species, int trust, double dx, double dz) {
        RaptorEntity bird = wild(species, dx, 0, dz);
        bird.tame(player);
        bird.setTrust(trust);
        return bird;
    }

    /** A tame bird told to stay where it stands. */
    static RaptorEntity sitting(RaptorSpecies species, double dx, double dz) {
        // setStay at its own block keeps a tame bird on its spot for the display and sunning
        // tests.
        RaptorEntity bird = tame(species, 0, dx, dz);
        bird.setStay(bird.blockPosition());
        return bird;
    }

    /**
     * Ticks one at a time while done is false, at most ticks times, and returns done's last value
     * for the test to assert on.
     */
    static boolean until(int ticks, BooleanSupplier done) {
        for (int i = 0; i < ticks && !done.getAsBoolean(); i++) {
            tick(1);
        }
        return done.getAsBoolean();
    }

    /**
     * Every block change in a test goes through here so reset can put it back.
     */
    static void place(BlockPos pos, BlockState state) {
        PLACED.putIfAbsent(pos, level().getBlockState(pos));
        level().setBlockAndUpdate(pos, state);
    }

    /** Puts the bird on the glove, looks at the quarry and taps the glove key (R). */
    static RaptorEntity slipFromGlove(RaptorEntity bird, LivingEntity quarry) {
        Falconer.putOnGlove(player, bird);
        // to runs from the eye to the quarry's mid-height. Yaw atan2(-x, z) gives 0 straight ahead
        // along +z and -90 along +x. Pitch is the negated elevation angle, so it is positive when
        // the quarry lies below the eye.
        Vec3 to = quarry.position().add(0, quarry.getBbHeight() / 2, 0).subtract(player.getEyePosition());
        player.setYRot((float) Math.toDegrees(Math.atan2(-to.x, to.z)));
        player.setXRot((float) Math.toDegrees(-Math.atan2(to.y, Math.sqrt(to.x * to.x + to.z * to.z))));
        InputConstants.Key r = InputConstants.Type.KEYSYM.getOrCreate(GLFW.GLFW_KEY_R);
        // Here the key stays down for a full tick before release; two more ticks let the slip
        // reach the server.
        KeyMapping.set(r, true);
        tick(1);
        KeyMapping.set(r, false);
        tick(2);
        // Returns the first raptor within 8 blocks, which is the slipped bird as long as no other
        // raptor stands that close.
        return level().getEntitiesOfClass(RaptorEntity.class, player.getBoundingBox().inflate(8)).get(0);
    }

    /** Health the victim lost to one strike of the bird. */
    static float strike(RaptorEntity bird, LivingEntity victim) {
        // Health lost to doHurtTarget alone, so perk multipliers can be compared against the
        // bird's ATTACK_DAMAGE.
        float before = victim.getHealth();
        bird.doHurtTarget(victim);
        return before - victim.getHealth();
    }

    static float attack(RaptorEntity bird) {
        return (float) bird.getAttributeValue(Attributes.ATTACK_DAMAGE);
    }

    static int inGameBag(Item item) {
        List<ItemStack> vest = FalconerVestItem.contents(Falconer.vest(player));
        // Only slots from GAME_BAG_START to the end count; earlier vest slots are left out of the
        // sum.
        return vest.subList(FalconerVestItem.GAME_BAG_START, vest.size()).stream()
                .filter(s -> s.is(item)).mapToInt(ItemStack::getCount).sum();
    }

    static LivingEntity rabbit(double dx, double dz) {
        return spawn(EntityType.RABBIT, dx, 0, dz);
    }

    static boolean noDropsNear(Entity entity) {
        // True when no item entity lies within 3 blocks of the entity, so nothing was dropped
        // where it died.
        return level().getEntitiesOfClass(ItemEntity.class, entity.getBoundingBox().inflate(3)).isEmpty();
    }

    static List<MobSpawnSettings.SpawnerData> creatures(net.minecraft.resources.ResourceKey<Biome> biome) {
        // The CREATURE spawn list of a vanilla biome as the running game holds it, the mod's own
        // entries included.
        return Biomes.holder(biome).value().getMobSettings().getMobs(MobCategory.CREATURE).unwrap();
    }

    static boolean told(String key) {
        // Checks the action bar log by its text: a translatable message's string form contains its
        // key.
        return player.actionBarMessages.toString().contains(key);
    }

    static boolean spawns(EntityType<RaptorEntity> type, MobSpawnType why, BlockPos pos) {
        // Runs the spawn placement rule registered for the type at pos, so the spawn reason
        // (NATURAL, SPAWNER) can decide the outcome.
        return SpawnPlacements.checkSpawnRules(type, level(), why, pos, level().getRandom());
    }

    static BlockState stickNest() {
        return ModBlocks.STICK_NEST.get().defaultBlockState();
    }

    static Biome biomeWithCreatures(int weight) {
        // A bare biome whose only CREATURE entry is cows of the given weight, as input for
        // spawnAcceptance.
        return new Biome(new MobSpawnSettings.Builder().addSpawn(MobCategory.CREATURE,
                new MobSpawnSettings.SpawnerData(EntityType.COW, weight, 1, 1)).build());
    }

    // ---------------------------------------------------------------- J19 hunting

    @Test
    void wildBirdHuntsDietPreyAndEatsTheCatch() {
        // The player moves to (-20.5, -20.5), so the hawk and rabbit, spawned at offsets 21 and 25
        // from there, end up near the origin and the nest at (4, 64, 2), well away from the
        // player.
        player.moveTo(-20.5, 64, -20.5, 0, 0);
        level().setDayTime(14000); // resting at its nest by night, the hawk still takes what comes near
        place(new BlockPos(4, 64, 2), stickNest());
        RaptorEntity hawk = wild(RED_TAILED_HAWK, 21, 0, 21);
        LivingEntity rabbit = rabbit(25, 25);
        // The hawk starts six health down; afterwards it is expected at max minus 2, so eating the
        // rabbit gave back 4.
        hawk.setHealth(hawk.getMaxHealth() - 6);
        assertTrue(until(8000, () -> !rabbit.isAlive()));
        tick(5);
        assertEquals(hawk.getMaxHealth() - 2, hawk.getHealth(), 0.01, "it ate the catch");
        assertTrue(hawk.carriedCatch().isEmpty());
        assertTrue(noDropsNear(rabbit));
    }

    @Test
    void slippedBirdStrikesTheQuarryAndBringsTheCatchToTheGameBag() {
        LivingEntity rabbit = rabbit(0, 8);
        // A trust-10 hawk is slipped at a rabbit 8 blocks ahead; it leaves the glove and targets
        // the rabbit at once.
        RaptorEntity hawk = slipFromGlove(tame(RED_TAILED_HAWK, 10, 1, 1), rabbit);
        assertFalse(Falconer.hasGloveBird(player));
        assertSame(rabbit, hawk.getTarget());
        assertTrue(until(3000, () -> inGameBag(Items.RABBIT) == 1));
        assertTrue(hawk.carriedCatch().isEmpty());
        // One hunt raises trust by a point, 10 to 11.
        assertEquals(11, hawk.getTrust(), "hunt trust");
    }

    @Test
    void catchIsEatenBelowMannedTrustAndPocketedFromIt() {
        // The rabbit is killed in the bird's name rather than hunted, then the carried catch is
        // checked. At trust 8 the kill brings it to 9 and the bird keeps 0 rabbits (it ate); at 9
        // it reaches 10 and keeps 1, hence trust - 8.
        for (int trust : new int[] {8, 9}) { // the kill itself adds a point of trust first
            RaptorEntity bird = tame(HARRIS_HAWK, trust, 2, 2);
            LivingEntity rabbit = rabbit(2, 4);
            rabbit.hurt(bird.damageSources().mobAttack(bird), 100);
            tick(2);
            assertEquals(trust - 8, bird.carriedCatch().getItem(0).getCount(), "trust " + trust);
            assertTrue(noDropsNear(rabbit));
            bird.discard();
        }
    }

    @Test
    void mannedBirdDefendsItsOwner() {
        // Trust 10 against 9 sits on either side of the threshold: only the first should go after
        // the fox that hurt its owner.
        RaptorEntity manned = tame(RED_TAILED_HAWK, 10, 2, 2);
        RaptorEntity untrained = tame(HARRIS_HAWK, 9, -2, 2);
        LivingEntity fox = spawn(EntityType.FOX, 5, 0, -3);
        tick(10);
        // The fox is recorded as the attacker; within 10 ticks the manned hawk must target it, and
        // within 600 land a hit.
        player.hurt(player.damageSources().mobAttack(fox), 1);
        assertTrue(until(10, () -> manned.getTarget() == fox));
        assertTrue(until(600, () -> fox.getHealth() < fox.getMaxHealth()));
        assertNull(untrained.getTarget());
    }

    @Test
    void highStoopBirdsKeepTheirTargetThroughTheClimb() {
        player.moveTo(-20.5, 64, -20.5, 0, 0);
        // A wild gyrfalcon's own kill comes first, then a tame one defends the player against a
        // zombie: both paths must hold the target through the climb.
        wild(GYRFALCON, 21, 0, 21);
        LivingEntity rabbit = rabbit(25, 25);
        assertTrue(until(8000, () -> !rabbit.isAlive()), "the wild bird's kill");
        player.moveTo(0.5, 64, 0.5, 0, 0);
        tame(GYRFALCON, 10, 2, 2);
        LivingEntity zombie = spawn(EntityType.ZOMBIE, 5, 0, -3);
        player.hurt(player.damageSources().mobAttack(zombie), 1);
        assertTrue(until(1200, () -> zombie.getHealth() < zombie.getMaxHealth()), "the defender's strike");
    }

    @Test
    void huntStyleShapesThePass() {
        // For each species: the greatest height of the bird above its quarry and whether it ever
        // hovered, sampled each tick for up to 300 ticks or until the quarry dies.
        double[] climb = new double[3];
        boolean[] hovered = new boolean[3];
        RaptorSpecies[] styles = {AMERICAN_KESTREL, PEREGRINE_FALCON, MERLIN}; // HOVER, HIGH_STOOP, DASH
        for (int i = 0; i < 3; i++) {
            RaptorEntity bird = tame(styles[i], 10, 2, 2);
            // The peregrine gets a quail; the kestrel and merlin get crickets.
            EntityType<? extends LivingEntity> prey = i == 1 ? ModEntities.QUAIL.get() : ModEntities.CRICKET.get();
            LivingEntity quarry = spawn(prey, 0, 0, 10);
            bird.slipAt(quarry, player);
            for (int t = 0; t < 300 && quarry.isAlive(); t++) {
                tick(1);
                climb[i] = Math.max(climb[i], bird.getY() - quarry.getY());
                hovered[i] |= bird.isHovering();
            }
            bird.discard();
            quarry.discard();
        }
        assertTrue(hovered[0] && !hovered[1] && !hovered[2], "only the hover hunter hovers");
        // The high stoop climbs over 14 blocks above the quarry; the dash stays under 10.
        assertTrue(climb[1] > 14, "high stoop: " + climb[1]);
        assertTrue(climb[2] < 10, "dash: " + climb[2]);
    }

    @Test
    void quarryIsLiveUnownedDietPreyAndMonstersOnlyOnceManned() {
        RaptorEntity hawk = tame(RED_TAILED_HAWK, 9, 2, 2);
        LivingEntity named = rabbit(4, 5);
        named.setCustomName(Component.literal("Thumper"));
        Mob leashed = spawn(ModEntities.MOUSE.get(), 5, 0, 5);
        leashed.setLeashedTo(player);
        LivingEntity zombie = spawn(EntityType.ZOMBIE, 6, 0, 5);
        // The rules shown: diet prey only, nothing named or leashed, and monsters only from trust
        // 10, with creepers excluded even then.
        assertTrue(hawk.canHunt(rabbit(3, 5)));
        assertFalse(hawk.canHunt(spawn(ModEntities.SPARROW.get(), 3, 0, 6)), "not in its diet");
        assertFalse(hawk.canHunt(named));
        assertFalse(hawk.canHunt(leashed));
        assertFalse(hawk.canBeSlippedAt(zombie));
        hawk.setTrust(10);
        assertTrue(hawk.canBeSlippedAt(zombie));
        assertFalse(hawk.canBeSlippedAt(spawn(EntityType.CREEPER, 7, 0, 5)));
    }

    @Test
    void partnerStrikePerksMultiplyTheBlow() {
        RaptorEntity peregrine = tame(PEREGRINE_FALCON, 100, 2, 2);
        // With a stoop height of 12 set, the peregrine's blow on a zombie is three times its
        // attack, and it downs a phantom in one strike.
        peregrine.setStoopHeight(12);
        assertEquals(3 * attack(peregrine), strike(peregrine, spawn(EntityType.ZOMBIE, 2, 0, 4)), 0.01, "stoop");
        LivingEntity phantom = spawn(EntityType.PHANTOM, 2, 2, 4);
        strike(peregrine, phantom);
        assertFalse(phantom.isAlive());

        RaptorEntity eagle = tame(GOLDEN_EAGLE, 100, 3, 2);
        // The eagle doubles its blow on a zombie but not on a rabbit.
        assertEquals(2 * attack(eagle), strike(eagle, spawn(EntityType.ZOMBIE, 3, 0, 4)), 0.01, "big quarry");
        assertEquals(attack(eagle), strike(eagle, rabbit(3, 4)), 0.01, "small quarry");

        RaptorEntity owl = tame(SNOWY_OWL, 100, 4, 2);
        LivingEntity wary = rabbit(4, 4);
        // The wary rabbit was already hurt by a mob and takes a plain blow; an unhurt rabbit takes
        // 1.5 times.
        wary.setLastHurtByMob(eagle);
        assertEquals(1.5f * attack(owl), strike(owl, rabbit(4, 5)), 0.01, "whiteout");
        assertEquals(attack(owl), strike(owl, wary), 0.01, "wary");

        // At trust 99 the vulture cannot be slipped at a skeleton, at 100 it can; the blow is then
        // tripled, and the vulture refuses a wither effect.
        RaptorEntity vulture = tame(BEARDED_VULTURE, 99, 5, 2);
        LivingEntity skeleton = spawn(EntityType.SKELETON, 5, 0, 4);
        assertFalse(vulture.canBeSlippedAt(skeleton));
        vulture.setTrust(100);
        assertTrue(vulture.canBeSlippedAt(skeleton));
        assertEquals(3 * attack(vulture), strike(vulture, skeleton), 0.01, "bone breaker");
        assertFalse(vulture.canBeAffected(new MobEffectInstance(MobEffects.WITHER, 100, 0, false, false)));
    }

    @Test
    void goshawkSlippedAtCloseQuarryOpensWithAnAmbush() {
        LivingEntity near = rabbit(0, 8);
        // A trust-100 goshawk slipped at a rabbit 8 blocks away opens with an ambush. Its first
        // hit is twice its attack and ends the ambush; at 16 blocks there is none.
        RaptorEntity goshawk = slipFromGlove(tame(NORTHERN_GOSHAWK, 100, 1, 1), near);
        assertTrue(goshawk.isAmbushing());
        assertTrue(until(200, () -> near.getHealth() < near.getMaxHealth()));
        assertEquals(near.getMaxHealth() - 2 * attack(goshawk), near.getHealth(), 0.01);
        assertFalse(goshawk.isAmbushing());
        goshawk.discard();
        LivingEntity far = rabbit(0, 16);
        assertFalse(slipFromGlove(tame(NORTHERN_GOSHAWK, 100, 1, 1), far).isAmbushing(), "too far");
    }

    @Test
    void bondedBirdCallsThePackAndThePackHuntDoublesTheLoot() {
        Wolf wolf = spawn(EntityType.WOLF, -3, 0, 0);
        // The tamed wolf is drawn onto the hawk's quarry; the kill carries PACK_TAG, and two
        // rabbits reach the game bag instead of one.
        wolf.tame(player);
        LivingEntity rabbit = rabbit(0, 8);
        slipFromGlove(tame(RED_TAILED_HAWK, 40, 1, 1), rabbit);
        assertSame(rabbit, wolf.getTarget());
        assertTrue(until(3000, () -> !rabbit.isAlive()));
        assertTrue(rabbit.getTags().contains(Perks.PACK_TAG));
        assertTrue(until(1000, () -> inGameBag(Items.RABBIT) > 0));
        assertEquals(2, inGameBag(Items.RABBIT), "loot rolled twice");
    }

    @Test
    void harpyCarriesOffSmallPrey() {
        RaptorEntity harpy = tame(HARPY_EAGLE, 100, 2, 2);
        LivingEntity rabbit = rabbit(0, 10);
        // The harpy is slipped directly, without the glove; the rabbit must ride it, rise more
        // than 2 blocks above its pickup height, and then be let go.
        harpy.slipAt(rabbit, player);
        assertTrue(until(600, () -> rabbit.getVehicle() == harpy));
        double from = rabbit.getY();
        double[] top = {from};
        // top records the highest Y each tick; the lambda writes through the array because
        // captured locals must be effectively final.
        assertTrue(until(100, () -> {
            top[0] = Math.max(top[0], rabbit.getY());
            return !rabbit.isPassenger();
        }));
        assertTrue(top[0] > from + 2, "lifted: " + (top[0] - from));
    }

    @Test
    void fisherDivesForAFishNearTheSurface() {
        // A 3 by 3 pool at y = 63, one below the player's feet, with the cod spawned a block down,
        // in the pool's layer.
        for (BlockPos pos : BlockPos.betweenClosed(new BlockPos(5, 63, 5), new BlockPos(7, 63, 7))) {
            place(pos.immutable(), Blocks.WATER.defaultBlockState());
        }
        LivingEntity cod = spawn(EntityType.COD, 5.5, -1, 5.5);
        RaptorEntity eagle = tame(BALD_EAGLE, 100, -2, 2);
        assertTrue(eagle.canHunt(cod));
        assertTrue(until(1300, () -> eagle.getTarget() == cod));
    }

    @Test
    void partnerAndMannedBirdsWatchOverTheOwner() {
        // At night (18000), a trust-99 owl gives no night vision in 101 ticks; a trust-100 one
        // does within another 101.
        level().setDayTime(18000);
        tame(EURASIAN_EAGLE_OWL, 99, 2, 2);
        tick(101);
        assertFalse(player.hasEffect(MobEffects.NIGHT_VISION));
        tame(EURASIAN_EAGLE_OWL, 100, -2, 2);
        assertTrue(until(101, () -> player.hasEffect(MobEffects.NIGHT_VISION)), "owl's eyes");
        // Calling reset mid-test discards the owls and sets day time back to 1000 before the
        // sentinel half.
        reset();
        LivingEntity phantom = spawn(EntityType.PHANTOM, 3, 2, 3);
        tame(RED_TAILED_HAWK, 9, -2, -2);
        // Same pattern with hawks: trust 9 leaves the phantom unmarked for 21 ticks, while trust
        // 10 makes it glow and posts the sentinel message.
        tick(21);
        assertFalse(phantom.hasEffect(MobEffects.GLOWING));
        tame(RED_TAILED_HAWK, 10, 2, -2);
        assertTrue(until(21, () -> phantom.hasEffect(MobEffects.GLOWING)), "sentinel");
        assertTrue(told("message.falconry.sentinel"));
    }

    @Test
    void kingsFalconOnTheGloveCutsTradePrices() {
        MerchantOffers offers = new MerchantOffers();
        offers.add(new MerchantOffer(new ItemStack(Items.FEATHER, 10), new ItemStack(Items.BONE)));
        // Trust 99 gives no discount; raising the trust inside the glove tag to 100 cuts 10
        // feathers to 8.
        Falconer.putOnGlove(player, tame(GYRFALCON, 99, 1, 1));
        assertFalse(Perks.kingsFalconDiscount(player, offers));
        Falconer.modifyGloveBird(player, tag -> tag.putInt(RaptorEntity.TAG_TRUST, 100));
        assertTrue(Perks.kingsFalconDiscount(player, offers));
        assertEquals(8, offers.get(0).getCostA().getCount());
    }

    // ---------------------------------------------------------------- J20 wild behaviour

    @Test
    void wildBirdFleesAPlayerWhoComesCloseUnlessCrouching() {
        clearMobs();
        player.moveTo(0.5, 64, 0.5, 0, 0);
        level().setDayTime(14000);
        RaptorEntity hawk = wild(RED_TAILED_HAWK, 0, 0, 12);
        // Waits until the hawk has landed and nearly stopped (horizontal speed squared under
        // 1e-4), so any later bolt comes from the player and not the landing.
        assertTrue(until(600, () -> hawk.onGround() && hawk.getDeltaMovement().horizontalDistanceSqr() < 1e-4));
        player.setPose(Pose.CROUCHING);
        // The crouching player is set 6 blocks from the hawk along z; after 10 ticks the hawk must
        // still be within 7 horizontally.
        player.moveTo(hawk.getX(), 64, hawk.getZ() - 6, 0, 0);
        tick(10);
        // It may lift off to look about, but it does not fly away from the crouching player.
        assertTrue(Math.hypot(hawk.getX() - player.getX(), hawk.getZ() - player.getZ()) < 7,
                "a crouching player is let be");
        player.setPose(Pose.STANDING);
        // Standing up, with no step taken, is enough for the hawk to clear 16 blocks within 80
        // ticks.
        assertTrue(until(80, () -> hawk.distanceTo(player) > 16), "it bolts");
    }

    @Test
    void wildBirdSoarsByDayAndRestsAtHomeByNight() {
        player.moveTo(-20.5, 64, -20.5, 0, 0);
        place(new BlockPos(0, 64, 0), stickNest());
        // Spawned 6 blocks up by day, it must soar above y = 70 within 100 ticks and, 41 ticks
        // later, have the nest at the origin as home.
        RaptorEntity hawk = wild(RED_TAILED_HAWK, 21, 6, 21);
        assertTrue(until(100, () -> hawk.soaringNow && hawk.getY() > 70));
        tick(41);
        assertEquals(new BlockPos(0, 64, 0), hawk.homePos());
        level().setDayTime(14000);
        // At 14000 it stops soaring and settles on the ground within 1 block of homeSpot.
        assertTrue(until(1500, () -> !hawk.soaringNow && hawk.onGround()
                && hawk.position().distanceTo(hawk.homeSpot()) < 1.0));
    }

    @Test
    void flockFollowsItsLeadersCircleAndSharesItsHome() {
        player.moveTo(-20.5, 64, -20.5, 0, 0);
        RaptorEntity lead = wild(BLACK_VULTURE, 20, 6, 20);
        List<RaptorEntity> flock = List.of(lead, wild(BLACK_VULTURE, 22, 6, 20), wild(BLACK_VULTURE, 20, 6, 22));
        // After 100 ticks, every bird soars, circles a centre within 7 blocks of the first bird's,
        // and shares that bird's home.
        tick(100);
        for (RaptorEntity bird : flock) {
            assertTrue(bird.soaringNow);
            assertTrue(bird.soarCenter.distanceTo(lead.soarCenter) < 7);
            assertEquals(lead.homePos(), bird.homePos());
        }
    }

    @Test
    void wildBirdTakesANestOfItsTypeOrBuildsOne() {
        BlockPos scrape = new BlockPos(3, 64, 3);
        place(scrape, ModBlocks.GROUND_SCRAPE.get().defaultBlockState());
        RaptorEntity lanner = wild(LANNER_FALCON, 0, 4, 4);
        RaptorEntity hawk = wild(RED_TAILED_HAWK, 4, 4, 0);
        tick(45);
        // Within 45 ticks the lanner takes the ground scrape as home; the red-tail does not.
        assertEquals(scrape, lanner.homePos());
        assertNotEquals(scrape, hawk.homePos());
        // A 25 by 25 leaf layer at y = 64 around the origin gives the hawks somewhere to build.
        for (BlockPos pos : BlockPos.betweenClosed(new BlockPos(-12, 64, -12), new BlockPos(12, 64, 12))) {
            place(pos.immutable(), Blocks.OAK_LEAVES.defaultBlockState());
        }
        BlockState nest = stickNest();
        BlockPos built = null;
        // Up to 15 batches of four hawks, 45 ticks each, until one's home holds a stick nest; ==
        // works on block states because each default state is one shared instance.
        for (int batch = 0; batch < 15 && built == null; batch++) { // each hawk builds one time in 8
            List<RaptorEntity> hawks = List.of(wild(RED_TAILED_HAWK, 2, 8, 2), wild(RED_TAILED_HAWK, -2, 8, 2),
                    wild(RED_TAILED_HAWK, 2, 8, -2), wild(RED_TAILED_HAWK, -2, 8, -2));
            tick(45);
            built = hawks.stream().map(RaptorEntity::homePos).filter(h -> level().getBlockState(h) == nest)
                    .findFirst().orElse(null);
            hawks.forEach(Entity::discard);
        }
        assertNotNull(built);
        assertTrue(level().getBlockState(built.below()).is(Blocks.OAK_LEAVES));
        // The built nest was not set through place, so reset would not remove it; it is removed
        // here.
        level().removeBlock(built, false);
    }

    @Test
    void spawnRulesFollowActivityHoursBiomeTagsAndRarity() {
        EntityType<RaptorEntity> owl = ModEntities.raptor(BARN_OWL);
        BlockPos grass = new BlockPos(8, 64, 8);
        // Barn owl: no natural spawn at noon (6000) but allowed from a spawner, natural at 18000,
        // and refused on leaves.
        level().setDayTime(6000);
        assertFalse(spawns(owl, MobSpawnType.NATURAL, grass));
        assertTrue(spawns(owl, MobSpawnType.SPAWNER, grass));
        level().setDayTime(18000);
        assertTrue(spawns(owl, MobSpawnType.NATURAL, grass));
        place(grass.below(), Blocks.OAK_LEAVES.defaultBlockState());
        assertFalse(spawns(owl, MobSpawnType.NATURAL, grass));

        // Its plains weight equals the species' rarity weight; the desert has no entry for it.
        assertEquals(BARN_OWL.rarity().spawnWeight, creatures(Biomes.PLAINS).stream().filter(d -> d.type == owl)
                .findFirst().orElseThrow().getWeight().asInt(), "in the plains by its tag, weighed by rarity");
        assertTrue(creatures(Biomes.DESERT).stream().noneMatch(d -> d.type == owl));

        // A biome with cows of weight 40 gives acceptance 0.6 for both species; a biome without
        // creatures gives 1.0.
        assertEquals(0.6, RaptorEntity.spawnAcceptance(BARN_OWL, biomeWithCreatures(40)), 1e-9);
        assertEquals(0.6, RaptorEntity.spawnAcceptance(GYRFALCON, biomeWithCreatures(40)), 1e-9);
        assertEquals(1.0, RaptorEntity.spawnAcceptance(BARN_OWL, new Biome(new MobSpawnSettings.Builder().build())));
    }

    @Test
    void naturalSpawningBringsNightBirdsToThePlainsOnlyByNight() {
        level().setDayTime(18000);
        // 150 creature spawn attempts at the origin by night must bring at least one barn owl, and
        // only species active at the current time.
        for (int i = 0; i < 150; i++) {
            NaturalSpawner.spawnCategoryForPosition(MobCategory.CREATURE, level(), new BlockPos(0, 64, 0));
        }
        List<RaptorEntity> raptors = level().getEntitiesOfClass(RaptorEntity.class, player.getBoundingBox().inflate(20));
        assertTrue(raptors.stream().anyMatch(r -> r.species() == BARN_OWL));
        assertTrue(raptors.stream().allMatch(r -> r.species().activity().isActive(level())), "no day birds");
    }

    // ---------------------------------------------------------------- J21 comfort

    @Test
    void birdBathesInAFilledPanAndComesOutPreened() {
        BlockPos pan = new BlockPos(4, 64, 4);
        place(pan, ModBlocks.BATH_PAN.get().defaultBlockState());
        player.setItemInHand(MAIN_HAND, new ItemStack(Items.WATER_BUCKET));
        // The water bucket is used straight on the pan's block state; the pan fills and the bucket
        // comes back empty.
        level().getBlockState(pan).useItemOn(player.getMainHandItem(), level(), player, MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pan), Direction.UP, pan, false));
        assertTrue(BathPanBlock.isFilled(level(), pan));
        assertTrue(player.getMainHandItem().is(Items.BUCKET));
        List<RaptorEntity> birds = List.of(tame(RED_TAILED_HAWK, 0, 2, 2), tame(RED_TAILED_HAWK, 0, -2, 2),
                tame(RED_TAILED_HAWK, 0, 2, -2));
        // Each bird's flying speed is recorded before any bathing, for comparison with the preened
        // bird's.
        double[] speed = birds.stream().mapToDouble(b -> b.getAttributeValue(Attributes.FLYING_SPEED)).toArray();
        assertTrue(until(4000, () -> birds.stream().anyMatch(RaptorEntity::isPreened)));
        int i = birds.indexOf(birds.stream().filter(RaptorEntity::isPreened).findFirst().orElseThrow());
        // Preening multiplies flying speed by 1.15 (0.4 becomes 0.46, for example), and the bird
        // has finished bathing.
        assertEquals(speed[i] * 1.15, birds.get(i).getAttributeValue(Attributes.FLYING_SPEED), 1e-9);
        assertFalse(birds.get(i).isBathing());
    }

    @Test
    void dustBathOnOchreSoilAndRubbedOchreStainTheCoat() {
        // Red sand sits one block below y = 64 near the vulture; within 600 ticks its dust bath
        // raises the stain from 0 to 1.
        place(new BlockPos(6, 63, 6), Blocks.RED_SAND.defaultBlockState());
        RaptorEntity vulture = tame(BEARDED_VULTURE, 0, 2, 2);
        vulture.setStain(0);
        assertTrue(until(600, () -> vulture.getStain() == 1), "dust bath");
        assertFalse(vulture.isDustBathing());
        player.setItemInHand(MAIN_HAND, new ItemStack(ModItems.RED_OCHRE.get(), 5));
        // Three rubs with five ochre: only two are spent, ending at MAX_STAIN with 3 left, and the
        // third posts ochre_full.
        for (int i = 0; i < 3; i++) {
            vulture.interact(player, MAIN_HAND);
        }
        assertEquals(RaptorEntity.MAX_STAIN, vulture.getStain());
        assertEquals(3, player.getMainHandItem().getCount());
        assertTrue(told("message.falconry.ochre_full"));
        RaptorEntity hawk = tame(RED_TAILED_HAWK, 0, -2, 2);
        // Rubbing ochre on a red-tail leaves its stain at 0.
        hawk.interact(player, MAIN_HAND);
        assertEquals(0, hawk.getStain());
    }

    @Test
    void scavengerSunsInTheMorningOrWhenGorged() {
        level().setDayTime(6000);
        RaptorEntity vulture = sitting(BLACK_VULTURE, 3, 3);
        RaptorEntity gorged = sitting(BLACK_VULTURE, -3, 3);
        tick(20);
        // gorge makes the vulture sun within 5 ticks even at noon; the other one is not sunning
        // after 400 ticks, but at day time 500 it suns within 1000.
        gorged.gorge();
        assertTrue(until(5, gorged::isSunning), "gorged");
        tick(400);
        assertFalse(vulture.isSunning(), "not at noon");
        level().setDayTime(500);
        assertTrue(until(1000, vulture::isSunning), "morning");
    }

    @Test
    void groundedBirdsPutOnTheirSpeciesDisplay() {
        // With false, IdleDisplay.of gives NONE for the bearded vulture, and the snowy owl's
        // result changes with the boolean.
        assertEquals(IdleDisplay.NONE, IdleDisplay.of(BEARDED_VULTURE, false));
        assertNotEquals(IdleDisplay.of(SNOWY_OWL, true), IdleDisplay.of(SNOWY_OWL, false));
        List<RaptorEntity> hawks = List.of(sitting(RED_TAILED_HAWK, 3, 3), sitting(RED_TAILED_HAWK, -3, 3),
                sitting(RED_TAILED_HAWK, 3, -3));
        assertTrue(until(4000, () -> hawks.stream().anyMatch(RaptorEntity::isDisplaying)));
        RaptorEntity shown = hawks.stream().filter(RaptorEntity::isDisplaying).findFirst().orElseThrow();
        // One of three sitting red-tails must scream within 4000 ticks and stop within
        // SCREAM.duration() + 1 ticks.
        assertEquals(IdleDisplay.SCREAM, shown.idleDisplay());
        assertTrue(until(IdleDisplay.SCREAM.duration() + 1, () -> !shown.isDisplaying()));
    }
}
