package com.rennelor.falconry.client.model;

import com.rennelor.falconry.entity.RaptorEntity;
import com.rennelor.falconry.species.Family;
import com.rennelor.falconry.species.HuntStyle;
import com.rennelor.falconry.species.IdleDisplay;
import com.rennelor.falconry.species.RaptorSpecies;

import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;

/**
 * One model per family, shaped by a {@link Proportions} build per species and posed
 * from the animation state the entity syncs: airborne amount, flap phase, bank, walk,
 * feeding, sunning, hovering, stooping, reaching, bathing and idle displays.
 *
 * <p>The hood shows only while the bird is hooded, the jesses only while it wears them.
 */
public class RaptorModel extends HierarchicalModel<RaptorEntity> {

    /** Per-family silhouette numbers (see {@link RaptorShapes.Plan}). */
    private final RaptorShapes.Plan plan;
    /** Which anatomy the body uses. */
    private final Family family;

    private final ModelPart root;
    private final ModelPart body;
    private final ModelPart head;
    private final ModelPart neck;

    /** Head sub-parts; face, bill and crest are null when the family has none. */
    private final ModelPart brow;
    private final ModelPart face;
    private final ModelPart bill;
    private final ModelPart crest;
    private final ModelPart hood;
    private final ModelPart tail;
    private final ModelPart foldLeft;
    private final ModelPart foldRight;
    private final ModelPart foldTipLeft;
    private final ModelPart foldTipRight;
    private final ModelPart wingLeft;
    private final ModelPart wingLeftOuter;
    private final ModelPart wingRight;
    private final ModelPart wingRightOuter;
    private final ModelPart legLeft;
    private final ModelPart legRight;
    private final ModelPart jessLeft;
    private final ModelPart jessRight;
    private final ModelPart toesLeft;
    private final ModelPart toesRight;

    /** Individual toes; empty when the leg declares no {@code digit_N} children. */
    private final ModelPart[] digitsLeft;
    private final ModelPart[] digitsRight;
    /** Shank segments; null when the leg has none. */
    private final ModelPart shankLeft;
    private final ModelPart shankRight;
    private final ModelPart bone;

    public RaptorModel(ModelPart root, Family family) {
        this.plan = RaptorShapes.plan(family);
        this.family = family;
        this.root = root;
        // getChild throws when a child is absent, so every family's layer must declare these
        // parts. Only face, bill, crest and shank are looked up conditionally.
        this.body = root.getChild("body");
        this.head = root.getChild("head");
        this.neck = root.getChild("neck");
        this.brow = head.getChild("brow");
        this.face = head.hasChild("face") ? head.getChild("face") : null;
        this.bill = face != null ? face.getChild("bill") : null;
        this.crest = brow.hasChild("crest") ? brow.getChild("crest") : null;
        this.hood = head.getChild("hood");
        this.tail = body.getChild("tail");
        this.foldLeft = body.getChild("fold_left");
        this.foldRight = body.getChild("fold_right");
        this.foldTipLeft = foldLeft.getChild("tip");
        this.foldTipRight = foldRight.getChild("tip");
        this.wingLeft = body.getChild("wing_left");
        this.wingLeftOuter = wingLeft.getChild("outer");
        this.wingRight = body.getChild("wing_right");
        this.wingRightOuter = wingRight.getChild("outer");
        this.legLeft = root.getChild("leg_left");
        this.legRight = root.getChild("leg_right");
        this.jessLeft = legLeft.getChild("jess");
        this.jessRight = legRight.getChild("jess");
        this.toesLeft = legLeft.getChild("toes");
        this.toesRight = legRight.getChild("toes");
        this.digitsLeft = digits(legLeft);
        this.digitsRight = digits(legRight);
        this.shankLeft = legLeft.hasChild("shank") ? legLeft.getChild("shank") : null;
        this.shankRight = legRight.hasChild("shank") ? legRight.getChild("shank") : null;
        // The carried bone hangs only from the left leg.
        this.bone = legLeft.getChild("bone");
    }

    /** Collects the {@code digit_N} children a leg declares, in order. */
    private static ModelPart[] digits(ModelPart leg) {
        int count = 0;
        while (leg.hasChild("digit_" + count)) count++;
        ModelPart[] out = new ModelPart[count];
        for (int i = 0; i < count; i++) out[i] = leg.getChild("digit_" + i);
        return out;
    }

    @Override
    public ModelPart root() {
        return root;
    }

    @Override
    public void setupAnim(RaptorEntity bird, float limbSwing, float limbSwingAmount,
            float ageInTicks, float netHeadYaw, float headPitch) {
        // Blend the synced animation state to this frame's partial tick.
        float partial = ageInTicks - bird.tickCount;

        Pose pose = new Pose();
        pose.age = ageInTicks + bird.getId() * 37.0F; // de-sync idle cycles between birds
        pose.air = smooth(Mth.lerp(partial, bird.oAirborne, bird.airborne));
        pose.flap = Mth.lerp(partial, bird.oFlap, bird.flap);
        pose.flapSpeed = Mth.lerp(partial, bird.oFlapSpeed, bird.flapSpeed);
        pose.bank = Mth.lerp(partial, bird.oBank, bird.bank);
        // Entity pitch (degrees) to a damped, clamped body pitch in radians.
        pose.flightPitch = Mth.clamp(bird.getXRot() * Mth.DEG_TO_RAD * 0.8F, -0.9F, 0.9F);
        pose.headYaw = netHeadYaw;
        pose.headPitch = headPitch;
        pose.walk = bird.onGround() ? limbSwingAmount : 0.0F;
        pose.walkPhase = limbSwing;
        pose.hooded = bird.isHooded();
        pose.jesses = bird.hasJesses();
        pose.snagged = bird.isSnagged();
        pose.bathing = bird.isBathing();
        pose.feed = smooth(Mth.lerp(partial, bird.oFeedAmount, bird.feedAmount));
        pose.hover = smooth(Mth.lerp(partial, bird.oHoverAmount, bird.hoverAmount));
        pose.stoop = smooth(Mth.lerp(partial, bird.oStoopAmount, bird.stoopAmount)) * stoopTuck(bird.species());
        pose.reach = smooth(Mth.lerp(partial, bird.oReachAmount, bird.reachAmount));
        pose.sun = smooth(Mth.lerp(partial, bird.oSunAmount, bird.sunAmount));
        pose.brood = smooth(Mth.lerp(partial, bird.oBroodAmount, bird.broodAmount));
        pose.gorged = bird.isGorged();
        pose.bone = bird.isCarryingBone();
        pose.dust = bird.isDustBathing();
        pose.display = bird.idleDisplay();
        pose.displayTime = bird.displayTime(partial);
        pose.build = Proportions.of(bird.species());

        apply(pose);
    }

    /** Poses the bird perched on a glove of the given half width, toes curled by {@code curl}. */
    public void setupGlovePose(float ageInTicks, boolean hooded, boolean jesses, RaptorSpecies species,
            float gloveHalfWidth, float curl) {
        Pose pose = new Pose();
        pose.age = ageInTicks;
        pose.build = Proportions.of(species);
        pose.hooded = hooded;
        pose.jesses = jesses;
        pose.gloveHalfWidth = gloveHalfWidth;
        pose.curl = curl;
        // Turn the head to one side or the other now and then, with a slight jitter.
        float look = Mth.sin(ageInTicks * 0.025F);
        // The jitter has a period of about 21 ticks and ±1.5° amplitude.
        pose.headYaw = (look > 0.35F ? 40.0F : look < -0.35F ? -35.0F : 0.0F) + Mth.sin(ageInTicks * 0.3F) * 1.5F;
        apply(pose);
    }

    /** How far forward of the model origin the perched toe ball sits. */
    public float toeBallForward() {
        // Uses the perched leg Z plus the toes' initial Z, so it ignores the current frame's pose.
        return -(plan.perchLegZ() + toesLeft.getInitialPose().z);
    }

    /** How tightly each family tucks its wings and tail into a stoop. */
    private static float stoopTuck(RaptorSpecies species) {
        return switch (species.family()) {
            // Hovering falcons tuck only half as far as other falcons.
            case FALCON -> species.hunting() == HuntStyle.HOVER ? 0.5F : 1.0F;
            case EAGLE -> 0.85F;
            case HAWK -> 0.65F;
            case OWL -> 0.3F;
            default -> 0.5F;
        };
    }

    /** Half the thigh width: the legs never sit closer to the midline than this when gripping. */
    private float thighHalfWidth() {
        return family == Family.OWL ? 1.5F : 1.0F;
    }

    /** Everything {@link #apply} needs to pose one frame. */
    private static final class Pose {
        float age;
        float gloveHalfWidth;
        float curl;
        Proportions build = Proportions.NONE;
        float air, flap, flapSpeed, bank, flightPitch;
        float headYaw, headPitch;
        float walk, walkPhase, feed, sun, brood, hover, stoop, reach;
        boolean hooded, jesses, snagged, bathing, gorged, bone, dust;
        IdleDisplay display = IdleDisplay.NONE;
        /**
         * −1 with IdleDisplay.NONE means no display, which is what the glove pose keeps.
         */
        float displayTime = -1.0F;
    }

    private void apply(Pose p) {
        // Every later step adds to or multiplies the part fields (+=, *=), so each frame must
        // start from the initial pose; without this reset, offsets and scales would pile up from
        // frame to frame.
        root.getAllParts().forEach(ModelPart::resetPose);

        hood.visible = p.hooded;
        brow.visible = !p.hooded;
        if (family == Family.OWL || face != null) {
            brow.xScale = 0.5F;
            brow.yScale = 0.5F;
            brow.zScale = 0.5F;
        }
        if (face != null) {
            // The face is halved; the bill scales with the species build.
            face.xScale = 0.5F;
            face.yScale = 0.5F;
            face.zScale = 0.5F;
            bill.xScale = p.build.bill();
            bill.yScale = p.build.bill();
            bill.zScale = p.build.bill();
        }
        jessLeft.visible = p.jesses;
        jessRight.visible = p.jesses;
        bone.visible = p.bone;

        // A snagged bird is posed as fully airborne, pitched and flapping hard.
        float air = p.snagged ? 1.0F : p.air;
        float settled = 1.0F - air;       // 0 airborne ... 1 perched/walking
        float flightPitch = p.snagged ? -0.75F : p.flightPitch;
        float flapSpeed = p.snagged ? Math.max(p.flapSpeed, 1.7F) : p.flapSpeed;
        float feed = p.feed * settled;        // feeding only reads while perched
        float sun = p.sun * settled;          // sunning likewise
        // Idle displays fade out in the air, while feeding and while sunning.
        var show = RaptorDisplays.pose(p.display, p.displayTime,
                settled * (1.0F - feed) * (1.0F - sun));

        float breathe = Mth.sin(p.age * 0.08F) * 0.012F;
        float hop = Mth.abs(Mth.sin(p.walkPhase * 0.9F)) * Math.min(p.walk * 4.0F, 1.0F);
        float bodyPitch = Mth.lerp(air, plan.perchPitch() + breathe, flightPitch);
        float legLength = switch (family) {
            case EAGLE -> 6.0F;
            case OWL -> 3.0F;
            default -> 4.0F;
        };
        // Only the perched pose is raised. Example: an eagle with legs 1.2 sits 0.2 × 6 = 1.2
        // higher and its legs scale to 1.2.
        float legRaise = (p.build.legs() - 1.0F) * legLength * settled;
        float bodyY = Mth.lerp(air, plan.perchBodyY(), plan.flightBodyY()) - hop * 0.8F - legRaise;

        // Feeding: pitched forward and lowered, with a slow bob.
        bodyPitch = Mth.lerp(feed, bodyPitch, -0.3F + Mth.sin(p.age * 0.35F) * 0.04F);
        bodyY += feed * 0.6F;
        // Sunning: pitched slightly off the perch pitch.
        bodyPitch = Mth.lerp(sun, bodyPitch, plan.perchPitch() - 0.2F);
        // Hovering: steeply pitched with a slight bob.
        float hover = p.hover * air;
        bodyPitch = Mth.lerp(hover, bodyPitch, -0.85F + Mth.sin(p.age * 0.3F) * 0.03F);

        // Stoop and reach only read in the air; reach also pitches the body.
        float stoop = p.stoop * air;
        float reach = p.reach * air;
        bodyPitch = Mth.lerp(reach, bodyPitch, -0.5F);

        // Gorged: sits lower.
        if (p.gorged) bodyY += 0.7F * settled;
        // Bathing: low, pitched forward, rocking.
        if (p.bathing) {
            bodyPitch = -0.75F + Mth.sin(p.age * 0.9F) * 0.12F;
            bodyY += 1.6F;
        }
        // Dust bathing: low to the ground, rolling from side to side.
        float roll = 0.0F;
        if (p.dust) {
            bodyPitch = -0.12F + Mth.sin(p.age * 0.5F) * 0.08F;
            bodyY += 2.2F;
            roll = Mth.sin(p.age * 0.32F) * 0.5F;
        }
        bodyPitch += show.pitch;
        // Species lean while perched, skipped while feeding.
        bodyPitch += p.build.lean() * settled * (1.0F - feed);
        // Brooding: pressed low, a touch front-heavy.
        float crouch = show.crouch + p.brood * settled * legLength * 0.6F;
        bodyPitch += p.brood * settled * 0.25F;
        bodyY += show.y + crouch;
        body.setPos(0.0F, bodyY, 0.0F);
        body.xRot = bodyPitch;
        body.zRot = (p.snagged ? Mth.sin(p.age * 0.9F) * 0.15F : p.bank * air + roll)
                + show.roll;

        // Rouse: perched birds periodically fluff up and shake; not in full sun.
        float rouse = settled * (1.0F - sun) * (1.0F - show.weight) * rousePulse(p.age);
        // No rouse while hooded. Gorged widening applies only in frames without a rouse.
        if (rouse > 0.0F && !p.hooded) {
            float fluff = 1.0F + 0.12F * rouse;
            body.xScale = fluff;
            body.zScale = fluff;
            body.zRot += Mth.sin(p.age * 2.4F) * 0.08F * rouse;
        } else if (p.gorged) {
            body.xScale = 1.08F; // the filled crop widens the body
        }
        // Idle displays fluff last, over rouse and gorging.
        body.xScale *= show.fluff;
        body.yScale *= show.fluff;
        body.zScale *= show.fluff;

        // Head + neck follow the body's posture crossfade, then look around.
        float neckY = Mth.lerp(air, plan.perchNeckY(), plan.flightNeckY());
        float neckZ = Mth.lerp(air, plan.perchNeckZ(), plan.flightNeckZ());
        // Head down when feeding.
        neckY = Mth.lerp(feed, neckY, plan.flightNeckY() + 1.2F);
        neckZ = Mth.lerp(feed, neckZ, plan.flightNeckZ() - 0.4F);
        if (p.dust) {
            neckY = plan.flightNeckY() + 1.4F;
            neckZ = plan.flightNeckZ() + 0.6F;
        }
        // Display offsets in body space, before the posture rotation.
        neckY += show.neckY;
        neckZ += show.neckZ;
        placeHead(bodyPitch, bodyY, neckY, neckZ);
        // A hooded bird holds a fixed slight downward pitch, ignoring the look pitch.
        float perchedHeadPitch = p.hooded ? 0.15F : p.headPitch * Mth.DEG_TO_RAD;
        float flightHeadPitch = flightPitch * 0.6F + p.headPitch * Mth.DEG_TO_RAD * 0.4F;
        head.xRot = Mth.lerp(air, perchedHeadPitch, flightHeadPitch);
        // Hovering keeps the eyes on the ground below.
        head.xRot = Mth.lerp(hover, head.xRot, 1.25F);
        head.xRot = Mth.lerp(reach, head.xRot, 0.6F);
        // A hooded bird faces forward.
        head.yRot = (p.hooded ? 0.0F : p.headYaw * Mth.DEG_TO_RAD) * Mth.lerp(air, 1.0F, 0.4F);
        // Reads body.zRot after the bank, roll, snag shake, display roll and rouse shake have all
        // been applied, so the head follows half of the final body roll.
        head.zRot = body.zRot * 0.5F;
        // Perched owls periodically swivel the head far round and tilt it.
        if (family == Family.OWL && !p.hooded && feed <= 0.0F) {
            head.yRot += settled * (1.0F - show.weight) * owlSwivel(p.age);
            head.zRot += settled * owlTilt(p.age) * 0.4F;
        }
        // Idle display overlays on the head and crest.
        head.xRot += show.headPitch;
        head.yRot += show.headYaw;
        head.zRot += show.headRoll;
        head.x += show.headX;
        float headScale = show.headPuff * p.build.head();
        head.xScale = headScale;
        head.yScale = headScale;
        head.zScale = headScale;
        if (crest != null) crest.xRot += show.crest;
        if (feed > 0.0F) {
            // Tearing: the head dips and rocks, pushing forward on each pull.
            float tear = Mth.sin(p.age * 0.55F);
            head.xRot = Mth.lerp(feed, head.xRot, 1.05F + tear * 0.22F);
            head.yRot = Mth.lerp(feed, head.yRot, Mth.sin(p.age * 0.21F) * 0.35F);
            head.z -= feed * Math.max(0.0F, tear) * 0.5F;
        }
        if (p.dust) { // pecking at the ground, looking around
            head.xRot = 0.85F + Mth.sin(p.age * 0.7F) * 0.25F;
            head.yRot = Mth.sin(p.age * 0.32F) * 0.6F;
            head.zRot = body.zRot * 1.2F;
        }
        // This has to come after every head placement and rotation above, because the neck is
        // solved from the final head.y, head.z, xRot and yRot. Moving head changes below this call
        // would leave a gap at the neck.
        stretchNeck(bodyPitch, bodyY);

        // Tail fans in flight/hover/sun, folds when perched, with an occasional flick.
        float flick = settled * (1.0F - show.weight) * tailFlick(p.age);
        tail.xRot = Mth.lerp(air, plan.perchTail(), plan.flightTail()) + flick;
        // The tail is fanned by whichever is larger, flight or sunning.
        tail.xScale = Mth.lerp(Math.max(air, sun), 1.0F, plan.tailSpread());
        tail.xRot = Mth.lerp(hover, tail.xRot, 0.35F);
        tail.xScale = Mth.lerp(hover, tail.xScale, plan.tailSpread() * 1.2F);
        tail.xScale = Mth.lerp(stoop, tail.xScale, 0.9F);  // narrowed in the dive
        tail.xRot = Mth.lerp(reach, tail.xRot, 0.45F);
        tail.xScale = Mth.lerp(reach, tail.xScale, plan.tailSpread() * 1.25F);
        if (p.dust) { // flat and spread
            tail.xRot = 0.1F;
            tail.xScale = plan.tailSpread();
        }
        // Idle display overlays on the tail.
        tail.xRot += show.tailPitch;
        tail.yRot += show.tailYaw;
        tail.xScale *= show.tailFan;
        // Species build shaping of tail and folded wings.
        tail.zScale = p.build.tail();
        tail.xRot += p.build.tailLift() * settled;
        // These set the build scale before the display branch below; unfurl then multiplies
        // fold.zScale onto it, so this assignment must stay ahead of the wing branches.
        foldLeft.zScale = p.build.fold();
        foldRight.zScale = p.build.fold();
        foldTipLeft.xRot += p.build.tailLift() * settled;
        foldTipRight.xRot += p.build.tailLift() * settled;

        // Wings: perched (folded), flying (spread + flap), or transitioning between.
        float stroke = Mth.sin(p.flap) * 0.9F * Mth.clamp(flapSpeed, 0.0F, 2.0F)
                * (1.0F - 0.5F * hover) * (1.0F - stoop) * (1.0F - 0.6F * reach);
        float glide = -0.12F;
        if (p.dust) {
            // Dust bathing: both wings out low, flicking.
            setWingsFolded(false);
            float dustFlick = Mth.sin(p.age * 1.1F) * 0.35F;
            wingLeft.zRot = 0.95F + dustFlick;
            wingRight.zRot = -(0.95F + dustFlick);
            wingLeft.yRot = 0.45F;
            wingRight.yRot = -0.45F;
            wingLeftOuter.zRot = -1.5F;
            wingRightOuter.zRot = 1.5F;
        } else if (p.bathing) {
            // Bathing: wings splashing together.
            setWingsFolded(false);
            float splash = Mth.sin(p.age * 1.6F) * 0.5F;
            wingLeft.zRot = 0.7F + splash;
            wingRight.zRot = -(0.7F + splash);
            wingLeft.yRot = 0.35F;
            wingRight.yRot = -0.35F;
            wingLeftOuter.zRot = -1.4F;
            wingRightOuter.zRot = 1.4F;
        } else if (sun > 0.05F && air < 0.5F) {
            // Sunning holds both wings spread: blend folded -> a wide flare.
            setWingsFolded(false);
            float sway = Mth.sin(p.age * 0.05F) * 0.04F;
            wingLeft.zRot = Mth.lerp(sun, 1.3F, 0.05F + sway);
            wingRight.zRot = -Mth.lerp(sun, 1.3F, 0.05F + sway);
            wingLeft.yRot = Mth.lerp(sun, 0.6F, -0.3F);
            wingRight.yRot = -Mth.lerp(sun, 0.6F, -0.3F);
            wingLeftOuter.zRot = Mth.lerp(sun, -2.6F, 0.1F);
            wingRightOuter.zRot = -Mth.lerp(sun, -2.6F, 0.1F);
            wingLeftOuter.yRot = Mth.lerp(sun, 0.0F, -0.2F);
            wingRightOuter.yRot = -Mth.lerp(sun, 0.0F, -0.2F);
        } else if (Math.max(show.wingsLeft, show.wingsRight) > 0.01F && air < 0.5F) {
            // An idle display opening one or both wings: each unfurls from its fold.
            unfurl(foldLeft, wingLeft, wingLeftOuter, show.wingsLeft,
                    show.wingZLeft, show.wingYLeft, show.outerZLeft, show.outerYLeft, 1.0F);
            unfurl(foldRight, wingRight, wingRightOuter, show.wingsRight,
                    show.wingZRight, show.wingYRight, show.outerZRight, show.outerYRight, -1.0F);
        } else if (air < 0.5F) {
            // Perched or walking: wings folded, held out a little for balance while
            // walking and loosened while feeding.
            float lift = (air * 2.0F);
            setWingsFolded(true);
            float balance = Math.min(p.walk * 6.0F, 1.0F) * 0.25F;
            float loose = feed * 0.2F;
            foldLeft.zRot = -(lift * 0.35F + balance + loose);
            foldRight.zRot = lift * 0.35F + balance + loose;
        } else {
            // Taking off / flying / hovering / landing: spread wing, outer hand unfurls.
            float open = (air - 0.5F) * 2.0F;
            setWingsFolded(false);
            float spread = glide + stroke;
            wingLeft.zRot = Mth.lerp(open, 1.3F, spread);
            wingRight.zRot = -Mth.lerp(open, 1.3F, spread);
            wingLeft.yRot = Mth.lerp(open, 0.6F, 0.0F);
            wingRight.yRot = -Mth.lerp(open, 0.6F, 0.0F);
            wingLeftOuter.zRot = Mth.lerp(open, -2.6F, stroke * 0.5F);
            wingRightOuter.zRot = -Mth.lerp(open, -2.6F, stroke * 0.5F);
            // Stoop sweeps the wings back; reach swings them forward.
            wingSweep(stoop * open, 0.15F, -1.15F, 0.1F, -0.45F);
            wingSweep(reach * open, -0.85F, -0.3F, 0.55F, 0.0F);
        }
        // Species build: hand length and wing chord.
        wingLeftOuter.xScale = p.build.hand();
        wingRightOuter.xScale = p.build.hand();
        wingLeft.zScale = p.build.chord();
        wingRight.zScale = p.build.chord();

        // Gait: small alternating leg shuffle only while moving on the ground.
        float step = Mth.sin(p.walkPhase * 0.9F) * 0.5F * Math.min(p.walk * 4.0F, 1.0F);
        float legX = Mth.lerp(air, plan.perchLegX(), plan.flightLegX());
        float legY = Mth.lerp(air, plan.perchLegY(), plan.flightLegY()) - hop * 0.8F - legRaise;
        float legZ = Mth.lerp(air, plan.perchLegZ(), plan.flightLegZ());
        // Snagged birds keep the legs in the perched position, untucked.
        if (p.snagged) {
            legY = plan.perchLegY();
            legZ = plan.perchLegZ();
        }
        float tuck = p.snagged ? 0.0F : air;
        // Reach brings the legs back to the perched position.
        legY = Mth.lerp(reach, legY, plan.perchLegY());
        legZ = Mth.lerp(reach, legZ, plan.perchLegZ());
        float carry = p.snagged ? 0.0F : bodyPitch * air;
        // Rotates the hip about the body origin (0, bodyY, 0) by the same angle as the torso. The
        // check skips the trig when there is no pitch.
        if (carry != 0.0F) {
            // Rotate the hip position about the body origin by the flight pitch, so
            // the legs follow the torso in dives and climbs.
            float fromBody = legY - bodyY;
            float cos = Mth.cos(carry);
            float sin = Mth.sin(carry);
            legY = bodyY + fromBody * cos - legZ * sin;
            legZ = fromBody * sin + legZ * cos;
        }
        legLeft.setPos(legX, legY, legZ);
        legRight.setPos(-legX, legY, legZ);
        legLeft.xRot = Mth.lerp(reach, tuck * 1.5F, -0.15F) + carry + step;
        legRight.xRot = Mth.lerp(reach, tuck * 1.5F, -0.15F) + carry - step;
        // Crouch lowers the legs with the body; displays can lift each foot.
        legLeft.y += crouch - show.liftLeft;
        legRight.y += crouch - show.liftRight;
        legLeft.xRot += show.legLeft;
        legRight.xRot += show.legRight;
        // Leg length follows the species build while perched, shortened by the crouch.
        float legScale = 1.0F + (p.build.legs() - 1.0F) * settled - crouch / legLength;
        legLeft.yScale = legScale;
        legRight.yScale = legScale;
        if (shankLeft != null) {
            // Shank thickness follows the build; the jesses sit along it.
            float shank = p.build.shank();
            shankLeft.xScale = shank;
            shankLeft.zScale = shank;
            shankRight.xScale = shank;
            shankRight.zScale = shank;
            // The jess sits at the shank thickness minus 0.55.
            jessLeft.z = shank - 0.55F;
            jessRight.z = shank - 0.55F;
        }
        // Toes: separate digits gripping the glove or spread while reaching,
        // otherwise the single toe part.
        boolean gripping = p.gloveHalfWidth > 0.0F;
        // Past half reach, the single toe part gives way to the separate digits.
        boolean spread = !gripping && reach > 0.5F;
        toesLeft.visible = !gripping && !spread;
        toesRight.visible = !gripping && !spread;
        // Digits are indexed by the left leg's count, so both legs must declare the same number of
        // digit_N children.
        for (int i = 0; i < digitsLeft.length; i++) {
            digitsLeft[i].visible = gripping || spread;
            digitsRight[i].visible = gripping || spread;
        }
        if (gripping) {
            grip(p);
        } else {
            // Outside the glove pose, curl is always 0 because setupAnim leaves it at its default.
            toesLeft.xRot = p.curl;
            toesRight.xRot = p.curl;
            if (spread) spreadToes(reach);
        }
        // Uses the final left-leg pitch, so it must follow all leg rotations above.
        bone.xRot = -legLeft.xRot; // cancel the leg's rotation for the carried bone
    }

    /** Fans the digits out flat, wider the further the reach. */
    private void spreadToes(float reach) {
        int toes = digitsLeft.length;
        float middle = (toes - 1) * 0.5F;
        for (int i = 0; i < toes; i++) {
            // Example: with 4 toes at full reach, the fans are 0.525, 0.175, −0.175 and −0.525
            // rad, symmetric about the middle.
            float fan = -(i - middle) * 0.35F * reach;
            // Subtracting the leg pitch keeps the spread toes at a fixed 0.25 rad whatever the leg
            // does.
            digitsLeft[i].xRot = 0.25F - legLeft.xRot; // cancel the leg's pitch
            digitsRight[i].xRot = 0.25F - legRight.xRot;
            digitsLeft[i].yRot = fan;
            digitsRight[i].yRot = fan;
        }
    }

    /** Blends both wings toward the given arm and hand angles, mirrored for the right wing. */
    private void wingSweep(float amount, float armZ, float armY, float handZ, float handY) {
        if (amount <= 0.0F) return;
        wingLeft.zRot = Mth.lerp(amount, wingLeft.zRot, armZ);
        wingRight.zRot = Mth.lerp(amount, wingRight.zRot, -armZ);
        wingLeft.yRot = Mth.lerp(amount, wingLeft.yRot, armY);
        wingRight.yRot = Mth.lerp(amount, wingRight.yRot, -armY);
        wingLeftOuter.zRot = Mth.lerp(amount, wingLeftOuter.zRot, handZ);
        wingRightOuter.zRot = Mth.lerp(amount, wingRightOuter.zRot, -handZ);
        wingLeftOuter.yRot = Mth.lerp(amount, wingLeftOuter.yRot, handY);
        wingRightOuter.yRot = Mth.lerp(amount, wingRightOuter.yRot, -handY);
    }

    /**
     * Closes the feet around the glove: toes side by side along it, curled by the
     * pose's curl. If they don't fit, one toe per foot moves to the glove's side and
     * the rest are squeezed closer together. The legs spread to fit the toes.
     */
    private void grip(Pose p) {
        float glove = p.gloveHalfWidth;
        int toes = digitsLeft.length;
        int front = toes; // toes lying along the glove
        float spacing = 1.15F;
        // Toes fit along the glove when their row plus one unit of toe width is no wider than the
        // glove plus 0.6. For example, 4 toes at 1.15 need (7 × 1.15) + 1 = 9.05, so they fit only
        // when the half width is at least 4.225. With a half width of 3 (room 6.6), one toe moves
        // to the side and spacing = clamp((6.6 − 1) / 5, 1.05, 1.15) = 1.12.
        if ((2 * front - 1) * spacing + 1.0F > 2 * glove + 0.6F && toes > 1) {
            front = toes - 1;
            spacing = Mth.clamp((2 * glove + 0.6F - 1.0F) / (2 * front - 1), 1.05F, 1.15F);
        }
        // This replaces the lerped leg X from apply. Example: 3 front toes at 1.12 give max(thigh
        // + 0.05, 1.68) = 1.68, so the toe row is centred on each leg.
        float legX = Math.max(thighHalfWidth() + 0.05F, spacing * front * 0.5F);
        legLeft.x = legX;
        legRight.x = -legX;

        float ballY = toesLeft.getInitialPose().y;
        float ballZ = toesLeft.getInitialPose().z;
        int sideToes = toes - front; // at most one
        for (int i = 0; i < toes; i++) {
            for (int side = 0; side < 2; side++) {
                float sign = side == 0 ? 1.0F : -1.0F;
                ModelPart toe = (side == 0 ? digitsLeft : digitsRight)[i];
                toe.y = ballY;
                if (i >= sideToes) {
                    // Toes side by side along the glove, curled over it.
                    toe.x = sign * ((i - sideToes + 0.5F) * spacing - legX);
                    toe.z = ballZ;
                    toe.xRot = p.curl;
                } else {
                    // The side toe, turned sideways against the glove's edge.
                    toe.x = sign * (glove - legX);
                    toe.z = ballZ + 0.6F;
                    toe.yRot = -sign * Mth.HALF_PI;
                    // A quarter turn plus 0.1 rad, so the side toe hooks just past vertical.
                    toe.xRot = Mth.HALF_PI + 0.1F;
                }
            }
        }
    }

    /**
     * Draws the neck from its base on the body to a point inside the head: rotated to
     * face the gap and stretched along Z to bridge it.
     */
    private void stretchNeck(float bodyPitch, float bodyY) {
        // Neck base on the pitched body.
        float cos = Mth.cos(bodyPitch);
        float sin = Mth.sin(bodyPitch);
        float baseY = bodyY + plan.neckBaseY() * cos - plan.neckBaseZ() * sin;
        float baseZ = plan.neckBaseY() * sin + plan.neckBaseZ() * cos;

        // Target point in head space, rotated by the head's pitch and yaw.
        float midY = -1.4F;
        float midZ = -1.5F;
        float tiltY = midY * Mth.cos(head.xRot) - midZ * Mth.sin(head.xRot);
        float tiltZ = midY * Mth.sin(head.xRot) + midZ * Mth.cos(head.xRot);
        float dx = tiltZ * Mth.sin(head.yRot);
        float dy = head.y + tiltY - baseY;
        float dz = head.z + tiltZ * Mth.cos(head.yRot) - baseZ;
        float across = Mth.sqrt(dx * dx + dz * dz);

        neck.setPos(0.0F, baseY, baseZ);
        // atan2(-dx, -dz) aims the neck's −Z axis at the target. xRot then lifts it by the
        // vertical rise over the horizontal run.
        neck.yRot = (float) Mth.atan2(-dx, -dz);
        neck.xRot = (float) Mth.atan2(dy, across);
        // zScale equals the length of the gap, floored at 0.01 so that a zero gap never collapses
        // the neck.
        neck.zScale = Math.max(0.01F, Mth.sqrt(dx * dx + dy * dy + dz * dz));
    }

    /** Moves the head root to the neck tip, given in body space and rotated by the body pitch. */
    private void placeHead(float bodyPitch, float bodyY, float localY, float localZ) {
        float cos = Mth.cos(bodyPitch);
        float sin = Mth.sin(bodyPitch);
        float neckY = localY * cos - localZ * sin;
        float neckZ = localY * sin + localZ * cos;
        head.setPos(0.0F, bodyY + neckY, neckZ);
    }

    /**
     * One wing of a display: the folded wing shrinks away as the spread wing grows
     * from a thin blade to the displayed angles. {@code side} mirrors to the left (+1)
     * or right (-1).
     */
    private void unfurl(ModelPart fold, ModelPart wing, ModelPart outer,
            float open, float zRot, float yRot, float outerZ, float outerY, float side) {
        // The 0.02 thresholds hide a part once it is nearly gone. The 0.02 floors keep the scales
        // above zero while it is still shown.
        fold.visible = open < 0.98F;
        fold.zScale *= Math.max(0.02F, 1.0F - open);
        wing.visible = open > 0.02F;
        wing.xScale = Math.max(0.02F, open);
        wing.zRot = side * zRot;
        wing.yRot = side * yRot;
        outer.zRot = side * outerZ;
        outer.yRot = side * outerY;
    }

    /** Show folded wings OR spread wings, never both. */
    private void setWingsFolded(boolean folded) {
        foldLeft.visible = folded;
        foldRight.visible = folded;
        wingLeft.visible = !folded;
        wingRight.visible = !folded;
    }

    /** Smoothstep, so posture transitions ease in and out instead of snapping. */
    private static float smooth(float t) {
        // Expects t in 0..1. Example: 0.25 eases to 0.156.
        return t * t * (3.0F - 2.0F * t);
    }

    /** Tail flick: a quick 6-tick downward cock every 90 ticks. */
    private static float tailFlick(float age) {
        float cycle = age % 90.0F;
        // Peaks at −0.3 rad on tick 3 of each 90-tick cycle.
        return cycle < 6.0F ? -Mth.sin(cycle / 6.0F * Mth.PI) * 0.3F : 0.0F;
    }

    /** Owl head swivel: every 500 ticks, turn out, hold, turn back; sides alternate. */
    private static float owlSwivel(float age) {
        float cycle = age % 500.0F;
        // The side flips each 500-tick cycle: right one cycle, left the next.
        float side = ((int) (age / 500.0F) % 2 == 0) ? 1.0F : -1.0F;
        float t;
        if (cycle < 30.0F) t = cycle / 30.0F;               // turning out
        else if (cycle < 110.0F) t = 1.0F;                  // held
        else if (cycle < 140.0F) t = 1.0F - (cycle - 110.0F) / 30.0F; // turning back
        else return 0.0F;                                   // facing forward
        t = t * t * (3.0F - 2.0F * t);
        // 2.6 rad is about 149°. The cycle runs 30 ticks out, 80 held, 30 back, then 360 facing
        // forward.
        return side * t * 2.6F;
    }

    /** Owl head tilt: a 60-tick roll every 320 ticks, sides alternating. */
    private static float owlTilt(float age) {
        // The roll runs while (age + 230) mod 320 is at most 60, which is age mod 320 from 90 to
        // 150. Within that window, age / 320 never crosses a multiple, so the side cannot flip
        // mid-roll.
        float cycle = (age + 230.0F) % 320.0F;
        if (cycle > 60.0F) return 0.0F;
        float t = Mth.sin(cycle / 60.0F * Mth.PI);
        return ((int) (age / 320.0F) % 2 == 0 ? 1.0F : -1.0F) * t;
    }

    /** Rouse envelope: 14 ticks of rise-and-settle every 400 ticks, otherwise zero. */
    private static float rousePulse(float age) {
        float cycle = age % 400.0F;
        // Rises to 1 at tick 7 of the 400-tick cycle and is back to 0 by tick 14.
        return cycle < 14.0F ? Mth.sin(cycle / 14.0F * Mth.PI) : 0.0F;
    }
}
