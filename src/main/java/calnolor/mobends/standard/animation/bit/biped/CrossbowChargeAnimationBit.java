/*
 * Poses a biped charging a crossbow held in a fixed action hand. The hold arm aims the crossbow,
 * while the other arm's pitch, yaw and forearm bend move from start values to end values as the
 * draw progresses. pullProgress supplies the draw, and recoil from CrossbowHoldAnimationBit bends
 * the hold arm further. When swimming horizontally only the arms and items are set. Otherwise the
 * body leans and twists with the draw while the head counter-rotates, and while climbing the body
 * yaw is measured from the climbing rotation. isAwaitingLoad reports the short window in which a
 * remote entity still holds an unloaded crossbow after charging.
 */
package calnolor.mobends.standard.animation.bit.biped;

import calnolor.mobends.core.animation.bit.AnimationBit;
import calnolor.mobends.core.client.event.DataUpdateHandler;
import calnolor.mobends.core.client.model.ModelPartTransform;
import calnolor.mobends.core.util.HeldItemHelper;
import calnolor.mobends.lib.math.SmoothOrientation;
import calnolor.mobends.standard.data.BipedEntityData;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

/**
 * The pose of a biped pulling a crossbow string into a charge.
 */
public class CrossbowChargeAnimationBit extends AnimationBit<BipedEntityData<?>>
{
    /** Ticks after a crossbow charge during which a load may still be pending. */
    private static final float LOAD_GRACE_TICKS = 4f;
    /** Charge progress at which the string starts being drawn. */
    private static final float REACH_PROGRESS = 0.12f;

    /** Held arm pitch/yaw and forearm bend, then item roll, in degrees. */
    private static final float HOLD_ARM_PITCH = -32f;
    private static final float HOLD_ARM_YAW = 52f;
    private static final float HOLD_FOREARM_BEND = -35f;
    private static final float HOLD_ITEM_ROLL = 26f;
    /** The pull arm draws the string back as the charge fills up. */
    private static final float PULL_ARM_PITCH_START = -72f;
    private static final float PULL_ARM_PITCH_END = -30f;
    private static final float PULL_ARM_YAW_START = 42f;
    private static final float PULL_ARM_YAW_END = 60f;
    private static final float PULL_FOREARM_BEND_START = -4f;
    private static final float PULL_FOREARM_BEND_END = -62f;
    /** The body leans forwards and twists as the string is drawn. */
    private static final float BODY_LEAN = 8f;
    private static final float BODY_TWIST = 6f;
    private static final float CROUCH_LEAN = 20f;
    /** Extra arm pitch while swimming. */
    private static final float SWIM_ARM_PITCH = -85f;

    private static final float ARM_SMOOTHNESS = 0.8f;
    private static final float BODY_SMOOTHNESS = 0.8f;

    /**
     * Fixed at construction, it picks the hold arm and, through AttackArms.handOf, the hand whose
     * item isAwaitingLoad inspects.
     */
    protected final HumanoidArm actionHand;

    public CrossbowChargeAnimationBit(HumanoidArm handSide)
    {
        this.actionHand = handSide;
    }

    /**
     * True for a non-local entity that is not using an item, shortly after a
     * crossbow charge, while it holds an unloaded crossbow in the action hand.
     */
    public boolean isAwaitingLoad(BipedEntityData<?> data)
    {
        LivingEntity living = data.getEntity();

        // The local player is excluded, and the tick check passes only while fewer than
        // LOAD_GRACE_TICKS have gone by since the charge.
        if (!(living instanceof LocalPlayer) && !living.isUsingItem()
                && !(data.getTicksAfterCrossbowCharge() >= LOAD_GRACE_TICKS))
        {
            ItemStack itemStack = living.getItemInHand(AttackArms.handOf(living, this.actionHand));

            return HeldItemHelper.isCrossbow(itemStack.getItem()) && !HeldItemHelper.isLoadedCrossbow(itemStack);
        }

        return false;
    }

    /**
     * The eased 0..1 draw on the string; fully drawn while no item is being used.
     */
    private static float pullProgress(LivingEntity living)
    {
        // Without an item in use the charge counts as complete, so the pull arm rests at its end
        // values. A charge of 0.12 or less gives 0; a charge of 0.56 gives x = 0.44 / 0.88 = 0.5,
        // which eases to 0.5.
        float charge = living.isUsingItem()
                ? HeldItemHelper.crossbowChargeProgress(living, DataUpdateHandler.partialTicks) : 1f;
        float x = Mth.clamp((charge - REACH_PROGRESS) / (1f - REACH_PROGRESS), 0f, 1f);

        return x * x * (3f - 2f * x);
    }

    @Override
    public void perform(BipedEntityData<?> data)
    {
        LivingEntity living = data.getEntity();
        boolean rightHanded = this.actionHand == HumanoidArm.RIGHT;
        float side = rightHanded ? 1f : -1f;

        ModelPartTransform holdArm = rightHanded ? data.rightArm : data.leftArm;
        ModelPartTransform pullArm = rightHanded ? data.leftArm : data.rightArm;
        ModelPartTransform holdForeArm = rightHanded ? data.rightForeArm : data.leftForeArm;
        ModelPartTransform pullForeArm = rightHanded ? data.leftForeArm : data.rightForeArm;
        SmoothOrientation holdItemRotation = rightHanded ? data.renderRightItemRotation : data.renderLeftItemRotation;
        SmoothOrientation pullItemRotation = rightHanded ? data.renderLeftItemRotation : data.renderRightItemRotation;

        float pull = pullProgress(living);

        // Recoil deepens the hold pose: recoil 1 gives an arm pitch of -32 - 10 = -42 and a
        // forearm bend of -35 - 16 = -51.
        float recoil = CrossbowHoldAnimationBit.getRecoil(data, this.actionHand);
        float holdPitch = HOLD_ARM_PITCH - 10f * recoil;
        float holdBend = HOLD_FOREARM_BEND - 16f * recoil;
        // Mth.lerp takes the fraction first, so pull 0.5 gives pitch -51, yaw 51 and bend -33.
        float pullPitch = Mth.lerp(pull, PULL_ARM_PITCH_START, PULL_ARM_PITCH_END);
        float pullYaw = Mth.lerp(pull, PULL_ARM_YAW_START, PULL_ARM_YAW_END);
        float pullBend = Mth.lerp(pull, PULL_FOREARM_BEND_START, PULL_FOREARM_BEND_END);

        holdForeArm.rotation.setSmoothness(ARM_SMOOTHNESS).orientX(holdBend);
        pullForeArm.rotation.setSmoothness(ARM_SMOOTHNESS).orientX(pullBend);

        holdItemRotation.setSmoothness(ARM_SMOOTHNESS)
                .orientX(-10f * recoil)
                .rotateZ(HOLD_ITEM_ROLL * side);

        // While swimming horizontally, the arms pitch a further -85 degrees and spread on Z
        // instead of Y. The pull hand's item rotation is set to (0, 0, 0, 1), and the return skips
        // the offset, head and body poses.
        if (SwimmingAnimationBit.isSwimmingHorizontally(data))
        {
            holdArm.rotation.setSmoothness(ARM_SMOOTHNESS)
                    .orientX(holdPitch + SWIM_ARM_PITCH)
                    .rotateZ(HOLD_ARM_YAW * side);
            pullArm.rotation.setSmoothness(ARM_SMOOTHNESS)
                    .orientX(pullPitch + SWIM_ARM_PITCH)
                    .rotateZ(-pullYaw * side);

            pullItemRotation.set(0, 0, 0, 1);
            return;
        }

        data.localOffset.slideToZero(0.3f);

        float headPitch = data.headPitch.get().floatValue();
        float headYaw = data.headYaw.get().floatValue();
        // Crouching raises the lean from 8 to 28 degrees, and the head's rotateX(-bodyLean) below
        // takes it back out.
        float bodyLean = BODY_LEAN + (living.isCrouching() ? CROUCH_LEAN : 0f);
        // The twist grows with the draw up to 6 degrees in size, and it is negative for a
        // right-hand hold.
        float bodyTwist = -BODY_TWIST * pull * side;
        float bodyYaw = bodyTwist;

        if (data.isClimbing())
        {
            float climbingRotation = data.getClimbingRotation();
            // Adding headYaw back gives yRot minus the climbing rotation, wrapped. For example,
            // yRot 100, headYaw 30 and a climbing rotation of 90 give a renderRotationY of -20 and
            // a bodyYaw of 10 plus the twist. The head then only undoes the twist.
            float renderRotationY = Mth.wrapDegrees(living.getYRot() - headYaw - climbingRotation);

            bodyYaw = Mth.wrapDegrees(headYaw + renderRotationY) + bodyTwist;

            data.head.rotation.setSmoothness(BODY_SMOOTHNESS)
                    .orientX(headPitch)
                    .rotateY(-bodyTwist)
                    .rotateX(-bodyLean);
        }
        else
        {
            // Off a wall the body only twists, and the head subtracts that twist from the look yaw
            // so the view stays on headYaw.
            data.head.rotation.setSmoothness(BODY_SMOOTHNESS)
                    .orientX(headPitch)
                    .rotateY(headYaw - bodyTwist)
                    .rotateX(-bodyLean);
        }

        data.body.rotation.setSmoothness(BODY_SMOOTHNESS)
                .orientX(bodyLean)
                .rotateY(bodyYaw);

        // Cross the arms towards the sight line
        holdArm.rotation.setSmoothness(ARM_SMOOTHNESS)
                .orientX(holdPitch)
                .rotateY(-HOLD_ARM_YAW * side - bodyTwist);
        // The hold arm subtracts bodyTwist to keep its aim, while the pull arm keeps only its own
        // mirrored yaw.
        pullArm.rotation.setSmoothness(ARM_SMOOTHNESS)
                .orientX(pullPitch)
                .rotateY(pullYaw * side);
    }
}
