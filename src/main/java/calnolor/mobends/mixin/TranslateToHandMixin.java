package calnolor.mobends.mixin;

import com.mojang.blaze3d.vertex.PoseStack;

import calnolor.mobends.standard.mutators.BipedMutator;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.world.entity.HumanoidArm;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Places held items in the bent hand while the biped is drawn bent (the player model places its hand itself). */
@Mixin({HumanoidModel.class, PlayerModel.class})
public abstract class TranslateToHandMixin {

    @Inject(method = "translateToHand", at = @At("HEAD"), cancellable = true)
    private void mobends$holdInBentHand(HumanoidArm arm, PoseStack poseStack, CallbackInfo ci) {
        if (BipedMutator.onTranslateToHand((HumanoidModel<?>) (Object) this, arm, poseStack))
            ci.cancel();
    }
}
