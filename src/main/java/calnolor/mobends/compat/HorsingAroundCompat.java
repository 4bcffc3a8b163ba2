/*
 * Lets the other mod's riding pose on the vanilla model drive the bent player model while mounted.
 * Outside an attack, applyPose adopts the whole vanilla pose. During an attack it snapshots the
 * upper body's bent rotations, adopts the riding pose, then blends each part from the snapshot
 * back toward the riding pose over the return ticks. The static scratch arrays are shared by every
 * call, so one applyPose must finish before another starts.
 */
package calnolor.mobends.compat;

import dev.architectury.platform.Platform;

import calnolor.mobends.core.client.model.BendsModelPart;
import calnolor.mobends.core.client.model.ModelPartTransform;
import calnolor.mobends.lib.math.Quaternion;
import calnolor.mobends.lib.math.SmoothOrientation;
import calnolor.mobends.standard.data.BipedEntityData;
import calnolor.mobends.standard.mutators.BipedMutator;

import java.lang.reflect.Method;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/**
 * Adopts the riding pose that Horsing Around puts on the vanilla model,
 * keeping MoBends' arm animation while the player is attacking.
 */
public class HorsingAroundCompat
{
    private static final String MOD_ID = "horsingaround";

    private static boolean initialized = false;
    /**
     * Null when the mod is absent or a lookup or call has failed, which turns the whole feature
     * off.
     */
    private static Method holderMethod;

    public static void init()
    {
        if (initialized)
            return;

        initialized = true;

        if (!Platform.isModLoaded(MOD_ID)) return;

        try
        {
            holderMethod = Class.forName("dev.horsingaround.client.render.RidePoser").getMethod("holder", LivingEntity.class);
        }
        catch (Throwable e)
        {
            holderMethod = null;
        }
    }

    /** Whether Horsing Around poses this riding player's model. */
    public static boolean isPosingModel(LivingEntity entity)
    {
        if (!initialized) init();

        // Only riding players are checked. A non-null holder counts as the mod posing this entity.
        if (holderMethod == null || !(entity instanceof Player) || !entity.isPassenger()) return false;

        try
        {
            return holderMethod.invoke(null, entity) != null;
        }
        catch (Throwable e)
        {
            holderMethod = null;
            return false;
        }
    }

    /**
     * Whether an attack swing or its return is still in progress, and no item is being used.
     */
    public static boolean isAttacking(BipedEntityData<?> data)
    {
        // With ATTACK_TICKS 10 and RETURN_TICKS 8, this covers the first 18 ticks after an attack;
        // using an item ends it early.
        return data.getTicksAfterAnyAttack() < ATTACK_TICKS + RETURN_TICKS && !data.getEntity().isUsingItem();
    }

    /**
     * The swing keeps the bent rotations for 10 ticks, then blends back over the following 8.
     */
    private static final float ATTACK_TICKS = 10f;
    private static final float RETURN_TICKS = 8f;

    /**
     * Scratch slots indexed like the parts arrays in applyPose: body, left arm, right arm, left
     * forearm, right forearm.
     */
    private static final Quaternion[] CAPTURED = new Quaternion[] { new Quaternion(), new Quaternion(), new Quaternion(), new Quaternion(), new Quaternion() };
    /**
     * Holds the animation data's own orientations, so they can be put back when the swing is kept
     * untouched.
     */
    private static final SmoothOrientation[] SAVED = new SmoothOrientation[] { new SmoothOrientation(), new SmoothOrientation(), new SmoothOrientation(), new SmoothOrientation(), new SmoothOrientation() };
    private static final Quaternion BLENDED = new Quaternion();

    /**
     * Adopts the riding pose from the vanilla model.
     *
     * While attacking, the upper body keeps MoBends' rotations during the swing and blends
     * back to the riding pose over the return ticks.
     */
    public static void applyPose(LivingEntity entity, BipedMutator<?, ?, ?> mutator, HumanoidModel<?> model)
    {
        if (mutator == null || !(model instanceof PlayerModel) || !isPosingModel(entity)) return;

        BipedEntityData<?> data = mutator.getRenderData();

        if (data == null || !isAttacking(data))
        {
            mutator.adoptPoseFromVanillaModel(model, null, null);
            return;
        }

        BendsModelPart[] parts = new BendsModelPart[] { mutator.getBody(), mutator.getLeftArm(), mutator.getRightArm(), mutator.getLeftForeArm(), mutator.getRightForeArm() };
        ModelPartTransform[] dataParts = new ModelPartTransform[] { data.body, data.leftArm, data.rightArm, data.leftForeArm, data.rightForeArm };

        for (int i = 0; i < parts.length; i++)
        {
            // Taken before the adoption below, so the bent rotations are still available to blend
            // from.
            CAPTURED[i].set(parts[i].getRotation().getSmooth());
            SAVED[i].set(dataParts[i].getRotation());
        }

        mutator.adoptPoseFromVanillaModel(model, null, null);

        // back rises from 0 to 1 across the return window. Tick 10 or earlier gives 0, tick 14
        // gives (14 - 10) / 8 = 0.5, and tick 18 gives 1.
        float back = net.minecraft.util.Mth.clamp((data.getTicksAfterAnyAttack() - ATTACK_TICKS) / RETURN_TICKS, 0f, 1f);

        for (int i = 0; i < parts.length; i++)
        {
            // Blends from the snapshot toward the adopted rotation by back, so 0 keeps the bent
            // swing and 1 is the riding pose.
            PlayerAnimationLibCompat.nlerp(CAPTURED[i], parts[i].getRotation().getSmooth(), back, BLENDED);

            // During the return the blended rotation is also passed to the data transform. At back
            // 0 no data transform is passed and the data rotation is restored from SAVED, leaving
            // the animation state as it was before this call.
            if (back > 0f)
                BipedMutator.applyAdoptedRotation(parts[i], dataParts[i], BLENDED);
            else
            {
                BipedMutator.applyAdoptedRotation(parts[i], null, BLENDED);
                dataParts[i].getRotation().set(SAVED[i]);
            }
        }

        mutator.adoptUpperBodyFromVanillaModel(model, true, false, false);
    }
}
