/*
 * Base animation state of one living entity. Once per frame, update reads the entity's flags
 * (ground, water, riding, climbing, still), counts ticks in the air, since touchdown, since each
 * arm's last attack and since a spear throw, runs the pose controller, then advances the smoothed
 * offsets and rotations. A swing that starts, or restarts with a lower swing time, counts as a new
 * attack; head angles and swing progress are read on demand at the frame's partial tick.
 */
package calnolor.mobends.core.data;

import calnolor.mobends.core.client.event.DataUpdateHandler;
import calnolor.mobends.core.util.HeldItemHelper;
import calnolor.mobends.lib.math.SmoothOrientation;
import calnolor.mobends.lib.math.SmoothVector3f;

import java.util.function.Supplier;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;

/**
 * The animation state of one living entity. {@link #update()} reads the entity's state, lets the
 * controller pose the data and advances every smooth value, once per frame.
 */
public abstract class LivingEntityData<E extends LivingEntity>
{
    /** The start of every "ticks after" counter: long ago. */
    protected static final float NEVER = 1000F;
    private static final float STILL_SPEED_SQ = 1.0E-4F;
    /** The length of an attack swing, as the game's without haste. */
    private static final float SWING_TICKS = 6F;

    protected final E entity;
    public final SmoothVector3f localOffset = new SmoothVector3f();
    public final SmoothVector3f globalOffset = new SmoothVector3f();
    public final SmoothOrientation renderRotation = new SmoothOrientation();
    public final SmoothOrientation centerRotation = new SmoothOrientation();
    /** Head yaw relative to the body and head pitch, in degrees, at the frame's partial tick. */
    public final Supplier<Float> headYaw, headPitch;
    /** The entity's attack swing, 0 to 1, at the frame's partial tick. */
    public final Supplier<Float> swingProgress;

    private Runnable controller;
    private float lastUpdate = Float.NaN;

    private boolean onGround, inWater, riding, ridingLiving, climbing, stillHorizontally;
    private float climbingRotation;
    private float ticksInAir, ticksAfterTouchdown = NEVER;
    private final float[] ticksAfterAttack = {NEVER, NEVER};
    private HumanoidArm attackArm;
    private boolean lastSwinging;
    private int lastSwingTime;
    private float ticksAfterSpearThrow = NEVER;
    private HumanoidArm spearThrowArm, spearChargeArm;

    protected LivingEntityData(E entity)
    {
        this.entity = entity;
        this.onGround = entity.onGround();
        this.attackArm = this.spearThrowArm = this.spearChargeArm = entity.getMainArm();
        this.headYaw = () -> Mth.wrapDegrees(Mth.lerp(DataUpdateHandler.partialTicks, entity.yHeadRotO, entity.yHeadRot)
                - Mth.lerp(DataUpdateHandler.partialTicks, entity.yBodyRotO, entity.yBodyRot));
        this.headPitch = () -> Mth.lerp(DataUpdateHandler.partialTicks, entity.xRotO, entity.xRot);
        this.swingProgress = () -> entity.getAttackAnim(DataUpdateHandler.partialTicks);
    }

    public E getEntity()
    {
        return entity;
    }

    /**
     * Sets what poses this data each frame; the registry gives each data its own controller.
     */
    public void setController(Runnable controller)
    {
        this.controller = controller;
    }

    /**
     * Reads the entity, performs the controller and advances the smooth values by
     * {@link DataUpdateHandler#ticksPerFrame}; further calls in the same frame do nothing.
     */
    public void update()
    {
        if (DataUpdateHandler.getTicks() == lastUpdate)
            return;
        lastUpdate = DataUpdateHandler.getTicks();
        float ticks = DataUpdateHandler.ticksPerFrame;
        updateState(ticks);
        if (controller != null)
            controller.run();
        updateSmooth(ticks);
    }

    protected void updateState(float ticks)
    {
        boolean wasOnGround = onGround;
        onGround = entity.onGround();
        inWater = entity.isInWater();
        riding = entity.isPassenger();
        ridingLiving = entity.getVehicle() instanceof LivingEntity;
        climbing = entity.onClimbable() && !onGround;
        // Climbing faces the wall: the turn from the body's yaw to the nearest side.
        climbingRotation = Mth.wrapDegrees(Math.round(entity.yBodyRot / 90F) * 90F - entity.yBodyRot);
        double dx = entity.getX() - entity.xo, dz = entity.getZ() - entity.zo;
        stillHorizontally = dx * dx + dz * dz < STILL_SPEED_SQ;

        if (onGround)
            ticksAfterTouchdown = wasOnGround ? ticksAfterTouchdown + ticks : 0;
        else
            ticksInAir = wasOnGround ? 0 : ticksInAir + ticks;

        ticksAfterAttack[0] += ticks;
        ticksAfterAttack[1] += ticks;
        // A swing that starts, or restarts with a lower swing time, is a new attack.
        if (entity.swinging && (!lastSwinging || entity.swingTime < lastSwingTime))
        {
            attackArm = HeldItemHelper.armOf(entity, entity.swingingArm);
            ticksAfterAttack[attackArm.ordinal()] = 0;
        }
        lastSwinging = entity.swinging;
        lastSwingTime = entity.swingTime;

        ticksAfterSpearThrow += ticks;
        if (entity.isUsingItem() && HeldItemHelper.hasSpearUseAnimation(entity.getUseItem()))
            spearChargeArm = HeldItemHelper.armOf(entity, entity.getUsedItemHand());
    }

    protected void updateSmooth(float ticks)
    {
        localOffset.update(ticks);
        globalOffset.update(ticks);
        renderRotation.update(ticks);
        centerRotation.update(ticks);
    }

    public boolean isOnGround()
    {
        return onGround;
    }

    public boolean isInWater()
    {
        return inWater;
    }

    public boolean isRiding()
    {
        return riding;
    }

    public boolean isRidingLivingEntity()
    {
        return ridingLiving;
    }

    public boolean isClimbing()
    {
        return climbing;
    }

    /** While climbing, the yaw from the body to the wall, in degrees. */
    public float getClimbingRotation()
    {
        return climbingRotation;
    }

    public boolean isStillHorizontally()
    {
        return stillHorizontally;
    }

    public float getTicksInAir()
    {
        return ticksInAir;
    }

    public float getTicksAfterTouchdown()
    {
        return ticksAfterTouchdown;
    }

    /**
     * The attack swing, 0 to 1, by this data's own attack timer, for when the entity does not flag
     * itself as swinging (as when another mod drives it); 0 once the swing is over.
     */
    public float getExternalSwingProgress()
    {
        float ticks = getTicksAfterAnyAttack();
        return ticks < SWING_TICKS ? ticks / SWING_TICKS : 0F;
    }

    public float getTicksAfterAttack(HumanoidArm arm)
    {
        return ticksAfterAttack[arm.ordinal()];
    }

    public float getTicksAfterAnyAttack()
    {
        return Math.min(ticksAfterAttack[0], ticksAfterAttack[1]);
    }

    /** The arm of the latest attack. */
    public HumanoidArm getAttackArm()
    {
        return attackArm;
    }

    public void onSpearThrow(HumanoidArm arm)
    {
        ticksAfterSpearThrow = 0;
        spearThrowArm = arm;
    }

    public void cancelSpearThrow()
    {
        ticksAfterSpearThrow = NEVER;
    }

    public float getTicksAfterSpearThrow()
    {
        return ticksAfterSpearThrow;
    }

    public HumanoidArm getSpearThrowArm()
    {
        return spearThrowArm;
    }

    /** The arm that last charged a spear. */
    public HumanoidArm getSpearChargeArm()
    {
        return spearChargeArm;
    }
}
