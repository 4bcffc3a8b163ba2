/*
 * Holds the pose transforms of the ten biped parts and the two item rotations, and tracks item
 * states on each update: crossbow charge and per-arm shot timers, the mace slam (a dive once a mace
 * wielder falls far enough, then an impact on landing that spawns a shockwave scaled by the fall)
 * and the spyglass raise, which eases down unless driven that frame.
 */
package calnolor.mobends.standard.data;

import calnolor.mobends.core.client.event.DataUpdateHandler;
import calnolor.mobends.core.client.model.ModelPartTransform;
import calnolor.mobends.core.data.LivingEntityData;
import calnolor.mobends.core.util.HeldItemHelper;
import calnolor.mobends.lib.math.SmoothOrientation;
import calnolor.mobends.standard.AttackActionType;
import calnolor.mobends.standard.animation.bit.biped.item.BipedActionController;
import calnolor.mobends.standard.client.renderer.entity.ShockwaveManager;
import calnolor.mobends.standard.client.renderer.entity.SwordTrail;

import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

/**
 * The ten parts of a bent biped, its held-item rotations and sword trail, and the mace slam. Pivots
 * are in model pixels of the biped layout; head and arms turn with the body about its pivot at the
 * waist, and the fore parts' pivots are relative to their limb.
 */
public class BipedEntityData<E extends LivingEntity> extends LivingEntityData<E>
{
    /** The fall, in blocks, past which a mace dives, and the fall that gives a full-strength slam. */
    private static final float SLAM_MIN_FALL = 1.5F;
    private static final float SLAM_FULL_FALL = 10F;
    /** Ticks to raise a spyglass to the eye, and to lower it. */
    private static final float SPYGLASS_RAISE_TICKS = 4F;

    public final ModelPartTransform head = new ModelPartTransform(0, 0, 0);
    public final ModelPartTransform body = new ModelPartTransform(0, 12, 0);
    public final ModelPartTransform rightArm = new ModelPartTransform(-5, 2, 0);
    public final ModelPartTransform leftArm = new ModelPartTransform(5, 2, 0);
    public final ModelPartTransform rightForeArm = new ModelPartTransform(0, 4, 0);
    public final ModelPartTransform leftForeArm = new ModelPartTransform(0, 4, 0);
    public final ModelPartTransform rightLeg = new ModelPartTransform(-1.9F, 12, 0);
    public final ModelPartTransform leftLeg = new ModelPartTransform(1.9F, 12, 0);
    public final ModelPartTransform rightForeLeg = new ModelPartTransform(0, 6, 0);
    public final ModelPartTransform leftForeLeg = new ModelPartTransform(0, 6, 0);
    public final SmoothOrientation renderRightItemRotation = new SmoothOrientation();
    public final SmoothOrientation renderLeftItemRotation = new SmoothOrientation();
    public final SwordTrail swordTrail = new SwordTrail();

    private boolean slamDiving;
    private float ticksAfterSlamStart = NEVER, ticksAfterSlamImpact = NEVER;
    private float slamFall, slamStrength;
    private HumanoidArm slamArm;
    private float ticksAfterCrossbowCharge = NEVER;
    private final float[] ticksAfterCrossbowShot = {NEVER, NEVER};
    /** Per arm, the loaded crossbow it held last frame, or null. */
    private final ItemStack[] loadedCrossbows = new ItemStack[2];
    private float spyglassRaise;
    private boolean spyglassDriven;
    private HumanoidArm spyglassArm;

    public BipedEntityData(E entity)
    {
        super(entity);
        this.slamArm = entity.getMainArm();
    }

    @Override
    protected void updateState(float ticks)
    {
        super.updateState(ticks);
        ticksAfterCrossbowCharge = entity.isUsingItem() && HeldItemHelper.isCrossbow(entity.getUseItem().getItem())
                ? 0 : ticksAfterCrossbowCharge + ticks;
        // A shot: the crossbow loaded last frame is still held, unloaded.
        for (InteractionHand hand : InteractionHand.values())
        {
            int arm = HeldItemHelper.armOf(entity, hand).ordinal();
            ItemStack stack = entity.getItemInHand(hand);
            boolean loaded = HeldItemHelper.isLoadedCrossbow(stack);
            ticksAfterCrossbowShot[arm] = loadedCrossbows[arm] == stack && !loaded ? 0 : ticksAfterCrossbowShot[arm] + ticks;
            loadedCrossbows[arm] = loaded ? stack : null;
        }
        ticksAfterSlamStart += ticks;
        ticksAfterSlamImpact += ticks;
        boolean canSlam = BipedActionController.getItemAttackAction(entity.getMainHandItem().getItem()) == AttackActionType.MACE
                && !isInWater() && !isRiding() && !isClimbing() && !entity.isFallFlying();
        if (slamDiving)
        {
            if (!canSlam)
            {
                endSlam();
            }
            else if (isOnGround())
            {
                slamDiving = false;
                ticksAfterSlamImpact = 0;
                slamStrength = Mth.clamp((slamFall - SLAM_MIN_FALL) / (SLAM_FULL_FALL - SLAM_MIN_FALL), 0, 1);
                ShockwaveManager.spawn(entity.level(), entity.getX(), entity.getY(), entity.getZ(), slamStrength);
            }
            else
            {
                slamFall = Math.max(slamFall, (float) entity.fallDistance);
            }
        }
        else if (canSlam && !isOnGround() && entity.fallDistance > SLAM_MIN_FALL)
        {
            slamDiving = true;
            ticksAfterSlamStart = 0;
            ticksAfterSlamImpact = NEVER;
            slamFall = (float) entity.fallDistance;
            slamArm = entity.getMainArm();
        }
    }

    @Override
    protected void updateSmooth(float ticks)
    {
        super.updateSmooth(ticks);
        for (ModelPartTransform part : new ModelPartTransform[] {head, body, rightArm, leftArm, rightForeArm,
                leftForeArm, rightLeg, leftLeg, rightForeLeg, leftForeLeg})
            part.rotation.update(ticks);
        renderRightItemRotation.update(ticks);
        renderLeftItemRotation.update(ticks);
        swordTrail.update(ticks);
        // The spyglass comes down unless it was driven up this frame.
        if (!spyglassDriven)
            spyglassRaise = Math.max(0, spyglassRaise - ticks / SPYGLASS_RAISE_TICKS);
        spyglassDriven = false;
    }

    /** Ticks since the entity last used (charged) a crossbow. */
    public float getTicksAfterCrossbowCharge()
    {
        return ticksAfterCrossbowCharge;
    }

    public float getTicksAfterCrossbowShot(HumanoidArm arm)
    {
        return ticksAfterCrossbowShot[arm.ordinal()];
    }

    /**
     * Raises the spyglass in the arm for this frame; a change of arm raises it from the start.
     */
    public void driveSpyglass(HumanoidArm arm)
    {
        if (arm != spyglassArm)
            spyglassRaise = 0;
        spyglassArm = arm;
        spyglassDriven = true;
        spyglassRaise = Math.min(1, spyglassRaise + DataUpdateHandler.ticksPerFrame / SPYGLASS_RAISE_TICKS);
    }

    /** 0 (down) to 1 (at the eye). */
    public float getSpyglassRaise()
    {
        return spyglassRaise;
    }

    /** Falling with a mace, before the impact. */
    public boolean isSlamDiving()
    {
        return slamDiving;
    }

    public float getTicksAfterSlamStart()
    {
        return ticksAfterSlamStart;
    }

    public float getTicksAfterSlamImpact()
    {
        return ticksAfterSlamImpact;
    }

    /** 0 to 1, from the height of the fall. */
    public float getSlamStrength()
    {
        return slamStrength;
    }

    public HumanoidArm getSlamArm()
    {
        return slamArm;
    }

    /** Stops the dive or the landing of the slam. */
    public void endSlam()
    {
        slamDiving = false;
        ticksAfterSlamImpact = NEVER;
    }
}
