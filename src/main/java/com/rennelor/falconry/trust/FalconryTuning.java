package com.rennelor.falconry.trust;

/**
 * Numeric tuning values used across the mod, grouped by system.
 */
public final class FalconryTuning {

    /* ── Trust ───────────────────────────────────────────────────────── */

    public static final int DAILY_TRUST_CAP = 4;
    /**
     * Larger than DAILY_TRUST_CAP (5 against 4), so one hit outweighs the cap on a day's gain.
     */
    public static final int TRUST_LOST_WHEN_HIT = 5;

    /* ── Whistle ─────────────────────────────────────────────────────── */

    public static final double WHISTLE_RANGE = 64.0;
    /**
     * 400 ticks is 20 seconds at the game's 20 ticks per second.
     */
    public static final int CIRCLE_TICKS = 400;
    /** A follower gives up when its owner is farther than this. */
    public static final double FOLLOW_GIVE_UP_RANGE = 48.0;
    /**
     * 100 ticks is 5 seconds.
     */
    public static final int LEFT_BEHIND_TICKS = 100;

    /** A called raptor counts as stuck after this long without progress. */
    public static final int CALL_STUCK_TICKS = 60;

    /** Molt timing, in ticks. */
    public static final int MOLT_TICKS = 1200;

    /** Range within which a hunt is shared. */
    public static final double SHARED_HUNT_RANGE = 32.0;

    /** Range for slipping a raptor at quarry. */
    public static final double SLIP_RANGE = 48.0;

    /**
     * 1200 ticks is one minute.
     */
    public static final int SNAG_TICKS = 1200;

    /* ── Trapping ────────────────────────────────────────────────────── */

    /** How often a set trap checks for raptors. */
    public static final int TRAP_CHECK_TICKS = 100;
    /** Raptors within this range of a set trap can be drawn to it. */
    public static final double TRAP_ATTRACT_RANGE = 48.0;
    /** Player clearance around a trap. */
    public static final double TRAP_PLAYER_CLEARANCE = 10.0;
    /** Baseline trigger chance per check. */
    public static final float TRAP_BASE_CHANCE = 0.041666668F;

    /* ── Sentinel ────────────────────────────────────────────────────── */

    /** How often a sentinel scans the sky. */
    public static final int SENTINEL_SCAN_TICKS = 20;
    /** Cooldown after a warning before it'll speak again. */
    public static final int SENTINEL_COOLDOWN_TICKS = 600;
    /** How long a sentinel glows once it has something to say. */
    public static final int SENTINEL_GLOW_TICKS = 100;

    /** Tanning time. */
    public static final int TANNING_TICKS = 3600;

    /** Distance at which a lure counts as caught. */
    public static final double LURE_CATCH_DISTANCE = 2.2;
    /** Distance past which a recall counts as long. */
    public static final double LONG_RECALL_DISTANCE = 32.0;

    /** Settle time after hopping onto a perch. */
    public static final int PERCH_HOP_SETTLE_TICKS = 40;

    /* ── Feathers ────────────────────────────────────────────────────── */

    /** Time in water for a full bath. */
    public static final int BATH_TICKS = 60;
    /** How long the preened state lasts after a bath. */
    public static final int PREENED_TICKS = 12000;
    /**
     * 24000 ticks is one full in-game day, twice PREENED_TICKS (12000).
     */
    public static final int BATH_COOLDOWN_TICKS = 24000;
    public static final double PREENED_SPEED_BONUS = 0.15;

    /** Interval between carcass checks. */
    public static final int CARCASS_CHECK_TICKS = 100;
    /** Chance per check that a carcass's meat rots. */
    public static final float CARCASS_MEAT_ROT_CHANCE = 0.20f;
    /** Chance per check that a carcass's bones crumble. */
    public static final float CARCASS_BONE_CRUMBLE_CHANCE = 0.06f;

    /** Carcass spawning: interval, chance and distance range. */
    public static final int CARCASS_SPAWN_INTERVAL = 600;
    /**
     * At 0.05 per 600-tick interval, a spawn comes about once per 20 intervals on average, which
     * is 12000 ticks.
     */
    public static final float CARCASS_SPAWN_CHANCE = 0.05f;
    /**
     * Whole-block distances; keep MIN no greater than MAX (here 24 to 48).
     */
    public static final int CARCASS_SPAWN_MIN_DISTANCE = 24;
    public static final int CARCASS_SPAWN_MAX_DISTANCE = 48;
    /** Clearance required around a spawned carcass. */
    public static final double CARCASS_SPAWN_CLEARANCE = 48.0;
    /** Spacing between carcasses. */
    public static final double CARCASS_SPACING = 4.0;
    /** Most raptors at one carcass. */
    public static final int MAX_AT_CARCASS = 8;
    /** Carcass search range for wild raptors… */
    public static final double CARCASS_SEARCH_WILD = 48.0;
    /** …and for owned ones. */
    public static final double CARCASS_SEARCH_OWNED = 24.0;

    /** Ticks per feeding bite. */
    public static final int FEED_BITE_TICKS = 40;
    /** Bites until a raptor is gorged. */
    public static final int BITES_TO_GORGE = 8;
    /** Meat eaten per bite. */
    public static final float MEAT_PER_BITE = 0.08f;
    /** Bites per bone. */
    public static final int BITES_PER_BONE = 3;

    /** Range within which raptors flock to a carcass. */
    public static final double FLOCK_RANGE = 40.0;
    /** How long a raptor stays gorged. */
    public static final int GORGED_TICKS = 1200;

    /** Something this close spooks a gorged bird. */
    public static final double GORGED_SPOOK_RANGE = 6.0;

    /** Cooldown between scavenges. */
    public static final int SCAVENGE_COOLDOWN_TICKS = 6000;

    /* ── Sunning ─────────────────────────────────────────────────────── */

    /** Base length of a sunning bout. */
    public static final int SUNNING_TICKS = 300;
    /** Additional sunning ticks. */
    public static final int SUNNING_EXTRA_TICKS = 500;

    /* ── Stains ──────────────────────────────────────────────────────── */

    /** Time for a stain to fade. */
    public static final int STAIN_FADE_TICKS = 72000;

    /* ── Dust bathing ────────────────────────────────────────────────── */

    public static final int DUST_BATH_COOLDOWN_TICKS = 24000;
    /** Dust bath cooldown for wild birds. */
    public static final int WILD_DUST_BATH_COOLDOWN_TICKS = 6000;

    /* ── Bone breaking ───────────────────────────────────────────────── */

    public static final float BONE_BREAKER_DAMAGE = 3.0f;

    /* ── Pack hunting ────────────────────────────────────────────────── */

    /** Range for joining a pack hunt. */
    public static final double PACK_HUNT_RANGE = 24.0;
    /** Damage from a pack-hunt assist. */
    public static final float PACK_HUNT_DAMAGE = 1.5f;

    /* ── Keen eye ────────────────────────────────────────────────────── */

    public static final int KEEN_EYE_MIN_TICKS = 4800;
    /**
     * Paired with KEEN_EYE_MIN_TICKS: 4800 and 2400 ticks are four and two minutes.
     */
    public static final int KEEN_EYE_SPREAD_TICKS = 2400;
    /**
     * Same value as CIRCLE_TICKS but a separate constant, so each can change on its own.
     */
    public static final int KEEN_EYE_CIRCLE_TICKS = 400;

    /* ── Stooping ────────────────────────────────────────────────────── */

    /** Height above quarry that counts as a stoop. */
    public static final double STOOP_HEIGHT = 10.0;
    /**
     * Damage is in health points, two per heart, so 3.0 is one and a half hearts.
     */
    public static final float STOOP_DAMAGE = 3.0F;
    /** Quarry at least this tall counts as big. */
    public static final float BIG_QUARRY_HEIGHT = 1.5f;
    public static final float BIG_QUARRY_DAMAGE = 2.0F;

    /* ── Whiteout ────────────────────────────────────────────────────── */

    public static final float WHITEOUT_DAMAGE = 1.5f;

    /* ── Ambush ──────────────────────────────────────────────────────── */

    /** Ambush range, duration, speed and damage. */
    public static final double AMBUSH_RANGE = 12.0;
    /**
     * 60 ticks is 3 seconds.
     */
    public static final int AMBUSH_TICKS = 60;
    public static final double AMBUSH_SPEED = 1.8;
    public static final float AMBUSH_DAMAGE = 2.0F;

    public static final float KINGS_FALCON_DISCOUNT = 0.2f;

    /* ── Fishing ─────────────────────────────────────────────────────── */

    public static final int FISHER_MIN_TICKS = 1200;
    /**
     * Paired with FISHER_MIN_TICKS: both are 1200 ticks, one minute each.
     */
    public static final int FISHER_SPREAD_TICKS = 1200;
    public static final double FISHER_RANGE = 20.0;

    /* ── Owl's eyes ──────────────────────────────────────────────────── */

    public static final double OWLS_EYES_RANGE = 24.0;

    /* ── Canopy ──────────────────────────────────────────────────────── */

    /** Blocks the canopy lifts. */
    public static final double CANOPY_LIFT = 10.0;
    /** Longest canopy lift, in ticks. */
    public static final int CANOPY_MAX_TICKS = 80;
    /** Size limits for the canopy. */
    public static final float CANOPY_MAX_WIDTH = 1f;
    public static final float CANOPY_MAX_HEIGHT = 1.9F;

    /* ── Bone drop ───────────────────────────────────────────────────── */

    /** Height a bone is dropped from. */
    public static final double BONE_DROP_HEIGHT = 16.0;

    /* ── Breeding ────────────────────────────────────────────────────── */

    /** How near a nest breeding can happen. */
    public static final int BREED_NEST_RANGE = 16;
    /** How long courtship lasts. */
    public static final int IN_LOVE_TICKS = 600;
    /** Ticks between eggs. */
    public static final int EGG_INTERVAL_TICKS = 600;
    /** Ticks for an egg to hatch. */
    public static final int HATCH_TICKS = 24000;
    /**
     * 48000 ticks is two in-game days, twice HATCH_TICKS.
     */
    public static final int BREED_COOLDOWN_TICKS = 48000;
    public static final int SITTING_CYCLE_TICKS = 2000;
    /**
     * 1600 of each 2000-tick sitting cycle, leaving 400.
     */
    public static final int FEMALE_SITTING_TICKS = 1600;
    /**
     * 72000 ticks is three in-game days, the same span as STAIN_FADE_TICKS.
     */
    public static final int CHICK_GROWTH_TICKS = 72000;
    public static final int CHICK_HUNGER_TICKS = 6000;
    /**
     * 40 ticks is 2 seconds.
     */
    public static final int BEG_INTERVAL_TICKS = 40;
    public static final int WILD_CHICK_FEEDS = 3;
    public static final int PROVISION_TICKS = 2400;
    public static final int HUNTING_TRIP_TICKS = 300;
    public static final double DEFEND_RANGE = 8.0;
    /**
     * 48000 ticks is two in-game days.
     */
    public static final int JUVENILE_TICKS = 48000;
    public static final double SPAWN_SHARE_PER_WEIGHT = 0.015;

    /**
     * Constants only; never instantiated.
     */
    private FalconryTuning() {}

    /** Sight range for a given sight stat value. */
    public static double sightRange(int sight) {
        // With stats clamped to 1..10 this gives 14 to 32 blocks; for example, sight 5 gives 22.
        return 12.0 + sight * 2.0;
    }
}
