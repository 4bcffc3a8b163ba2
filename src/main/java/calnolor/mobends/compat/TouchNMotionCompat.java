/*
 * Layers Touch n Motion's change to the local player's pose on top of MoBends's animation, and
 * takes it back out on the next frame. applyPose first syncs MoBends's pose into the vanilla
 * model. TouchNMotionHooks then runs the EMF animation, which fills the shared static rotations,
 * offsets and armWeights. Those are trimmed for attacks and movement, then put onto the mutator's
 * parts and the render data's parts. What went onto the render data's parts is kept per data in
 * APPLIED, and prepare subtracts it before the next frame's animation, after deciding whether a
 * fresh swing belongs to Touch n Motion. All scratch state is static, so two calls must not
 * interleave.
 */
package calnolor.mobends.compat;

import dev.architectury.platform.Platform;

import calnolor.mobends.core.client.model.IModelPart;
import calnolor.mobends.lib.math.Quaternion;
import calnolor.mobends.lib.math.vector.Vec3f;
import calnolor.mobends.standard.data.BipedEntityData;
import calnolor.mobends.standard.mutators.BipedMutator;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.vehicle.Boat;

/**
 * Combines Touch n Motion with MoBends. Touch n Motion's pose is captured
 * through Entity Model Features as a per-part rotation and offset relative to
 * the vanilla pose, which is then layered on top of MoBends's own animation
 * for the local player.
 * <p>
 * The applied layer is remembered per entity and taken back out in
 * {@link #prepare} before the next frame's animation.
 */
public final class TouchNMotionCompat
{

    // Part indices: head, body, arms, legs, forearms
    static final int HEAD = 0;
    /**
     * These indices are also positions in the arrays from partsOf and the getter list in
     * applyPose. Index 7, the last of BONE_COUNT, holds the right forearm in those arrays.
     */
    static final int BODY = 1;
    static final int LEFT_ARM = 2;
    static final int RIGHT_ARM = 3;
    static final int LEFT_LEG = 4;
    static final int RIGHT_LEG = 5;
    static final int LEFT_FOREARM = 6;

    /**
     * Only the first six parts carry captured rotations and offsets. BONE_COUNT adds the two
     * forearms, which get only a straightening rotation from apply.
     */
    static final int PART_COUNT = 6;
    private static final int BONE_COUNT = 8;
    /** A swing is checked for a claim by Touch n Motion while the attack is younger than this. */
    private static final float CLAIM_TICKS = 1;
    /** Ticks after an attack until the arms start fading back to Touch n Motion. */
    private static final float ATTACK_TICKS = 10;
    /**
     * At 12 ticks after an attack, the arms are (12 - 10) / 5 = 0.4 of the way back to Touch n
     * Motion, so leaveToMoBends blends them 0.6 towards MoBends. From 15 ticks on they are fully
     * Touch n Motion's.
     */
    private static final float ATTACK_FADE_TICKS = 5;
    /** Range of an arm's turn over which its forearm is straightened. */
    private static final float STRAIGHT_FROM = (float) Math.toRadians(15);
    /**
     * An arm turned 30 degrees against the body gives its forearm (30 - 15) / (45 - 15) = 0.5
     * straightening weight. Fifteen degrees or less gives none, and 45 or more gives full.
     */
    private static final float STRAIGHT_AT = (float) Math.toRadians(45);

    /** Touch n Motion's rotation change per part. */
    static final Quaternion[] rotations = new Quaternion[PART_COUNT];
    /** Touch n Motion's offset change per part, three components each. */
    static final float[] offsets = new float[PART_COUNT * 3];
    /** How far each arm is still claimed by Touch n Motion. */
    static final float[] armWeights = new float[2];

    /**
     * Keyed weakly, so render data no longer referenced elsewhere drops out with its pending undo.
     * An entry lives from applyPose until the next prepare for the same data, and while it exists
     * applyPose won't layer again.
     */
    private static final Map<BipedEntityData<?>, Applied> APPLIED = new WeakHashMap<>();

    /**
     * Scratch quaternions reused by apply and prepare; their contents only hold within one call.
     */
    private static final Quaternion bodyRotation = new Quaternion();
    private static final Quaternion bodyInverse = new Quaternion();
    private static final Quaternion bodyChangeInverse = new Quaternion();
    private static final Quaternion rotation = new Quaternion();

    /**
     * init runs once, lazily, from applyPose or prepare. installed stays false when the mod is
     * absent or the hooks fail to install.
     */
    private static boolean initialized = false;
    private static boolean installed = false;
    /**
     * Starts at the largest float so the first attack seen counts as new. A drop in ticks since
     * the last attack marks the next new one.
     */
    private static float lastAttackTicks = Float.MAX_VALUE;
    private static boolean useSwing = false;

    static
    {
        // Filled with identity so the arrays hold usable rotations before any capture.
        for (int i = 0; i < PART_COUNT; i++) rotations[i] = new Quaternion();
    }

    /**
     * Undo record per data: the rotation applied to each of the eight parts and a copy of the six
     * parts' offsets.
     */
    private record Applied(Quaternion[] rotations, float[] offsets) {}

    private TouchNMotionCompat() {}

    private static void init()
    {
        // Set before the lookup so a failed install isn't retried every frame.
        initialized = true;
        if (!Platform.isModLoaded("touch_n_motion")) return;
        try
        {
            installed = TouchNMotionHooks.install();
        } catch (Throwable e)
        {
            // Any error from the hooks, including missing classes, leaves the compat off instead
            // of breaking rendering.
            installed = false;
        }
    }

    /** Layers Touch n Motion's pose onto the player's parts and remembers it,
     * for {@link #prepare} to take back out. */
    public static void applyPose(LivingEntity entity, BipedMutator<?, ?, ?> mutator, HumanoidModel<?> model)
    {
        if (!initialized) init();
        if (!installed || !(entity instanceof Player player)) return;
        // Skipped when the model isn't animated by EMF, in a boat, or when
        // another mod already poses the player.
        if (model == null || !EmfSupport.isForeignPart(model.head) ||
                entity.getVehicle() instanceof Boat ||
                ModCompatManager.isExternallyPosed(player) ||
                PlayerAnimationLibCompat.isAnimatingVanillaModel(player)) return;
        // Nothing is layered when there is no data, when another pose was adopted, or when this
        // data still carries a layer prepare hasn't removed.
        final BipedEntityData<?> data = mutator.getRenderData();
        if (data == null || data.externalPoseAdopted || APPLIED.containsKey(data)) return;

        // The vanilla model must hold MoBends's current pose here, since the run records it as the
        // pose Touch n Motion's change is measured against.
        mutator.syncPosesToVanillaModel(model);
        // Without a captured change the static arrays may be stale, so nothing is applied.
        if (!TouchNMotionHooks.run(player, model)) return;
        // Must come before apply, as it edits the same static rotations, offsets and arm weights
        // that apply reads.
        leaveToMoBends(data);
        final Applied applied = new Applied(new Quaternion[BONE_COUNT], new float[PART_COUNT * 3]);
        // The pose goes onto the mutator's parts without an undo record, then onto the render
        // data's parts with one. Only the latter is removed by prepare.
        apply(new IModelPart[]{mutator.getHead(), mutator.getBody(), mutator.getLeftArm(), mutator.getRightArm(),
                mutator.getLeftLeg(), mutator.getRightLeg(), mutator.getLeftForeArm(), mutator.getRightForeArm()}, null);
        apply(partsOf(data), applied);
        APPLIED.put(data, applied);
    }

    /** Handles swings claimed by Touch n Motion and removes the pose layered
     * on in the previous frame. */
    public static void prepare(BipedEntityData<?> data)
    {
        if (!initialized) init();
        final Minecraft mc = Minecraft.getInstance();
        if (installed && data.getEntity() == mc.player)
        {
            // Reset every frame. It is switched on again below only for an unclaimed use-key swing
            // within its first tick.
            data.hideAttacks(false);
            final float attackTicks = data.getTicksAfterAnyAttack();
            // A new attack started: remember whether it came from the use key.
            if (attackTicks < lastAttackTicks) useSwing = mc.options.keyUse.isDown();
            lastAttackTicks = attackTicks;

            // Only swings started with the use key held and younger than one tick are checked. A
            // claimed swing is cancelled and forgotten so it isn't checked again, while an
            // unclaimed one is hidden for as long as the window lasts.
            if (useSwing && attackTicks < CLAIM_TICKS)
            {
                if (TouchNMotionHooks.claimsSwing(mc.player))
                {
                    data.cancelAttacks();
                    useSwing = false;
                }
                else
                {
                    data.hideAttacks(true);
                }
            }
        }

        // Removing the entry also lets applyPose layer onto this data again.
        final Applied applied = APPLIED.isEmpty() ? null : APPLIED.remove(data);
        // When another pose was adopted, the entry is dropped without undoing it.
        if (applied == null || data.externalPoseAdopted) return;
        final IModelPart[] parts = partsOf(data);
        for (int i = 0; i < BONE_COUNT; i++)
        {
            // Each part is turned by the conjugate of the stored rotation, which is its inverse
            // for a unit quaternion. Its offset is reduced by what was added; forearms carry no
            // offset.
            rotation.set(applied.rotations[i]);
            rotation.conjugate();
            parts[i].getRotation().rotateAll(rotation);
            if (i < PART_COUNT)
            {
                ((Vec3f) parts[i].getOffset()).add(-applied.offsets[i * 3], -applied.offsets[i * 3 + 1], -applied.offsets[i * 3 + 2]);
            }
        }
    }

    /** Leaves the arms to MoBends while an attack plays, and the legs and body
     * offset while airborne or moving. */
    private static void leaveToMoBends(BipedEntityData<?> data)
    {
        // attack is 1 up to 10 ticks after an attack, falls linearly to 0 over the next 5, and
        // stays 0 after that.
        final float attack = 1 - Mth.clamp((data.getTicksAfterAnyAttack() - ATTACK_TICKS) / ATTACK_FADE_TICKS, 0, 1);
        if (attack > 0)
        {
            for (int part = LEFT_ARM; part <= RIGHT_ARM; part++)
            {
                // Moving the arm's change towards the body's change means apply, which measures
                // arms against the body's change, gives the arm no turn of its own at attack 1.
                // Its offset and claim weight fade by the same amount.
                towards(rotations[part], rotations[BODY], attack);
                scaleOffset(part, 1 - attack);
                armWeights[part - LEFT_ARM] *= 1 - attack;
            }
        }
        // While airborne or moving sideways, the legs lose Touch n Motion's rotation and the body
        // and legs lose its offset, leaving them to MoBends.
        if (!data.isOnGround() || !data.isStillHorizontally())
        {
            rotations[LEFT_LEG].setIdentity();
            rotations[RIGHT_LEG].setIdentity();
            scaleOffset(BODY, 0);
            scaleOffset(LEFT_LEG, 0);
            scaleOffset(RIGHT_LEG, 0);
        }
    }

    /**
     * Normalised linear blend of q towards target by t, in place. A negative dot product flips the
     * target's sign first, since both signs stand for the same rotation and the blend then takes
     * the shorter path. With t of 1 the result is the target, up to sign.
     */
    private static void towards(Quaternion q, Quaternion target, float t)
    {
        final float sign = (q.x * target.x + q.y * target.y + q.z * target.z + q.w * target.w) < 0 ? -1 : 1;
        q.set(q.x + (target.x * sign - q.x) * t, q.y + (target.y * sign - q.y) * t,
                q.z + (target.z * sign - q.z) * t, q.w + (target.w * sign - q.w) * t);
        q.normalise();
    }

    /**
     * Scales one part's three offset components; a scale of 0 clears them.
     */
    private static void scaleOffset(int part, float scale)
    {
        offsets[part * 3] *= scale;
        offsets[part * 3 + 1] *= scale;
        offsets[part * 3 + 2] *= scale;
    }

    /**
     * Same order as the part indices, with the right forearm last at index 7.
     */
    private static IModelPart[] partsOf(BipedEntityData<?> data)
    {
        return new IModelPart[]{data.head, data.body, data.leftArm, data.rightArm,
                data.leftLeg, data.rightLeg, data.leftForeArm, data.rightForeArm};
    }

    /** Applies the captured rotations and offsets to the parts, and stores
     * what was applied if a place for it is given. */
    private static void apply(IModelPart[] parts, Applied applied)
    {
        // How far each arm turns, used to straighten its forearm.
        final float[] armTurns = new float[2];
        // The body's smooth rotation is the frame the head and arm changes are expressed in.
        bodyRotation.set(parts[BODY].getRotation().getSmooth());
        bodyInverse.set(bodyRotation);
        bodyInverse.conjugate();
        bodyChangeInverse.set(rotations[BODY]);
        bodyChangeInverse.conjugate();

        // Order matters: the arm turns at indices 2 and 3 are computed before the forearms at 6
        // and 7 read them.
        for (int i = 0; i < BONE_COUNT; i++)
        {
            if (parts[i] == null)
            {
                // A missing part still gets an identity entry, so the undo record has all eight
                // slots filled.
                rotation.setIdentity();
            }
            else
            {
                if (i == HEAD || i == LEFT_ARM || i == RIGHT_ARM)
                {
                    // Relative to the body's change, expressed in the body's
                    // current frame.
                    Quaternion.mul(bodyChangeInverse, rotations[i], rotation);
                    Quaternion.mul(rotation, bodyRotation, rotation);
                    Quaternion.mul(bodyInverse, rotation, rotation);
                    if (i != HEAD)
                    {
                        // A unit quaternion with w = cos(a / 2) turns by a. Using |w| treats both
                        // signs alike, and min(1, …) keeps acos in range despite rounding.
                        final float angle = 2 * (float)Math.acos(Math.min(1, Math.abs(rotation.w)));
                        armTurns[i - LEFT_ARM] = Mth.clamp((angle - STRAIGHT_FROM)
                                / (STRAIGHT_AT - STRAIGHT_FROM), 0, 1);
                    }
                }
                else if (i < PART_COUNT)
                {
                    // Body and legs take their captured change as it is.
                    rotation.set(rotations[i]);
                }
                else
                {
                    // Forearms are straightened by the arm's claim or turn.
                    final int arm = i - LEFT_FOREARM;
                    // The larger of the arm's claim weight and its turn is used, so either one
                    // straightens the forearm.
                    straighten(parts[i].getRotation().getSmooth(), Math.max(armWeights[arm], armTurns[arm]), rotation);
                }
            }
            if (parts[i] != null)
            {
                parts[i].getRotation().rotateAll(rotation);
                if (i < PART_COUNT)
                {
                    ((Vec3f) parts[i].getOffset()).add(offsets[i * 3], offsets[i * 3 + 1], offsets[i * 3 + 2]);
                }
            }
            if (applied != null)
            {
                // Copied, since rotation is reused for the next part.
                applied.rotations[i] = new Quaternion(rotation.x, rotation.y, rotation.z, rotation.w);
            }
        }
        // Offsets are copied whole so prepare subtracts exactly what was added.
        if (applied != null) System.arraycopy(offsets, 0, applied.offsets, 0, offsets.length);
    }

    /** The rotation that takes the current rotation towards identity by the
     * given weight. With a weight of 1, the part ends up straight. */
    private static void straighten(Quaternion current, float weight, Quaternion dest)
    {
        // Identity is taken with the sign of current's w, so the blend heads to the nearer of the
        // two identity quaternions.
        final float sign = current.w < 0 ? -1 : 1;
        dest.set(current.x * (1 - weight), current.y * (1 - weight),
                current.z * (1 - weight), current.w * (1 - weight) + sign * weight);
        dest.normalise();

        // Multiplying by current's conjugate turns the blended target into the change from current
        // to it. A weight of 0 gives identity, and a weight of 1 gives current's inverse.
        Quaternion.mul(dest.x, dest.y, dest.z, dest.w, -current.x, -current.y, -current.z, current.w, dest);
    }

}
