/*
 * Lets VanillaBackport's spear animations drive MoBends' biped models. applyPose copies the
 * jousting arm's upper-body pose from the vanilla model into a mutator. transformSpearItem runs
 * for each held item: it tilts stabbing items that are not real spears itself, and it hands
 * real-spear stabs and jousting to VanillaBackport's transform methods through reflection. Those
 * methods are resolved once, on first need, and stored in static fields. A null useItemMethod
 * turns the reflective path off for the rest of the run.
 */
package calnolor.mobends.compat;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import dev.architectury.platform.Platform;

import calnolor.mobends.core.data.EntityDatabase;
import calnolor.mobends.standard.AttackActionType;
import calnolor.mobends.standard.animation.bit.biped.SwimmingAnimationBit;
import calnolor.mobends.standard.animation.bit.biped.item.BipedActionController;
import calnolor.mobends.standard.animation.bit.biped.item.StabAction;
import calnolor.mobends.standard.data.BipedEntityData;
import calnolor.mobends.standard.mutators.BipedMutator;

import java.lang.reflect.Method;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

/**
 * Compatibility with VanillaBackport's spears: poses the jousting arm and
 * replays its third-person spear item transforms on MoBends' models.
 */
public final class VanillaBackportCompat
{
    // Resolved reflectively so MoBends keeps loading without VanillaBackport.
    private static boolean initialized = false;
    private static Method attackItemMethod;
    /**
     * Both fields are set by init, but transformSpearItem tests only this one before invoking
     * either.
     */
    private static Method useItemMethod;

    private VanillaBackportCompat() {}

    private static void init()
    {
        // The flag is set before the lookup, so a failed or skipped lookup is never retried.
        initialized = true;
        // Without the mod both methods stay null, and transformSpearItem then returns at its null
        // check.
        if (!Platform.isModLoaded("vanillabackport")) return;
        try {
            Class<?> spearAnimations = Class.forName(
                    "com.blackgear.vanillabackport.common.level.items.spear.SpearAnimations");
            attackItemMethod = spearAnimations.getMethod("thirdPersonAttackItem",
                    HumanoidModel.class, LivingEntity.class, PoseStack.class);
            useItemMethod = spearAnimations.getMethod("thirdPersonUseItem",
                    HumanoidModel.class, LivingEntity.class, PoseStack.class, float.class,
                    HumanoidArm.class, ItemStack.class);
        } catch (Throwable ignored) {
            // Clearing this field is enough to disable both calls, even if attackItemMethod was
            // already resolved.
            useItemMethod = null;
        }
    }

    /**
     * Which arm is spear-jousting, or null.
     */
    @org.jetbrains.annotations.Nullable
    private static HumanoidArm getJoustingArm(LivingEntity entity, HumanoidModel<?> vanillaModel)
    {
        if (!entity.isUsingItem()) return null;
        // The used hand is mapped to an arm: the main hand gives the main arm and the offhand
        // gives the other one. For example, a left-handed entity using its offhand yields RIGHT.
        HumanoidArm arm = entity.getUsedItemHand() == InteractionHand.MAIN_HAND ?
                entity.getMainArm() : entity.getMainArm().getOpposite();
        HumanoidModel.ArmPose pose = arm == HumanoidArm.RIGHT ? vanillaModel.rightArmPose : vanillaModel.leftArmPose;
        // The pose is matched by its constant's name, so no direct reference to a SPEAR constant
        // is needed.
        return pose != null && "SPEAR".equals(pose.name()) ? arm : null;
    }

    /**
     * Adopts the jousting arm's pose from the vanilla model.
     */
    public static void applyPose(LivingEntity entity, @org.jetbrains.annotations.Nullable BipedMutator<?, ?, ?> mutator,
                                 @org.jetbrains.annotations.Nullable HumanoidModel<?> vanillaModel)
    {
        if (entity == null || mutator == null || vanillaModel == null) return;
        HumanoidArm arm = getJoustingArm(entity, vanillaModel);
        if (arm == null) return;
        // Only the flag for the jousting arm is true; the other arm and the remaining flags are
        // left false.
        mutator.adoptUpperBodyFromVanillaModel(vanillaModel, false,
                arm == HumanoidArm.LEFT, arm == HumanoidArm.RIGHT, false);
    }

    /**
     * The stab progress of the given arm, or 1 when it is not stabbing.
     */
    private static float stabProgress(LivingEntity entity, HumanoidArm arm, ItemStack itemStack)
    {
        // Stab progress is tracked only for the main arm. The item must also map to a STAB attack,
        // the entity must have biped data, and it must not be swimming horizontally. Any other
        // case gives 1, meaning no stab, so the offhand arm always reads 1.
        return entity.getMainArm() == arm
                && BipedActionController.getItemAttackAction(itemStack.getItem()) == AttackActionType.STAB
                && EntityDatabase.instance.get(entity) instanceof BipedEntityData<?> data
                && !SwimmingAnimationBit.isSwimmingHorizontally(data) ?
                StabAction.stabProgress(data, arm) : 1;
    }

    /**
     * Applies the stab and jousting transforms to a held spear item.
     */
    public static void transformSpearItem(LivingEntity entity, EntityModel<?> model, HumanoidArm arm,
                                          ItemStack itemStack, PoseStack poseStack)
    {
        // Models that are not humanoid get no transform at all, not even the pitch tilt.
        if (!(model instanceof HumanoidModel<?> humanoidModel)) return;

        float stabProgress = stabProgress(entity, arm, itemStack);
        boolean realSpear = BipedActionController.isRealSpear(itemStack.getItem());

        // A stabbing item that is not a real spear only pitches around the pivot (0, -0.125,
        // 0.125). Real spears get VanillaBackport's transform below instead.
        if (stabProgress < 1 && !realSpear)
            poseStack.rotateAround(Axis.XN.rotationDegrees(StabAction.itemPitch(stabProgress)), 0, -0.125F, 0.125F);

        boolean stabbing = stabProgress < 1 && realSpear;
        boolean jousting = getJoustingArm(entity, humanoidModel) == arm;
        // Returning here first means reflection is resolved only once a spear actually stabs or
        // jousts.
        if (!stabbing && !jousting) return;
        if (!initialized) init();
        if (useItemMethod == null) return;
        try {
            // Both transforms can apply in one call, attack first and then use, on the same pose
            // stack.
            if (stabbing)
                attackItemMethod.invoke(null, humanoidModel, entity, poseStack);
            if (jousting)
                useItemMethod.invoke(null, humanoidModel, entity, poseStack,
                        (float) entity.getTicksUsingItem(), arm, itemStack);
        }
        catch (Throwable ignored) {
            // Any failed invocation disables both reflective calls for the rest of the run.
            useItemMethod = null;
        }
    }
}
