package com.rennelor.falconry.client.model;

import com.rennelor.falconry.species.IdleDisplay;

import net.minecraft.util.Mth;

/**
 * The choreography behind the idle displays. Each display is a timeline of
 * eased pose offsets sampled at time {@code t}, faded in and out at its ends
 * and weighted by how settled the bird is.
 */
final class RaptorDisplays {

    private RaptorDisplays() {}

    /** Transient per-part offsets for an idle display, applied additively. */
    static final class Pose {
        float weight;
        float pitch, y, roll;        // body
        float fluff = 1F;            // body feather scale
        float neckY, neckZ;          // neck
        float headPitch, headYaw, headRoll, headX;
        float headPuff = 1F;         // head feather scale (ruff)
        float crest;                 // topknot height
        float tailPitch, tailYaw, tailFan = 1F;
        float wingsLeft, wingsRight;
        float wingZLeft, wingYLeft, outerZLeft, outerYLeft;
        float wingZRight, wingYRight, outerZRight, outerYRight;
        float liftLeft, liftRight;
        float legLeft, legRight;     // leg swing
        float crouch;                // knee bend

        void wings(float open, float z, float yRot, float outerZ, float outerY) {
            wingsLeft = open; wingsRight = open;
            wingZLeft = z; wingZRight = z;
            wingYLeft = yRot; wingYRight = yRot;
            outerZLeft = outerZ; outerZRight = outerZ;
            outerYLeft = outerY; outerYRight = outerY;
        }

        /** Scale the whole performance by a resolved weight. */
        void scale(float w) {
            weight = w;
            // Feather and fan scales rest at 1, not 0, so they blend toward 1 instead of being
            // multiplied. For example, fluff 1.12 at w = 0.5 gives 1.06, and at w = 0 gives 1.
            pitch *= w; y *= w; roll *= w; fluff = 1F + (fluff - 1F) * w;
            neckY *= w; neckZ *= w;
            headPitch *= w; headYaw *= w; headRoll *= w; headX *= w;
            headPuff = 1F + (headPuff - 1F) * w;
            crest *= w;
            tailPitch *= w; tailYaw *= w; tailFan = 1F + (tailFan - 1F) * w;
            // Only the open amounts carry the weight. The wing angle fields are left as the
            // display set them.
            wingsLeft *= w; wingsRight *= w;
            liftLeft *= w; liftRight *= w;
            legLeft *= w; legRight *= w;
            crouch *= w;
        }
    }

    /**
     * A single shared empty pose is returned whenever no display applies. Its weight is 0, its
     * offsets are 0 and its feather scales are 1. Callers must not modify it, or every later empty
     * result would carry the change.
     */
    private static final Pose NONE = new Pose();

    /**
     * The pose for an idle display {@code t} into its timeline, fading in at
     * the start and out at the end, and weighted by {@code settled}. Outside
     * the display, or when not settled, the empty pose is returned.
     */
    static Pose pose(IdleDisplay display, float t, float settled) {
        // Out-of-range t, or settled at or below zero, returns the shared empty pose without
        // allocating.
        if (display == IdleDisplay.NONE || t < 0 || t > display.duration() || settled <= 0) {
            return NONE;
        }
        // Each call gets a fresh pose with rest values, so displays only set the fields they use.
        Pose d = new Pose();
        switch (display) {
            case SCREAM -> scream(d, t);
            case HISS_HOP -> hissHop(d, t);
            case TAIL_PUMP -> tailPump(d, t);
            case CHATTER -> chatter(d, t);
            case WING_STRETCH -> wingStretch(d, t);
            case BOW -> bow(d, t);
            case WAIL -> wail(d, t);
            case HEAD_BOB -> headBob(d, t);
            case DANCE -> dance(d, t);
            case BOB -> bob(d, t);
            case HOOT -> hoot(d, t);
            case GROUND_BOW -> groundBow(d, t);
            case SWAY_BOB -> swayBob(d, t);
            case CAPE -> cape(d, t);
            case KEE_AH -> keeAh(d, t);
            case TAIL_SIGNAL -> tailSignal(d, t);
            case KAKKING -> kakking(d, t);
            case MANTLE -> mantle(d, t);
            case PEAL -> peal(d, t);
            case CREST -> crest(d, t);
            case CHIRP_BOUT -> chirpBout(d, t);
            case NONE -> { }
        }
        // The envelope rises over the first 6 ticks and falls over the last 8, then is multiplied
        // by settled. With duration 60, the weight is full from t = 6 to t = 52 and reaches 0 at t
        // = 60. Scaling must come after the display has written its offsets.
        d.scale(hold(t, 0, 6, display.duration() - 8, display.duration()) * settled);
        return d;
    }

    /** Alarm / scream: rear back, croak upward, puff up, fan the tail. */
    private static void scream(Pose d, float t) {
        float up = hold(t, 0, 8, 12, 18);
        float thrust = hold(t, 12, 16, 28, 38);
        d.pitch = -0.12F * up + 0.18F * thrust;
        d.neckZ = -0.60F * up + 0.40F * thrust;
        d.neckY = 1.20F * thrust;
        d.headPitch = -0.20F * up + 0.55F * thrust;
        d.fluff = 1F + 0.06F * up;
        d.tailFan = 1F + 0.20F * thrust;
    }

    /** Hiss-and-hop: crouch forward, one short hop, wings flared then folded. */
    private static void hissHop(Pose d, float t) {
        float crouch = hold(t, 0, 6, 30, 40);
        float hop = bump(t, 9, 11);
        float flare = hold(t, 7, 10, 18, 22);
        d.neckZ = 0.9F * crouch;
        d.neckY = 0.8F * crouch;
        d.headPitch = 0.5F * crouch;
        d.pitch = 0.25F * crouch;
        d.y = 0.6F * crouch - 3F * hop;
        d.liftLeft = 3F * hop; d.liftRight = 3F * hop;
        // Mth.lerp returns its first value at flare 0 and its second at flare 1. The wings sit in
        // the first set outside the flare window and in the second during it.
        d.wings(hold(t, 2, 8, 30, 38), Mth.lerp(flare, 0.95F, 0.30F),
                Mth.lerp(flare, 0.45F, 0.0F), Mth.lerp(flare, -1.5F, -0.4F), 0F);
    }

    /** Tail-flick: the tail beats a steady rhythm, with two head dips. */
    private static void tailPump(Pose d, float t) {
        float pump = 0F;
        for (float strikeAt : new float[]{4, 18, 32, 46}) {
            float k = t - strikeAt;
            if (k >= 0 && k <= 12) {
                // Each strike rises over 3 ticks and decays over 9. Strikes are 14 ticks apart, so
                // their 12-tick windows never overlap and pump stays within 0 to 1.
                pump += k < 3 ? smooth(k / 3F) : 1F - smooth((k - 3F) / 9F);
            }
        }
        float bob = bump(t, 10, 6) + bump(t, 38, 6);
        d.tailPitch = 0.55F * pump;
        d.pitch = 0.05F * pump;
        d.neckZ = 0.60F * bob;
        d.headPitch = 0.25F * bob;
    }

    /** Head swivels between look targets while the beak chatters. */
    private static void chatter(Pose d, float t) {
        float[] stops = {0F, 0.7F, -0.6F, 0.35F, -0.8F, 0.5F, -0.2F, 0F};
        // Each look target gets 6 ticks. The clamp to length - 2 keeps seg + 1 in bounds, so from
        // t = 42 on the head stays on the last stop.
        int seg = Math.min((int) (t / 6F), stops.length - 2);
        // The turn takes the first 2 ticks of a segment and then holds. For example, t = 13 gives
        // seg 2 and k = 0.5, so yaw sits midway between -0.6 and 0.35, which is -0.125.
        float k = smooth((t - seg * 6F) / 2F);
        d.headYaw = Mth.lerp(k, stops[seg], stops[seg + 1]);
        d.headPitch = 0.12F * Mth.sin(t * 0.9F);   // beak chatter
        d.tailPitch = 0.4F * (bump(t, 8, 5) + bump(t, 28, 5));
        d.y = -0.3F * (bump(t, 2, 5) + bump(t, 22, 5));     // little hops
    }

    /**
     * Wing stretch: the left wing up, then the right, then both together,
     * with the matching leg stretched out and the tail fanned throughout.
     */
    private static void wingStretch(Pose d, float t) {
        float left = hold(t, 2, 12, 18, 26);
        float right = hold(t, 26, 36, 42, 50);
        float both = hold(t, 50, 58, 64, 72);
        // Max rather than sum keeps each wing's open amount at or below 1 if a single-wing phase
        // meets the both-wings phase.
        d.wingsLeft = Math.max(left, both);
        d.wingsRight = Math.max(right, both);
        d.wingZLeft = Mth.lerp(both, -0.50F, -0.40F);
        d.wingYLeft = Mth.lerp(both, -0.90F, 1.00F);
        d.outerZLeft = Mth.lerp(both, 0.0F, 0.20F);
        d.wingZRight = d.wingZLeft; d.wingYRight = d.wingYLeft; d.outerZRight = d.outerZLeft;
        d.legLeft = -0.8F * left;
        d.legRight = -0.8F * right;
        d.liftLeft = 0.5F * left; d.liftRight = 0.5F * right;
        d.tailFan = 1F + 0.30F * (left + right + both);
    }

    /** Bow: the whole body folds forward, three times. */
    private static void bow(Pose d, float t) {
        float b = 0F;
        for (float start : new float[]{0, 20, 40}) {
            // Max keeps b within 0 to 1. The three windows, 0-18, 20-38 and 40-58, do not overlap.
            b = Math.max(b, hold(t, start, start + 6, start + 10, start + 18));
        }
        d.pitch = 0.90F * b;                 // the whole body folds at the hips
        d.neckY = 0.80F * b;
        d.neckZ = 1.00F * b;
        d.headPitch = 0.80F * b;
        d.tailPitch = 0.35F * b;             // the back lifts as the front drops
    }

    /** The wail: fluffed and upright, one foot up, two long keens. */
    private static void wail(Pose d, float t) {
        float on = hold(t, 0, 10, 60, 72);
        float curl = hold(t, 4, 14, 56, 66);
        float keen = bump(t, 16, 18) + bump(t, 38, 18);     // two long keens
        d.fluff = 1F + 0.12F * on;
        d.pitch = -0.06F * on;
        d.liftLeft = 2.0F * curl;                           // one foot up
        d.legLeft = 0.6F * curl;
        d.headPitch = -0.35F * keen;                        // the keen rises
        d.neckZ = -0.5F * keen;
        d.neckY = 0.3F * keen;
    }

    /** Paired head nods with a forward lean and a tail wag. */
    private static void headBob(Pose d, float t) {
        float nod = 0F, wag = 0F, lift = 0F;
        for (float start : new float[]{0, 16, 32}) {
            // Each pair is two 4-tick nods 5 ticks apart, so a pair never overlaps itself.
            nod += bump(t, start, 4) + bump(t, start + 5, 4);
            wag += bump(t, start + 1, 7);
            lift = Math.max(lift, hold(t, start, start + 2, start + 9, start + 12));
        }
        d.neckZ = 1.2F * nod;
        d.neckY = 0.3F * nod;
        d.headPitch = 0.45F * nod;
        d.pitch = 0.18F * lift;
        d.tailPitch = 0.5F * wag;
    }

    /**
     * Dance: wings out, body forward, the head swaying side to side over a
     * slower rocking beat that lifts one foot, then the other.
     */
    private static void dance(Pose d, float t) {
        float on = hold(t, 0, 8, 74, 84);
        // wave2 runs at half the frequency of wave. Its period is about 50 ticks, against about 25
        // for wave.
        float wave = Mth.sin(t * 0.25F);
        float wave2 = Mth.sin(t * 0.125F);
        d.wings(on, 0.6F, -0.5F, 0.5F, -0.3F);
        d.pitch = 0.35F * on;
        d.neckZ = 1.0F * on;
        d.neckY = 0.7F * on;
        d.headPitch = 0.55F * on;
        d.headX = 1.2F * wave * on;
        d.headYaw = 0.35F * wave * on;
        d.headRoll = 0.25F * wave * on;
        d.roll = 0.12F * wave2 * on;        // the beat
        // The positive half of the beat lifts the left foot and the negative half lifts the right,
        // so both are never up at once.
        d.liftLeft = Math.max(0, wave2) * on;
        d.liftRight = Math.max(0, -wave2) * on;
        d.fluff = 1F + 0.08F * on;
    }

    /** Bobbing: alternating dips and lifts with a slight fluff. */
    private static void bob(Pose d, float t) {
        float dips = bump(t, 2, 6) + bump(t, 15, 6) + bump(t, 28, 6);
        float ups = bump(t, 8, 6) + bump(t, 21, 6) + bump(t, 34, 6);
        // During the lifts, crouch goes negative.
        d.crouch = 1.8F * dips - 0.8F * ups;    // alternate dip and lift: the pump
        d.neckZ = 0.4F * dips;
        d.headPitch = 0.15F * dips;
        // The cap holds the fluff at or below 1.06.
        d.fluff = 1F + 0.06F * Math.min(1F, dips + ups);
    }

    /** Hoot: body tipped forward, tail raised, a head throw at each hoot. */
    private static void hoot(Pose d, float t) {
        float on = hold(t, 0, 8, 62, 72);
        // Each hoot has its own strength. The second, at t = 21, is the strongest.
        float hoot = 0.7F * bump(t, 9, 6) + bump(t, 21, 6)
                + 0.7F * bump(t, 33, 6) + 0.6F * bump(t, 43, 6);
        d.pitch = 0.35F * on;
        d.tailPitch = 0.6F * on;
        d.neckY = 0.3F * on + 0.4F * hoot;  // little head throws at each hoot
        d.headPitch = 0.1F * on + 0.2F * hoot;
        d.fluff = 1F + 0.05F * hoot;
    }

    /** Ground bow: a brief upright stance, then a long low lean with tail and wings spread. */
    private static void groundBow(Pose d, float t) {
        float tipping = hold(t, 0, 6, 10, 16);
        float pulled = hold(t, 10, 34, 60, 80);
        d.pitch = -0.12F * tipping + 1.0F * pulled;
        d.y = -0.6F * tipping + 2.0F * pulled;
        d.neckY = 0.5F * pulled;
        d.neckZ = 0.5F * pulled;
        d.headPitch = 0.4F * pulled;
        d.tailFan = 1F + 0.35F * pulled;
        d.tailPitch = 0.25F * pulled;
        d.wings(0.9F * pulled, 0.95F, 0.45F, -1.5F, 0F);
    }

    /** Side-to-side sway with nods and alternating foot lifts. */
    private static void swayBob(Pose d, float t) {
        float on = hold(t, 0, 8, 46, 56);
        float sway = Mth.sin(t * 0.22F);
        // The nod runs at twice the sway frequency and keeps only its positive half.
        float nod = Math.max(0, Mth.sin(t * 0.44F));
        d.roll = 0.15F * sway * on;
        d.headX = 0.8F * sway * on;
        d.headRoll = -0.15F * sway * on;
        d.neckZ = 0.45F * nod * on;
        d.headPitch = 0.15F * nod * on;
        d.liftLeft = 0.6F * Math.max(0, sway) * on;
        d.liftRight = 0.6F * Math.max(0, -sway) * on;
    }

    /** Cape-fluff: the whole plumage goes up at once, wings held just off. */
    private static void cape(Pose d, float t) {
        float on = hold(t, 0, 8, 74, 84);
        float sway = Mth.sin(t * 0.1F);
        d.fluff = 1F + 0.18F * on;
        d.tailFan = 1F + 0.5F * on;
        d.tailPitch = 0.3F * on;
        d.pitch = 0.3F * on;
        d.neckZ = 0.8F * on;
        d.neckY = 0.4F * on;
        d.headPitch = 0.35F * on;
        d.roll = 0.08F * sway * on;
        d.liftLeft = 0.6F * Math.max(0, sway) * on;
        d.liftRight = 0.6F * Math.max(0, -sway) * on;
        d.wings(on, 0.45F, -0.35F, 0.4F, -0.4F);    // held off the body
    }

    /** Kee-ah calls: five of them, the head thrown up with each. */
    private static void keeAh(Pose d, float t) {
        float call = 0F;
        for (float start : new float[]{3, 15, 27, 39, 51}) {
            call += bump(t, start, 9);
        }
        d.neckZ = -0.5F * call;
        d.neckY = 0.2F * call;
        d.headPitch = -0.35F * call;
        d.tailFan = 1F + 0.15F * hold(t, 2, 6, 56, 64);
    }

    /** Tail signal: the tail wags and fans twice while the head looks one way, then the other. */
    private static void tailSignal(Pose d, float t) {
        float on = hold(t, 0, 6, 52, 60);
        float signal = Mth.sin(t * 0.35F);
        d.tailYaw = 0.35F * signal * on;
        d.tailFan = 1F + 0.45F * (bump(t, 4, 14) + bump(t, 32, 14));
        d.tailPitch = 0.15F * on;
        // Positive yaw during 6-24 and negative yaw during 28-46 give one look to each side.
        d.headYaw = 0.7F * hold(t, 6, 10, 20, 24) - 0.7F * hold(t, 28, 32, 42, 46);
    }

    /** Kakking: three runs of three kaks, leaning forward and fluffed. */
    private static void kakking(Pose d, float t) {
        float on = hold(t, 0, 6, 46, 56);
        float kak = 0F;
        for (float start : new float[]{6, 18, 30}) {
            // Each kak is 3 ticks wide and starts 3 ticks after the last, so one ends as the next
            // begins and the sum stays within 0 to 1.
            kak += bump(t, start, 3) + bump(t, start + 3, 3) + bump(t, start + 6, 3);
        }
        d.pitch = 0.3F * on;
        d.neckY = 0.6F * on;
        d.neckZ = 0.4F * on;
        d.headPitch = 0.1F * on - 0.25F * kak;  // the beak snaps down on each kak
        d.tailFan = 1F + 0.3F * on;
        d.tailPitch = 0.3F * on;
        d.fluff = 1F + 0.1F * on;
    }

    /** Mantle: wings half spread, body forward, with one long sideways glance. */
    private static void mantle(Pose d, float t) {
        float on = hold(t, 0, 8, 70, 80);
        float dare = bump(t, 36, 16);       // the sideways glance
        d.wings(on, 0.35F, -0.3F, 0.2F, -0.25F);
        d.pitch = 0.55F * on;
        d.neckY = 0.6F * on;
        d.neckZ = 0.8F * on;
        d.headPitch = 0.7F * on - 0.65F * dare;
        d.headYaw = 0.5F * dare;
        d.tailFan = 1F + 0.5F * on;
        d.fluff = 1F + 0.05F * on;
    }

    /** Peal: head tilted far back with a run of soft chirps. */
    private static void peal(Pose d, float t) {
        float tuck = hold(t, 4, 12, 40, 52);
        float trill = 0F;
        for (float start : new float[]{12, 18, 24, 30, 36}) {
            trill += bump(t, start, 4);
        }
        d.headPitch = -1.4F * tuck + 0.12F * trill;
        d.neckY = -0.6F * tuck;
        d.neckZ = -0.4F * tuck;
        d.pitch = -0.1F * tuck;
        d.fluff = 1F + 0.04F * trill;
    }

    /** Crest raise: the topknot goes up with a slow head roll and turn, then comes down. */
    private static void crest(Pose d, float t) {
        float on = hold(t, 0, 8, 60, 72);
        d.crest = 2.0F * on;
        d.headPuff = 1F + 0.12F * on;
        d.headRoll = 0.3F * Mth.sin(t * 0.15F) * on;
        d.headYaw = 0.25F * Mth.sin(t * 0.07F) * on;
    }

    /** Chirp bout: six chirps, each with a neck and head lift. */
    private static void chirpBout(Pose d, float t) {
        float on = hold(t, 0, 4, 42, 50);
        float chirps = 0F;
        for (float start : new float[]{3, 10, 17, 24, 31, 38}) {
            chirps += bump(t, start, 5);
        }
        d.pitch = 0.12F * on;
        d.neckY = 0.25F * on + 0.5F * chirps;
        d.neckZ = 0.3F * chirps;
        d.headPitch = 0.10F * on + 0.25F * chirps;
    }

    // --- timeline helpers ---

    private static float smooth(float x) {
        // The clamp pins the result at 0 below the range and at 1 above it. Between, this is 3x² -
        // 2x³. For example, x = 0.25 gives about 0.156 and x = 0.5 gives 0.5.
        x = Mth.clamp(x, 0F, 1F);
        return x * x * (3F - 2F * x);
    }

    /** 0 before a, 1 after b, smoothly between. */
    private static float ramp(float t, float a, float b) {
        // Needs b greater than a, which every call here satisfies. Equal ends would divide by
        // zero.
        return smooth((t - a) / (b - a));
    }

    /** Up between a and b, back down between c and d. */
    private static float hold(float t, float a, float b, float c, float d) {
        // The product of the rise and the fall stays within 0 to 1. For example, hold(4, 0, 8, 12,
        // 18) is 0.5 × 1 = 0.5.
        return ramp(t, a, b) * (1F - ramp(t, c, d));
    }

    /** A half-sine bump from {@code start} lasting {@code width}, 0 outside it. */
    private static float bump(float t, float start, float width) {
        // Zero outside the window. Inside, the value peaks at 1 at the midpoint; bump(t, 9, 11)
        // peaks at t = 14.5. Width must be above zero.
        if (t < start || t > start + width) {
            return 0F;
        }
        return Mth.sin((t - start) / width * (float) Math.PI);
    }
}
