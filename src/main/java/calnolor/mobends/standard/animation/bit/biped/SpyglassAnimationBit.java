/*
 * Poses a biped holding a spyglass up to its eye, once per frame. perform picks the arm in use.
 * Unless the entity is swimming flat or gliding, it turns the torso toward that arm. It then eases
 * the arm from the pose it had when the raise began toward a point in front of the eye. Between
 * frames it keeps the arm last raised, the last eased raise fraction and the captured start pose.
 * onPlay clears these, so the first perform always captures a fresh start. SpyglassArm supplies
 * the eye point, the fist position, the arc, the two-bone solve and the rotation blend.
 */
package calnolor.mobends.standard.animation.bit.biped;

import calnolor.mobends.core.animation.bit.AnimationBit;
import calnolor.mobends.core.client.model.ModelPartTransform;
import calnolor.mobends.lib.math.Quaternion;
import calnolor.mobends.standard.data.BipedEntityData;

import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;

public class SpyglassAnimationBit extends AnimationBit<BipedEntityData<?>>
{
    // How far, in degrees, the body turns away from the look direction toward the holding arm.
    private static final float SHOULDER_TURN = 25F;
    // Forward lean of the body while crouching on the ground.
    private static final float CROUCH_LEAN = 20F;
    // Smoothness of the body and head turning.
    private static final float TURN_SMOOTHNESS = 0.8F;
    // Highest lift, in degrees, the eye point follows the head by.
    private static final float MAX_LIFT = 30F;
    // Lift limit while swimming horizontally or gliding.
    private static final float PRONE_MAX_LIFT = 90F;
    // Fraction of the raise over which the arm blends into the aimed pose.
    private static final float SETTLE_END = 0.3F;
    // How far the fist's path bows forward while raising.
    private static final float RAISE_BOW = 0.5F;
    // How far the fist's path is pulled in toward the shoulder while raising.
    private static final float RAISE_TUCK = 0.3F;

    /**
     * Arm used while the entity is not using an item; see usedArm.
     */
    protected final HumanoidArm actionHand;
    /**
     * Eased raise fraction from the previous frame, compared with the new one to detect the raise
     * going down; reset to 0 in onPlay.
     */
    protected float bringUpAnimation;

    // The arm raised on the previous frame; a change restarts the raise.
    private HumanoidArm raisedArm;

    /**
     * Eased raise fraction at which the current raise started; progress is measured from here up
     * to 1.
     */
    private float raiseStart;

    // Fist position and arm rotations at the moment the raise (re)started.
    private final float[] raiseFrom = new float[3];

    /**
     * Arm and forearm rotations captured together with raiseFrom; the rotation blend in perform
     * starts from these.
     */
    private final Quaternion armFrom = new Quaternion();
    private final Quaternion foreArmFrom = new Quaternion();

    public SpyglassAnimationBit(HumanoidArm handSide)
    {
        this.actionHand = handSide;
    }

    @Override
    public void onPlay(BipedEntityData<?> data)
    {
        this.bringUpAnimation = 0F;
        // With no arm recorded, the next perform always sees a change of arm and captures a new
        // start pose.
        this.raisedArm = null;
    }

    @Override
    public void perform(BipedEntityData<?> data)
    {
        LivingEntity entity = data.getEntity();

        // The hand actually using an item wins, so the pose follows that hand even when this bit
        // was built for the other arm.
        HumanoidArm usedArm = this.usedArm(entity);
        boolean rightSide = usedArm == HumanoidArm.RIGHT;
        // +1 for the right arm and -1 for the left; every sideways offset and turn below is
        // mirrored by it.
        float handDirMtp = rightSide ? 1F : -1F;

        ModelPartTransform mainArmTrans = rightSide ? data.rightArm : data.leftArm;
        ModelPartTransform mainForeArmTrans = rightSide ? data.rightForeArm : data.leftForeArm;

        data.driveSpyglass(usedArm);

        // Horizontal swimming and gliding count as prone.
        boolean prone = entity != null && (SwimmingAnimationBit.isSwimmingHorizontally(data)
                || entity.isFallFlying());

        // Prone, the item rotation is reset and the torso is left alone; otherwise
        // the torso turns toward the arm while the head keeps its look direction.
        if (prone)
        {
            (rightSide ? data.renderRightItemRotation
                    : data.renderLeftItemRotation).set(0, 0, 0, 1);
        }
        else
        {
            turnTorso(data, entity, handDirMtp);
        }

        // Clamped to 0..1 and eased, so a raw 0.25 becomes 0.15625 and 0.5 stays 0.5.
        float raiseAmount = smoothstep(data.getSpyglassRaise());

        // A change of arm, or the raise going back down, restarts the raise at
        // wherever the arm happens to be.
        if (this.raisedArm != usedArm || raiseAmount < this.bringUpAnimation)
        {
            // The check also passes on every frame while the raise falls, so progress and settle
            // are then 0 and the arm is written back with its own smoothed rotation.
            this.raisedArm = usedArm;
            this.raiseStart = raiseAmount;

            this.armFrom.set(mainArmTrans.rotation.getSmooth());
            this.foreArmFrom.set(mainForeArmTrans.rotation.getSmooth());

            // raiseFrom receives the fist position for the captured pose; it is the start point of
            // the arc built by swing.
            SpyglassArm.fist(this.armFrom, this.foreArmFrom, mainArmTrans.position,
                    mainForeArmTrans.position, handDirMtp, this.raiseFrom);
        }

        this.bringUpAnimation = raiseAmount;

        // Progress of this raise from its start to 1: a raise that started at 0.4 and is now at
        // 0.7 gives (0.7 - 0.4) / 0.6 = 0.5.
        float progress = (this.bringUpAnimation - this.raiseStart) / (1 - this.raiseStart);
        // A raise that starts already at 1 would divide 0 by 0, so it counts as complete.
        if (this.raiseStart >= 1) progress = 1;

        // The rotation blend finishes over the first 30% of the path: progress 0.15 gives settle
        // 0.5, and progress 0.5 gives 1.
        float settle = Math.min(1, progress / SETTLE_END);

        // Prone, the eye point may follow the head up to 90 degrees of lift instead of 30.
        float[] sightLine = SpyglassArm.eye(data.head.rotation.getSmooth(), data.head.position,
                handDirMtp, prone ? PRONE_MAX_LIFT : MAX_LIFT, new float[3]);

        // Overwrites sightLine with the point on the bowed arc from raiseFrom, so the solve below
        // targets that point rather than the eye itself.
        SpyglassArm.swing(this.raiseFrom, sightLine, mainArmTrans.position, progress, RAISE_BOW, RAISE_TUCK);

        // Aim the upper arm at the point and bend the forearm to reach it, then
        // blend in from the pose the raise started at.
        Quaternion aimedArm = new Quaternion();
        Quaternion aimedForeArm = new Quaternion();

        // Seeded with the current rotation, which stays as the result if aim meets a zero-length
        // direction and returns early.
        aimedArm.set(mainArmTrans.rotation.getSmooth());
        // reach returns the bend in degrees; it is converted to radians here for a rotation about
        // X.
        aimedForeArm.setFromAxisAngle(1, 0, 0, SpyglassArm.reach(sightLine, mainArmTrans.position,
                mainForeArmTrans.position, handDirMtp, aimedArm) * Mth.DEG_TO_RAD);

        // aimedArm can be both the target and the destination because blend computes all four
        // components before writing any.
        SpyglassArm.blend(this.armFrom, aimedArm, settle, aimedArm);
        SpyglassArm.blend(this.foreArmFrom, aimedForeArm, settle, aimedForeArm);

        mainArmTrans.rotation.set(aimedArm.x, aimedArm.y, aimedArm.z, aimedArm.w);
        mainForeArmTrans.rotation.set(aimedForeArm.x, aimedForeArm.y, aimedForeArm.z, aimedForeArm.w);
    }

    // While the entity is using an item, the arm holding it; otherwise the arm
    // this bit was created for.
    private HumanoidArm usedArm(LivingEntity entity)
    {
        if (entity != null && entity.isUsingItem())
        {
            return entity.getUsedItemHand() == InteractionHand.MAIN_HAND
                    ? entity.getMainArm()
                    : entity.getMainArm().getOpposite();
        }

        return this.actionHand;
    }

    private static void turnTorso(BipedEntityData<?> data, LivingEntity entity, float handDirMtp)
    {
        float headPitch = data.headPitch.get().floatValue();
        float headYaw = data.headYaw.get().floatValue();

        if (entity != null && data.isClimbing())
        {
            float climbingRotation = data.getClimbingRotation();
            // Together with the next line this makes headYaw the entity yaw minus the climbing
            // rotation, wrapped to -180..180, because the old headYaw cancels out.
            float renderRotationY = Mth.wrapDegrees(entity.getYRot() - headYaw - climbingRotation);
            headYaw = Mth.wrapDegrees(headYaw + renderRotationY);
        }

        // Body yaw offset from the look direction, mirrored for each arm.
        float bodyYaw = headYaw - SHOULDER_TURN * handDirMtp;

        // Lean forward only while crouching on the ground.
        float bodyPitch = (entity != null && entity.isCrouching() && data.isOnGround()) ? CROUCH_LEAN : 0;

        // For the right arm and a head yaw of 10 the body yaw is -15; for the left arm it is 35.
        data.body.rotation
                .setSmoothness(TURN_SMOOTHNESS)
                .orientY(bodyYaw)
                .rotateX(bodyPitch);

        // The head counters the body's turn and lean so it keeps its look direction.
        data.head.rotation
                .setSmoothness(TURN_SMOOTHNESS)
                .orientX(headPitch)
                .rotateY(headYaw)
                .rotateX(-bodyPitch)
                .rotateY(-bodyYaw);
    }

    private static float smoothstep(float value)
    {
        float t = Mth.clamp(value, 0, 1);
        // Cubic ease 3t² - 2t³: it keeps 0, 0.5 and 1 in place and is flat at both ends.
        return t * t * (3 - 2 * t);
    }
}
