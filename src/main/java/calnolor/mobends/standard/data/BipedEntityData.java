package calnolor.mobends.standard.data;

import calnolor.mobends.core.client.model.ModelPartTransform;
import calnolor.mobends.core.data.LivingEntityData;
import calnolor.mobends.lib.math.SmoothOrientation;
import calnolor.mobends.standard.AttackActionType;
import calnolor.mobends.standard.animation.bit.biped.item.BipedActionController;
import calnolor.mobends.standard.client.renderer.entity.ShockwaveManager;
import calnolor.mobends.standard.client.renderer.entity.SwordTrail;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;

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

    public BipedEntityData(E entity)
    {
        super(entity);
        this.slamArm = entity.getMainArm();
    }

    @Override
    protected void updateState(float ticks)
    {
        super.updateState(ticks);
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
