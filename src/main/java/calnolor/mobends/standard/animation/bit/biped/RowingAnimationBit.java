/*
 * Poses a seated boat driver as a rower on top of the inherited sitting pose, and places the
 * boat's paddles. grip turns a paddle's rowing time into a handle position using per-vessel Rig
 * values. The torso then leans by how far forward the two handles are on average, and reach solves
 * each arm as two bones towards its handle. animateOars uses the same oarYaw and oarlock offsets
 * for the drawn paddles.
 */
package calnolor.mobends.standard.animation.bit.biped;

import calnolor.mobends.core.client.event.DataUpdateHandler;
import calnolor.mobends.core.client.model.ModelPartTransform;
import calnolor.mobends.core.util.BenderHelper;
import calnolor.mobends.standard.data.BipedEntityData;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.vehicle.Boat;

/**
 * The boat idle. A seated figure rows, leaning with the stroke while both hands follow the
 * oar handles.
 */
public class RowingAnimationBit<T extends BipedEntityData<?>> extends SittingAnimationBit<T>
{
    /**
     * Bamboo boats use RAFT and every other variant uses BOAT. The sweep values are 30 and 45
     * degrees in radians.
     */
    private static final Rig BOAT = new Rig(2F, 0.5235988F, 11F, 12.3F, -12F, -2F);
    private static final Rig RAFT = new Rig(0F, 0.7853982F, 10F, 17.9F, -4F, 8F);
    /**
     * Base paddle position, used both by animateOars and as the starting point of the handle
     * position in grip.
     */
    private static final float OARLOCK_X = 3F;
    private static final float PADDLE_TILT = 0.19634955F;
    private static final float SHOULDER_ABOVE_WAIST = 10F;
    private static final float SHOULDER_SIDE = 5F;
    /**
     * Arm bone lengths. The constants 16, 30.25 and 44 in reach are 4 squared, 5.5 squared and
     * 2*4*5.5.
     */
    private static final float UPPER_ARM = 4F;
    private static final float FOREARM = 5.5F;
    private static final float FRONT_SEAT = 3.2F;
    private static final float HANDLE_REACH = 6F;
    private static final float EXTRA_REACH = 1.5F;
    private static final float SMOOTHNESS = 3F;
    /**
     * The lean is fully off for the first 10 ticks after an attack and fades back in over the next
     * 5.
     */
    private static final float SWING_TICKS = 10F;
    private static final float SWING_FADE_TICKS = 5F;

    /**
     * Per-vessel oar and posture parameters. Leans are in degrees, the oar sweep in radians.
     */
    private record Rig(float oarShift, float oarSweep, float handleHeight, float shoulderHeight, float leanPulled,
            float leanReached) {}

    private static Rig rigOf(Boat boat)
    {
        return boat.getVariant() == Boat.Type.BAMBOO ? RAFT : BOAT;
    }

    public static boolean isRowing(LivingEntity entity)
    {
        // Only the controlling passenger rows; any other passenger does not.
        return entity.getVehicle() instanceof Boat boat && boat.getControllingPassenger() == entity;
    }

    public static boolean isPaddling(LivingEntity entity)
    {
        // Also requires at least one of the two paddles to be moving.
        return isRowing(entity)
                && entity.getVehicle() instanceof Boat boat
                && (boat.getPaddleState(0) || boat.getPaddleState(1));
    }

    /**
     * Positions the paddles at the oarlocks and swings them by the rowing yaw when the driver
     * is animated.
     */
    public static void animateOars(Boat boat, ModelPart leftPaddle, ModelPart rightPaddle, float partialTicks)
    {
        // The paddles are reset to the base position first, so when the driver is not an animated
        // player they stay there with their yaw untouched.
        leftPaddle.x = OARLOCK_X;
        rightPaddle.x = OARLOCK_X;

        if (!(boat.getControllingPassenger() instanceof Player player) || !BenderHelper.isEntityAnimated(player))
        {
            return;
        }

        Rig rig = rigOf(boat);
        // The oarlocks move outward when a second passenger takes the front seat.
        float oarlockX = OARLOCK_X + rig.oarShift() + (boat.getPassengers().size() > 1 ? FRONT_SEAT : 0F);

        leftPaddle.x = oarlockX;
        rightPaddle.x = oarlockX;
        leftPaddle.yRot = oarYaw(rig, boat.getRowingTime(0, partialTicks));
        // The right paddle is mirrored by subtracting its yaw from pi.
        rightPaddle.yRot = Mth.PI - oarYaw(rig, boat.getRowingTime(1, partialTicks));
    }

    @Override
    public void perform(T data)
    {
        super.perform(data);

        if (data.getEntity().getVehicle() instanceof Boat boat)
        {
            Rig rig = rigOf(boat);
            float partialTicks = DataUpdateHandler.partialTicks;

            float[] left = grip(rig, boat.getRowingTime(0, partialTicks));
            float[] right = grip(rig, boat.getRowingTime(1, partialTicks));

            // The further forward the handles are, the more the body leans towards them.
            float handleX = (left[0] + right[0]) * 0.5F;
            // Example for BOAT: handles averaging 5 forward give (5-2)/6 = 0.5, so baseLean is
            // lerp(0.5, -12, -2) = -7 degrees.
            float leanFade = Mth.clamp((handleX - rig.oarShift()) / HANDLE_REACH, 0F, 1F);
            float baseLean = Mth.lerp(leanFade, rig.leanPulled(), rig.leanReached());
            // Example: 12.5 ticks after an attack gives (12.5-10)/5 = 0.5, which halves the lean.
            float leanWeight = Mth.clamp((data.getTicksAfterAnyAttack() - SWING_TICKS) / SWING_FADE_TICKS, 0F, 1F);
            float lean = baseLean * leanWeight;

            data.body.rotation
                    .setSmoothness(SMOOTHNESS)
                    .orientX(lean);

            // The head keeps its heading by countering the body lean.
            data.head.rotation
                    .setSmoothness(SMOOTHNESS)
                    .orientX(data.headPitch.get())
                    .rotateY(data.headYaw.get())
                    .rotateX(-lean);

            // In reach, the first lean argument moves the shoulder and the second is subtracted
            // from the arm pitch. The side sign mirrors the roll for the left arm.
            reach(data.leftArm, data.leftForeArm, left, rig, lean, lean, -1F);
            reach(data.rightArm, data.rightForeArm, right, rig, lean, lean, 1F);
        }
    }

    /**
     * Two-bone solve of the upper arm and forearm towards a handle position.
     */
    private static void reach(
            ModelPartTransform arm,
            ModelPartTransform foreArm,
            float[] grip,
            Rig rig,
            float lean,
            float bodyLean,
            float side
    )
    {
        float phi = lean * Mth.DEG_TO_RAD;

        // The shoulder moves with the lean of the torso.
        float dy = grip[0] + EXTRA_REACH - SHOULDER_ABOVE_WAIST * Mth.sin(phi);
        // dy and dz run from the shoulder, shifted by the lean, to the handle, with EXTRA_REACH
        // added to the handle's forward entry.
        float dz = rig.shoulderHeight() - grip[1] + SHOULDER_ABOVE_WAIST * (1F - Mth.cos(phi));
        float d = Mth.sqrt(dy * dy + dz * dz);

        // The bones total 9.5 and differ by 1.5, so this cap keeps the distance just inside the
        // reachable range. The elbow therefore never locks straight and never folds flat.
        float capped = Mth.clamp(d, 1.6F, 9.4F);

        // Law of cosines for the elbow angle.
        float cosElbow = Mth.clamp((capped * capped - 16F - 30.25F) / 44F, -1F, 1F);
        float bend = (float) Math.acos(cosElbow);

        // The upper arm aims at the handle minus the extra angle added by the bent forearm, so the
        // chain ends on the target.
        float target = (float) Math.atan2(dy, dz)
                - (float) Math.atan2(FOREARM * Mth.sin(bend), UPPER_ARM + FOREARM * Mth.cos(bend));

        // Sideways roll, from the handle's side offset over the capped distance.
        float roll = (float) Math.atan2(grip[2], capped);

        arm.rotation
                .setSmoothness(SMOOTHNESS)
                .orientX(-target * Mth.RAD_TO_DEG - bodyLean)
                .rotateZ(side * roll * Mth.RAD_TO_DEG);

        foreArm.rotation
                .setSmoothness(SMOOTHNESS)
                .orientX(-bend * Mth.RAD_TO_DEG);
    }

    private static float oarYaw(Rig rig, float rowingTime)
    {
        // The yaw is zero at rowing time 1 and scales with the sweep; BOAT at rowing time 0 gives
        // 0.5236*sin(1) ≈ 0.44 radians.
        return rig.oarSweep() * Mth.sin(1F - rowingTime);
    }

    /**
     * The handle position of an oar at the given rowing time, relative to the body.
     */
    private static float[] grip(Rig rig, float rowingTime)
    {
        // Stroke runs from 0 to 1 over the rowing cycle and moves theta between -60 and -15
        // degrees. Rowing time 0 gives stroke 0.5 and theta -37.5 degrees.
        float stroke = (Mth.sin(-rowingTime) + 1F) * 0.5F;
        float theta = Mth.lerp(stroke, -1.0471976F, -0.2617994F);
        float psi = oarYaw(rig, rowingTime);

        float c = Mth.cos(theta);
        float s = Mth.sin(theta);

        float bladeCos = Mth.cos(PADDLE_TILT);
        float bladeSin = Mth.sin(PADDLE_TILT);

        // (y, z) is the point (1, -4) rotated by theta. Its z part is then swung by the oar yaw,
        // and the result is tilted by PADDLE_TILT, which is pi/16.
        float y = c + 4F * s;
        float z = s - 4F * c;
        float swungZ = z * Mth.sin(psi);

        // Entry 0 feeds the lean and dy, entry 1 feeds dz, and entry 2 feeds the roll in reach.
        return new float[] {
                OARLOCK_X + rig.oarShift() + swungZ * bladeCos - y * bladeSin,
                rig.handleHeight() - swungZ * bladeSin - y * bladeCos,
                9F + z * Mth.cos(psi) - SHOULDER_SIDE
        };
    }
}
