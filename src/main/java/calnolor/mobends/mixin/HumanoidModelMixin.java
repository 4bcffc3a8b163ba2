package calnolor.mobends.mixin;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import calnolor.mobends.standard.mutators.BipedMutator;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Bends the biped after it is posed, and draws it bent in place of its own parts. */
@Mixin(HumanoidModel.class)
public abstract class HumanoidModelMixin {

    @Inject(method = "setupAnim(Lnet/minecraft/world/entity/LivingEntity;FFFFF)V", at = @At("TAIL"))
    private void mobends$bend(LivingEntity entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch, CallbackInfo ci) {
        BipedMutator.onSetupAnim((HumanoidModel<?>) (Object) this, entity);
    }

    @Inject(method = "renderToBuffer", at = @At("HEAD"), cancellable = true)
    private void mobends$drawBent(PoseStack poseStack, VertexConsumer buffer, int packedLight, int packedOverlay, int color, CallbackInfo ci) {
        if (BipedMutator.onRenderToBuffer((HumanoidModel<?>) (Object) this, poseStack, buffer, packedLight, packedOverlay, color))
            ci.cancel();
    }
}
